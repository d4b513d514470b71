/*
 * Copies model configuration folders from the APK's assets into device-protected storage, which
 * can be read before the user unlocks the device. copyModelAssets takes each top-level asset
 * folder whose name contains "modelId". For each one it asks needsCopy whether the stored
 * config_os12.xml is missing or older than the packaged one. If so, it clears the stored folder
 * and writes every file of that asset folder into it. Versions come from parseConfigVersion, and
 * target paths drop the first eight characters of the asset folder name.
 */
package com.ixlalor.optvassistant.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ModelConfigCopier {

    public static final String TAG = "ModelConfigCopier";


    private static boolean needsCopy(Context context, AssetManager assetManager, String dirPath) {

        String localConfigPath = getInternalPath(context, dirPath);
        File localConfigFile = new File(localConfigPath);
        // A missing stored config always means a copy, without opening the asset.
        if (!localConfigFile.exists()) {
            Log.i(TAG, "assets - data has no " + dirPath);
            return true;
        }

        try {
            int localVersion;
            try (InputStream localConfig = new FileInputStream(localConfigPath)) {
                localVersion = parseConfigVersion(localConfig);
            }


            int assetsVersion;
            try (InputStream assetsConfig = assetManager.open(dirPath + File.separator + "config_os12.xml")) {
                assetsVersion = parseConfigVersion(assetsConfig);
            }
            // Only a strictly higher packaged version triggers a copy: packaged 3 against stored 2
            // copies, 3 against 3 does not. A stored file with no version tag parses as -1, so any
            // packaged version of 0 or more wins.
            if (assetsVersion > localVersion) {
                Log.i(TAG, "assets - " + dirPath + " config version higher than data config version");
                return true;
            }
            Log.i(TAG, "assets - " + dirPath + " config version lower than data config version");
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String getInternalPath(Context context, String dirPath) {
        // Drops the first eight characters of the asset folder name; for example "modelId_abc"
        // becomes "abc", giving filesDir/modelId/abc/config_os12.xml.
        String modelDir = dirPath.substring(8);
        String path = modelDir + File.separator + "config_os12.xml";

        Log.d(TAG, "getInternalPath: "+context.createDeviceProtectedStorageContext().getFilesDir().getAbsolutePath()
                + File.separator + "modelId"
                + File.separator + path) ;
        return context.createDeviceProtectedStorageContext().getFilesDir().getAbsolutePath()
                + File.separator + "modelId"
                + File.separator + path;
    }

    private static List<String> listModelDirs(AssetManager assetManager) {


       List<String> dirs = new ArrayList<>();
        try {

            // Lists only the top level of assets; the match is a substring test, so "modelId"
            // anywhere in the name counts.
            String[] files = assetManager.list("");
            if (files != null) {
                for (String name : files) {
                    if(name.contains("modelId")){
                        dirs.add(name);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dirs;
    }

    public static void copyModelAssets(Context context) {
        AssetManager assetManager = context.getAssets();
        List<String> dirs = listModelDirs(assetManager);
        if(dirs.size()==0){
            return;
        }
        for(String path:dirs){
            try {
                if (!needsCopy(context, assetManager, path)) {
                    continue;
                }

                // Entries are copied one level deep; nested folders are not listed.
                String[] files = assetManager.list(path);
                if (files == null) {
                    continue;
                }

                String parentInternalPath = context.createDeviceProtectedStorageContext().getFilesDir().getAbsolutePath()
                        + File.separator + "modelId"
                        + File.separator + path.substring(8);
                // 删除旧目录
                StorageUtils.clearDirectory(parentInternalPath);


                for (String fileName : files) {
                    try (InputStream assetsInput = assetManager.open(path + File.separator + fileName)) {
                        ModelConfigCopier.copyFile(context, path, fileName, assetsInput);
                    }
                }
            } catch (IOException e) {
                // An IOException stops only the current folder, and the loop goes on with the next
                // one.
                e.printStackTrace();
            }
        }


    }

    /**
     * Returns the integer text of the first version element, or -1 when that element is empty or
     * absent. Text that is not a number makes Integer.parseInt throw NumberFormatException, which
     * propagates out of needsCopy and copyModelAssets.
     */
    public static int parseConfigVersion(
            InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("version")) {
                        String versionString = parser.nextText();

                        if (versionString != null && !versionString.isEmpty()) {
                            return Integer.parseInt(versionString);
                        }
                        return -1;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return -1;
    }

    private static void copyFile(Context context, String assetModelPath, String fileName, InputStream assetsInput) {
        // Same eight-character trim as getInternalPath, so the copies land where needsCopy later
        // looks for them.
        String path = assetModelPath.substring(8) + File.separator + fileName;
        StorageUtils.writeStreamToFile(context.createDeviceProtectedStorageContext().getFilesDir().getAbsolutePath()
                + File.separator + "modelId"
                + File.separator, path, assetsInput);
    }

}

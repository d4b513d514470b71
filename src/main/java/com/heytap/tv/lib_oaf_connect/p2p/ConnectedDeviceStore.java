/*
 * Persists the list of ConnectedDevice records with Java object serialization in a file named
 * p2p.txt under the app's cache directory, and looks records up by tag. loadDevices and
 * saveDevices read and write the whole list at once, so a caller changes the list in memory and
 * then rewrites all of it. findDeviceByTag only searches a list the caller passes in and does no
 * file access.
 */
package com.heytap.tv.lib_oaf_connect.p2p;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores connected devices in the cache file p2p.txt
 */
public class ConnectedDeviceStore {
    /**
     * read devices from the cache file
     *
     * @param context context
     */
    public List<ConnectedDevice> loadDevices(Context context) {
        File dataDir = context.getCacheDir();
        File pendingDataFile = new File(dataDir, "p2p.txt");
        List<ConnectedDevice> cachedData = new ArrayList<>();
        // A missing file is not an error: the caller gets an empty list it can add to.
        if (!pendingDataFile.exists()) return cachedData;
        try (FileInputStream fos = new FileInputStream(pendingDataFile);
             ObjectInputStream bos = new ObjectInputStream(fos)) {

            Object object = bos.readObject();
            Log.d("PairManagerDataSave", "readListIntoSDcard success ");
            if (object != null) {
                // The cast is unchecked. A read failure or a stored object that is not a list is
                // caught below, so the list comes back empty and a corrupt file acts like no file.
                cachedData.addAll((List<ConnectedDevice>) object);
            }

            fos.close();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PairManagerDataSave", "readListIntoSDcard fail ");
        }
        return cachedData;
    }

    /**
     * find device by tag
     *
     * @param tag  tag
     * @param list list
     * @return connectedDevice
     */
    public ConnectedDevice findDeviceByTag(String tag, List<ConnectedDevice> list) {
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            // Only the first record whose tag equals the argument counts. A match with a null or
            // empty ssid returns null, the same as no match, so the caller takes the full-pair
            // path.
            if (list.get(i).getTag().equals(tag)) {
                if (list.get(i).getSsid() == null || "".equals(list.get(i).getSsid())) {
                    return null;
                }
                return list.get(i);
            }
        }
        return null;


    }


    /**
     * save  devices
     *
     * @param context context
     * @param list    list
     */
    public boolean saveDevices(Context context, List<ConnectedDevice> list) {
        File dataDir = context.getCacheDir();
        File pendingDataFile = new File(dataDir, "p2p.txt");

        try {

            // Opening the stream truncates the file, so each save replaces the whole stored list;
            // any write failure returns false instead of throwing.
            FileOutputStream fos = new FileOutputStream(pendingDataFile);
            ObjectOutputStream bos = new ObjectOutputStream(fos);

            bos.writeObject(list);
            fos.close();
            bos.close();
            Log.d("PairManagerDataSave", "writeListIntoSDcard success ");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}

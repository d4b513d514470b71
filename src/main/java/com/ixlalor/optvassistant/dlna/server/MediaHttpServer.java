/*
 * Runs one static NanoHTTPD file server that streams local videos, addressed by media id, from the
 * filesystem root. startServer stops any earlier instance and clears the video cache before
 * binding; stopServer clears the cache and stops the server. serve maps the request path to a
 * media id. It resolves that id through MediaRootRegistry and the RenderDeviceManager video list,
 * and refuses ids that match nothing. It then hands the library a session whose uri is the
 * resolved absolute file path.
 */
package com.ixlalor.optvassistant.dlna.server;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.localvideo.LocalVideo;
import com.ixlalor.optvassistant.localvideo.RenderDeviceManager;
import com.ixlalor.tv.call.api.transport.SslContextHolder;
import com.ixlalor.tv.util.TvLog;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Http server used to stream local media files
 *
 */
public class MediaHttpServer extends fi.iki.elonen.SimpleWebServer {

    private static final String sTAG = "WebServer";
    /**
     * The root is "/", so the absolute paths that serve resolves (a video path or a cache file)
     * map directly onto files under it.
     */
    private static final File rootDir = new File("/");
    private static MediaHttpServer server = null;
    /**
     * Built during class initialisation, so the application context must already be available when
     * this class first loads.
     */
    private static final File cacheDir = new File(OPTVAssistApp.getAppContext().getCacheDir(), "videoCacheDir");

    /**
     * @param port the port the server listens on
     * @throws IOException
     */
    public static void startServer(int port) throws IOException {
        stopServer();
        // Clears copies left by an earlier run, so a media id is never served from a stale cache
        // file.
        FileUtils.deleteDirectory(cacheDir);
        TvLog.logIfDebug(sTAG, "startServer  port is " + port);
        server = new MediaHttpServer(port);
        // NanoHTTPD start(timeout, daemon): a 30000 ms socket read timeout and a non-daemon
        // listener thread.
        server.start(30 * 1000, false);
    }

    /**
     * stop the server and clear the video cache
     */
    public static void stopServer() {
        TvLog.logIfDebug(sTAG, "stopServer");
        try {
            FileUtils.deleteDirectory(cacheDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * set the file system root as the server root directory
     *
     * @param port
     */
    public MediaHttpServer(int port) {
        super(null, port, rootDir, false);
    }


    @Override
    public Response serve(IHTTPSession session) {
        TvLog.logIfDebug(sTAG, "IHTTPSession :  " + session);
        String remoteIp = session.getRemoteIpAddress();
        if(!remoteIp.equals(SslContextHolder.certificatePassword)) {
            TvLog.logIfDebug(sTAG, "ip forbidden");
            return getForbiddenResponse("ip forbidden!");
        }
        Map<String, String> header = session.getHeaders();
        Map<String, String> parms = session.getParms();
        String uri = session.getUri();
        TvLog.logIfDebug(sTAG, "serve: " + session.getMethod() + "," + uri);
        Iterator<String> iterator = header.keySet().iterator();
        TvLog.logIfDebug(sTAG, "header:");
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = header.get(key);
            TvLog.logIfDebug(sTAG, key + ":" + value);
        }

        Iterator<String> iterator1 = parms.keySet().iterator();
        TvLog.logIfDebug(sTAG, "params:");
        while (iterator1.hasNext()) {
            String key = iterator1.next();
            String value = parms.get(key);
            TvLog.logIfDebug(sTAG, key + ":" + value);
        }
        // make sure every root directory exists
        for (File rootDir : this.rootDirs) {
            if (!rootDir.isDirectory()) {
                NanoHTTPD.Response response = getInternalErrorResponse("given path is not a directory (" + rootDir + ").");
                return response;
            }
        }

        // Drops the leading slash and URL-decodes the rest; for example "/abc%20d" becomes the id
        // "abc d".
        String wantedId = URLDecoder.decode(uri.replaceFirst("/", ""));
        boolean known = false;

        // A registry entry can supply a cached URL for the id; it replaces the uri and marks the
        // id as known before the video list is checked.
        if (MediaRootRegistry.hasEntry(wantedId)) {
            CacheEntry entry = MediaRootRegistry.getEntry(wantedId);
            if (entry.isCached()) {
                String cachedValue = entry.getCachedUrl();
                if (cachedValue != null) {
                    uri = cachedValue;
                    known = true;
                }
            }
        }

        List<LocalVideo> localVideos = RenderDeviceManager.getInstance().getVideoList();

        // Only on API level Q (29) is the video read through its content URI and copied to a cache
        // file; on every other level its file path is served directly.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
            if (localVideos != null && localVideos.size() > 0) {
                for (LocalVideo video : localVideos) {
                    if (video.getId().equals(wantedId)) {
                        uri = video.getContentUri();
                        known = true;
                        break;
                    }
                }
            }
            if (!known) {
                TvLog.logIfDebug(sTAG, "unknown media id");
                return getForbiddenResponse("media forbidden!");
            }

            // the content uri is copied into the cache dir and served from there
            File cache = new File(cacheDir,wantedId+".mp4");
            // Locking on the class with the exists check inside means that concurrent requests
            // copy the file at most once; the others wait and then serve the finished copy.
            synchronized (MediaHttpServer.class) {
                if(!cache.exists()){
                    ContentResolver resolver =  OPTVAssistApp.getAppContext().getContentResolver();
                    try (InputStream is = resolver.openInputStream(Uri.parse(uri))) {
                        if (is == null) {
                            throw new IOException("cannot open " + uri);
                        }
                        FileUtils.copyInputStreamToFile(is,cache);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes a partial copy so the exists check does not take it as complete
                        // and the next request tries the copy again.
                        FileUtils.deleteQuietly(cache);
                        return getInternalErrorResponse("cannot read media");
                    }
                }
            }
            // The cache file's absolute path is what gets served, so the range and header handling
            // of the base class works on a real file.
            uri = cache.getPath();
        }else{
            if (localVideos != null && localVideos.size() > 0) {
                for (LocalVideo video : localVideos) {
                    if (video.getId().equals(wantedId)) {
                        uri = video.getPath();
                        known = true;
                        break;
                    }
                }
            }
            if (!known) {
                TvLog.logIfDebug(sTAG, "unknown media id");
                return getForbiddenResponse("media forbidden!");
            }
        }
            // Headers are passed on read-only. The library's respond() is private: its serve()
            // reaches it with the session's uri replaced by the one worked out above.
            final String servedUri = uri;
            return super.serve((IHTTPSession) java.lang.reflect.Proxy.newProxyInstance(IHTTPSession.class.getClassLoader(),
                    new Class<?>[]{IHTTPSession.class}, (proxy, method, args) ->
                            method.getName().equals("getUri") ? servedUri : method.invoke(session, args)));

    }
}

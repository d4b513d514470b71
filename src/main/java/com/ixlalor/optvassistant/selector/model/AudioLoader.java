/*
 * Lists the device's external audio files from MediaStore as MediaItem objects. queryAudios runs
 * one query over the audio table, then reads each row's name, title, artist, path, mime type,
 * size, modified date and duration. For every row it runs a second query for that track's album
 * art path. Rows with size 0 are dropped. Each kept item gets an id of the form "audio-" plus the
 * row id, and a content uri built by appending that id to the queried collection uri.
 */
package com.ixlalor.optvassistant.selector.model;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.List;

public class AudioLoader {


    public List<MediaItem> queryAudios() {
        List<MediaItem> list = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media._ID,      //音频id
                MediaStore.Audio.Media.DISPLAY_NAME,//名称
                MediaStore.Audio.Media.TITLE,//名称
                MediaStore.Audio.Media.DATA,  //路径
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.MIME_TYPE,     //音频的mimetype
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION, //时长

                MediaStore.Audio.Media.DATE_MODIFIED,

                MediaStore.Audio.Media.ALBUM_ID
        };


        Uri uri;
        // From Android Q on, the collection uri for the external volume is taken by name; earlier
        // releases use the fixed external content uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            uri =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }


        Cursor cursor = OPTVAssistApp.getAppContext().getContentResolver().query(
                uri,
                projection,
                null,
                null,
                null);

        // A null cursor, which the resolver can return, yields an empty list.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    // Prefixed id, so row 42 becomes "audio-42".
                    String itemId = "audio-" + id;

                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String author = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String mimetype = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));

                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                    int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    TvLog.logDebug("LocalAudioModel", "album uri is " + MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI);
                    String[] albumProjection = new String[]{MediaStore.Audio.Albums.ALBUM_ART};
                    long albumId = 0;
                    // Album id from the track row; album 7 is looked up under the albums path with
                    // 7 appended.
                    albumId = cursor.getInt(albumIdColumn);
                    String albumPath = null;
                    // Look up the album art path for this track
                    Cursor albumCursor = null;
                    try {
                        // One extra query runs per track. Any failure is logged and leaves
                        // albumPath null rather than stopping the listing, and the finally block
                        // closes the album cursor in every case.
                        albumCursor = OPTVAssistApp.getAppContext().getContentResolver().query(Uri.parse("content://media/external/audio/albums/" + albumId),
                                albumProjection, null, null, null);
                        // Only the first row's first column, the album art path, is read; an empty
                        // result also leaves albumPath null.
                        if (albumCursor != null && albumCursor.getCount() > 0 && albumCursor.getColumnCount() > 0) {
                            albumCursor.moveToNext();
                            albumPath = albumCursor.getString(0);
                            TvLog.logDebug("LocalAudioModel", "album path: " + albumPath);
                        } else {
                            albumPath = null;
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        TvLog.logError("LocalAudioModel", "error: " + ex);
                    } finally {
                        if (albumCursor != null) {
                            albumCursor.close();
                        }
                    }

                    // Zero-size entries are skipped; resolution and description are passed as
                    // null.
                    if (size != 0) {
                        // Row 42 gives the collection uri with /42 appended, which is stored as a
                        // string.
                        Uri contUri = ContentUris.withAppendedId(uri, id);
                        list.add(new MediaItem(itemId, displayName, title, author, size, duration, null, null, mimetype, path, albumPath, date, contUri.toString()));
                    }
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return list;
    }
}

/*
 * Prepares a message attachment before upload and then hands it to the presenter. For images it
 * reads only the bounds and the file length. Files of 8 MiB or more are decoded by Glide into a
 * BitmapTarget that re-compresses them. Smaller images and every other file type go straight to
 * the presenter as a file path. The fields keep the request unchanged so BitmapTarget can forward
 * them later.
 */
package com.ixlalor.optvassistant.ui.presenter;

import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.tv.util.TvLog;

import java.io.File;

class ImageSendTask implements Runnable {

    final int fileType;
    final String filePath;
    final String business;
    final String targetDeviceId;
    final String templateId;
    final int contentType;
    final String content;
    final String nickname;
    final int duration;
    final MessageSendPresenter presenter;

    ImageSendTask(MessageSendPresenter presenter, int fileType, String filePath, String business, String targetDeviceId, String templateId, int contentType, String content, String nickname, int duration) {
        this.presenter = presenter;
        this.fileType = fileType;
        this.filePath = filePath;
        this.business = business;
        this.targetDeviceId = targetDeviceId;
        this.templateId = templateId;
        this.contentType = contentType;
        this.content = content;
        this.nickname = nickname;
        this.duration = duration;
    }

    @Override
    public void run() {
        if (fileType == 1) {//IMAGE
            long startTime = SystemClock.uptimeMillis();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels; they
            // are used only for the log and are -1 if the file cannot be decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int w = options.outWidth;
            int h = options.outHeight;

            File file = new File(filePath);
            long size = file.length();
            TvLog.logIfDebug(MessageSendPresenter.TAG,
                    "raw size w:" + w + ",h:" + h + ",size:" + (size * 1.0 / 1024.0 / 1024.0) + ",cost:" + (SystemClock.uptimeMillis() - startTime));
            // 8 * 1024 * 1024 is 8,388,608 bytes, so a 9 MB photo takes the Glide path and a 3 MB
            // one uploads directly. File.length returns 0 for a missing file, so that case also
            // uploads directly.
            if (size >= (8 * 1024 * 1024)) {
                // With the application context the load follows the application lifecycle; the
                // result arrives later in BitmapTarget.
                Glide.with(OPTVAssistApp.getAppContext())
                        .asBitmap()
                        .load(file)
                        .into(new BitmapTarget(this, 1920, 1080, startTime));
            } else {
                presenter.uploadAndSend(fileType, business, false, filePath, null, targetDeviceId, templateId, contentType, content, nickname, duration);
            }
        } else {
            presenter.uploadAndSend(fileType, business, false, filePath, null, targetDeviceId, templateId, contentType, content, nickname, duration);
        }
    }
}

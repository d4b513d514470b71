/*
 * Glide target used by ImageSendTask for image files of 8 MiB or more. Glide decodes the file at
 * the requested size, and the decoded bitmap is compressed in memory. The result then goes to
 * MessageSendPresenter.uploadAndSend as a byte upload, together with all of the task's message
 * fields.
 */
package com.ixlalor.optvassistant.ui.presenter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixlalor.tv.util.TvLog;

import java.io.ByteArrayOutputStream;

/**
 * Re-encodes the scaled bitmap and hands the bytes to the presenter. Every failure path reports
 * onSendFailed with code -1.
 */
class BitmapTarget extends CustomTarget<Bitmap> {
    final ImageSendTask task;
    final long startTime;

    BitmapTarget(ImageSendTask task, int width, int height, long startTime) {
        // The size Glide decodes toward; ImageSendTask passes 1920 by 1080.
        super(width, height);
        this.task = task;
        this.startTime = startTime;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        final int w = resource.getWidth();
        final int h = resource.getHeight();
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // Images with alpha go to PNG to keep transparency, and PNG ignores the quality of 90
            // because it is lossless; opaque images go to JPEG at quality 100.
            if (resource.hasAlpha()) {
                resource.compress(Bitmap.CompressFormat.PNG, 90, baos);
            } else {
                resource.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }

            byte[] bytes = baos.toByteArray();
            TvLog.logIfDebug(MessageSendPresenter.TAG,
                    "decoded size w:" + w + ",h:" + h + ",size:" + (bytes.length * 1.0 / 1024.0 / 1024.0) + ",cost:" + (SystemClock.uptimeMillis() - startTime));
            // isBytes true makes the presenter PUT these bytes instead of reading filePath.
            // Failures after this call come back from the presenter as onSendFailed with code 500,
            // not -1.
            task.presenter.uploadAndSend(task.fileType, task.business, true, task.filePath, bytes, task.targetDeviceId, task.templateId, task.contentType, task.content, task.nickname, task.duration);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (task.presenter.isViewAttached())
                task.presenter.getView().onSendFailed(-1, throwable.getMessage());
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (task.presenter.isViewAttached())
            task.presenter.getView().onSendFailed(-1, "decode bitmap failed");
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        if (task.presenter.isViewAttached())
            task.presenter.getView().onSendFailed(-1, "decode bitmap canceled");
    }
}

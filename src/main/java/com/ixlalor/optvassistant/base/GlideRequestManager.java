/*
 * Glide request manager that makes every request builder a GlideRequestBuilder and every stored
 * option set a GlideRequestOptions. The as() factory creates the builders, and the asBitmap,
 * asDrawable, asGif, downloadOnly and load overrides only narrow the type of what the superclass
 * returns. The constructor passes the lifecycle and tree node through unchanged, so pausing and
 * resuming requests follows the superclass.
 */
package com.ixlalor.optvassistant.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequestManager extends RequestManager {
    /**
     * Requests made through this manager follow the given lifecycle, which Glide uses to pause
     * them when the host stops and resume them when it starts.
     */
    public GlideRequestManager(com.bumptech.glide.Glide glide, Lifecycle lifecycle,
                         RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every builder made here is a GlideRequestBuilder. The casts in asBitmap, asDrawable, asGif,
     * downloadOnly and load succeed only if the superclass creates their builders through this method.
     */
    @Override
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
        return (GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<File> downloadOnly() {
        // The resulting builder delivers the cached source File instead of a decoded image.
        return (GlideRequestBuilder<File>) super.downloadOnly();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> load(
            @Nullable File file) {
        // load(x) is shorthand for asDrawable().load(x), which is why every load overload here is
        // typed for Drawable.
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Object model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> load(
            @Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    /**
     * Options of any other type are first passed to apply() on a fresh GlideRequestOptions. As a
     * result, super.setRequestOptions only ever receives a GlideRequestOptions, and that class's casts keep
     * holding.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // Example: a plain RequestOptions with centerCrop set is copied by apply into a new
            // GlideRequestOptions, and that copy is what gets stored.
            super.setRequestOptions(new GlideRequestOptions().apply(options));
        }
    }

}

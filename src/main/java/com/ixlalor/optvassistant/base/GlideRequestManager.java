package com.ixlalor.optvassistant.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.j;
import com.bumptech.glide.manager.l;
import com.bumptech.glide.manager.p;
import com.bumptech.glide.p.f_2;

import java.io.File;

public class GlideRequestManager extends j {
    public GlideRequestManager(com.bumptech.glide.c_2 glide, l lifecycle,
                         p treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every builder made here is a GlideRequestBuilder. The casts in f, g, l, n, r, s and t
     * succeed only if the superclass creates their builders through this method.
     */
    @Override
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> d(
            @NonNull Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(d, this, resourceClass, e);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Bitmap> f() {
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> g() {
        return (GlideRequestBuilder<Drawable>) super.g();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<com.bumptech.glide.load.o.g.c_2> l() {
        return (GlideRequestBuilder<com.bumptech.glide.load.o.g.c_2>) super.l();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<File> n() {
        return (GlideRequestBuilder<File>) super.n();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> r(
            @Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.r(file);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> s(@Nullable Object model) {
        return (GlideRequestBuilder<Drawable>) super.s(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> t(
            @Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.t(string);
    }

    /**
     * Options of any other type are first passed to a() on a fresh GlideRequestOptions. As a
     * result, super.y only ever receives a GlideRequestOptions, and that class's casts keep
     * holding.
     */
    @Override
    protected void y(@NonNull f_2 options) {
        if (options instanceof GlideRequestOptions) {
            super.y(options);
        } else {
            super.y(new GlideRequestOptions().a(options));
        }
    }

}

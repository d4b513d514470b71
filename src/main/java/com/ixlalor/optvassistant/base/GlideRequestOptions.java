package com.ixlalor.optvassistant.base;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.h_2;
import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.load.resource.bitmap.m;
import com.bumptech.glide.p.f_2;

/**
 * Each override narrows the superclass's return type to GlideRequestOptions so that chained calls
 * keep this type. A cast succeeds only if the superclass returns a GlideRequestOptions, otherwise
 * it throws ClassCastException. A chain method without an override here returns the superclass
 * type and loses the narrowing.
 */
public final class GlideRequestOptions extends f_2 implements Cloneable {
    @Override
    public GlideRequestOptions a(@NonNull com.bumptech.glide.p.a_2<?> requestOptions) {
        return (GlideRequestOptions) super.a(requestOptions);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    @Override
    public GlideRequestOptions e() {
        return (GlideRequestOptions) super.e();
    }

    @Override
    public GlideRequestOptions clone() {
        // Holds as long as the superclass clone keeps the runtime class, as Object.clone does.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions g(@NonNull Class<?> decodeClass) {
        return (GlideRequestOptions) super.g(decodeClass);
    }

    @Override
    public GlideRequestOptions h(@NonNull j diskCacheStrategy) {
        return (GlideRequestOptions) super.h(diskCacheStrategy);
    }

    @Override
    public GlideRequestOptions i(@NonNull m option) {
        return (GlideRequestOptions) super.i(option);
    }

    @Override
    public GlideRequestOptions k(int resourceId) {
        return (GlideRequestOptions) super.k(resourceId);
    }

    @Override
    public GlideRequestOptions s0() {
        return (GlideRequestOptions) super.s0();
    }

    @Override
    public GlideRequestOptions t0() {
        return (GlideRequestOptions) super.t0();
    }

    @Override
    public GlideRequestOptions u0() {
        return (GlideRequestOptions) super.u0();
    }

    @Override
    public GlideRequestOptions v0() {
        return (GlideRequestOptions) super.v0();
    }

    @Override
    public GlideRequestOptions y0(int width, int height) {
        return (GlideRequestOptions) super.y0(width, height);
    }

    @Override
    public GlideRequestOptions z0(int resourceId) {
        return (GlideRequestOptions) super.z0(resourceId);
    }

    @Override
    public GlideRequestOptions A0(@NonNull h_2 priority) {
        return (GlideRequestOptions) super.A0(priority);
    }

    @Override
    public <Y> GlideRequestOptions E0(@NonNull com.bumptech.glide.load.h_2<Y> option,
                                      @NonNull Y y) {
        return (GlideRequestOptions) super.E0(option, y);
    }

    @Override
    public GlideRequestOptions F0(@NonNull com.bumptech.glide.load.f_2 key) {
        return (GlideRequestOptions) super.F0(key);
    }

    @Override
    public GlideRequestOptions G0(float sizeMultiplier) {
        return (GlideRequestOptions) super.G0(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions H0(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.H0(skipMemoryCache);
    }

    @Override
    public GlideRequestOptions I0(@NonNull com.bumptech.glide.load.m<Bitmap> transformation) {
        return (GlideRequestOptions) super.I0(transformation);
    }

    @Override
    public GlideRequestOptions M0(boolean isTransformationRequired) {
        return (GlideRequestOptions) super.M0(isTransformationRequired);
    }
}

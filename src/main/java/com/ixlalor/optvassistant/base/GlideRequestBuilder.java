package com.ixlalor.optvassistant.base;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.h_2;
import com.bumptech.glide.i_2;
import com.bumptech.glide.j;
import com.bumptech.glide.k;
import com.bumptech.glide.p.e_2;

import java.io.File;

/**
 * Uses the same narrowing pattern as GlideRequestOptions. Every cast below requires the superclass
 * to return a GlideRequestBuilder, otherwise it throws ClassCastException. A chain method left
 * without an override here returns the superclass type, so callers lose the narrowed type.
 */
public class GlideRequestBuilder<TranscodeType> extends i_2<TranscodeType> implements Cloneable {


    /**
     * Package-private, so only classes in this package, such as GlideRequestManager.d, create
     * these builders.
     */
    GlideRequestBuilder(com.bumptech.glide.c_2 glide, j requestManager,
                                       Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> y0(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.y0(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> z0(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.z0(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> A0(@NonNull h_2 priority) {
        return (GlideRequestBuilder<TranscodeType>) super.A0(priority);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> E0(@NonNull com.bumptech.glide.load.h_2<Y> option,
                                                     @NonNull Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.E0(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> F0(@NonNull com.bumptech.glide.load.f_2 key) {
        return (GlideRequestBuilder<TranscodeType>) super.F0(key);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> G0(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.G0(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> H0(boolean skipMemoryCache) {
        return (GlideRequestBuilder<TranscodeType>) super.H0(skipMemoryCache);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> I0(@NonNull com.bumptech.glide.load.m<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.I0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> j1(@NonNull k<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.j1(transitionOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> M0(boolean isTransformationRequired) {
        return (GlideRequestBuilder<TranscodeType>) super.M0(isTransformationRequired);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> N0(e_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.N0(requestListener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.p.a_2<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    /**
     * Holds only while the superclass clone keeps the runtime class.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> g(@NonNull Class<?> decodeClass) {
        return (GlideRequestBuilder<TranscodeType>) super.g(decodeClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h(@NonNull com.bumptech.glide.load.engine.j diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.h(diskCacheStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> i(@NonNull com.bumptech.glide.load.resource.bitmap.m option) {
        return (GlideRequestBuilder<TranscodeType>) super.i(option);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> k(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.k(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a1(e_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.a1(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> b1(@Nullable File file) {
        return (GlideRequestBuilder<TranscodeType>) super.b1(file);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> c1(@Nullable Integer model) {
        return (GlideRequestBuilder<TranscodeType>) super.c1(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> d1(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.d1(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> e1(@Nullable String model) {
        return (GlideRequestBuilder<TranscodeType>) super.e1(model);
    }

    /**
     * Same cast rule as above; lint flags callers that ignore the result.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<TranscodeType> s0() {
        return (GlideRequestBuilder<TranscodeType>) super.s0();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<TranscodeType> t0() {
        return (GlideRequestBuilder<TranscodeType>) super.t0();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<TranscodeType> u0() {
        return (GlideRequestBuilder<TranscodeType>) super.u0();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<TranscodeType> v0() {
        return (GlideRequestBuilder<TranscodeType>) super.v0();
    }
}

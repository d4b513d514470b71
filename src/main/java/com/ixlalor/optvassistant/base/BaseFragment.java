/*
 * Base for platform fragments that pair with a presenter. onCreate creates the presenter,
 * onCreateView inflates the subclass layout without attaching it to the container, and
 * onActivityCreated attaches this fragment as the presenter's view. onResume and onPause are
 * forwarded to the presenter, and onDestroy detaches it and clears the field.
 */
package com.ixlalor.optvassistant.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlalor.tv.util.TvLog;

public abstract class BaseFragment <V,P extends BasePresenter<V>> extends Fragment {

    protected P presenter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onCreate having already created the presenter; the unchecked cast holds only
        // if the subclass implements V.
        presenter.attachView((V)this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves it to the framework to add the returned view to the container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TvLog.logDebug("OPFindDeviceFragment","onDestroy parent");
        // After this point the presenter is null, which is why the resume and pause forwards check
        // for null.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(presenter!=null){
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(presenter!=null){
            presenter.onPause();
        }
    }
    protected abstract int getLayoutId();
    protected abstract P createPresenter();
}

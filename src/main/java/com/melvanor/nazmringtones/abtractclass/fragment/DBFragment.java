/*
 * Subclasses supply inflateView and initView. The other hooks do nothing by default, and the two
 * flags are only stored here for subclasses to read and set.
 */
package com.melvanor.nazmringtones.abtractclass.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: onCreateView reads the arguments, inflates the root view and then
 * sets up the views.
 */
public abstract class DBFragment extends Fragment {

    protected View rootView;
    private boolean firstInView, dataLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs first so that inflateView and initView can use fields read from the arguments.
        readArguments();
        rootView = inflateView(inflater, container, savedInstanceState);
        // Runs after rootView is set, so initView can find its views in it.
        initView();
        return rootView;
    }

    public abstract View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initView();

    public void readArguments() {
    }

    public void loadData() {
    }

    public void refreshList() {
    }

    public boolean isFirstInView() {
        return firstInView;
    }

    public void setFirstInView(boolean firstInView) {
        this.firstInView = firstInView;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }
}

/*
 * Draws one page as either a spinner or an image, drawing it again whenever its loading flag or
 * image URL changes.
 */
package com.melvanor.nazmringtones.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvanor.nazmringtones.PlayArticleActivity;
import com.melvanor.nazmringtones.R;
import com.melvanor.nazmringtones.abtractclass.fragment.DBFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the player: the article's image ("path_image"), or the trailing loader page
 * ("KEY_LOADING"). The state lives in the arguments, so a page whose view is created again keeps it.
 */
public class FragmentShowPhoto extends DBFragment {

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_photo, container, false);
    }

    @Override
    public void initView() {
        // Draws whatever the arguments already hold, including values set before the view existed.
        showPage();
    }

    public boolean isLoadingPage() {
        // The page must be created with an argument bundle, since getArguments is used without a
        // null check.
        return getArguments().getBoolean("KEY_LOADING");
    }

    public void setLoadingPage(boolean loading) {
        getArguments().putBoolean("KEY_LOADING", loading);
        showPage();
    }

    public void setImageUrl(String url) {
        getArguments().putString("path_image", url);
        showPage();
    }

    private void showPage() {
        // Before the view exists the setters only store the value, and initView draws it later.
        if (rootView == null) return;
        rootView.findViewById(R.id.progressBar1).setVisibility(isLoadingPage() ? View.VISIBLE : View.GONE);
        String url = getArguments().getString("path_image");
        // The image loads only when the page is not the loader and a URL is stored. The host must
        // be PlayArticleActivity, whose imageOptions are used.
        if (!isLoadingPage() && url != null) {
            ImageLoader.getInstance().displayImage(url, (ImageView) rootView.findViewById(R.id.img_photo), ((PlayArticleActivity) getActivity()).imageOptions);
        }
    }
}

/*
 * Builds the about screen: a header with the app name and version name, and five clickable rows
 * that share the activity's regular typeface. onClick routes by view id: rating opens the app's
 * store page, share sends a text link through a chooser, two rows open fixed pages through
 * MainActivity.openUrl, and contact starts an email.
 */
package com.melvanor.nazmringtones.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvanor.nazmringtones.MainActivity;
import com.melvanor.nazmringtones.R;
import com.melvanor.nazmringtones.abtractclass.fragment.DBFragment;

import unnamed.NetworkUtils;
import unnamed.ShareUtils;

public class FragmentAboutUs extends DBFragment implements View.OnClickListener {

    public static final String TAG = FragmentAboutUs.class.getSimpleName();

    /**
     * textIds and layoutIds pair up by index, and the loop uses textIds.length for both, so the
     * two arrays must keep the same length and order.
     */
    public static final int[] textIds = new int[]{R.id.tv_rate_us, R.id.tv_share, R.id.tv_facebook, R.id.tv_website, R.id.tv_contact};
    public static final int[] layoutIds = new int[]{R.id.layout_rate_me, R.id.layout_share, R.id.layout_facebook, R.id.layout_website, R.id.layout_contact};

    private MainActivity activity;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_home, container, false);
    }

    @Override
    public void initView() {
        activity = (MainActivity) getActivity();
        TextView textView = (TextView) rootView.findViewById(R.id.tv_app_name);
        // format_app_name receives the app name first and the version name second.
        textView.setText(String.format(getString(R.string.format_app_name), activity.getString(R.string.app_name), NetworkUtils.getVersionName(activity)));
        textView.setTypeface(activity.regularTypeface);
        for (int i = 0; i < textIds.length; i++) {
            rootView.findViewById(layoutIds[i]).setOnClickListener(this);
            ((TextView) rootView.findViewById(textIds[i])).setTypeface(activity.regularTypeface);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_rate_me:{
                // The store link is built from the running package name, so it follows whatever
                // package the app is installed under.
                ShareUtils.openLink(activity, String.format("https://play.google.com/store/apps/details?id=%1$s", activity.getPackageName()));
                break;
            }
            case R.id.layout_share:{
                String info = String.format(getString(R.string.info_share_app), getString(R.string.app_name), String.format("https://play.google.com/store/apps/details?id=%1$s", activity.getPackageName()));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/*");
                intent.putExtra(Intent.EXTRA_TEXT, info);
                startActivity(Intent.createChooser(intent, getString(R.string.info_share)));
                break;
            }
            case R.id.layout_facebook:{
                activity.openUrl(getString(R.string.info_visit_fb), "http://www.facebook.com/sampledev");
                break;
            }
            case R.id.layout_website:{
                activity.openUrl(getString(R.string.info_visit_website), "http://sampledev.example/");
                break;
            }
            case R.id.layout_contact:{
                // The subject and body are empty strings, so the user writes both.
                ShareUtils.sendEmail(activity, "contact@sampledev.example", "", "");
                break;
            }
        }
    }
}

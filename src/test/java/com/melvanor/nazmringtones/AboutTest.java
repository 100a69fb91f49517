/*
 * Checks the About tab from launch onward. Selecting the fourth tab must set the action bar title
 * and show the app name with its version. Each link row must then start the expected intent, read
 * back from the activity's shadow. Share and the two web rows go through a chooser, so their
 * target sits in the chooser's EXTRA_INTENT, while rate and contact start their intents directly.
 */
package com.melvanor.nazmringtones;

import static com.melvanor.nazmringtones.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.melvanor.nazmringtones.fragment.FragmentAboutUs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutTabShowsTheVersionAndOpensEachLink() throws Exception {
        MainActivity main = launch();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        assertEquals("About", main.getSupportActionBar().getTitle());
        android.view.View about = fragment(main.getSupportFragmentManager(), FragmentAboutUs.class).getView();
        // The exact text is expected here, so a change to the app name or version fails this
        // check.
        assertEquals("Poems, version 1.0", ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());

        about.findViewById(R.id.layout_rate_me).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // intent from its own click.
        assertEquals("https://play.google.com/store/apps/details?id=com.melvanor.nazmringtones", shadowOf(main).getNextStartedActivity().getDataString());
        about.findViewById(R.id.layout_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Poems"));
        about.findViewById(R.id.layout_facebook).performClick();
        assertEquals("http://www.facebook.com/sampledev", ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        about.findViewById(R.id.layout_website).performClick();
        assertEquals("http://sampledev.example/", ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        about.findViewById(R.id.layout_contact).performClick();
        // The contact row starts an email compose intent directly, with no chooser around it.
        assertEquals("mailto:contact@sampledev.example", shadowOf(main).getNextStartedActivity().getDataString());
    }
}

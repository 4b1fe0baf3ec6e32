/*
 * Shows a DownloadedFragment as the only content, through a container activity that adds it on
 * first creation only.
 */
package com.prinetix.www.activity;

import android.support.v4.app.Fragment;

import com.prinetix.www.fragment.DownloadedFragment;

public class MyDownloadActivity extends FragmentContainerActivity {

    @Override
    protected Fragment getFragment() {
        return new DownloadedFragment();
    }
}

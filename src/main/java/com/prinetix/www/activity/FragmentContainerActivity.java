/*
 * Hosts a single fragment, supplied by the subclass through getFragment, inside R.id.container;
 * the remaining BaseActivity hooks are left empty.
 */
package com.prinetix.www.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.prinetix.lib.activity.BaseActivity;
import com.prinetix.www.R;

/**
 * Fragment容器Activity
 */
public abstract class FragmentContainerActivity extends BaseActivity {

    private Bundle savedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate because BaseActivity.onCreate calls setContentView, which
        // reads this value to decide whether to add the fragment; without it, a recreated activity
        // would add a second copy on top of the restored one.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    /**
     * The fragment is added on the first create only; on recreation the fragment manager restores
     * the one already there.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_fragment_container);
        if (savedState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, getFragment())
                    .commitAllowingStateLoss();
        }
    }

    protected abstract Fragment getFragment();

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void updateUI() {

    }

}

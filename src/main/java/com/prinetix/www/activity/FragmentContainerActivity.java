package com.prinetix.www.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.prinetix.lib.activity.BaseActivity;
import com.prinetix.www.R;

/**
 * Fragment容器Activity
 */
public abstract class FragmentContainerActivity extends BaseActivity {

    /**
     * The fragment is added on every create, including recreation, since no saved-state check is
     * made here.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_fragment_container);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, getFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Supplies the single fragment placed into the container.
     */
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

/*
 * Shows a two-page pager whose pages are switched by a radio group instead of by swiping. The
 * pager is a NoScrollViewPager fed by a TypeAdapter built on the activity's support
 * FragmentManager. When a radio button is checked, the matching page index is set directly. The
 * page change callbacks only log, so nothing flows from the pager back to the radio group. As in
 * the other fragments, onResume and onPause report page start and end to the analytics agent.
 */
package com.prinetix.www.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.prinetix.lib.fragment.BaseFragment;
import com.prinetix.www.R;
import com.prinetix.www.adapter.TypeAdapter;
import com.prinetix.www.widget.NoScrollViewPager;
import com.prinetix.www.widget.Topbar;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

public class ExpressionFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener{

    Topbar topbar;
    RadioGroup typeSwitch;
    NoScrollViewPager typePager;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_expression;
    }

    @Override
    protected void findViews(View v) {
        topbar= (Topbar) v.findViewById(R.id.topbar);
        topbar.getTitle().setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_biaoqingdaquan, 0, 0, 0);
        typeSwitch= (RadioGroup) v.findViewById(R.id.typeMenu);
        typeSwitch.setOnCheckedChangeListener(this);
        typePager= (NoScrollViewPager) v.findViewById(R.id.typePager);
        // The adapter is created on the activity's support FragmentManager, not on this fragment's
        // child manager.
        typePager.setAdapter(new TypeAdapter(getActivity().getSupportFragmentManager()));
        typePager.setOnPageChangeListener(this);
    }

    @Override
    protected void setListenter() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void getData() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // type_newest maps to page 0 and type_hotest to page 1; any other checked id leaves the
        // pager unchanged.
        switch (checkedId){
            case R.id.type_newest:
                // Passing false jumps straight to the page without a scroll animation.
                typePager.setCurrentItem(0,false);
                Logger.d("setCurrentItem-->0");
                break;
            case R.id.type_hotest:
                typePager.setCurrentItem(1,false);
                Logger.d("setCurrentItem-->1");
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The selected position is only logged; the radio group is not updated to match it.
        Logger.d("position-->" + position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same simple class name.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

}

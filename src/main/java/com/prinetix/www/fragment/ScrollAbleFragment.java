/*
 * Support Fragment that is also a ScrollableContainer, the element type of the home pager's tab
 * list.
 */
package com.prinetix.www.fragment;

import android.support.v4.app.Fragment;

import com.prinetix.www.widget.ScrollableHelper;

public abstract class ScrollAbleFragment extends Fragment implements ScrollableHelper.ScrollableContainer  {

}

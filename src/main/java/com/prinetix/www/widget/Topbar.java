/*
 * Inflates view_topbar into itself and hands out the three TextViews, so screens set their text,
 * icons and click listeners directly; no listener is set here.
 */
package com.prinetix.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinetix.www.R;

/**
 * 顶部标题栏：左侧按钮、标题、右侧按钮
 */
public class Topbar extends RelativeLayout {

    private TextView title;
    private TextView leftView;
    private TextView rightView;

    public Topbar(Context context) {
        this(context, null);
    }

    public Topbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_topbar, this, true);
        title = (TextView) findViewById(R.id.topbar_title);
        leftView = (TextView) findViewById(R.id.topbar_left);
        rightView = (TextView) findViewById(R.id.topbar_right);
        // The orange default applies only when the XML attributes gave no background, so a
        // background set in a layout wins.
        if (getBackground() == null) {
            setBackgroundColor(0xFFF08A24);
        }
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getRightView() {
        return rightView;
    }
}

/*
 * Builds an Article that does not come from the server, fills its title, intro, link and picture
 * from string resources, and passes it to ShareDialog, so the app is shared like any article.
 */
package com.prinetix.www.widget;

import android.app.Activity;

import com.prinetix.www.R;
import com.prinetix.www.bean.Article;

/**
 * Shares the app's own page through the same share board as an article.
 */
public class AppShareDialog {

    private ShareDialog shareDialog;

    public AppShareDialog(Activity activity) {
        Article app = new Article();
        app.setTitle(activity.getString(R.string.app_name));
        app.setIntro(activity.getString(R.string.app_share_intro));
        app.setUrl(activity.getString(R.string.app_share_url));
        app.setMainPicPath(activity.getString(R.string.app_share_pic));
        shareDialog = new ShareDialog(activity, app);
    }

    public void show() {
        shareDialog.show();
    }
}

/*
 * Lists every entry of the favourites directory in a grid and lets the user share one to Weibo. A
 * tap stores the file in chosen and opens the share dialog. The EventBus event of type 1 then
 * starts Weibo single sign-on. onActivityResult hands the sign-on result back to the same handler,
 * whose listener saves the token and uploads chosen. All network callbacks report through toast,
 * which switches to the UI thread.
 */
package com.prinetix.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.prinetix.lib.activity.BaseActivity;
import com.prinetix.lib.utils.ToastUtils;
import com.prinetix.www.R;
import com.prinetix.www.adapter.FavAdapter;
import com.prinetix.www.app.Config;
import com.prinetix.www.bean.Event;
import com.prinetix.www.share.AccessTokenKeeper;
import com.prinetix.www.widget.ShareTalkDialog;
import com.prinetix.www.widget.Topbar;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The GIFs saved in Config.FAV_PATH. A tap opens ShareTalkDialog; its Weibo button posts Event(1),
 * taken here to post the chosen GIF to Weibo as the detail screen does.
 */
public class MyFavouriteActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Topbar topbar;
    private GridView favGrid;
    private TextView emptyView;
    private FavAdapter adapter;
    /**
     * Null until the first tap, so a share event that arrives before any tap is ignored. It must
     * be set before the event is posted.
     */
    private File chosen;
    /**
     * Kept as a field because onActivityResult must pass the result to the same handler that
     * started the authorization.
     */
    private SsoHandler mSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread only receives events
        // while this activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_my_favourite);
    }

    @Override
    protected void findViews() {
        topbar = (Topbar) findViewById(R.id.topbar);
        favGrid = (GridView) findViewById(R.id.favGrid);
        emptyView = (TextView) findViewById(R.id.emptyView);
    }

    @Override
    protected void setListener() {
        favGrid.setOnItemClickListener(this);
    }

    @Override
    protected void updateUI() {
        topbar.getTitle().setText(R.string.my_favourite);
        List<File> favs = new ArrayList<File>();
        // listFiles returns null when the directory is missing or unreadable. The check then
        // leaves the list empty, and the grid shows emptyView.
        File[] files = new File(Config.FAV_PATH).listFiles();
        if (files != null) {
            favs.addAll(Arrays.asList(files));
        }
        adapter = new FavAdapter(this, favs);
        favGrid.setAdapter(adapter);
        favGrid.setEmptyView(emptyView);
    }

    @Override
    protected void onViewClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        chosen = adapter.getItem(position);
        // The dialog receives both the chosen file and the adapter that lists it.
        new ShareTalkDialog(this, chosen, adapter).show();
    }

    /**
     * greenrobot EventBus delivers to this method on the main thread because of its name. Events
     * of any other type are ignored.
     */
    public void onEventMainThread(Event event) {
        if (event.getType() == 1 && chosen != null) {
            mSsoHandler = new SsoHandler(this, new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
                    "https://api.weibo.com/oauth2/default.html", "all"));
            mSsoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle values) {
                    Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                    // An invalid session is reported as an authorization failure, and that token
                    // is neither saved nor used.
                    if (token.isSessionValid()) {
                        // The token is stored first, then the upload uses it directly.
                        AccessTokenKeeper.writeAccessToken(MyFavouriteActivity.this, token);
                        uploadToWeibo(token, chosen);
                    } else {
                        toast(R.string.auth_failed);
                    }
                }

                @Override
                public void onCancel() {
                    toast(R.string.auth_failed);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    toast(R.string.auth_failed);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler exists only after a share event, so results of other requests go only to
        // super.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void uploadToWeibo(Oauth2AccessToken token, File file) {
        // Posts the app name as the status text with the GIF at its absolute path. The outcome is
        // reported only through toasts.
        new StatusesAPI(token).upload(getString(R.string.app_name), file.getAbsolutePath(), "", "", new RequestListener() {
            @Override
            public void onComplete(String response) {
                toast(R.string.share_success);
            }

            @Override
            public void onComplete4binary(ByteArrayOutputStream responseOS) {
            }

            @Override
            public void onIOException(IOException e) {
                toast(R.string.share_failed);
            }

            @Override
            public void onError(WeiboException e) {
                toast(R.string.share_failed);
            }
        });
    }

    /**
     * Request and auth callbacks may arrive on another thread, so the toast is posted to the UI
     * thread.
     */
    private void toast(final int msgId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLongToast(MyFavouriteActivity.this, msgId);
            }
        });
    }
}

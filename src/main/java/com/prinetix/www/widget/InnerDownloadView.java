/*
 * Shows a download button for one Article that turns into a progress ring while the article's zip
 * downloads and into a done icon once it is saved. download() skips the network when the article's
 * unzipped folder already exists. Otherwise it fetches the zip into Config.ZIP_PATH through
 * OkHttpClientManager, updating the inner DownloadState and the ring from the callbacks. On
 * success it shows a toast, posts an EventBus event and hands the zip to an UnZipper that extracts
 * into Config.UNZIP_PATH and notifies this view as its Observer.
 */
package com.prinetix.www.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prinetix.lib.utils.ToastUtils;
import com.prinetix.www.R;
import com.prinetix.www.app.Config;
import com.prinetix.www.bean.Article;
import com.prinetix.www.bean.Event;
import com.prinetix.www.utils.OkHttpClientManager;
import com.prinetix.www.utils.UnZipper;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class InnerDownloadView extends RelativeLayout implements Observer {
    @Bind(R.id.ic_download)
    ImageView icDownload;
    @Bind(R.id.progress)
    RoundProgressBar progress;
    /**
     * Holds the current status and last percent; the status decides whether download() may start a
     * new request.
     */
    DownloadState state = new DownloadState();

    public class DownloadState {
        public final static int NORMAL = 0;
        public final static int DOWNLOADING = 1;
        public final static int DOWNLOAD_SUCCESS = 2;
        public final static int DOWNLOAD_FAIED = 3;
        /**
         * Holds one of the four constants above, though the setter accepts any int.
         */
        private int state = NORMAL;

        private int progress = 0;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    public int getState() {
        return state.getState();
    }

    /**
     * Both branches show the icon and hide the ring and differ only in the image, so any status
     * other than DOWNLOAD_SUCCESS, DOWNLOADING included, puts the idle download icon back.
     */
    public void setState(int state) {
        this.state.setState(state);
        if (this.state.getState() == DownloadState.DOWNLOAD_SUCCESS) {
            icDownload.setVisibility(VISIBLE);
            progress.setVisibility(GONE);
            icDownload.setImageResource(R.drawable.yixiazai);
        } else {
            icDownload.setVisibility(VISIBLE);
            progress.setVisibility(GONE);
            icDownload.setImageResource(R.drawable.xiazaiquanbu);
        }
    }

    public InnerDownloadView(Context context) {
        super(context);
        init();
    }

    public InnerDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InnerDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With this view as the root and attached, inflate returns this view itself, so the bind
        // below fills this view's own fields.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.inner_download, this);
        ButterKnife.bind(itemView);
        // Runs after binding, because setState touches icDownload and progress.
        setState(DownloadState.NORMAL);
    }

    public void download(final String url, final Article item) {
        // A null or empty url only logs; the status and views stay as they were.
        if (TextUtils.isEmpty(url)) {
            Logger.d("download url is null");
        } else {
            // Reaching here needs a non-null item, because its id names the folder: for example,
            // id 42 checks UNZIP_PATH/42.
            File file = new File(Config.UNZIP_PATH + File.separator + item.getId());
            if (file.exists() && file.isDirectory()) {
                Logger.d("file exist");
                state.setState(DownloadState.DOWNLOAD_SUCCESS);
                progress.setVisibility(GONE);
                icDownload.setVisibility(VISIBLE);
                icDownload.setImageResource(R.drawable.yixiazai);
            } else if (getState() != DownloadState.DOWNLOADING) {
                // Reached only when not already DOWNLOADING, so NORMAL, DOWNLOAD_FAIED and a
                // DOWNLOAD_SUCCESS whose folder was removed all start a new download.
                icDownload.setVisibility(GONE);
                progress.setVisibility(VISIBLE);
                OkHttpClientManager.getDownloadDelegate().downloadAsyn(url, Config.ZIP_PATH,
                        new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                Logger.d(e.toString());
                                // The icon comes back and the ring goes, so the row can retry.
                                setState(DownloadState.DOWNLOAD_FAIED);
                            }

                            @Override
                            public void onResponse(String response) {
                                // Status, icon, toast and event all come before unzipFile, so none
                                // of them depends on extraction.
                                state.setState(DownloadState.DOWNLOAD_SUCCESS);
                                progress.setVisibility(GONE);
                                icDownload.setVisibility(VISIBLE);
                                icDownload.setImageResource(R.drawable.yixiazai);
                                Logger.d(response);
                                ToastUtils.showLongToast(getContext(), item.getTitle() + "下载完毕！");
                                EventBus.getDefault().post(new Event(4));
                                unzipFile(url,item);
                            }

                            @Override
                            public void update(long bytesRead, long contentLength, boolean done) {
                                super.update(bytesRead, contentLength, done);
                                state.setState(DownloadState.DOWNLOADING);
                                // Percent is computed in long math before the cast, e.g. 512 of
                                // 2048 bytes gives 25; an unknown length (-1 or 0) counts as 0.
                                int percent = contentLength > 0 ? (int) (100 * bytesRead / contentLength) : 0;
                                state.setProgress(percent);
                                progress.setProgress(percent);
                                Logger.d("%d%% done\n", percent);
                            }

                            @Override
                            public void onBefore(Request request) {
                                super.onBefore(request);
                                // DOWNLOADING from the start, so a second tap before the first
                                // progress update starts nothing.
                                state.setState(DownloadState.DOWNLOADING);

                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                            }
                        });
            }
        }
    }

    private void unzipFile(String url,Article item) {
        String source = url;
        String dest = Config.UNZIP_PATH;

        // Rebuilds the zip's location as ZIP_PATH plus the file name taken from the url, the same
        // folder downloadAsyn was given; its parent is passed on as the source folder.
        File zipFile = new File(Config.ZIP_PATH, OkHttpClientManager.getFileName(source));
        UnZipper unZipper = new UnZipper(OkHttpClientManager.getFileNameWithoutSuffix(source), zipFile.getParent(), dest, item);
        // The observer is registered before unzip starts, so no notification from it is missed.
        unZipper.addObserver(this);
        unZipper.unzip();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only logs the notifying UnZipper; the view's status is not changed here.
        Logger.d(observable.toString());
    }
}

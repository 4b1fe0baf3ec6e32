/*
 * Backs a list of downloadable articles, each row showing a cover, title, download count, zip size
 * and a state-dependent icon or progress ring. Tapping a row's icon opens the detail screen for a
 * downloaded item, shows an unlock dialog for a locked item, or otherwise queues the zip on
 * DownQueue (type 0) or HotestDownQueue (any other type). The chosen queue reports back through
 * mDownListener, which writes state and progress into the shared ArticleView list and redraws
 * either every visible row or just one through updateView. A finished zip goes to unzipFile, whose
 * UnZipper is observed by this adapter. download() is a separate path that fetches through
 * OkHttpClientManager, sets its own state codes on the item and updates the views it was passed.
 */
package com.prinetix.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinetix.lib.utils.ToastUtils;
import com.prinetix.www.R;
import com.prinetix.www.activity.DetailActivity;
import com.prinetix.www.app.Config;
import com.prinetix.www.bean.ArticleView;
import com.prinetix.www.download.DownListener;
import com.prinetix.www.download.DownQueue;
import com.prinetix.www.download.HotestDownQueue;
import com.prinetix.www.utils.FileSize;
import com.prinetix.www.utils.FrescoManager;
import com.prinetix.www.utils.OkHttpClientManager;
import com.prinetix.www.utils.StatManager;
import com.prinetix.www.utils.UnZipper;
import com.prinetix.www.widget.RoundProgressBar;
import com.prinetix.www.widget.UnlockDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ExpListAdapter extends BaseAdapter implements Observer {
    /**
     * Replaced by the constructor's list, which is the caller's list itself: getExpressions
     * returns that same reference, and the download callbacks mutate its items in place.
     */
    private List<ArticleView> expressions = Collections.emptyList();

    private Activity context;
    private DownQueue queue;
    private HotestDownQueue hotestDownQueue;
    private ListView mListView;
    /**
     * 0 selects DownQueue; any other value selects HotestDownQueue. Only the field for the chosen
     * queue is assigned, and the other stays null.
     */
    private int type;

    /**
     * When true, locked items are queued for download without showing the unlock dialog.
     */
    private boolean unlock = false;

    /**
     * Receives progress from the queue, indexed by list position. It moves an item to state 4
     * (waiting), 2 (downloading) or 3 (downloaded), matching the labels that getView and
     * updateView draw.
     */
    private DownListener mDownListener = new DownListener() {
        @Override
        public void loadWriting(int pos) {
            expressions.get(pos).setDownloadState(4);
            ExpListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void loading(int pos, int progress) {
            // Each progress tick redraws only its own row through updateView instead of calling
            // notifyDataSetChanged, so the other visible rows are not rebound.
            expressions.get(pos).setProgress(progress);
            expressions.get(pos).setDownloadState(2);
            updateView(pos, progress);
        }

        @Override
        public void loadFinish(int pos, int progress, String filePath) {
            expressions.get(pos).setDownloadState(3);
            expressions.get(pos).setProgress(100);
            ExpListAdapter.this.notifyDataSetChanged();
            Logger.d("download %s", filePath);
            // The downloaded zip is unpacked right after the row is marked done, using the file
            // path the queue reported.
            unzipFile(filePath, expressions.get(pos));
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row position that getView stored on the download icon.
            int pos = (int) v.getTag();
            ArticleView item = expressions.get(pos);

            // The downloaded check runs first, so an item that is already downloaded opens even if
            // it is locked and the adapter is not unlocked.
            if (item.getDownloadState() == 3) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("articleId", item.getId());
                context.startActivity(intent);
            } else if (!isUnlock() && item.isLock()) {
                new UnlockDialog(context).show();
            } else {
                if (type == 0) {
                    queue.addDownThread(item.getZipPath(), item, pos);
                    queue.setmContext(context);
                } else {
                    hotestDownQueue.addDownThread(item.getZipPath(), item, pos);
                    hotestDownQueue.setmContext(context);
                }
            }
            // Runs after every branch, so opening the detail screen and showing the unlock dialog
            // are counted the same way as starting a download.
            StatManager.statArticleDownload(item.getId());
        }
    };

    /**
     * Notifications from UnZipper, registered in unzipFile, arrive here and change nothing,
     * because loadFinish has already set the row to state 3.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Registers mDownListener on the queue singleton chosen by type, so that queue's progress
     * callbacks update this adapter's list.
     */
    public ExpListAdapter(Activity context, ListView listView, List<ArticleView> expList, int type, boolean unlock) {
        this.context = context;
        this.mListView = listView;
        this.expressions = expList;
        this.type = type;
        this.unlock = unlock;
        if (type == 0) {
            queue = DownQueue.getIntance();
            queue.setmListener(mDownListener);
        } else {
            hotestDownQueue = HotestDownQueue.getIntance();
            hotestDownQueue.setmListener(mDownListener);
        }
    }

    public boolean isUnlock() {
        return unlock;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }

    public List<ArticleView> getExpressions() {
        return expressions;
    }

    /**
     * Redraws a single row in place. It does nothing if the row is scrolled off screen, because
     * getChildAt returns null there. The list's header views come before the rows: example, with
     * one header and first visible position 5, position 7 maps to child 3.
     */
    public void updateView(int position, int progress) {
        int visiablePosition = mListView.getFirstVisiblePosition();
        View view = mListView.getChildAt(position + mListView.getHeaderViewsCount() - visiablePosition);

        if (view != null) {
            RoundProgressBar pb = (RoundProgressBar) view.findViewById(R.id.progress);
            pb.setProgress(progress);
            TextView state = (TextView) view.findViewById(R.id.ex_list_state);
            ImageView download = (ImageView) view.findViewById(R.id.ic_download);

            // Uses the same state-to-view mapping as getView, so a change to either switch must be
            // made in both places.
            switch (expressions.get(position).getDownloadState()) {
                case 1:
                    state.setText("未下载");
                    download.setVisibility(View.VISIBLE);
                    download.setImageResource(R.drawable.download);
                    pb.setVisibility(View.GONE);
                    break;

                case 2:
                    state.setText(expressions.get(position).getProgress() + "%");
                    download.setVisibility(View.INVISIBLE);
                    download.setImageResource(R.drawable.download);
                    pb.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    state.setText("已下载");
                    download.setVisibility(View.VISIBLE);
                    download.setImageResource(R.drawable.jiantou_1);
                    pb.setVisibility(View.GONE);
                    break;

                case 4:
                    state.setText("等待中");
                    download.setVisibility(View.INVISIBLE);
                    download.setImageResource(R.drawable.download);
                    pb.setVisibility(View.VISIBLE);
                    break;

                default:
                    state.setText("未下载");
                    download.setVisibility(View.VISIBLE);
                    download.setImageResource(R.drawable.download);
                    pb.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return expressions != null ? expressions.size() : 0;
    }

    @Override
    public ArticleView getItem(int position) {
        // A position past the end returns null instead of throwing, but a negative position still
        // reaches get.
        return expressions != null ? (position < expressions.size() ? expressions.get(position) : null) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ex_list, null, false);

            holder.exAlbum = (SimpleDraweeView) convertView.findViewById(R.id.ex_albulm);
            holder.title = (TextView) convertView.findViewById(R.id.ex_list_title);
            holder.des = (TextView) convertView.findViewById(R.id.ex_list_des);
            holder.icDownload = (ImageView) convertView.findViewById(R.id.ic_download);
            holder.times = (TextView) convertView.findViewById(R.id.ex_list_times);
            holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.progress);
            holder.state = (TextView) convertView.findViewById(R.id.ex_list_state);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ArticleView item = expressions.get(position);
        FrescoManager.displayImage(item.getMainPicPath(), holder.exAlbum);
        holder.title.setText(item.getTitle());
        // Example: a click count of 12 shows "下载：12 次".
        holder.times.setText(String.format("下载：%d 次", item.getClickNum()));
        holder.des.setText(FileSize.convertSizeToString(item.getZipSize()));
        // The position tag and the shared listener are set on every bind, because a recycled icon
        // may still carry a tag from another row.
        holder.icDownload.setTag(position);
        holder.progressBar.setProgress(item.getProgress());
        holder.icDownload.setOnClickListener(listener);

        // States 1 and any unknown value show the not-downloaded label and the download icon.
        // State 2 shows the percentage with the ring, for example "40%" at progress 40. State 3
        // shows the downloaded label with the arrow icon, and state 4 shows the waiting label with
        // the ring.
        switch (item.getDownloadState()) {
            case 1:
                holder.state.setText("未下载");
                holder.icDownload.setVisibility(View.VISIBLE);
                holder.icDownload.setImageResource(R.drawable.download);
                holder.progressBar.setVisibility(View.GONE);
                break;

            case 2:
                holder.state.setText(item.getProgress() + "%");
                holder.icDownload.setVisibility(View.INVISIBLE);
                holder.icDownload.setImageResource(R.drawable.download);
                holder.progressBar.setVisibility(View.VISIBLE);
                break;

            case 3:
                holder.state.setText("已下载");
                holder.icDownload.setVisibility(View.VISIBLE);
                holder.icDownload.setImageResource(R.drawable.jiantou_1);
                holder.progressBar.setVisibility(View.GONE);
                break;

            case 4:
                holder.state.setText("等待中");
                holder.icDownload.setVisibility(View.INVISIBLE);
                holder.icDownload.setImageResource(R.drawable.download);
                holder.progressBar.setVisibility(View.VISIBLE);
                break;

            default:
                holder.state.setText("未下载");
                holder.icDownload.setVisibility(View.VISIBLE);
                holder.icDownload.setImageResource(R.drawable.download);
                holder.progressBar.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }


    /**
     * Fetches the zip directly into Config.ZIP_PATH. onBefore sets state 0, each update sets 1,
     * onResponse sets 2 and onError sets 0, so a second call made while bytes are arriving only
     * shows a toast. The passed views are changed only while progressBar's tag still equals
     * position, so a view reused for another row is left alone. The callbacks post their view
     * changes through runOnUiThread.
     */
    public void download(final RoundProgressBar progressBar, final ImageView icDownload, final String url, final ArticleView item, final int position) {
        if (item.getDownloadState() == 1) {
            ToastUtils.showLongToast(context, R.string.downloading);
            return;
        }

        OkHttpClientManager.getDownloadDelegate().downloadAsyn(url, Config.ZIP_PATH, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.d(e.toString());
                if ((int) progressBar.getTag() == position) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            icDownload.setVisibility(View.VISIBLE);
                            icDownload.setImageResource(R.drawable.download);
                        }
                    });
                }

                item.setDownloadState(0);
            }

            @Override
            public void onResponse(String response) {
                if ((int) progressBar.getTag() == position) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.setVisibility(View.GONE);
                            icDownload.setVisibility(View.VISIBLE);
                            icDownload.setImageResource(R.drawable.jiantou_1);
                        }
                    });
                }
                item.setDownloadState(2);

                Logger.d(response);
                item.setIsDownload(true);
                // The URL is passed as the name source; unzipFile takes only its file name to find
                // the saved zip.
                unzipFile(url, item);
            }

            @Override
            public void update(final long bytesRead, final long contentLength, boolean done) {
                // Example: 512 of 2048 bytes gives 25. A length of -1 or 0 (unknown) gives 0.
                super.update(bytesRead, contentLength, done);
                // Integer percentage: 512 of 2048 bytes gives 25. An unknown length (-1 or 0)
                // counts as 0.
                int pro = contentLength > 0 ? (int) (100 * bytesRead / contentLength) : 0;

                Logger.d("update:" + position + "," + progressBar.getTag() + "," + item.getTitle() + "," + pro + ",==" + ((int) progressBar.getTag() == position));
                item.setDownloadState(1);
                item.setProgress(pro);
                Logger.d("%d%% done\n", pro);

                if ((int) progressBar.getTag() == position) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                            icDownload.setVisibility(View.INVISIBLE);
                            progressBar.setProgress(item.getProgress());
                        }
                    });
                }
            }


            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                item.setDownloadState(0);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }


    /**
     * Looks for the zip as ZIP_PATH plus the file name taken from the argument, then unpacks it
     * into UNZIP_PATH, passing the name without suffix and the item. The adapter is added as an
     * observer before unzip() starts, so no notification is sent before it is registered.
     */
    private void unzipFile(String fileNameWithSuffix, ArticleView item) {
        String sourceLocation = Config.ZIP_PATH;
        String unzipLocation = Config.UNZIP_PATH;

        File file = new File(sourceLocation, OkHttpClientManager.getFileName(fileNameWithSuffix));

        UnZipper unZipper = new UnZipper(OkHttpClientManager.getFileNameWithoutSuffix(fileNameWithSuffix), file.getParent(), unzipLocation, item);
        unZipper.addObserver(this);
        unZipper.unzip();
    }

    /**
     * Caches a row's child views so rebinding does not search the layout again.
     */
    private class ViewHolder {
        SimpleDraweeView exAlbum;
        TextView title;
        TextView des;
        ImageView icDownload;
        TextView times;
        TextView state;
        RoundProgressBar progressBar;
    }
}

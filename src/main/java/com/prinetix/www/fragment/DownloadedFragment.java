/*
 * Lists the items saved on the device by walking the directory tree under Config.UNZIP_PATH and
 * parsing each file whose name starts with "des" as JSON into an ArticleView. The results go into
 * one list that the fragment fills and the adapter displays, and the empty-state text is shown or
 * hidden from that list's size. The list is built once when the views are found and again whenever
 * an EventBus event of type 2 arrives, since the fragment stays registered from onCreate to
 * onDestroy. onResume and onPause report page start and end to the analytics agent.
 */
package com.prinetix.www.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prinetix.lib.fragment.BaseFragment;
import com.prinetix.www.R;
import com.prinetix.www.adapter.MyExpListAdapter;
import com.prinetix.www.app.Config;
import com.prinetix.www.bean.ArticleView;
import com.prinetix.www.bean.Event;
import com.prinetix.www.widget.Topbar;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class DownloadedFragment extends BaseFragment implements View.OnClickListener{

   Topbar topbar;
   MyExpListAdapter  adapter;
   ListView exListView;
    /**
     * The single list instance shared with the adapter; every rescan clears and refills it in
     * place rather than replacing it.
     */
    List<ArticleView>  downloads=new ArrayList<>();
   TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so rescan events can arrive at any point
        // in the fragment's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only type 2 events trigger a rescan; the list is cleared first because getDownloads appends
     * and would otherwise duplicate entries.
     */
    public void onEventMainThread(Event event) {
        if(event.getType()==2){
            if(downloads!=null&&!downloads.isEmpty()){
                downloads.clear();
            }
            getDownloads(Config.UNZIP_PATH);
            if(downloads.isEmpty()){
                emptyView.setVisibility(View.VISIBLE);
            }else{
                emptyView.setVisibility(View.GONE);
            }
            // adapter holds the same list instance, so clearing and refilling downloads in place
            // is enough before notifying it.
            if(adapter!=null)
                adapter.notifyDataSetChanged();
        }

    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_downloaded;
    }

    @Override
    protected void findViews(View v) {
        topbar= (Topbar) v.findViewById(R.id.topbar);
        // Puts the title drawable at the left of the title text, with no drawables on the other
        // sides.
        topbar.getTitle().setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_wodebiaoqing,0,0,0);

        exListView= (ListView) v.findViewById(R.id.ex_list);
        emptyView= (TextView) v.findViewById(R.id.emptyView);
        // The list is filled before the adapter is built so the first draw already shows the
        // items; it is emptied first, as the fragment may outlive its previous view.
        downloads.clear();
        getDownloads(Config.UNZIP_PATH);
        if(downloads.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
        adapter=new MyExpListAdapter(getActivity(),downloads);
        exListView.setAdapter(adapter);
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
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same simple class name, so the analytics
        // page span covers the time the fragment is resumed.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Walks the tree depth first and only appends to downloads, never clears it; for example,
     * UNZIP_PATH/a/des.json and UNZIP_PATH/b/des.json give two entries, in the order listFiles
     * returns the folders.
     */
    private void getDownloads(String path){

        File  file =new File(path);
        // A missing path or a plain file adds nothing, so the caller sees an empty list and shows
        // the empty view.
        if(file==null||!file.isDirectory()){
            return;
        }else{
            File[] files=file.listFiles();
            for(File f:files) {
                if (f.isDirectory()) {
                    getDownloads(f.getAbsolutePath());
                }else{
                    // Only files whose names begin with "des" are read; every other file is
                    // ignored.
                    if(f.getName().startsWith("des")){
                        try {
                            String desStr= FileUtils.readFileToString(f);
                            ArticleView articleView=JSON.parseObject(desStr,ArticleView.class);
                            // JSON that parses to null is skipped instead of adding a null row to
                            // the adapter.
                            if(articleView==null) continue;
                            downloads.add(articleView);
                            Logger.d("mine:"+articleView.getTitle());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Logged once per directory visited, including nested ones, so the count is a running
            // total and not the final size.
            Logger.d("mine:"+downloads.size()+"---fav size");
        }
    }
}

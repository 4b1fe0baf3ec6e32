/*
 * Builds a recommendation home screen from one network index call. getData requests the index
 * asynchronously, and the callback shows or hides four sections (the banner pager, the newest
 * grid, the hot grid and the hot package grid) depending on whether each returned list is
 * non-empty. It falls back to a tappable empty view when the call fails. Two image ad slots are
 * filled through AdvertisePresenter, which calls back showAdvertise or hideAdvertise; each ad is
 * kept in firstAd or secondAd and is displayed only while its paired grid is visible. Tapping an
 * ad logs an analytics event, then launches an installed app, offers a download through
 * UpdateService, or opens WebViewActivity.
 */
package com.prinetix.www.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prinetix.lib.fragment.BaseFragment;
import com.prinetix.lib.utils.ToastUtils;
import com.prinetix.www.R;
import com.prinetix.www.activity.WebViewActivity;
import com.prinetix.www.adapter.BannerAdapter;
import com.prinetix.www.adapter.ExpressionAdapter;
import com.prinetix.www.adapter.PackageAdapter;
import com.prinetix.www.api.Api;
import com.prinetix.www.bean.Advertise;
import com.prinetix.www.bean.IndexResponse;
import com.prinetix.www.presenter.AdvertisePresenter;
import com.prinetix.www.service.UpdateService;
import com.prinetix.www.utils.AdvertiseManager;
import com.prinetix.www.utils.ApkUtils;
import com.prinetix.www.utils.FrescoManager;
import com.prinetix.www.utils.OkHttpClientManager;
import com.prinetix.www.utils.SettingUtils;
import com.prinetix.www.view.AdvertiseView;
import com.prinetix.www.widget.GDTAdView;
import com.prinetix.www.widget.MyGridView;
import com.prinetix.www.widget.Topbar;
import com.prinetix.www.widget.WrapContentHeightViewPager;
import com.prinetix.www.widget.loopviewpager.ViewGroupIndicator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

/**
 * Implements AdvertiseView so the presenter created in findViews can deliver ad results straight
 * back to this fragment.
 */
public class RecommendationFragment extends BaseFragment implements View.OnClickListener ,AdvertiseView{
	Topbar topbar;
	//大图广告
	WrapContentHeightViewPager defaultViewpager;
	BannerAdapter defaultPagerAdapter;
	ViewGroupIndicator defaultIndicator;
	GDTAdView adView;
	RelativeLayout banner;
	//最新
	LinearLayout newestLayout;
	MyGridView newestExpression;
	ExpressionAdapter newestAdapter;
	//热戳
	LinearLayout hostestLayout;
	MyGridView hotestExpression;
	ExpressionAdapter hotestAdapter;
	//热门表情包
	LinearLayout hotestPackageLayout;
	MyGridView hotestExpressionPackage;
	PackageAdapter packageAdapter;
	TextView emptyView;
	
	/**
	 * firstAdvertise is paired with firstAd and the newest grid, and secondAdvertise with secondAd
	 * and the hot grid.
	 */
	SimpleDraweeView firstAdvertise,secondAdvertise,thirdAdvertise;
	AdvertisePresenter presenter;
	/**
	 * Each field stays null until the presenter delivers that ad, and the click handler ignores
	 * taps on a slot while its ad is null.
	 */
	Advertise firstAd,secondAd;
	private boolean isShowAd = true;
	
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_recommend;
	}
	
	@Override
	protected void findViews(View view) {
		topbar=(Topbar) view.findViewById(R.id.topbar);
		topbar.getTitle().setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_jinghua, 0, 0, 0);
		banner=(RelativeLayout) view.findViewById(R.id.banner);
		newestLayout=(LinearLayout) view.findViewById(R.id.newestLayout);
		hostestLayout=(LinearLayout) view.findViewById(R.id.hostestLayout);
		hotestPackageLayout= (LinearLayout) view.findViewById(R.id.hotestPackageLayout);
		defaultViewpager=(WrapContentHeightViewPager) view.findViewById(R.id.viewpager_default);
		defaultIndicator=(ViewGroupIndicator) view.findViewById(R.id.indicator_default);
		newestExpression=(MyGridView) view.findViewById(R.id.newestExpression);
		hotestExpression=(MyGridView) view.findViewById(R.id.hotestExpression);
		hotestExpressionPackage=(MyGridView) view.findViewById(R.id.hotestExpressionPackage);
		emptyView=(TextView) view.findViewById(R.id.emptyView);
		firstAdvertise=(SimpleDraweeView) view.findViewById(R.id.firstAdvertise);
		// Height follows width at 3.69:1, so a slot 369 px wide is drawn 100 px tall.
		firstAdvertise.setAspectRatio(3.69f);
		secondAdvertise=(SimpleDraweeView) view.findViewById(R.id.secondAdvertise);
		secondAdvertise.setAspectRatio(3.69f);
		adView=(GDTAdView) view.findViewById(R.id.adView);
		// getData calls the presenter, so it relies on findViews having already run.
		presenter=new AdvertisePresenter(getActivity(), this);
	}

	@Override
	protected void setListenter() {
		emptyView.setOnClickListener(this);
		firstAdvertise.setOnClickListener(this);
		secondAdvertise.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		
		
	}

	@Override
	protected void getData() {
		String url=Api.getRequsetBaseUrl("/api/bq/article/index.html");
		// The callback drives a loading dialog around the request: onBefore shows it and onAfter
		// dismisses it.
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<IndexResponse>() {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				Logger.d("loading...");
				showLoadingDialog();
			}

			@Override
			public void onAfter() {
				super.onAfter();
				Logger.d("onAfter");
				dismissLoadingDialog();
			}

			@Override
			public void onError(Request request, Exception e) {
				Logger.d(e.toString());
				// The empty view doubles as a retry button, because onClick routes its taps back
				// into getData.
				show(emptyView);
				// The toast needs a context, which the fragment no longer has once it is detached.
				if (isAdded()) {
					ToastUtils.showLongToast(getActivity(), R.string.please_check_network);
				}
			}

			@Override
			public void onResponse(IndexResponse response) {
				Logger.d(response.toString());
				Logger.json(JSON.toJSONString(response));
				// The sections are filled only for a live activity and a response whose code is
				// "0"; any other result shows the empty view instead.
				if (getActivity()!=null&&!getActivity().isFinishing()&&response!=null&&response.getCode().equals("0")) {
					hide(emptyView);
					if (response.getData().getAdArticles()!=null&&!response.getData().getAdArticles().isEmpty()) {
						show(banner);
						defaultPagerAdapter=new BannerAdapter(getActivity(), response.getData().getAdArticles());
						defaultViewpager.setAdapter(defaultPagerAdapter);
						// The indicator is attached to the pager after the adapter is set, so it
						// works from the new page set.
						defaultIndicator.setParent(defaultViewpager);
						
					}else {
						hide(banner);
					}
					if (response.getData().getNewItems()!=null&&!response.getData().getNewItems().isEmpty()) {
						show(newestLayout);
						show(newestExpression);
						newestAdapter=new ExpressionAdapter(getActivity(), response.getData().getNewItems());
						newestExpression.setAdapter(newestAdapter);
						// Reapplies an ad that may have arrived before this grid became visible;
						// if the ad is still null, showAdvertise only logs.
						showAdvertise(firstAd);
					}else {
						hide(newestLayout);
						hide(newestExpression);
						// The paired ad slot is hidden along with its section, matching the
						// visibility check in showAdvertise.
						hide(firstAdvertise);
					}
					
					if (response.getData().getHotItems()!=null&&!response.getData().getHotItems().isEmpty()) {
						show(hostestLayout);
						show(hotestExpression);
						hotestAdapter=new ExpressionAdapter(getActivity(), response.getData().getHotItems());
						hotestExpression.setAdapter(hotestAdapter);
						showAdvertise(secondAd);
					}else {
						hide(hostestLayout);
						hide(hotestExpression);
						hide(secondAdvertise);
					}
					if (response.getData().getHotArticles()!=null&&!response.getData().getHotArticles().isEmpty()) {
						show(hotestPackageLayout);
						show(hotestExpressionPackage);
						packageAdapter=new PackageAdapter(getActivity(), response.getData().getHotArticles());
						hotestExpressionPackage.setAdapter(packageAdapter);
						// The "show_ad" preference defaults to 0. For example, with a count of 2
						// and a threshold of 3 from AdvertiseManager, adView stays GONE.
						final int count=SettingUtils.getSharedPreferences(getActivity(), "show_ad", 0);
						if (count>=AdvertiseManager.getAdShowCondition(getActivity())) {
							adView.setVisibility(View.VISIBLE);
						}else {
							adView.setVisibility(View.GONE);
						}
						
					}else {
						hide(hotestPackageLayout);
						hide(hotestExpressionPackage);
						adView.setVisibility(View.GONE);
					}
				}else {
					show(emptyView);
				}
			}
		});
		// The ad requests start straight after the index request is queued, without waiting for
		// it. They are gated on a fixed threshold of 3, so a stored count of 0 requests no ads.
		final int count=SettingUtils.getSharedPreferences(getActivity(), "show_ad", 0);
		if(count>=3){
			presenter.getFirstAdvertise();
			presenter.getSecondAdvertise();
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	@Override
	public void onStop() {
		super.onStop();
		// Stops the banner's indicator cycling while the fragment is not visible; onStart starts
		// it again.
		defaultIndicator.stop();
	}
	@Override
	public void onStart() {
		super.onStart();
		// onStart already runs on the main thread, so runOnUiThread executes this immediately
		// rather than posting it.
		getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				defaultIndicator.start();
			}
			
		});
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emptyView:
			getData();
			break;
		case R.id.firstAdvertise:
			if (firstAd!=null) {
				// Each event id is the slot prefix plus the ad id, so ad 12 logs
				// "BQ_ANDROID_INDEX1_12".
				MobclickAgent.onEvent(getActivity(), "BQ_ANDROID_INDEX1_".concat(String.valueOf(firstAd.getId())));
				//判断广告
				if (firstAd.isApkDownload()) {
					// The slot code is passed along so that the dialog's download event names the
					// correct slot.
					launchOrDownload(firstAd.getPackageName(), "是否下载 "+firstAd.getAppName(), firstAd.getUrl(), firstAd.getAppName(), firstAd.getId(),"BQ_ANDROID_INDEX1");
				}else if (firstAd.isWebpage()){
					startWebView(firstAd.getName(), firstAd.getUrl());
				}else if (firstAd.isNoLink()) {
					
				}
			}
			break;
		case R.id.secondAdvertise:
			if (secondAd!=null) {
				MobclickAgent.onEvent(getActivity(), "BQ_ANDROID_INDEX2_".concat(String.valueOf(secondAd.getId())));
				if (secondAd.isApkDownload()) {
					launchOrDownload(secondAd.getPackageName(), "是否下载 "+secondAd.getAppName(), secondAd.getUrl(), secondAd.getAppName(), secondAd.getId(),"BQ_ANDROID_INDEX2");
				}else if (secondAd.isWebpage()){
					startWebView(secondAd.getName(), secondAd.getUrl());
				}else if (secondAd.isNoLink()) {
					
				}
			}
			break;
		default:
			break;
		}
		
	}
	private void launchOrDownload(String packageName,String msg,final String url,final String appName,final int id,final String adIndex){
		// An app that is already installed is opened directly; otherwise the user is asked to
		// confirm a download.
		if (ApkUtils.checkApkExist(getActivity(), packageName)) {
			 ApkUtils.launchApk(getActivity(), packageName);
		 }else {
			 showDowloadDialog(msg,url,appName,id,adIndex);
		 }
	}
	private void startWebView(String title,String url){
		Intent intent=new Intent(getActivity(), WebViewActivity.class);
		// WebViewActivity reads the title and url from these extras.
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	@Override
	public void showAdvertise(Advertise advertise) {
		if (advertise==null) {
			Logger.d("ad %s","ad response null");
		}else {
			// The ad's code decides which slot it fills, and ads with any other code are ignored.
			// The ad is stored even when its grid is hidden, so a later onResponse can display it.
			if (advertise.getCode().equals("BQ_ANDROID_INDEX1")) {
				firstAd=advertise;
				// An ad shown above an empty section would look orphaned, so the slot appears only
				// while the grid is visible.
				if (newestExpression.getVisibility()==View.VISIBLE) {
					
					firstAdvertise.setVisibility(View.VISIBLE);
					FrescoManager.displayImage(getActivity(), advertise.getFilePath(),"",firstAdvertise,0, 0);
				}else {
					firstAdvertise.setVisibility(View.GONE);
				}
			}else if (advertise.getCode().equals("BQ_ANDROID_INDEX2")) {
				secondAd=advertise;
				if (hotestExpression.getVisibility()==View.VISIBLE) {
					secondAdvertise.setVisibility(View.VISIBLE);
					FrescoManager.displayImage(getActivity(), advertise.getFilePath(), "",secondAdvertise,0, 0);
				}else {
					secondAdvertise.setVisibility(View.GONE);
				}
			}
		}
		
	}
	@Override
	public void hideAdvertise(Request request) {
		// The request tag names the slot whose ad request failed, and only that slot is hidden.
		if (request.tag().equals("BQ_ANDROID_INDEX1")) {
			firstAdvertise.setVisibility(View.GONE);
		}else if (request.tag().equals("BQ_ANDROID_INDEX2")) {
			secondAdvertise.setVisibility(View.GONE);
		}
		
	}
	private void showDowloadDialog(final String msg,final String url,final String appname,final int id,final String adIndex) {
		// Consuming Back and Search, together with setCancelable(false), means the dialog can only
		// be closed with its two buttons.
		new AlertDialog.Builder(getActivity()).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		}).setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Adds a "_download" suffix to the slot event, so ad 7 in slot two logs
				// "BQ_ANDROID_INDEX2_7_download".
				if(adIndex.equals("BQ_ANDROID_INDEX1")){
					MobclickAgent.onEvent(getActivity(), "BQ_ANDROID_INDEX1_".concat(String.valueOf(id)).concat("_download"));
				}else if(adIndex.equals("BQ_ANDROID_INDEX2")){
					MobclickAgent.onEvent(getActivity(), "BQ_ANDROID_INDEX2_".concat(String.valueOf(id)).concat("_download"));
				}else if(adIndex.equals("BQ_ANDROID_INDEX3")){
					MobclickAgent.onEvent(getActivity(), "BQ_ANDROID_INDEX3_".concat(String.valueOf(id)).concat("_download"));
				}
				// The service is started with the application context and given the url and app
				// name to download.
				Intent i = new Intent(getActivity().getApplicationContext(), UpdateService.class);
				i.putExtra("url", url);
				i.putExtra("appName", appname);
				getActivity().startService(i);

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// Cancel does nothing beyond the dialog's own dismissal.
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setCancelable(false).show();
	}
}

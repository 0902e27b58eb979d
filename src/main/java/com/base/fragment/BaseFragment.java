/*
 * Base fragment that inflates a layout named by the subclass, registers broadcast receivers for
 * actions the subclass lists, and calls the start hook setStart once, guarded by isStarted. Inside
 * a ViewPager with lazy loading on, that first start waits until the page becomes the visible one;
 * otherwise it follows the first onResume. After that, onResume, onPause and setUserVisibleHint
 * report visibility through setUserVisible. onDestroy unregisters the receivers and dismisses the
 * tracked dialogs.
 */
package com.base.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {
	protected Context mContext;
	/**
	 * Each is created only when the subclass names at least one action; otherwise it stays null
	 * and onDestroy skips unregistering it.
	 */
	protected BroadcastReceiver mReceiver, mLocalReceiver;//广播接收
	protected boolean isStarted = false;//当前窗体是否已首次显示
	protected boolean isDestroy = false;//当前窗体是否已经销毁
	protected boolean isUserVisible=false;//当前窗体已经显示给客户了
	protected boolean isHidented=false;//当前窗体已经被隐藏了
	protected boolean isViewPagerChild=false;//是否是ViewPager内的Fragment
	protected DialogFragment mDialogFragment;//当前显示的dialog
	protected Dialog dialog;//当前显示的Dialog
	
	protected boolean isLazyLoad=true;//懒加载模式
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getContext();
		// onInit runs before registration, so subclass setup is in place before any broadcast can
		// reach onMyReceive.
		onInit();
		registLocalBroadcastReceiver();
		registBroadcastReceiver();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Recorded here because onResume decides on a lazy start by whether the parent container
		// is a ViewPager.
		isViewPagerChild=ViewPager.class.isInstance(container);
		final int layoutId=createViewLayoutId();
		return inflater.inflate(layoutId,container,false);
	}
	

	/**
	 * 设置是否采用懒加载模式.
	 */
	protected void setLazyLoad(boolean isLazyLoad){
		this.isLazyLoad=isLazyLoad;
	}
	
	protected void registLocalBroadcastReceiver() {
		final List<String> actions=new ArrayList<String>();
		addLocalBroadcastActions(actions);
		if (actions.size() > 0) {
			final IntentFilter filter = new IntentFilter();
			for (int i = 0, len = actions.size(); i < len; i++) {
					filter.addAction(actions.get(i));
			}
			actions.clear();
			if(mLocalReceiver==null){
				mLocalReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						onMyReceive(context, intent);
					}
				};
			}
			// The local receiver gets only broadcasts sent through LocalBroadcastManager in this
			// process; both receivers forward to onMyReceive.
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mLocalReceiver, filter);
		}
	}

	protected void registBroadcastReceiver(){
		final List<String> actions=new ArrayList<String>();
		addBroadcastActions(actions);
		if (actions.size() > 0) {
			final IntentFilter filter = new IntentFilter();
			for (int i = 0, len = actions.size(); i < len; i++) {
				filter.addAction(actions.get(i));
			}
			actions.clear();
			if(mReceiver==null){
				mReceiver= new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						onMyReceive(context, intent);
					}
				};
			}
			mContext.registerReceiver(mReceiver,filter);
		}
	}

	protected void addLocalBroadcastActions(List<String> actions){
	
	}
	protected void addBroadcastActions(List<String> actions){
	
	}
	
	protected void onMyReceive(Context context, Intent intent) {
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(!isStarted){
			// A lazy ViewPager page that is not the visible one is not started here;
			// setUserVisibleHint starts it once it is swiped into view.
			if(isViewPagerChild&&isLazyLoad){//如果是viewpager中的fragment并且是延迟加载则延迟加载
				if(isUserVisible){
					// Posting defers the start until after the current main-thread message, so the
					// host can finish its own setup first.
					getView().post(new Runnable() {
						@Override
						public void run() {
							setFirstVisible();
						}
					});
				}
			}else{//其他模式则直接加载
				getView().post(new Runnable() {
					@Override
					public void run() {
						setFirstVisible();
					}
				});
			}
		}else{
			// Only the page marked visible is told it is visible again, so neighbouring ViewPager
			// pages resumed alongside it are not.
			if(getUserVisibleHint()){
				setUserVisible(true);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		if(isStarted){
			setUserVisible(false);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHidented=hidden;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		isStarted = false;
		isDestroy = true;
		// Each receiver is unregistered from the same context or LocalBroadcastManager that
		// registered it.
		if(mReceiver!=null){
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if(mLocalReceiver!=null){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLocalReceiver);
			mLocalReceiver = null;
		}

		dismissMyDialog();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isUserVisible=isVisibleToUser;
		if(isVisibleToUser){
			if(isStarted){
				setUserVisible(true);
			}else{//第一次的显示
				if(isLazyLoad){//第一次的显示是否是懒加载
					// Before the view exists the hint is only stored; onResume later starts the
					// page, because isUserVisible is then true.
					if(getView()!=null){//视图已创建
						getView().post(new Runnable() {//延迟加载，防止父Activity未初始化完成就开始加载自己数据了
							@Override
							public void run() {
								setFirstVisible();
							}
						});
					}
				}
			}
		}else{
			if(isStarted)setUserVisible(false);//解决调用setUserVisible(true)之后，ViewPager滑动时，已经离开的窗口跟随一起进行了onResume恢复
		}
	}
	
	/**
	 * 进行初始化
	 */
	protected void onInit(){

	}

	/**
	 * 首次窗体显示.
	 */
	protected final void setFirstVisible(){
		// onResume and setUserVisibleHint can both post a start, and this guard lets only the
		// first one call setStart; isStarted is set after setStart returns.
		if(isStarted)return;
		setStart();
		isStarted = true;
	}
	
	/**
	 * 获取当前的布局id.
	 * @return 布局id
	 */
	protected abstract int createViewLayoutId();
	
	/**
	 * 窗体启动后.
	 */
	protected abstract void setStart();

	/**
	 * 窗体显示给用户.
	 */
	protected void setUserVisible(boolean isUserVisible){

	}



	/**
	 * Does nothing here; subclasses override both overloads to show messages.
	 */
	public void showToast(String str){

	}
	public void showToast(String str, int timelen){

	}
	protected void showMyDialogFragment(DialogFragment fragment,String tag){
		// Only the last DialogFragment is tracked for dismissal in onDestroy; an earlier one is
		// replaced without being dismissed.
		mDialogFragment=fragment;
		fragment.show(getChildFragmentManager(), tag);
	}
	protected void showMyDialog(Dialog dialog){
		if(dialog==null)return;
		// Only one plain dialog is tracked: the previous one is dismissed before the new one
		// replaces it, and a null argument leaves the current dialog in place.
		if(this.dialog!=null)this.dialog.dismiss();
		this.dialog=dialog;
		dialog.show();
	}
	protected void dismissMyDialog(){
		if(dialog!=null)dialog.dismiss();
		// Any exception from dismissing the fragment is caught and printed so onDestroy still
		// completes.
		try {
			if(mDialogFragment!=null)mDialogFragment.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

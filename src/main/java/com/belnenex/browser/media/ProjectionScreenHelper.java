/*
 * Casts media to DLNA devices. The constructor registers a refresh listener with the DLNAManager
 * singleton and starts a device search. Later refreshes push the device list into the selection
 * dialog if one is open. init builds the row icons and the player, restores the last chosen device
 * from AppSettings, and relays every player event to an optional ProjectionEventListener.
 * projection plays on the current device or, when none is known, opens a dialog whose confirm
 * button saves the choice and starts playback. projection and changeDevice call init first when
 * the player is still null, and destroy stops playback and detaches the refresh listener.
 */
package com.belnenex.browser.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.base.activity.BaseActivity;
import com.base.drawable.RoundDrawable;
import com.base.svg.SvgUtils;
import com.base.utils.DebugLog;
import com.base.utils.ResourceUtil;
import com.base.utils.SizeUtils;
import com.base.views.dialog.RvViewDelegate;
import com.common.dialog.CommonDialogFragment;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.media.cling.DLNAManager;
import com.media.cling.DLNAPlayer;
import com.belnenex.browser.R;
import com.belnenex.browser.ctrl.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

/**
 * DLNA 投屏帮助类，负责搜索设备、选择设备和投屏播放
 */
public class ProjectionScreenHelper {

    private final String TAG = "鸭鸭投屏";

    /**
     * Null until init; projection and changeDevice test it to decide whether init must run first.
     */
    private DLNAPlayer mDLNAPlayer;
    private DLNAManager mManager;
    /**
     * Fetched on the first startProjection; until then stopPlay does nothing.
     */
    private ControlPoint mControlPoint;

    /**
     * May be null; each relayed player event checks it before forwarding.
     */
    private ProjectionEventListener eventListener; // 投屏播放事件回调

    /**
     * Built in init and used by bindHolder to draw the unchecked and checked row icons.
     */
    PictureDrawable normalPic ;
    PictureDrawable selectedPic ;

    //构造函数，主要用在，开始搜索
    public ProjectionScreenHelper(Context context) {
        mManager=DLNAManager.getInstance(context);
        //设备添加回调
        mManager.setOnDeviceRefreshListener(new DLNAManager.DeviceRefreshListener() {
            @Override
            public void onDeviceRefresh() {

                DebugLog.i(TAG, "onDeviceRefresh");
                List<Device> devices = mManager.getDeviceList();
                if (devices != null && devices.size() > 0) {
                    DebugLog.i(TAG, "onDeviceRefresh, devices add devices. " + devices.size());
                    for (int i = 0; i < devices.size(); i++)
                        DebugLog.i(TAG, "onDeviceRefresh, 设备信息 (" + (i + 1) + "): " + devices.get(i).getDetails().getFriendlyName() + "; " + devices.get(i).getIdentity().toString());
                } else {
                    DebugLog.i(TAG, "onDeviceRefresh, empty. ");
                }

                // dialog is set only once selectorDevice has run; the fresh list replaces the
                // dialog's data, and the overridden setData also hides the loading indicator.
                if (dialog != null){
                    ((RvViewDelegate)dialog.getViewDelegate()).setData(devices);
                }
            }
        });
        // Searching from the constructor lets devices be found before the first projection
        // request.
        mManager.search();//开始搜索
    }

    //初始化
    public void init(Context context) {

        // Both icons are 14dp squares, grey when unchecked and blue with the accent colour when
        // checked.
        normalPic = SvgUtils.getSvgDrawable(context,R.raw.btn_choose_normal, Color.rgb(247,247,247),0xFFDEDEDE,SizeUtils.dip2px(context,14),SizeUtils.dip2px(context,14));
        selectedPic = SvgUtils.getSvgDrawable(context,R.raw.btn_choose_selected, Color.rgb(62,126,255),ResourceUtil.getColorAccent(context),SizeUtils.dip2px(context,14),SizeUtils.dip2px(context,14));

        mDLNAPlayer = new DLNAPlayer();//创建一个播放器
        List<Device> devices = mManager.getDeviceList();

        //找到上次选择的
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                String key = devices.get(i).getIdentity().toString();
                // Devices are matched by their identity string against the saved
                // "last_selected_device" value; the first match wins, and with no match currDevice
                // keeps its old value.
                String value = AppSettings.getValue(context, "last_selected_device");
                if (key.equals(value)) {
                    currDevice = devices.get(i);
                    break;
                }
            }
        }

        // Each callback logs the event and then forwards it unchanged.
        mDLNAPlayer.addListener(new DLNAPlayer.EventListener() {
            @Override
            public void onPlay() {
                DebugLog.i(TAG, " <-onPlay->");
                if (eventListener != null)
                    eventListener.onPlay();
            }

            @Override
            public void onGetMediaInfo(MediaInfo mediaInfo) {
                DebugLog.i(TAG, " onGetMediaInfo:" + mediaInfo.getMediaDuration() + "," + mediaInfo.getPlayMedium() + "," + mediaInfo.getRecordMedium() + "," + mediaInfo.getCurrentURI());
                if (eventListener != null)
                    eventListener.onGetMediaInfo(mediaInfo);
            }

            @Override
            public void onPlayerError() {
                DebugLog.i(TAG, " onPlayError");
                if (eventListener != null)
                    eventListener.onPlayerError();
            }

            @Override
            public void onTimelineChanged(PositionInfo positionInfo) {
                DebugLog.i(TAG, " onTimelineChanged:" + positionInfo.getTrackDuration() + "," + positionInfo.getAbsTime() + "," + positionInfo.getRelTime());
                if (eventListener != null)
                    eventListener.onTimelineChanged(positionInfo);
            }

            @Override
            public void onSeekCompleted() {
                DebugLog.i(TAG, " onSeekCompleted");
                if (eventListener != null)
                    eventListener.onSeekCompleted();
            }

            @Override
            public void onPaused() {
                DebugLog.i(TAG, " onPaused");
                if (eventListener != null)
                    eventListener.onPaused();
            }

            @Override
            public void onMuteStatusChanged(boolean mute) {
                DebugLog.i(TAG, " onMuteStatusChanged:" + mute);
                if (eventListener != null)
                    eventListener.onMuteStatusChanged(mute);
            }

            @Override
            public void onVolumeChanged(int volume) {
                DebugLog.i(TAG, " onVolumeChanged:" + volume);
                if (eventListener != null)
                    eventListener.onVolumeChanged(volume);
            }

            @Override
            public void onStop() {
                DebugLog.i(TAG, " onStop");
                if (eventListener != null)
                    eventListener.onStop();
            }
        });
    }

    /**
     * 播放监听器
     * @param eventListener
     */
    public void setEventListener(ProjectionEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 真正开始投屏的接口
     * @param context   context 相当于activity
     * @param path      媒体地址
     */
    public void projection(Context context, String path) {

        // With ProjectionScreenEnable false, projection does nothing at all.
        if (!ProjectionScreenEnable)return;

        if (mDLNAPlayer == null)
            init(context);

        // With a remembered device playback starts at once; otherwise the dialog opens, and
        // confirming a different device starts playback.
        if (currDevice != null)
            startProjection(currDevice, path);
        else
            selectorDevice(context,path);

    }

    /**
     * 连接上投屏设备开始投屏
     * @param device 设备
     * @param path   路径
     */
    private void startProjection(Device device, String path) {

        // A null device falls back to currDevice, and if that is also null the call returns
        // silently.
        if (device == null)
            device = currDevice;

        if (device == null)
            return;

        if (mControlPoint == null)
            mControlPoint = mManager.getControlPoint();

        // onReadyPlay fires before setUp and play, so the listener hears of the target device
        // before any player event.
        if (eventListener!=null)
            eventListener.onReadyPlay(device);

        mDLNAPlayer.setUp(device, mControlPoint);
        // Runs after setUp has bound the control point, so the stop reaches the device before the
        // new play request.
        stopPlay();
        mDLNAPlayer.play("鸭鸭浏览器",path);

    }

    CommonDialogFragment dialog;

    /**
     * 选择投屏设备
     * @param context   context
     * @param url        url
     */
    private void selectorDevice(final Context context, final String url){

        //region 初始化 dialog

        final List<Device> listDevice = new ArrayList<>(mManager.getDeviceList());

        mManager.search();//开始搜索

        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setLayout(R.layout.dlg_screening_device_selector)
                .setTransparentBackground()
                .setTitle("选择投屏设备")
                .setViewDelegate(new RvViewDelegate<Device>(context, true,false) {
                    @Override
                    protected RecyclerView findRecyclerView(View root) {
                        return (RecyclerView) root.findViewById(R.id.recyclerview);
                    }

                    @Override
                    protected int getItemLayout() {
                        return R.layout.item_simple_selector;
                    }

                    @Override
                    protected List<Device> createData() {
                        return listDevice;
                    }

                    @Override
                    public void setData(List<Device> data) {
                        super.setData(data);
                        if (findViewById(R.id.loading)!=null)
                            findViewById(R.id.loading).setVisibility(View.GONE);
                    }

                    @Override
                    protected int getDefaultChecked(List<Device> datas) {
                        // Pre-checks the row whose identity string matches currDevice, or none
                        // (-1) when there is no current device or no data.
                        if (currDevice == null || datas == null || datas.size() == 0)
                            return -1;

                        for (int i = 0; i < datas.size(); i++){
                            Device device = datas.get(i);
                            if (device.getIdentity().toString().equals(currDevice.getIdentity().toString())){
                                return i;
                            }
                        }

                        return -1;
                    }

                    @Override
                    protected void bindHolder(RvCommonAdapter<Device> adapter, RecyclerView.ViewHolder holder, int position, int index) {
                        RvCommonAdapter.BaseViewHolder viewHolder = (RvCommonAdapter.BaseViewHolder)holder;
                        Device item = getItem(position);
                        viewHolder.findText(R.id.text).setText(item.getDetails().getFriendlyName());
                        viewHolder.findText(R.id.text).setTextColor(0xFF212121);
                        viewHolder.findText(R.id.text).setTextSize(TypedValue.COMPLEX_UNIT_SP,17.5f);

                        // Chooses the row icon from the adapter's selection state.
                        if (isSelected(position)){
                            SvgUtils.setImageSvgDrawable(viewHolder.findImage(R.id.ic_selected),selectedPic);
                        }else
                            SvgUtils.setImageSvgDrawable(viewHolder.findImage(R.id.ic_selected),normalPic);

                    }

                    @Override
                    public void initialization() {
                        findTextView(R.id.title).setText("选择投屏设备");
                        ((ViewGroup)getView()).getChildAt(0).setBackground(new RoundDrawable(SizeUtils.sp2px(context,8),0xFFFFFFFF));
                    }

                    @Override
                    public int getPositiveButton() {
                        return R.id.btn_ok;
                    }

                    @Override
                    public int getNegativeButtonId() {
                        return R.id.btn_cancel;
                    }

                    @Override
                    public void onPositiveButtonClick() {
                        super.onPositiveButtonClick();

                        Device selectedItem = getSelectedItem();
                        // With nothing selected, confirming only performs the base-class handling.
                        if (selectedItem == null)return;

                        String identity = selectedItem.getIdentity().toString();
                        //记录上一次选择的
                        AppSettings.saveValue(context, "last_selected_device", identity);

                        //选了之前选中的就不操作，没选之前选中的，就切换
                        if (currDevice != null){
                            // Re-picking the current device leaves playback untouched.
                            if (identity.equals(currDevice.getIdentity().toString())){
                                return;
                            }
                        }

                        currDevice = selectedItem;

                        // With an empty URL the choice only switches currDevice, and nothing
                        // plays.
                        if (!TextUtils.isEmpty(url)){
                            startProjection(currDevice, url);// 开始投屏
                        }
                    }
                });

        dialog = builder.create();
        ((BaseActivity)context).showMyDialogFragment(dialog,"Projection");

        //endregion
    }

    /**
     * 换一个设备播放
     * @param context   context
     * @param url        url
     */
    public void changeDevice(final Context context, final String url){
        // Unlike projection, this always opens the dialog, even when a device is already chosen.
        if (mDLNAPlayer == null)
            init(context);
        selectorDevice(context,url);
    }


    /**
     * 停止投屏
     */
    public void stopPlay() {
        // Both the player and the control point must exist, so before the first startProjection
        // this does nothing.
        if (mDLNAPlayer != null && mControlPoint != null) {
            mDLNAPlayer.stop();
        }
    }

    private Device currDevice;
    /**
     * Defaults to true and is read only by projection.
     */
    boolean ProjectionScreenEnable = true;

    /**
     * Drops the dialog reference, stops playback, and detaches the refresh listener so the manager
     * no longer calls into this helper.
     */
    public void destroy(Context context) {
        if (dialog != null){
            dialog = null;
        }

        stopPlay();
        mManager.setOnDeviceRefreshListener(null);
    }


    /**
     * 继承 DLNAPlayer 的 listener，增加准备播放的回调
     */
    public interface ProjectionEventListener extends DLNAPlayer.EventListener{

        /**
         * Called by startProjection with the target device just before the player is set up and
         * told to play.
         */
        void onReadyPlay(Device currDevice);
    }


}

/*
 * Lists Aria download tasks in a RecyclerView and controls them. One instance shows finished tasks
 * and another shows unfinished ones, chosen by a flag read in onInit. onInit registers the
 * fragment with Aria so that its annotated callbacks receive task events. onViewCreated builds the
 * TaskAdapter and a debounced row click that resumes, pauses or installs depending on the task
 * state. setStart fills the list from Aria's full task list, and each callback then replaces the
 * matching row by task key, so the adapter must exist before events can show.
 */
package com.belnenex.browser.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.common.AbsEntity;
import com.base.drawable.CustomDrawable;
import com.base.drawable.DrawableBuilder;
import com.base.svg.SvgUtils;
import com.base.utils.DebugLog;
import com.base.utils.FileUtils;
import com.base.utils.ResourceUtil;
import com.base.utils.SizeUtils;
import com.base.utils.ToastUtils;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.belnenex.browser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadFragment2 extends MyListFragment {

    /**
     * Null until onViewCreated runs, which is why every Aria callback checks it before updating
     * rows.
     */
    TaskAdapter adapter;
    /**
     * Picks which tasks setStart keeps and makes TaskAdapter draw every row in the finished style.
     */
    boolean completed = false;

    /**
     * The flag is stored under "complete", which onInit reads back with false as the default.
     */
    public static DownLoadFragment2 newInstance(boolean complete){
        Bundle args = new Bundle();
        args.putBoolean("complete", complete);
        DownLoadFragment2 fragment = new DownLoadFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onInit() {
        super.onInit();
        setLazyLoad(false);
        // Registers this fragment so its @Download-annotated methods below receive task events;
        // without it no row would update after the first load.
        Aria.download(this).register();
        Bundle argument = getArguments();
        if(argument != null){
            completed = argument.getBoolean("complete", false);
        }
    }

    @Override
    protected int createViewLayoutId() {
        return R.layout.simple_list_content;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((DefaultItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        view.findViewById(R.id.listParent).setPadding(0, SizeUtils.dip2px(mContext, 6), 0, 0);
        view.findViewById(R.id.listParent).setBackgroundColor(0xFFFFFFFF);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // mContext must be an Activity here because of the cast; the flag read in onInit is passed
        // on so that rows render to match this list.
        adapter = new TaskAdapter((Activity)mContext, recyclerView, R.layout.item_download_info, completed);
        recyclerView.setAdapter(adapter);
        // Wrapped in ImageButtonClick so a second tap within 800 ms cannot resume and then pause
        // the same task.
        adapter.setOnItemClickListener(new ImageButtonClick() {
            @Override
            public void performClick(View view, int position) {
                DownloadEntity task = adapter.getItem(position);
                // States -1, 0, 2, 3 and 5 all resume; any state not listed falls through and does
                // nothing.
                switch (task.getState()){
                    case -1:
                    case 0:
                    case 2:
                    case 3:
                    case 5:
                        adapter.resumeDownLoad(mContext, task);
                        break;

                    // completed
                    case 1:
                        // Only .apk files react to a tap on a finished row; other finished files
                        // do nothing.
                        if(task.getFileName().toLowerCase().endsWith(".apk"))
                        {
                            DebugLog.i("下载测试", task.getFilePath());
                            File file = new File(task.getFilePath());
                            if(file.exists()) {
                                FileUtils.install(mContext, file);
                            }
                            else {
                                ToastUtils.custom(mContext, "文件已删除");
                            }
                        }


                        break;

                    // running
                    case 4:
                        adapter.pauseDownLoad(mContext, task);
                        break;
                }
            }
        });
    }

    @Override
    protected void setStart() {
        // Inserting at index 0 reverses Aria's order: if getTotalTaskList returns [A, B, C], the
        // adapter shows C, B, A.
        List<DownloadEntity> list = new ArrayList<>();
        List<AbsEntity> temps = Aria.download(this).getTotalTaskList();
        for(int i = 0;i < temps.size();i++)
        {
            AbsEntity entity = temps.get(i);
            // Entries that are not DownloadEntity are skipped, so other task kinds never reach
            // this list.
            if(DownloadEntity.class.isInstance(entity))
            {
                // The finished list keeps state 1 only, and the unfinished list keeps every other
                // state, so a task appears in exactly one of the two lists.
                if(completed)
                {
                    if(entity.getState() == 1) {
                        list.add(0, (DownloadEntity)entity);
                    }
                }
                else {
                    if(entity.getState() != 1) {
                        list.add(0, (DownloadEntity)entity);
                    }
                }
            }

        }


        adapter.setData(list);
    }

    /**
     * 注册下载进度的监听
     * @param task 下载任务实体类，从该类可获取很多下载信息
     */
    @Download.onTaskStart
    public void onTaskStart(DownloadTask task) {
        // p feeds only the log line. With a file size of 0, the float division gives NaN (cast to
        // 0) when progress is 0, and infinity (cast to Integer.MAX_VALUE) otherwise.
        long len = task.getFileSize();
        int p = (int) (task.getCurrentProgress() / (float) len * 100);
        if (adapter != null) {
            DebugLog.i("下载测试", "onTaskStart : " + p);
            // Replaces the row with the same key; a task not already in this fragment's list is
            // ignored.
            adapter.updateDownLoad(task.getEntity());
        }
    }

    @Download.onTaskStop
    public void onTaskStop(DownloadTask task) {
        long len = task.getFileSize();
        int p = (int) (task.getCurrentProgress() / (float) len * 100);
        if (adapter != null) {
            DebugLog.i("下载测试", "onTaskStop : " + p);
            adapter.updateDownLoad(task.getEntity());
        }
    }


    /**
     * Cancel and fail events change no row, so a row keeps the last state it was drawn with.
     */
    @Download.onTaskCancel
    public void onTaskCancel(DownloadTask task) {

    }

    @Download.onTaskFail
    public void onTaskFail(DownloadTask task) {

    }

    @Download.onTaskComplete
    public void onTaskComplete(DownloadTask task) {
        // Fires in both fragments. In the unfinished list the row stays, but it redraws with the
        // delete button because its state is now 1.
        if (adapter != null) {
            DebugLog.i("下载测试", "onTaskComplete : 100");
            adapter.updateDownLoad(task.getEntity());
        }
    }


    @Download.onTaskRunning
    public void onTaskRunning(DownloadTask task) {
        long len = task.getFileSize();
        int p = (int) (task.getCurrentProgress() / (float) len * 100);
        if (adapter != null) {
            DebugLog.i("下载测试", "onTaskRunning : " + p);
            adapter.updateDownLoad(task.getEntity());
        }
    }

    // Ignores clicks that follow the previous one within 800 ms
    private static class ImageButtonClick implements RvCommonAdapter.OnItemClickListener{
        /**
         * Zero means no click has been accepted yet, so the first tap always goes through.
         */
        long lastPressTime;
        @Override
        public final void onItemClick(View view, int position) {
            long now = System.currentTimeMillis();
            // Ignored taps do not move lastPressTime. With accepted taps at 1000 ms, a tap at 1500
            // is ignored (500 < 800) and one at 1900 goes through (900).
            if(lastPressTime > 0 && ((now - lastPressTime) < 800)) {
                return;
            }
            lastPressTime = now;
            performClick(view, position);
        }

        /**
         * Subclasses override this to act on accepted clicks; the default does nothing.
         */
        public void performClick(View view, int position){

        }
    }

    static class TaskAdapter extends RvCommonAdapter<DownloadEntity>{

        /**
         * Built only for the unfinished list and null otherwise. The bind code checks both before
         * it sets an icon.
         */
        PictureDrawable picPause;
        PictureDrawable picPlay;
        boolean completed = false;

        /**
         * Removes the row first, then cancels the task in Aria. It also clears the notification
         * whose id is the task key's hashCode, and ignores any failure while doing so.
         */
        RvCommonAdapter.OnItemClickListener deleteClick = new RvCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DownloadEntity task = removeDataItem(position);
                if(task != null)
                {
                    cancel(task);
                    try{
                        NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(task.getKey().hashCode());
                    }
                    catch (Exception e){}
                }
            }
        };

        /**
         * Icons are rendered from SVG at 10 dp square, once per adapter, so binding does not
         * rebuild them.
         */
        public TaskAdapter(Activity activity, RecyclerView rcv, int layoutId, boolean completed) {
            super(activity, rcv, layoutId);
            this.completed = completed;
            if(!completed) {
                picPause = SvgUtils.getSvgDrawable(activity, R.raw.icon_pause, 0, 0
                        , SizeUtils.dip2px(activity, 10), SizeUtils.dip2px(activity, 10));
                picPlay = SvgUtils.getSvgDrawable(activity, R.raw.icon_play, 0, 0
                        , SizeUtils.dip2px(activity, 10), SizeUtils.dip2px(activity, 10));
            }
        }

        /**
         * Searches in order for the first entry with an equal key, swaps in the new entity and
         * refreshes just that row. An empty list or an unknown key leaves the data unchanged.
         */
        public void updateDownLoad(DownloadEntity entity)
        {

            List<DownloadEntity> data = getData();
            if(data != null)
            {
                if(data.size() > 0)
                {
                    for(int i = 0;i < data.size();i++)
                    {
                        DownloadEntity info = data.get(i);
                        if(info.getKey().equals(entity.getKey())) {
                            data.set(i, entity);
                            notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }
        }


        /**
         * Task types 1 and 7 use load and type 3 uses loadFtp; any other type is left running.
         */
        void pauseDownLoad(Context context, DownloadEntity entity){
            switch (entity.getTaskType()){
                case 1:
                case 7:
                    Aria.download(context).load(entity.getId()).stop();
                    break;
                case 3:
                    Aria.download(context).loadFtp(entity.getId()).stop();
                    break;
            }
        }

        /**
         * Uses the same type mapping as pauseDownLoad; unlisted types are not resumed.
         */
        void resumeDownLoad(Context context, DownloadEntity entity){
            switch (entity.getTaskType()){
                case 1:
                case 7:
                    Aria.download(context).load(entity.getId()).resume();
                    break;
                case 3:
                    Aria.download(context).loadFtp(entity.getId()).resume();
                    break;
            }
        }

        /**
         * 取消下载任务--取消后任务记录删除，文件也删除
         * @param entity
         */
        private void cancel(DownloadEntity entity){
            // Unlike pause and resume, this mapping also accepts type 2 through load.
            switch (entity.getTaskType()){
                case 1:
                case 2:
                case 7:
                    Aria.download(activity).load(entity.getId()).cancel(true);
                    break;
                case 3:
                    Aria.download(activity).loadFtp(entity.getId()).cancel(true);
                    break;
            }
        }

        @Override
        public void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position, int dataIndex) {
            // Uses position, not dataIndex, to fetch the entity.
            DownloadEntity task = getItem(position);
            BaseViewHolder vh = (BaseViewHolder)holder;
            vh.findText(R.id.tv_name).setText(task.getFileName());
            ImageView ivBtn = vh.findImage(R.id.button);
            // Both conditions matter: the finished list always uses this style, and in the
            // unfinished list a task that has just completed switches to it too.
            if(completed || task.getState() == 1)
            {
                vh.findView(R.id.delete).setVisibility(View.VISIBLE);
                vh.findView(R.id.tv_progress).setVisibility(View.GONE);

                vh.findView(R.id.button).setVisibility(View.GONE);
                vh.findText(R.id.tv_message).setText(FileUtils.formatContentLength(task.getFileSize()));

                ImageView icDel = vh.findImage(R.id.delete);
                // Draws an X: a horizontal and a vertical line cross at the center, and the canvas
                // is turned 45 degrees around it. With 60 px bounds and 18 dp = 18 px, w = 42, so
                // each line runs from 21 to 39, giving arms about 18 dp long whatever the bounds.
                icDel.setImageDrawable(new DrawableBuilder().addDrawable(new CustomDrawable(activity) {
                    @Override
                    protected void doDraw(Canvas canvas, Paint paint) {
                        canvas.save();
                        paint.setColor(0xFF212121);

                        paint.setStrokeWidth(SizeUtils.dip2px(activity, 1));
                        float width = getBoundWidth();
                        float height = getBoundHeight();
                        canvas.rotate(45, width / 2, height / 2);
                        int w = (int)(width - SizeUtils.dip2px(activity, 18));
                        int h = (int)(height - SizeUtils.dip2px(activity, 18));
                        canvas.drawLine(w / 2, height / 2, width - (w / 2), height / 2, paint);

                        canvas.drawLine(width / 2, h / 2, width / 2, height - (h / 2), paint);
                        canvas.restore();
                    }

                }).createLayerDrawable());

                vh.setOnChildClickListener(vh.findView(R.id.delete), deleteClick);
                // Clears any child listener on the button, which is hidden in this style; a reused
                // holder may have drawn an unfinished row before.
                vh.setOnChildClickListener(ivBtn, null);
            }
            else {
                vh.findView(R.id.delete).setVisibility(View.GONE);
                vh.findView(R.id.tv_progress).setVisibility(View.VISIBLE);

                vh.findView(R.id.button).setVisibility(View.VISIBLE);
                String message = "";
                // Paused rows (state 2) show a fixed message; every other state shows downloaded
                // size over total size.
                if(task.getState() == 2) {
                    message = "已暂停下载";
                }
                else {
                    long contentLength = task.getFileSize();
                    long loadSize = task.getCurrentProgress();
                    String downSize = FileUtils.formatContentLength(loadSize);
                    String contentSize = FileUtils.formatContentLength(contentLength);
                    message = downSize + "/" + contentSize;
                }

                vh.findView(R.id.download_ctrl).setVisibility(View.VISIBLE);
                // A whole-number percentage of bytes done: 512 of 2048 gives 25, shown as "25%".
                int progress = (int) (task.getCurrentProgress() / (float) task.getFileSize() * 100);
                vh.findText(R.id.tv_message).setText(message);
                vh.findText(R.id.tv_progress).setText(progress + "%");

                Drawable background = ivBtn.getBackground();

                // The progress background is created only on a view's first bind and reused
                // afterwards. Layer 1 must be a ClipDrawable, whose level runs from 0 to 10000, so
                // 25% becomes level 2500.
                if(background == null) {
                    background = DrawableBuilder.createColorProgressDrawable(0xFFF2F2F4, ResourceUtil.getColorAccent(activity));
                    ((ClipDrawable) ((LayerDrawable) background).getDrawable(1)).setLevel(progress * 100);
                    ivBtn.setBackground(background);
                }
                else {
                    ((ClipDrawable) ((LayerDrawable) background).getDrawable(1)).setLevel(progress * 100);
                }
                // Both icons are null in the finished list, so its rows keep whatever image the
                // layout gives.
                if(picPause != null && picPlay != null)
                {
                    // running tasks show the pause icon
                    if(task.getState() == 4){
                        SvgUtils.setImageSvgDrawable(ivBtn, picPause);
                    }
                    else {
                        SvgUtils.setImageSvgDrawable(ivBtn, picPlay);
                    }
                }

            }


        }
    }
}

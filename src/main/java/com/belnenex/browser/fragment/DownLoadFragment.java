/*
 * Shows the download records kept by DownloadManager as a list: finished records (state 5) when
 * the "complete" argument is true, otherwise active records with states 4 and 5 left out.
 * loadDownloads turns each kept DownloadRecord into a DownloadItem and hands the list to
 * DownloadAdapter, which draws name, size, progress and a pause/play button. In the active list,
 * progress and complete broadcasts update matching rows in place by URL. Pausing and resuming only
 * change an item's state locally and send a command to DownLoadService. Every click goes through
 * an 800 ms debounce.
 */
package com.belnenex.browser.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.base.drawable.DrawableUtil;
import com.base.svg.SvgUtil;
import com.base.utils.DensityUtil;
import com.base.utils.FileUtil;
import com.base.utils.LogUtil;
import com.base.utils.ThemeUtil;
import com.base.utils.ToastUtil;
import com.downloader.core.model.DownloadRecord;
import com.library.download.DownLoadService;
import com.library.download.DownloadManager;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.belnenex.browser.R;
import com.belnenex.browser.doanload.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadFragment extends MyListFragment {

    /**
     * Created in onViewCreated; handleBroadcast and loadDownloads dereference it, so they rely on
     * that having run first.
     */
    DownloadAdapter adapter;
    /**
     * When true, only finished records are listed, no download broadcasts are requested and no
     * pause/play icons are loaded.
     */
    boolean complete = false;

    /**
     * The flag travels in the arguments Bundle, which Android restores when it recreates the
     * fragment; initData reads it back.
     */
    public static DownLoadFragment newInstance(boolean complete) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("complete", complete);
        DownLoadFragment fragment = new DownLoadFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        setRefreshEnabled(false);

        Bundle bundle = getArguments();
        // Without arguments, complete keeps its default false and the fragment acts as the active
        // list.
        if (bundle != null) {
            complete = bundle.getBoolean("complete", false);
        }
    }

    @Override
    protected void addReceiverActions(List<String> actions) {
        // The finished list requests no download actions, so its rows change only when
        // loadDownloads runs again.
        if (complete) {
            return;
        }
        // A fresh list is made on null so the added actions still reach the superclass.
        if (actions == null) {
            actions = new ArrayList<>();
        }
        actions.add("com.library.download.start");
        actions.add("com.library.download.pause");
        actions.add("com.library.download.progress");
        actions.add("com.library.download.finish");
        actions.add("com.library.download.failure.file.exists");
        actions.add("com.library.download.complete");
        super.addReceiverActions(actions);
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        String url = intent.getStringExtra("url");
        if ("com.library.download.progress".equals(action)) {
            int progress = intent.getIntExtra("progress", 0);
            // The first argument is ignored by updateProgress; rows are matched by url alone, and
            // a missing extra counts as 0 percent.
            adapter.updateProgress(0, url, progress);
        } else {
            if ("com.library.download.complete".equals(action)) {
                // The row is only marked state 5 in place; it stays in this list until the next
                // loadDownloads, whose filter drops it.
                adapter.markCompleted(0, url);
            } else if ("com.library.download.finish".equals(action)) {
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        view.findViewById(R.id.listParent).setPadding(0, DensityUtil.dp2px(context, 6.0F), 0, 0);
        view.findViewById(R.id.listParent).setBackgroundColor(0xffffffff);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        adapter = new DownloadAdapter((Activity) context, this.recyclerView, R.layout.item_download_info, complete);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view, int position) {
                DownloadItem downloadInfo = adapter.getItem(position);
                // state 2: downloading, 3: paused, 5: finished
                if (downloadInfo.getState() == 2) {
                    // The state changes before the service is told, so the row redraws at once;
                    // updateProgress then skips this url because it only touches rows in state 2.
                    downloadInfo.setState(3);
                    adapter.pauseDownload(downloadInfo.getId(), downloadInfo.getUrl());
                    adapter.notifyItemChanged(position);
                } else if (downloadInfo.getState() == 3) {
                    downloadInfo.setState(2);
                    adapter.resumeDownload(downloadInfo.getId(), downloadInfo.getUrl());
                    adapter.notifyItemChanged(position);
                } else if (downloadInfo.getState() == 5) {
                    // Finished rows react only when the name ends in .apk, and the file must still
                    // be on disk, otherwise a toast is shown.
                    if (downloadInfo.getName().toLowerCase().endsWith(".apk")) {
                        File apk = new File(downloadInfo.getPath());
                        if (apk.exists()) {
                            FileUtil.installApk(context, apk);
                        } else {
                            ToastUtil.show(context, "文件已删除");
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void loadDownloads() {
        // The whole list is rebuilt on each call from the manager's current records.
        List<DownloadItem> downloadInfos = new ArrayList<>();
        List<DownloadRecord> downloadInfos2 = DownloadManager.getInstance(context).getDownloads();
        if (downloadInfos2 != null && downloadInfos2.size() > 0) {
            for (int i = 0; i < downloadInfos2.size(); i++) {
                DownloadRecord record = downloadInfos2.get(i);
                LogUtil.d("SdDownload", "the state: " + record.state);
                // the finished list shows state 5 only, the active list leaves out states 4 and 5
                if (complete) {
                    if (record.state != 5) {
                        continue;
                    }
                } else if (record.state == 4 ||
                        record.state == 5) {
                    continue;
                }
                DownloadItem downloadInfo = new DownloadItem();
                // The (int) cast truncates progress to whole percent, e.g. 42.7 becomes 42.0.
                downloadInfo.setId((long) record.id);
                downloadInfo.setTitle(record.title);
                downloadInfo.setUrl(record.url);
                downloadInfo.setName(record.fileName);
                downloadInfo.setPath(record.path);
                downloadInfo.setTotalSize(record.totalSize);
                downloadInfo.setCurrentSize(record.currentSize);
                downloadInfo.setState(record.state);
                downloadInfo.setProgress((float) (int) record.progress);
                downloadInfos.add(downloadInfo);
            }
        }
        // Called even when nothing was kept, so an empty result clears the list.
        adapter.setData(downloadInfos);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_list_content;
    }

    static class DownloadAdapter extends RvCommonAdapter<DownloadItem> {
        /**
         * Loaded only for the active list, each drawn into a 10 dp square.
         */
        PictureDrawable pauseIcon, playIcon;
        /**
         * One shared instance, so its debounce covers the buttons of all rows together.
         */
        DebouncedClickListener buttonClickListener;
        boolean complete = false;

        public DownloadAdapter(Activity activity, RecyclerView recyclerView, int layoutId, boolean complete) {
            super(activity, recyclerView, layoutId);
            this.complete = complete;
            if (!complete) {
                pauseIcon = SvgUtil.loadSvgDrawable(activity, R.raw.icon_pause, 0, 0, DensityUtil.dp2px(activity, 10.0F), DensityUtil.dp2px(activity, 10.0F));
                playIcon = SvgUtil.loadSvgDrawable(activity, R.raw.icon_play, 0, 0, DensityUtil.dp2px(activity, 10.0F), DensityUtil.dp2px(activity, 10.0F));
            }
        }

        /**
         * uuid is unused; only the first row with this url that is in state 2 is updated.
         * currentSize is derived from the percent: with totalSize 2,000,000 and progress 25, it
         * becomes 500,000.
         */
        public void updateProgress(long uuid, String url, int progress) {
            List<DownloadItem> downloadInfos = getData();
            if (downloadInfos == null || downloadInfos.size() <= 0) {
                return;
            }
            for (int i = 0; i < downloadInfos.size(); i++) {
                DownloadItem downloadInfo = downloadInfos.get(i);
                if (downloadInfo.getUrl().equals(url) && downloadInfo.getState() == 2) {
                    float percent = progress;
                    downloadInfo.setProgress(percent);
                    downloadInfo.setCurrentSize((long) (downloadInfo.getTotalSize() * (percent / 100f)));
                    notifyItemChanged(i);
                    break;
                }
            }
        }

        /**
         * The first row with the url becomes state 5 whatever its current state; later duplicates
         * are left alone.
         */
        public void markCompleted(long uuid, String url) {
            List<DownloadItem> downloadInfos = getData();
            if (downloadInfos == null || downloadInfos.size() <= 0) {
                return;
            }
            for (int i = 0; i < downloadInfos.size(); i++) {
                DownloadItem downloadInfo = downloadInfos.get(i);
                if (downloadInfo.getUrl().equals(url)) {
                    downloadInfo.setState(5);
                    notifyItemChanged(i);
                    break;
                }
            }
        }

        /**
         * Pause and resume differ only in the "target" extra; the service receives the url but not
         * the id.
         */
        void pauseDownload(long uuid, String url) {
            Intent intent = new Intent(context, DownLoadService.class);
            intent.putExtra("target", "pause_download_apk");
            intent.putExtra("url", url);
            context.startService(intent);
        }
        void resumeDownload(long uuid, String url) {
            Intent intent = new Intent(context, DownLoadService.class);
            intent.putExtra("target", "resume_download_apk");
            intent.putExtra("url", url);
            context.startService(intent);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, final int position, int action) {
            final DownloadItem downloadInfo = getItem(position);
            final BaseViewHolder holder2 = (BaseViewHolder) holder;
            holder2.getTextView(R.id.tv_name).setText(downloadInfo.getName());

            ImageView button = holder2.getImageView(R.id.button);
            // A row that markCompleted set to state 5 falls into the else branch, so its controls
            // hide on the next bind even in the active list.
            if (!complete && downloadInfo.getState() != 5) {
                String message;
                int progress;

                if (downloadInfo.getState() == 3) {
                    message = "已暂停下载";
                } else {
                    // For example "1.2 MB/4.0 MB"; the exact text comes from
                    // FileUtil.formatFileSize.
                    message = FileUtil.formatFileSize(downloadInfo.getCurrentSize()) + "/" + FileUtil.formatFileSize(downloadInfo.getTotalSize());
                }
                holder2.getView(R.id.download_ctrl).setVisibility(View.VISIBLE);
                progress = (int) downloadInfo.getProgress();
                holder2.getTextView(R.id.tv_message).setText(message);
                holder2.getTextView(R.id.tv_progress).setText(progress + "%");

                // the button background is a layer drawable whose second layer clips to the progress
                Drawable background = button.getBackground();
                // The progress background is built once per button view and reused when the view
                // is recycled. Level is progress times 100 because a ClipDrawable's level runs
                // from 0 to 10000, so 42 percent gives 4200 and reveals 42 percent of the top
                // layer.
                if (background == null) {
                    background = DrawableUtil.createProgressDrawable(0xfff2f2f4, ThemeUtil.getThemeColor(context));
                    ((ClipDrawable) ((LayerDrawable) background).getDrawable(1)).setLevel(progress * 100);
                    button.setBackground(background);
                } else {
                    ((ClipDrawable) ((LayerDrawable) background).getDrawable(1)).setLevel(progress * 100);
                }

                if (pauseIcon != null && playIcon != null) {
                    // The pause icon shows while downloading; any other state, including paused,
                    // shows the play icon.
                    if (downloadInfo.getState() == 2) {
                        SvgUtil.setSvgDrawable(button, pauseIcon);
                    } else {
                        SvgUtil.setSvgDrawable(button, playIcon);
                    }
                }

                // One listener is created once, set on every bind, and reads the row from the
                // position passed at click time.
                if (buttonClickListener == null) buttonClickListener = new DebouncedClickListener() {
                    @Override
                    public void onThrottledClick(View view, int position) {
                        DownloadItem downloadItem = getItem(position);
                        // Any state other than 2 resumes here, unlike the row click, which acts
                        // only on states 2 and 3; the button and the row each keep their own
                        // debounce time.
                        if (downloadItem.getState() == 2) {
                            downloadItem.setState(3);
                            pauseDownload(downloadItem.getId(), downloadItem.getUrl());
                        } else {
                            downloadItem.setState(2);
                            resumeDownload(downloadItem.getId(), downloadItem.getUrl());
                        }

                        notifyItemChanged(position);
                    }
                };
                holder2.setClickListener(button, buttonClickListener);
            } else {
                // INVISIBLE rather than GONE keeps the controls' space so finished rows keep the
                // same layout.
                holder2.getView(R.id.download_ctrl).setVisibility(View.INVISIBLE);
                holder2.getTextView(R.id.tv_message).setText(FileUtil.formatFileSize(downloadInfo.getTotalSize()));
                // Clearing the listener stops a recycled view from keeping the pause/resume action
                // of an active row.
                holder2.setClickListener(button, null);
            }
        }
    }

    /** Ignores clicks that follow the previous one within 800 ms. */
    private static class DebouncedClickListener implements RvCommonAdapter.OnItemClickListener {
        /**
         * Zero means no click yet, so the first click always passes.
         */
        long lastClickTime;

        @Override
        public final void onItemClick(View view, int position) {
            long time = System.currentTimeMillis();
            // Clicks at 1000 ms and 1500 ms: the second is dropped; one at 1900 ms passes because
            // 900 is not under 800. Dropped clicks do not move lastClickTime, so the window counts
            // from the last accepted click.
            if (lastClickTime > 0 && time - lastClickTime < 800) {
                return;
            }
            lastClickTime = time;
            onThrottledClick(view, position);
        }

        /**
         * Does nothing by default; each listener above overrides it.
         */
        public void onThrottledClick(View view, int position) {

        }
    }
}

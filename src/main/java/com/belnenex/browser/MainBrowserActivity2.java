/*
 * Runs the main browser screen. It builds the address bar, the bottom tool bar, a home grid of
 * favorite sites, a tab list overlay, floating back/forward tools and an inline video player, and
 * sends user actions to the current TabWebFragment supplied by the BrowserActivity base class.
 * Page events come back through the callback methods (onUrlChanged, onPageProgress, onInterceptUrl
 * and the others), which update the bars, the progress indicator and the empty home page. Dialogs
 * are built on demand with CommonDialogFragment and shown through showDialogFragment; only the
 * main menu dialog is kept and reused. onCreate must run initUi before anything touches the views,
 * and onPostCreate then starts the update check, statistics and bookmark syncing.
 */
package com.belnenex.browser;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.base.drawable.BorderDrawable;
import com.base.drawable.CanvasDrawable;
import com.base.drawable.RoundRectDrawable;
import com.base.drawable.StateDrawableBuilder;
import com.base.svg.SvgUtils;
import com.base.util.ChannelUtils;
import com.base.util.DensityUtils;
import com.base.util.LogUtils;
import com.base.util.PermissionUtils;
import com.base.util.ResourceUtils;
import com.base.util.ScreenUtils;
import com.base.util.StateColorBuilder;
import com.base.util.ToastUtils;
import com.base.views.MySeekBar;
import com.base.views.dialog.BaseListDialog;
import com.base.views.input.InputBar;
import com.base.views.input.edittext.EditTextLayout;
import com.base.views.webtool.WebToolBar;
import com.base.views.webtool.WebToolItem;
import com.common.dialog.CommonDialogFragment;
import com.common.dialog.DialogCallback;
import com.common.dialog.DialogViewHolder;
import com.common.popup.ListPopup;
import com.common.popup.PopupBuilder;
import com.common.popup.PopupView;
import com.common.update.UpdateChecker;
import com.common.update.UpdateInfo;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.AgentWebUtils;
import com.just.agentweb.WebIndicator;
import com.zenretec.listhelper.view.adapter.RvCommonAdapter;
import com.media.PlayerConfig;
import com.media.net.HttpUtils;
import com.belnenex.browser.activity.BookmarkActivity;
import com.belnenex.browser.activity.CommodityActivity;
import com.belnenex.browser.activity.DownloadActivity;
import com.belnenex.browser.activity.EditWebCollectionActivity;
import com.belnenex.browser.activity.HistoryActivity;
import com.belnenex.browser.activity.QRCodeScanActivity;
import com.belnenex.browser.activity.SettingsActivity;
import com.belnenex.browser.adapter.HomeWebAdapter;
import com.belnenex.browser.adapter.MyItemTouchHelperCallback;
import com.belnenex.browser.bookmark.BookmarkDao;
import com.belnenex.browser.bookmark.BookmarkItem;
import com.belnenex.browser.bookmark.BookmarkStore;
import com.belnenex.browser.browser.BrowserActivity;
import com.belnenex.browser.browser.BrowserCallback;
import com.belnenex.browser.browser.ContentIdProvider;
import com.belnenex.browser.browser.ProgressScrollListener;
import com.belnenex.browser.browser.ReaderStateListener;
import com.belnenex.browser.browser.TabFragmentListener;
import com.belnenex.browser.cache.CacheCleaner;
import com.belnenex.browser.fragment.TabWebFragment;
import com.belnenex.browser.model.FavoriteSite;
import com.belnenex.browser.model.TabItem;
import com.belnenex.browser.navigation.WebNavigator;
import com.belnenex.browser.prefs.PrefsHelper;
import com.belnenex.browser.prefs.UserAgents;
import com.belnenex.browser.receiver.DownloadCompleteReceiver;
import com.belnenex.browser.share.ShareActivity;
import com.belnenex.browser.suggest.SuggestAdapter;
import com.belnenex.browser.suggest.SuggestItem;
import com.belnenex.browser.suggest.SuggestLoader;
import com.belnenex.browser.sync.SyncManager;
import com.belnenex.browser.ui.BrowserRelativeLayout;
import com.belnenex.browser.ui.FullScreenController;
import com.belnenex.browser.ui.GmWebView;
import com.belnenex.browser.ui.ImeActionListener;
import com.belnenex.browser.util.UrlUtils;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.c_2;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.stats.app.core.AppStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the browser, reader, scroll, bookmark-store and web view scroll callbacks, so tab
 * fragments and the bookmark store report straight to this activity.
 */
public class MainBrowserActivity2 extends BrowserActivity implements
    BrowserCallback, ReaderStateListener,
    ContentIdProvider, ProgressScrollListener,
    BookmarkStore.BookmarkChangeListener,
    GmWebView.GmWebViewScrollListener {

    /**
     * Inline player inside the my_player container. getActivePlayer returns its full-window copy
     * instead when one exists, so pause and release reach whichever player is on screen.
     */
    private StandardGSYVideoPlayer videoPlayer;
    /**
     * Shared option set. playVideo replaces only the URL, title and cache flag before applying the
     * options to videoPlayer again, so the other flags set in initVideoPlayer persist across
     * videos.
     */
    private GSYVideoOptionBuilder videoOptionBuilder;
    /**
     * Created disabled in initVideoPlayer. Callback a enables it once playback starts, playVideo
     * disables it for the next video, and the lock button toggles it.
     */
    private OrientationUtils orientationUtils;
    /**
     * Controls entering and leaving full screen for the views passed in initUi; the menu reads
     * isFullScreen to label its toggle item.
     */
    FullScreenController fullScreenHelper;
    BrowserRelativeLayout gestureLayout;
    InputBar inputBar;
    WebToolBar webToolBar;
    View emptyPage;
    RecyclerView favoriteList;
    HomeWebAdapter homeAdapter;
    ItemTouchHelper itemTouchHelper;
    UpdateChecker updateManager;
    AppStatistics statistics;
    View webManager;
    RecyclerView webList;
    /**
     * Holds a snapshot of the open tabs only while the tab list is visible; hideTabList empties
     * it.
     */
    RvCommonAdapter<TabItem> tabAdapter;
    CommonDialogFragment menuDialog;//菜单对话框，首次打开时创建，之后复用
    /**
     * Popup of intercepted video URLs, rebuilt on every showInterceptPopup and dismissed by
     * playVideo.
     */
    PopupBuilder bottomPopup;
    View floatTools;
    View quitFullscreenButton;
    WebIndicator progressIndicator;
    ImageView floatBack, floatForward;
    View floatVideoButton;
    /**
     * Inflated once in initVideoPlayer and reused as the content of each new bottomPopup.
     */
    View interceptPopupView;
    RecyclerView interceptRecyclerView;
    RvCommonAdapter<String> interceptAdapter;
    private final String logTag = "SdGmMain";
    /**
     * Stored bookmark for the current page, looked up each time the main menu opens; null means
     * the page is not bookmarked or is not an http(s) page.
     */
    BookmarkItem currentBookmark;
    boolean isInitialized = false;
    /**
     * Items of the main menu grid, rebuilt by initToolBar. The capacity of 9 is only a starting
     * size; ten items are added.
     */
    final List<WebToolItem> toolItems = new ArrayList<>(9);
    PictureDrawable fullScreenSelectedIcon;
    PictureDrawable backIcon;
    PictureDrawable searchIcon;
    PictureDrawable closeIcon;
    PictureDrawable defaultFavicon;
    PictureDrawable removeIcon;
    /**
     * Adapter position of the favorite whose long-press menu is open, or -1 when none. The menu's
     * selection handler reads it and then resets it.
     */
    int currentMenuPosition = -1;
    /**
     * Video URLs found while the current page loads, newest first and without duplicates; emptied
     * whenever a new page starts.
     */
    List<String> interceptedUrls = new ArrayList<>();
    /**
     * Rebuilt on every favorite long press, because its action list depends on whether the site is
     * built in.
     */
    private ListPopup listPopup;
    /**
     * Set by the player callbacks once playback begins. Back press and stopVideoPlayback read it
     * to decide whether the player must be paused and released.
     */
    boolean isVideoPrepared = false;
    /**
     * Set in onPause and cleared in stopVideoPlayback. While it is true, configuration changes are
     * not forwarded to the player.
     */
    boolean isInBackground = false;
    /**
     * Menu icons keyed by WebToolItem key, consulted only for items that carry no drawable of
     * their own.
     */
    HashMap<String, PictureDrawable> iconCache = new HashMap<>();
    /**
     * Created during construction, so it posts to the thread that builds the activity.
     * onInterceptUrl uses it to move view and list updates off the thread that reports intercepted
     * URLs.
     */
    Handler mainHandler = new Handler();

    /**
     * Prefers the full-window player, which exists while the video is shown in full window, over
     * the inline one.
     */
    private GSYVideoPlayer getActivePlayer() {
        if (videoPlayer.getFullWindowPlayer() != null) {
            return videoPlayer.getFullWindowPlayer();
        }
        return videoPlayer;
    }

    /**
     * Dims the tab list overlay with half-transparent black; hideMask makes it fully transparent
     * again.
     */
    private void showMask() {
        webManager.setBackgroundColor(Color.parseColor("#80000000"));
    }

    private void hideMask() {
        webManager.setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * Builds a fresh TabItem list from every TabWebFragment in the fragment manager, copying
     * title, URL, favicon and fragment tag, then shows the overlay. Nothing happens when the
     * overlay is already visible or the manager holds no fragments. If fragments exist but none is
     * a TabWebFragment, the overlay still opens, with an empty list.
     */
    private void showTabList() {
        if (webManager.getVisibility() != View.VISIBLE) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments!=null&&fragments.size()>0) {
                showMask();
                List<TabItem> items = new ArrayList<>(fragments.size());
                for (int i = 0; i < fragments.size(); i++) {
                    if (TabWebFragment.class.isInstance(fragments.get(i))) {
                        TabWebFragment webFragment = (TabWebFragment) fragments.get(i);
                        String title = webFragment.getTitle();
                        String url = webFragment.getUrl();
                        TabItem item = new TabItem(title, url);
                        Bitmap bitmap = webFragment.getFavicon();
                        if (bitmap != null) {
                            item.setFavicon(bitmap);
                        }
                        // switchTab and closeTab later use this fragment tag to find the tab, and
                        // the adapter compares it with getCurrentTabTag to highlight the current
                        // one.
                        item.setTag(webFragment.getTag());
                        items.add(item);
                    }
                }
                tabAdapter.setData(items);
                webManager.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clearing the adapter drops the favicon bitmaps and tags held by the snapshot; showTabList
     * rebuilds it on the next open.
     */
    private void hideTabList() {
        if (webManager.getVisibility() == View.VISIBLE) {
            hideMask();
            tabAdapter.clear();
            webManager.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the bottom bar's tabs button, so one button both opens and closes the overlay.
     */
    private void toggleTabList() {
        if (webManager.getVisibility() == View.VISIBLE) {
            hideTabList();
        } else {
            showTabList();
        }
    }

    /**
     * Recomputes currentBookmark on every open, because the menu's bookmark item and
     * onToolItemClick both choose between add and delete from it. Only URLs starting with http,
     * which includes https, are looked up. For any other page, including the blank home asset, it
     * stays null.
     */
    private void showMainMenu() {
        currentBookmark = null;
        String url = getCurrentUrl();
        if(url.startsWith("http")) {
            currentBookmark = BookmarkDao.get(context).findByUrl(url);
            LogUtils.debug(logTag, "check bookmark " + (currentBookmark == null));
        }
        // The dialog and its callback are built once and kept in menuDialog, so the callback's
        // fields below live across openings. Later shows rely on onRefresh to rebind the grid with
        // the current state.
        if (menuDialog == null) {
            CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
            builder.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dlg_main_menu, null))
                .setFromBottom(true)
                .setFullWidth().setCallback(new DialogCallback() {
                // Found in onInit and reused by onBind and onRefresh on every later opening of the
                // kept dialog.
                View exitButton, settingsButton;
                RecyclerView recyclerView;
                RvCommonAdapter<WebToolItem> adapter;

                @Override
                public void onInit(DialogViewHolder holder, View contentView) {
                    super.onInit(holder, contentView);
                    int iconSize = DensityUtils.dpToPx(context, 18);
                    SvgUtils.loadInto(context, findImageView(R.id.ic_exit), R.raw.icon_exit, 0, 0, iconSize, iconSize);
                    SvgUtils.loadInto(context, findImageView(R.id.ic_close), R.raw.ic_arrow_left, 0, 0, iconSize, iconSize);
                    findView(R.id.body).setBackground(new RoundRectDrawable(DensityUtils.dpToPx(context, 8), Color.WHITE));
                    exitButton = contentView.findViewById(R.id.btn_exit);
                    settingsButton = contentView.findViewById(R.id.btn_settings);
                    recyclerView = (RecyclerView) contentView.findViewById(R.id.tool_list);
                    // Five columns, so the ten items from initToolBar form two rows.
                    recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
                    adapter = new RvCommonAdapter<WebToolItem>((Activity) context, recyclerView, R.layout.item_main_menu_tool) {
                        @Override
                        public void onBind(RecyclerView.ViewHolder holder, int position, int viewType) {
                            WebToolItem item = getItem(position);
                            BaseViewHolder viewHolder = (BaseViewHolder) holder;
                            // Software layer rendering for the icon view, applied only from
                            // Honeycomb on, where setLayerType exists. Icons from iconCache are
                            // PictureDrawables.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                viewHolder.getImageView(R.id.icon).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            }
                            // Icon lookup order: the item's own drawable, then a cached SVG under
                            // its key, then its resource id if it is non-zero. If none applies,
                            // the recycled view keeps whatever icon it had.
                            if (item.getDrawable() != null) {
                                viewHolder.getImageView(R.id.icon).setImageDrawable(item.getDrawable());
                            } else {
                                if (!iconCache.containsKey(item.getKey())) {
                                    if (item.getIconRes() != 0) {
                                        viewHolder.getImageView(R.id.icon).setImageResource(item.getIconRes());
                                    }
                                } else {
                                    viewHolder.getImageView(R.id.icon).setImageDrawable(iconCache.get(item.getKey()));
                                }
                            }
                            // Three toggle items show a selected icon and a replacement label
                            // while their state is on: full_screen while full screen is active,
                            // add_bookmark while currentBookmark is set, stealth while the
                            // preference is on. Every other item shows its title.
                            if (item.getKey().equals("full_screen")) {
                                viewHolder.getImageView(R.id.icon).setSelected(fullScreenHelper.isFullScreen());
                                if (fullScreenHelper.isFullScreen()) {
                                    viewHolder.getTextView(R.id.text).setText("退出全屏");
                                } else {
                                    viewHolder.getTextView(R.id.text).setText(item.getTitle());
                                }
                            } else if (item.getKey().equals("add_bookmark")) {
                                viewHolder.getImageView(R.id.icon).setSelected(currentBookmark != null);
                                if (currentBookmark != null) {
                                    viewHolder.getTextView(R.id.text).setText("取消收藏");
                                } else {
                                    viewHolder.getTextView(R.id.text).setText(item.getTitle());
                                }
                            } else if (item.getKey().equals("stealth")) {
                                viewHolder.getImageView(R.id.icon).setSelected(PrefsHelper.isStealthMode(context));
                                if (PrefsHelper.isStealthMode(context)) {
                                    viewHolder.getTextView(R.id.text).setText("退出隐身");
                                } else {
                                    viewHolder.getTextView(R.id.text).setText(item.getTitle());
                                }
                            } else {
                                viewHolder.getTextView(R.id.text).setText(item.getTitle());
                            }
                        }
                    };
                    recyclerView.setAdapter(adapter);
                }

                @Override
                public void onBind() {
                    // Listeners are set again on each bind. The exit button finishes the activity
                    // without dismissing the dialog first.
                    exitButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    // Settings opens its own activity and then closes the menu.
                    settingsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SettingsActivity.start(context);
                            getDialog().dismiss();
                        }
                    });
                    adapter.setData(toolItems);
                    // An item click goes through onToolItemClick first and only then dismisses the
                    // dialog, so tool actions that open their own dialogs run while the menu is
                    // still up; scan_qrcode closes dialogs itself.
                    adapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            WebToolItem item = adapter.getItem(position);
                            MainBrowserActivity2.this.onToolItemClick(item);
                            getDialog().dismiss();
                        }
                    });
                }

                // Runs on later openings of the reused dialog. adapter is null until onInit has
                // run, hence the check.
                @Override
                public void onRefresh() {
                    super.onRefresh();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public int getCloseViewId() {
                    return R.id.btn_close;
                }
            });
            menuDialog = builder.build();
        }
        // Closes any other dialog first so the menu is not stacked over one.
        dismissDialogs();
        showDialogFragment(menuDialog, "menu");
    }

    /**
     * Shows the update change list from channels as numbered lines; confirming starts the update.
     * When the checker reports a forced update, back cannot dismiss the dialog, touching outside
     * never does, and any cancel that reaches the listener finishes the activity.
     */
    private void showUpdateDialog(String title, String content, final String[] channels) {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setContentView(LayoutInflater.from(context)
            .inflate(R.layout.dlg_update_tip, null))
            .setWindowBackground(true, "#00000000")
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton("马上更新", null)
            .setCancelable(!updateManager.isForceUpdate())
            .setCanceledOnTouchOutside(false)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (updateManager.isForceUpdate()) {
                        finish();
                    }
                }
            })
            .setCallback(new DialogCallback() {

                @Override
                public void onBind() {
                    findView(R.id.btn_layout).setBackground(ResourceUtils.getTintedDrawable(context, R.drawable.bg_bottom_corners, Color.WHITE));
                    // The confirm button gets the tinted yellow background through a state list
                    // with a single unpressed state.
                    findView(R.id.btn_ok).setBackground(
                        new StateDrawableBuilder()
                            .addState(-android.R.attr.state_pressed,
                                ResourceUtils.getTintedDrawable(context, R.drawable.bg_bottom_corners, 0xFFFFDA3E))
                            .buildStateList());
                    // The close icon is a plus drawn through the centre on a canvas rotated 45
                    // degrees about the centre, which turns it into an X. save and restore keep
                    // the rotation from affecting later drawing.
                    findImageView(R.id.ic_close).setImageDrawable(new CanvasDrawable(context) {
                        @Override
                        protected void onDrawShape(Canvas canvas, Paint paint) {
                            paint.setColor(Color.WHITE);
                            paint.setStrokeWidth(DensityUtils.dpToPx(context, 2));
                            canvas.save();
                            float width = getDrawWidth();
                            float height = getDrawHeight();
                            canvas.rotate(45, width / 2, height / 2);
                            canvas.drawLine(0, height / 2, width, height / 2, paint);
                            canvas.drawLine(width / 2, 0, width / 2, height, paint);
                            canvas.restore();
                        }
                    });
                    RecyclerView recyclerView = (RecyclerView) findView(R.id.listview);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    RvCommonAdapter<String> adapter = new RvCommonAdapter<String>((Activity) context, recyclerView, R.layout.item_update_tip) {
                        @Override
                        public void onBind(RecyclerView.ViewHolder holder, int position, int viewType) {
                            BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
                            // Numbers the lines from 1, so position 0 shows "1.".
                            baseViewHolder.getTextView(R.id.tv_num).setText((position + 1) + ".");
                            baseViewHolder.getTextView(R.id.text).setText("");
                            baseViewHolder.getTextView(R.id.text).setText(getItem(position));
                        }
                    };
                    recyclerView.setAdapter(adapter);
                    // Copies the array into a list because the adapter takes a List.
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < channels.length; i++) {
                        list.add(channels[i]);
                    }
                    adapter.setData(list);
                }

                @Override
                public void onConfirm() {
                    super.onConfirm();
                    updateManager.startUpdate();
                }

                @Override
                public int getConfirmViewId() {
                    return R.id.btn_ok;
                }

                @Override
                public int getCancelViewId() {
                    return R.id.close_view;
                }
            });
        updateManager.isForceUpdate();
        showDialogFragment(builder.build(), "update");
    }

    /**
     * With stopTodPlay true the intercepted video list is also emptied and its floating button
     * hidden; with false only the player stops and the list survives. The player is paused and
     * released only if playback had begun, and both flags are reset in every case.
     */
    private void stopVideoPlayback(boolean stopTodPlay) {
        if (stopTodPlay) {
            interceptedUrls.clear();
            floatVideoButton.setVisibility(View.GONE);
        }
        findViewById(R.id.my_player).setVisibility(View.GONE);
        if (isVideoPrepared) {
            getActivePlayer().onVideoPause();
            getActivePlayer().release();
        }
        // Detaches the orientation helper's listener even if no video was prepared, since
        // playVideo may have started loading one.
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        isVideoPrepared = false;
        isInBackground = false;
    }

    /**
     * Loads into the current tab. With no current tab the URL is dropped without notice.
     */
    private void openUrlInTab(String url) {
        TabWebFragment webFragment = getCurrentTab();
        if (webFragment != null) {
            webFragment.loadUrl(url);
        }
    }

    /**
     * The word is written to the database on its own thread, off the main thread. The URL is the
     * search prefix followed by the URL-encoded word. With no current tab
     * nothing loads, but the word is still recorded.
     */
    private void searchWeb(final String word) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = MyApplication.get(context).getDatabase(context).recordSearchWord(word);
                LogUtils.debug(logTag, "recordSearchWord result: " + result);
            }
        }).start();
        String url = PrefsHelper.getSearchUrl(context) + Uri.encode(word);
        openUrlInTab(url);
    }

    /**
     * Releases whatever was playing and clears isVideoPrepared before applying the new URL, so the
     * player callbacks mark only the new stream as prepared. Orientation handling stays off until
     * playback starts.
     */
    private void playVideo(String url) {
        bottomPopup.dismiss();
        findViewById(R.id.my_player).setVisibility(View.VISIBLE);
        LogUtils.debug(MainBrowserActivity2.this.logTag, "playvideo, url: " + url);
        orientationUtils.setEnable(false);
        videoPlayer.release();
        isVideoPrepared = false;
        videoOptionBuilder.setUrl(url)
            .setCacheWithPlay(false).setVideoTitle(null).build(videoPlayer);
        videoOptionBuilder.build(videoPlayer);
        videoPlayer.startPlayLogic();
    }

    /**
     * Forwards to the current tab. This helper and the similar ones below do nothing when there is
     * no current tab.
     */
    void goForward() {
        TabWebFragment webFragment = getCurrentTab();
        if(webFragment != null) {
            webFragment.goForward();
        }
    }

    /**
     * Only the current tab is told; other open tabs get the new mode when they next apply it
     * themselves.
     */
    void setStealthMode(boolean handleCookie) {
        TabWebFragment webFragment = getCurrentTab();
        if(webFragment != null) {
            webFragment.setStealthMode(handleCookie);
        }
    }


    /**
     * zoom is the seek bar value from showFontSizeDialog, 0 to 200, applied as the tab's text
     * zoom.
     */
    void setPageZoom(int zoom) {
        TabWebFragment webFragment = getCurrentTab();
        if(webFragment != null) {
            webFragment.setTextZoom(zoom);
        }
    }

    /**
     * size is the raw seek bar value, 0 to 24, not the pixel size shown in the label.
     */
    void applyReaderFontSize(int size) {
        WebNavigator navigator = getCurrentTab();
        if (navigator != null && WebNavigator.class.isInstance(navigator)) {
            navigator.setReaderFontSize(size);
        }
    }

    void reloadPage() {
        TabWebFragment webFragment = getCurrentTab();
        if(webFragment != null) {
            webFragment.reload();
        }
    }

    /**
     * Lists the first entry of each UserAgents.LIST row as the choice labels and preselects the
     * stored index. Confirming stores the chosen index and calls resetTabFragments, so every open
     * tab reapplies its settings with it.
     */
    void showUserAgentDialog() {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setContentView(LayoutInflater.from(context)
            .inflate(R.layout.dlg_ua_list, null))
            .setFromBottom(true)
            .setWindowBackground(true, "#FFFFFFFF")
            .setCallback(new BaseListDialog<String>(context, true) {
                @Override
                protected RecyclerView getRecyclerView(View contentView) {
                    return (RecyclerView) contentView.findViewById(R.id.recyclerview);
                }

                @Override
                protected int getDefaultSelection() {
                    return PrefsHelper.getUserAgentIndex(MainBrowserActivity2.this.context);
                }

                @Override
                protected int getItemLayoutId() {
                    return R.layout.item_single_text;
                }

                @Override
                public void onBind() {

                }

                @Override
                public void onInit(DialogViewHolder holder, View contentView) {
                    super.onInit(holder, contentView);
                    findTextView(R.id.title).setText("UA设置");
                }

                @Override
                protected List<String> getItems() {
                    // Row order follows UserAgents.LIST, so the selected position is the same
                    // index stored in preferences.
                    List<String> list = new ArrayList<>(UserAgents.LIST.length);
                    for (int i = 0; i < UserAgents.LIST.length; i++) {
                        list.add(UserAgents.LIST[i][0]);
                    }
                    return list;
                }

                @Override
                protected void onBindItem(RvCommonAdapter<String> adapter, RecyclerView.ViewHolder holder, int position, int viewType) {
                    RvCommonAdapter.BaseViewHolder baseViewHolder = (RvCommonAdapter.BaseViewHolder) holder;
                    TextView textView = baseViewHolder.getTextView(R.id.text);
                    textView.setText(adapter.getItem(position));
                    textView.setDuplicateParentStateEnabled(true);
                    baseViewHolder.itemView.setPadding(DensityUtils.dpToPx(MainBrowserActivity2.this.context, 24), 0,
                        DensityUtils.dpToPx(MainBrowserActivity2.this.context, 24),
                        DensityUtils.dpToPx(MainBrowserActivity2.this.context, 16));
                    // The background is created once per view and kept on later binds; it draws a
                    // grey border that turns blue while pressed.
                    if (textView.getBackground() == null) {
                        textView.setBackground(new StateDrawableBuilder().addLayer(new BorderDrawable(new StateColorBuilder()
                            .addState(-android.R.attr.state_pressed, 0xFFECECEC)
                            .addState(android.R.attr.state_pressed, 0xFF3E7EFF)
                            .build(), DensityUtils.dpToPx(MainBrowserActivity2.this.context, 1f))).buildLayers());
                    }
                    // The selected row's text is blue, the others grey.
                    if (isSelected(position)) {
                        baseViewHolder.getTextView(R.id.text).setTextColor(0xFF3E7EFF);
                    } else {
                        baseViewHolder.getTextView(R.id.text).setTextColor(0xFF7A7A7A);
                    }
                }

                @Override
                public void onConfirm() {
                    // The list position is stored as is, so index 0 picks the first row of
                    // UserAgents.LIST.
                    int position = getSelection();
                    PrefsHelper.setUserAgentIndex(MainBrowserActivity2.this.context, position);
                    resetTabFragments();
                }
            });
        showDialogFragment(builder.build(), "ua_list");
    }

    /**
     * Previews reader font changes live on the current tab whenever a finger lifts off the seek
     * bar, stores them in preferences only on confirm, and on cancel applies again the size read
     * when the dialog opened.
     */
    void showReaderFontDialog() {
        final int fontSize = PrefsHelper.getReaderFontSize(context);
        showDialogFragment(new CommonDialogFragment.Builder()
            .setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dlg_text_font_size_bar, null))
            .setWindowBackground(true, "#00000000")
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // 取消时恢复原来的字体大小
                    applyReaderFontSize(fontSize);
                }
            })
            .setCanceledOnTouchOutside(false)
            .setCallback(new DialogCallback() {
                // Kept in the callback so onConfirm can read the final progress.
                AppCompatSeekBar seekBar;

                @Override
                public void onInit(DialogViewHolder holder, View contentView) {
                    super.onInit(holder, contentView);
                    ((ViewGroup) contentView).getChildAt(0).setBackground(
                        new RoundRectDrawable(DensityUtils.dpToPx(MainBrowserActivity2.this.context, 10), Color.WHITE));
                    MySeekBar bar = (MySeekBar) contentView.findViewById(R.id.fontSizeBar);
                    bar.setTextCreator(new MySeekBar.TextCreator() {
                        @Override
                        public String create(int value) {
                            // The label is the value plus 12 pixels: progress 0 shows 12px, the
                            // maximum 24 shows 36px.
                            return (value + 12) + "px";
                        }
                    });
                    findTextView(R.id.tv_title).setText("小说字体");
                    findTextView(R.id.tv_min_value).setText("A");
                    findTextView(R.id.tv_min_value).setTextSize(2, 12);
                    findTextView(R.id.tv_max_value).setText("A");
                    findTextView(R.id.tv_max_value).setTextSize(2, 16);
                    seekBar = bar.getSeekBar();
                    seekBar.setMax(24);
                    seekBar.setProgress(fontSize);
                    // Returning false from the touch listener lets the seek bar still handle the
                    // drag itself.
                    seekBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            // Only the end of a gesture applies the size, so dragging does not lay
                            // out the page again on every step.
                            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                                applyReaderFontSize(((AppCompatSeekBar) v).getProgress());
                            }
                            return false;
                        }
                    });
                }

                @Override
                public void onBind() {

                }

                @Override
                public int getCancelViewId() {
                    return R.id.btn_cancel;
                }

                @Override
                public int getConfirmViewId() {
                    return R.id.btn_ok;
                }

                @Override
                public void onConfirm() {
                    // Confirm only stores the progress; the page already shows it from the last
                    // touch release.
                    PrefsHelper.setReaderFontSize(MainBrowserActivity2.this.context, seekBar.getProgress());
                }
            }).build(), "reader_font_size");
    }

    /**
     * Same flow as showReaderFontDialog for page text zoom: live preview through setPageZoom on
     * finger lift, store on confirm, and restore of the opening zoom on cancel.
     */
    void showFontSizeDialog() {
        final int zoom = PrefsHelper.getTextZoom(context);
        showDialogFragment(new CommonDialogFragment.Builder()
            .setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dlg_text_font_size_bar, null))
            .setWindowBackground(true, "#00000000")
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // 取消时恢复原来的缩放比例
                    getCurrentTab().setTextZoom(zoom);
                }
            })
            .setCanceledOnTouchOutside(false)
            .setCallback(new DialogCallback() {
                AppCompatSeekBar seekBar;

                @Override
                public void onInit(DialogViewHolder holder, View contentView) {
                    super.onInit(holder, contentView);
                    ((ViewGroup) contentView).getChildAt(0).setBackground(
                        new RoundRectDrawable(DensityUtils.dpToPx(MainBrowserActivity2.this.context, 10), Color.WHITE));
                    MySeekBar bar = (MySeekBar) contentView.findViewById(R.id.fontSizeBar);
                    bar.setTextCreator(new MySeekBar.TextCreator() {
                        @Override
                        public String create(int value) {
                            // Percent label; progress 150 shows 150%.
                            return value + "%";
                        }
                    });
                    seekBar = bar.getSeekBar();
                    // The seek bar spans 0 to 200 and starts at the stored zoom.
                    seekBar.setMax(200);
                    seekBar.setProgress(zoom);
                    seekBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                                setPageZoom(((AppCompatSeekBar) v).getProgress());
                            }
                            return false;
                        }
                    });
                }

                @Override
                public void onBind() {

                }

                @Override
                public int getCancelViewId() {
                    return R.id.btn_cancel;
                }

                @Override
                public int getConfirmViewId() {
                    return R.id.btn_ok;
                }

                @Override
                public void onConfirm() {
                    // The stored zoom is what the preference reset broadcast applies again in
                    // onCreate's receiver.
                    PrefsHelper.setTextZoom(MainBrowserActivity2.this.context, seekBar.getProgress());
                }
            }).build(), "font_size");
    }

    void goBack() {
        TabWebFragment webFragment = getCurrentTab();
        if(webFragment != null) {
            webFragment.goBack();
        }
    }

    void showBackHistory() {
        TabWebFragment webFragment = getCurrentTab();
        if(webFragment != null) {
            webFragment.showBackHistory();
        }
    }

    void showForwardHistory() {
        TabWebFragment webFragment = getCurrentTab();
        if(webFragment != null) {
            webFragment.showForwardHistory();
        }
    }

    /**
     * Returns an empty string rather than null when there is no tab, which lets showMainMenu call
     * startsWith without a check.
     */
    String getCurrentUrl() {
        TabWebFragment webFragment = getCurrentTab();
        if(webFragment != null) {
            return webFragment.getUrl();
        }
        return "";
    }

    /**
     * Focuses whichever address field is on screen, the empty home page's centre input while it is
     * visible and otherwise the top bar, then raises the keyboard for it.
     */
    void focusUrlInput() {
        View input;
        if(emptyPage.getVisibility() == View.VISIBLE) {
            ((EditText) emptyPage.findViewById(R.id.input)).requestFocus();
            input = emptyPage.findViewById(R.id.input);
        } else {
            inputBar.getEditText().requestFocus();
            input = inputBar.getEditText();
        }
        showKeyboard(input);
    }

    /**
     * Does nothing for a null bookmark or a URL starting with file, which keeps the local home
     * page out of bookmarks. If the database already holds a match, its id and title replace the
     * page's, so the dialog shows the stored name and saves under the stored id.
     */
    void addCurrentPageBookmark() {
        TabWebFragment webFragment = getCurrentTab();
        BookmarkItem item = webFragment.getBookmark();
        if(item != null && !item.getUrl().startsWith("file")) {
            List<BookmarkItem> items = MyApplication.get(context).getDatabase(context).queryBookmarks(item.getId(), item.getUrl());
            if(items.size() >= 1) {
                items.size();
                item.setId(items.get(0).getId());
                item.setTitle(items.get(0).getTitle());
                items.clear();
            }
            showAddBookmarkDialog(item);
        }
    }

    /**
     * Needs currentBookmark to be set, which the add_bookmark branch of onToolItemClick checks
     * before calling. The fields are shown read-only. Deletion uses the captured id; the field
     * texts are only checked for being non-empty and passed on to ChannelUtils.
     */
    void showDeleteBookmarkDialog() {
        final long id = currentBookmark.getId();
        final String title = currentBookmark.getTitle();
        final String url = currentBookmark.getUrl();

        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setContentView(LayoutInflater.from(context)
            .inflate(R.layout.dlg_edit_bookmark, null))
            .setWindowBackground(true, "#00000000")
            .setCallback(new DialogCallback() {
                EditTextLayout nameLayout;
                EditTextLayout urlLayout;

                @Override
                public void onInit(DialogViewHolder holder, View contentView) {
                    super.onInit(holder, contentView);
                    ((EditTextLayout) findView(R.id.input_name)).getEditText().setFocusable(false);
                    ((EditTextLayout) findView(R.id.input_url)).getEditText().setFocusable(false);
                    findTextView(R.id.tv_title).setText("删除书签");
                    findTextView(R.id.positiveText).setText("删除");
                    ((ViewGroup) contentView).getChildAt(0).setBackground(new RoundRectDrawable(DensityUtils.dpToPx(context, 10), Color.WHITE));
                    nameLayout = (EditTextLayout) contentView.findViewById(R.id.input_name);
                    urlLayout = (EditTextLayout) contentView.findViewById(R.id.input_url);
                }

                @Override
                public void onBind() {
                    nameLayout.setText(title);
                    urlLayout.setText(url);
                }

                @Override
                public void onConfirm() {
                    super.onConfirm();
                    // Empty fields become null, trimmed text otherwise, so a blank field stops the
                    // delete below.
                    String vUrl = TextUtils.isEmpty(urlLayout.getText()) ? null : urlLayout.getText().toString().trim();
                    String vName =
                        TextUtils.isEmpty(nameLayout.getText()) ? null : nameLayout.getText().toString().trim();
                    if (!TextUtils.isEmpty(vUrl) && !TextUtils.isEmpty(vName)) {
                        // A positive row count means the delete succeeded; a failure is reported
                        // only in debug builds.
                        if (MyApplication.get(context).getDatabase(context).deleteBookmark(id) > 0) {
                            ChannelUtils.recordBookmark(context, UrlUtils.getHost(vUrl),
                                vUrl, vName, false);
                            ToastUtils.show(context, "已删除书签");
                        } else {
                            if (DebugConfig.DEBUG) {
                                ToastUtils.show(context, "删除书签失败");
                            }
                        }
                    }
                }

                @Override
                public int getConfirmViewId() {
                    return R.id.btn_ok;
                }

                @Override
                public int getCloseViewId() {
                    return R.id.btn_cancel;
                }
            });

        showDialogFragment(builder.build(), "del_bookmark");
    }

    /**
     * Both fields are editable. On confirm the trimmed name and URL are saved with the id bound in
     * onBind, and nothing is saved if either field is blank.
     */
    void showAddBookmarkDialog(BookmarkItem bookmark) {
        final long id = bookmark.getId();
        final String title = bookmark.getTitle();
        final String url = bookmark.getUrl();

        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setContentView(LayoutInflater.from(context)
            .inflate(R.layout.dlg_edit_bookmark, null))
            .setWindowBackground(true, "#00000000")
            .setCallback(new DialogCallback() {
                EditTextLayout nameLayout;
                EditTextLayout urlLayout;
                // 0 until onBind copies the incoming id; addCurrentPageBookmark sets that id from
                // an existing entry when one matches.
                long bookmarkId = 0L;

                @Override
                public void onInit(DialogViewHolder holder, View contentView) {
                    super.onInit(holder, contentView);
                    ((ViewGroup) contentView).getChildAt(0).setBackground(new RoundRectDrawable(DensityUtils.dpToPx(context, 10), Color.WHITE));
                    nameLayout = (EditTextLayout) contentView.findViewById(R.id.input_name);
                    urlLayout = (EditTextLayout) contentView.findViewById(R.id.input_url);
                }

                @Override
                public void onBind() {
                    bookmarkId = id;
                    nameLayout.setText(title);
                    urlLayout.setText(url);
                }

                @Override
                public void onConfirm() {
                    super.onConfirm();
                    String vUrl = TextUtils.isEmpty(urlLayout.getText()) ? null : urlLayout.getText().toString().trim();
                    String vName =
                        TextUtils.isEmpty(nameLayout.getText()) ? null : nameLayout.getText().toString().trim();
                    if (!TextUtils.isEmpty(vUrl) && !TextUtils.isEmpty(vName)) {
                        if (MyApplication.get(context).getDatabase(context)
                            .saveBookmark(new BookmarkItem(vUrl, vName, bookmarkId)) > 0L) {
                            ChannelUtils.recordBookmark(context, UrlUtils.getHost(vUrl),
                                vUrl, vName, true);
                            ToastUtils.show(context, "已添加书签");
                        } else {
                            if (DebugConfig.DEBUG) {
                                ToastUtils.show(context, "添加书签失败");
                            }
                        }
                    }
                }

                @Override
                public int getConfirmViewId() {
                    return R.id.btn_ok;
                }

                @Override
                public int getCloseViewId() {
                    return R.id.btn_cancel;
                }
            });

        showDialogFragment(builder.build(), "bookmark");
    }

    /**
     * Calls applySettings(null) on every TabWebFragment so each one reapplies its settings. Used
     * after a user agent change and after the preference reset broadcast.
     */
    void resetTabFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments!=null&&fragments.size()>0) {
            for(int i = 0; i < fragments.size(); i++) {
                if (TabWebFragment.class.isInstance(fragments.get(i))) {
                    ((TabWebFragment)fragments.get(i)).applySettings(null);
                }
            }
        }
    }

    @Override
    protected void clearAppData() {
        MyApplication.get(context).clearData();
        super.clearAppData();
    }

    @Override
    public void onWebIconReceived(Bitmap bitmap) {
        // The favicon goes to the address bar; tab rows read favicons from their fragments
        // instead.
        inputBar.setWebIcon(bitmap);
    }

    @Override
    public void onPageProgress(WebView webView, int i) {
        // Progress values go through updateProgress, which chooses the indicator action by range.
        updateProgress(i);
    }

    /**
     * Hides the bars with showBars(false) only when i2 is greater than i4; for any other values
     * the bars are left as they are.
     */
    @Override
    public void onPageScrolled(WebView webView, int i, int i2, int i3, int i4) {
        if(i2 > i4) {
            fullScreenHelper.showBars(false);
        }
    }

    /**
     * A suggestion row with a non-empty subtitle is treated as a URL and opened; otherwise its
     * title is searched. A row with neither does nothing.
     */
    void onSuggestionClick(AdapterView<?> parent, View view, int position, long id) {
        TextView text, subtext;
        text = view.findViewById(R.id.tv_title);
        subtext = view.findViewById(R.id.tv_subtitle);
        String subtitle = null, title = null;
        if (subtext.getText() != null) {
            subtitle = subtext.getText().toString();
        }
        if (!TextUtils.isEmpty(subtitle)) {
            openUrlInTab(subtitle);
        } else {
            if (text.getText() != null) {
                title = text.getText().toString();
            }
            if (!TextUtils.isEmpty(title)) {
                searchWeb(title);
            }
        }
    }

    /**
     * Dispatches on the WebToolItem key; a key with no branch has no effect.
     */
    void onToolItemClick(WebToolItem item) {
        if ("font".equals(item.getKey())) {
            showFontSizeDialog();
        } else if ("bookmark".equals(item.getKey())) {
            BookmarkActivity.start((Activity) context);
        } else if ("history".equals(item.getKey())) {
            HistoryActivity.start((Activity) context);
        } else if ("download".equals(item.getKey())) {
            DownloadActivity.start(context);
        } else if ("full_screen".equals(item.getKey())) {
            // The full screen window flag is set first in both cases. When leaving full screen it
            // is cleared right after, so the flag stays only on entry.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (fullScreenHelper.isFullScreen()) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                fullScreenHelper.exit();
            } else {
                fullScreenHelper.enter();
            }
        } else if ("add_bookmark".equals(item.getKey())) {
            // currentBookmark was computed when the menu opened, so a page bookmarked then is
            // offered for deletion instead of being added twice.
            if (currentBookmark != null) {
                showDeleteBookmarkDialog();
            } else {
                addCurrentPageBookmark();
            }
        } else if ("overload".equals(item.getKey())) {
            reloadPage();
        } else if ("settings".equals(item.getKey())) {
            SettingsActivity.start(context);
        } else if ("more_tools".equals(item.getKey())) {
            // 不做处理
        } else if ("ua".equals(item.getKey())) {
            showUserAgentDialog();
        } else if ("sys_share".equals(item.getKey())) {
            String shareUrl = getCurrentTab().getUrl();
            String title = getCurrentTab().getTitle();
            ShareActivity.start(context, title, shareUrl);
        } else if ("scan_qrcode".equals(item.getKey())) {
            // Closes the menu before the permission prompt or scanner appears. The scanner starts
            // here only when requestIfNeeded returns true.
            dismissDialogs();
            if (PermissionUtils.requestIfNeeded(
                (Activity) context,
                Manifest.permission.CAMERA,
                null)) {
                QRCodeScanActivity.start((Activity) context);
            }
        } else if("stealth".equals(item.getKey())) {
            // Flips the stored flag, then pushes the new state to the current tab and shows a
            // toast naming the new mode.
            PrefsHelper.setStealthMode(context, !PrefsHelper.isStealthMode(context));
            if (PrefsHelper.isStealthMode(context)) {
                ToastUtils.show(context, "进入隐身模式");
                setStealthMode(true);
            } else {
                ToastUtils.show(context, "退出隐身模式");
                setStealthMode(false);
            }
        }
    }

    /**
     * For user-added sites, removes the site by URL from the store and gives the adapter a new
     * list copied from the remaining favorites.
     */
    void removeFavorite(FavoriteSite item) {
        if (item.isBuiltIn()) {
            ToastUtils.show(context, "");
        } else {
            BookmarkStore store = MyApplication.get(context).getBookmarkStore();
            store.removeByUrl(context, item.getUrl());
            List<FavoriteSite> list = new ArrayList<>();
            if (store.getFavorites().size() > 0) {
                list.addAll(store.getFavorites());
            }
            homeAdapter.setData(list);
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds syncing before the base teardown and clears the cache after it. updateManager is
        // null if the activity is destroyed before onPostCreate ran.
        SyncManager.get(this).unbind();
        super.onDestroy();
        CacheCleaner.clear();
        if (updateManager != null) {
            updateManager.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent. Only ACTION_VIEW intents
        // carrying data open their URL, in the current tab.
        setIntent(intent);
        if(getIntent().getData() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            String url = getIntent().getData().toString();
            if (!TextUtils.isEmpty(url)) {
                openUrlInTab(url);
            }
        }
    }

    @Override
    protected void onPause() {
        //暂停视频播放
        getActivePlayer().onVideoPause();
        // The player is paused before the activity pauses; isInBackground then keeps configuration
        // changes away from the player.
        super.onPause();
        isInBackground = true;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // An incoming data URL is opened through openIntentUrl; without one, the tab callbacks are
        // set up directly.
        MyApplication.get(context).init();
        if(getIntent().getData() != null) {
            String action = getIntent().getAction();
            String url = getIntent().getData().toString();
            LogUtils.debug(logTag, "on create. action: " + action + " ; url: " + url);
            openIntentUrl(url);
        } else {
            LogUtils.debug(logTag, "on create. none");
            initTabCallbacks();
        }

        updateManager = new UpdateChecker(this);
        updateManager.setLaunchActivity(MainBrowserActivity2.class).setListener(new UpdateChecker.UpdateListener() {
            @Override
            public boolean onDownloaded(String url) {
                return false;
            }

            @Override
            public boolean onChecked(UpdateInfo info, boolean hasUpdate) {
                // Debug builds never force an update. Returning true tells the checker the result
                // was handled here: a dialog when there is an update, or a debug toast when the
                // version is current.
                if(hasUpdate) {
                    if (DebugConfig.DEBUG) {
                        info.force = false;
                    }
                    showUpdateDialog("更新提示", info.force ? "必须更新到最新版本才能继续使用" : "发现新版本, 立即更新?", info.changeLog);
                    return true;
                }
                if(DebugConfig.DEBUG) {
                    ToastUtils.show(context, "当前版本已是最新");
                    return true;
                }
                return false;
            }

            @Override
            public boolean onError(int code) {
                return false;
            }
        }).check("https://api.update.example/app_update.json", false);

        statistics = new AppStatistics(this);
        // Statistics start after the update check has been requested.
        statistics.start();
        // Debug builds show a flag view with the channel name appended.
        if (DebugConfig.DEBUG) {
            ((TextView)findViewById(R.id.debug_flag)).append(" 测试渠道: " + ChannelUtils.getChannel(this));
            findViewById(R.id.debug_flag).setVisibility(View.VISIBLE);
        }

        // Attaches this activity to the bookmark store and registers it as a change listener;
        // SyncManager is bound here and unbound in onDestroy.
        BookmarkStore store = MyApplication.get(context).getBookmarkStore();
        store.attach(this);
        store.addListener(this);
        SyncManager.get(this).bind(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the scanner for request code 1002 when the first result is a grant; any other
        // result only reaches the base class.
        if(requestCode == 1002
            && grantResults != null && grantResults.length > 0
            && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
            QRCodeScanActivity.start(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Favorites and suggestions are refreshed each time the screen returns, so changes made in
        // other activities show up.
        refreshFavorites();
        loadSuggestions();
    }

    /**
     * Sets up the popup list of intercepted video URLs, its floating button and the player.
     * Tapping a URL plays it inline; a long press copies it and consumes the press.
     */
    void initVideoPlayer() {
        interceptPopupView = LayoutInflater.from(context).inflate(R.layout.popup_intercept_video, null);
        interceptRecyclerView = (RecyclerView) interceptPopupView.findViewById(R.id.recyclerview);
        interceptRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        interceptAdapter = new RvCommonAdapter<String>(this, interceptRecyclerView, R.layout.item_popup_intercept_video) {
            @Override
            public void onBind(RecyclerView.ViewHolder holder, int position, int viewType) {
                BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
                String item = getItem(position);
                baseViewHolder.getTextView(R.id.tv_url).setText(item);
                baseViewHolder.getTextView(R.id.tv_url).setBackground(new RoundRectDrawable(DensityUtils.dpToPxExact(MainBrowserActivity2.this.context, 3), 0xFFF0F0F0));
            }
        };
        interceptAdapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String item = interceptAdapter.getItem(position);
                playVideo(item);
            }
        });
        interceptAdapter.setOnItemLongClickListener(new RvCommonAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                String item = interceptAdapter.getItem(position);
                UrlUtils.copyToClipboard(context, item);
                ToastUtils.show(context, "已复制视频链接");
                return true;
            }
        });
        interceptRecyclerView.setAdapter(interceptAdapter);
        floatVideoButton = findViewById(R.id.float_btn_video);
        floatVideoButton.setBackground(new RoundRectDrawable(-1, 0xFFFDB31D));
        floatVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterceptPopup();
            }
        });
        // PlayerConfig.init runs before the player view is looked up and configured.
        PlayerConfig.init();
        videoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.video_player);
        orientationUtils = new OrientationUtils(this, videoPlayer);
        // Orientation following stays off until playback starts.
        orientationUtils.setEnable(false);
        // Playback starts as soon as the stream is prepared, full-screen rotation is manual, and
        // streams are not cached while playing.
        videoOptionBuilder = new GSYVideoOptionBuilder().setIsTouchWiget(true)
            .setStartAfterPrepared(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setSeekRatio(40).setCacheWithPlay(false)
            .setVideoTitle(" ")
            .setVideoAllCallBack(new GSYSampleCallBack() {
                // Of the overridden callbacks, a enables orientation handling and marks the video
                // prepared, b marks it prepared, c shows a load failure toast, and d sends the
                // orientation helper back with backToProtVideo.
                @Override
                public void a(String url, Object... objects) {
                    super.a(url, objects);
                    orientationUtils.setEnable(true);
                    isVideoPrepared = true;
                }

                @Override
                public void b(String url, Object... objects) {
                    super.b(url, objects);
                    isVideoPrepared = true;
                }

                @Override
                public void c(String url, Object... objects) {
                    super.c(url, objects);
                    ToastUtils.showError(context, "视频加载失败");
                }

                @Override
                public void d(String url, Object... objects) {
                    super.d(url, objects);
                    if (orientationUtils != null) {
                        orientationUtils.backToProtVideo();
                    }
                }
            });
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The orientation helper reacts to the tap before the player opens its full-window
                // copy, which getActivePlayer then returns.
                orientationUtils.resolveByClick();
                videoPlayer.startWindowFullscreen(context, true, true);
            }
        });
        videoPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // While the screen is locked, orientation following is off.
                if (orientationUtils != null) {
                    orientationUtils.setEnable(!lock);
                }
            }
        });
    }

    /**
     * Copies the store's favorites into a new list. The grid is made visible when there is at
     * least one site but is never hidden here when the list is empty.
     */
    void refreshFavorites() {
        BookmarkStore store = MyApplication.get(context).getBookmarkStore();
        List<FavoriteSite> list = new ArrayList<>();
        if (store.getFavorites().size() > 0) {
            list.addAll(store.getFavorites());
        }
        if(list.size() > 0) {
            if(favoriteList.getVisibility() != View.VISIBLE) {
                favoriteList.setVisibility(View.VISIBLE);
            }
        }
        homeAdapter.setData(list);
    }

    /**
     * One SuggestAdapter built from the loaded data serves both the home page input and the top
     * bar input.
     */
    void loadSuggestions() {
        SuggestLoader.load(context, new SuggestLoader.SuggestCallback() {
            @Override
            public void onLoaded(List<SuggestItem> data) {
                SuggestAdapter adapter = new SuggestAdapter((Activity)context, R.layout.item_suggest, data);
                ((AutoCompleteTextView) emptyPage.findViewById(R.id.input)).setAdapter(adapter);
                ((AutoCompleteTextView) inputBar.getEditText()).setAdapter(adapter);
            }
        });
    }

    /**
     * Time of the back press that last showed the exit hint, in milliseconds since the epoch; 0
     * means none yet.
     */
    long lastBackPressTime = 0;

    /**
     * Back press steps in order: c_2.a consuming it, then stopping a shown or prepared video, then
     * clearing home input focus in debug builds, leaving favorite edit mode, closing the tab list,
     * letting the input bar handle it, and letting the base class handle it. Only when all of them
     * decline does the double-press exit check run.
     */
    @Override
    protected boolean handleBackPress() {
        // The orientation helper is sent back with backToProtVideo on every back press, before
        // anything else is checked.
        if(orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (c_2.a(this)) {
            return true;
        } else {
            // When a video is prepared or its container is visible, back only stops playback and
            // keeps the intercepted list.
            if (!isVideoPrepared
                && findViewById(R.id.my_player).getVisibility() != View.VISIBLE) {
                if (DebugConfig.DEBUG && emptyPage.findViewById(R.id.input).hasFocus()) {
                    emptyPage.findViewById(R.id.input).clearFocus();
                } else if (homeAdapter.isEditMode()) {
                    homeAdapter.setEditMode(false);
                } else if (webManager.getVisibility() == View.VISIBLE) {
                    hideTabList();
                } else if(inputBar.onBack()){
                    return true;
                } else {
                    if (super.handleBackPress()) {
                        return true;
                    }
                    long current = System.currentTimeMillis();
                    // A second press within 2000 ms exits. A press at 10,000 ms shows the hint;
                    // one at 11,500 ms passes through; one at 12,500 ms instead would show the
                    // hint again and restart the window.
                    if (current - lastBackPressTime > 2000) {
                        lastBackPressTime = current;
                        ToastUtils.show(context, "再按一次返回键退出");
                        return true;
                    }
                    // In stealth mode all cookies are cleared before returning false, which lets
                    // the activity close.
                    if (PrefsHelper.isStealthMode(context)) {
                        AgentWebConfig.removeAllCookies();
                        AgentWebConfig.removeSessionCookies();
                    }
                    return false;
                }
                return true;
            } else {
                stopVideoPlayback(false);
                return true;
            }
        }
    }

    /**
     * Loads the shared SVG icons, runs each view initializer, then gives the full screen
     * controller its views and bar heights. Listeners set up here read fields such as webManager
     * and fullScreenHelper only when they fire, so they tolerate the order of the init calls.
     */
    void initUi() {
        int size = DensityUtils.dpToPx(context, 18);
        // The cached full_screen icon shows only for a menu item without its own drawable.
        iconCache.put("full_screen", SvgUtils.load(context, R.raw.icon_full_screen_normal, 0, 0, size, size));
        backIcon = SvgUtils.load(context, R.raw.icon_back, Color.rgb(0x39, 0x3E, 0x43), Color.rgb(0x2b,0x2f, 0x34), size, size);
        searchIcon
            = SvgUtils.load(context, R.raw.icon_search, Color.rgb(0x39, 0x3E, 0x43), Color.rgb(0x39, 0x94, 0xfd), size, size);
        fullScreenSelectedIcon = SvgUtils.load(context, R.raw.icon_full_screen_selected, 0, 0, size, size);
        initGestureLayout();
        initInputBar();
        initToolBar();
        initFavorites();
        initEmptyPage();
        initTabList();
        initFloatTools();
        initVideoPlayer();
        fullScreenHelper = new FullScreenController();
        fullScreenHelper.setViews(
            findViewById(R.id.web_content),
            findViewById(R.id.empty_page), findViewById(R.id.inputbar),
            findViewById(R.id.bottom_view), findViewById(R.id.float_tools),
            findViewById(R.id.buttons));
        // Top and bottom bar heights in pixels, plus the status bar height from KitKat on.
        fullScreenHelper.setBarHeights(context.getResources().getDimensionPixelOffset(R.dimen.top_bar_height),
            context.getResources().getDimensionPixelOffset(R.dimen.main_tool_bar_height));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fullScreenHelper.setStatusBarHeight(getStatusBarHeight());
        }
        // The scan button on the home page uses the same camera permission check as the menu's
        // scan item.
        findViewById(R.id.open_qr_code_scanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.requestIfNeeded(
                    (Activity) context,
                    Manifest.permission.CAMERA,
                    null)) {
                    QRCodeScanActivity.start((Activity) context);
                }
            }
        });
    }

    /**
     * Builds the floating back/forward pill from three layers: a translucent white base, a
     * horizontal ClipDrawable of translucent red anchored left, whose visible width follows its
     * drawable level, and a 1dp border. Both buttons share one arrow drawable.
     */
    void initFloatTools() {
        floatTools = findViewById(R.id.float_tools);
        floatTools.findViewById(R.id.buttons).setBackground(
            new StateDrawableBuilder().addLayer(new RoundRectDrawable(-1, 0xBFFFFFFF))
                .addLayer(new ClipDrawable(
                        new RoundRectDrawable(
                        -1, 0xBFFF0000), Gravity.LEFT, ClipDrawable.HORIZONTAL)).
                addLayer(new BorderDrawable(0xFFCCCDDB, DensityUtils.dpToPx(context, 1))).buildLayers());
        floatBack = (ImageView) findViewById(R.id.float_iv_back);
        floatForward = (ImageView) findViewById(R.id.float_iv_forward);
        quitFullscreenButton = findViewById(R.id.float_quit_fullscreen);
        quitFullscreenButton.setBackground(
            new RoundRectDrawable(DensityUtils.dpToPx(context, 9), ResourceUtils.getThemeColor(context),
                true));
        floatBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        floatForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForward();
            }
        });
        quitFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenHelper.quit(true);
            }
        });
        PictureDrawable drawable;
        drawable = SvgUtils.load(context, R.raw.ic_arrow_left, 0, 0, DensityUtils.dpToPx(context, 14), DensityUtils.dpToPx(context, 14));
        SvgUtils.setDrawable(floatBack, drawable);
        SvgUtils.setDrawable(floatForward, drawable);
        progressIndicator = (WebIndicator) findViewById(R.id.webindicator);
        progressIndicator.setColor(0x80FFDA3E);
        progressIndicator.setRound(true);
        // Starts the progress indicator from its reset state.
        updateProgress(0);
    }

    /**
     * Icons are loaded only once. Each tab row shows a favicon and a close icon; tapping a row
     * switches to that tab, the close icon closes it, and the overlay background, clear-all and
     * add buttons each close the overlay afterwards.
     */
    void initTabList() {
        if (defaultFavicon == null) {
            int size = DensityUtils.dpToPx(context, 15);
            defaultFavicon = SvgUtils.load(context, R.raw.icon_web_page, 0, 0, size, size);
        }
        if (closeIcon == null) {
            int size = DensityUtils.dpToPx(context, 10);
            closeIcon = SvgUtils.load(context, R.raw.icon_xxx, 0, 0, size, size);
        }
        webManager = findViewById(R.id.web_manager);
        webList = (RecyclerView) findViewById(R.id.web_list);
        ((DefaultItemAnimator)webList.getItemAnimator()).setSupportsChangeAnimations(false);
        webList.setLayoutManager(new LinearLayoutManager(context));
        ((ImageView)findViewById(R.id.ic_add)).setBackground(new StateDrawableBuilder()
            .addLayer(new RoundRectDrawable(DensityUtils.dpToPxExact(context, 3), ResourceUtils.getColor(context, R.color.colorAccent)))
            .addLayer(new CanvasDrawable(context) {
                @Override
                protected void onDrawShape(Canvas canvas, Paint paint) {
                    paint.setColor(0xFF212121);
                    paint.setStrokeWidth(DensityUtils.dpToPx(MainBrowserActivity2.this.context, 1));
                    float width = getDrawWidth();
                    float height = getDrawHeight();
                    // The plus sign is inset so that each stroke spans width minus w: for a 60px
                    // drawable with 36px from dpToPx(12), w is 24 and the horizontal stroke runs
                    // from 12 to 48.
                    int w = (int) (width - DensityUtils.dpToPx(MainBrowserActivity2.this.context, 12));
                    int h = (int) (height - DensityUtils.dpToPx(MainBrowserActivity2.this.context, 12));
                    canvas.drawLine(w / 2, height / 2, width - w / 2, height / 2, paint);
                    canvas.drawLine(width / 2, h / 2, width / 2, height  - h / 2, paint);
                }
            }).buildLayers());
        webManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTabList();
            }
        });
        findViewById(R.id.btn_clear_webs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllTabs() ;
                hideTabList();
            }
        });
        findViewById(R.id.btn_add_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewTab();
                hideTabList();
            }
        });
        tabAdapter = new RvCommonAdapter<TabItem>((Activity)context, webList, R.layout.item_popup_tab_web_item) {
            @Override
            public void onBind(RecyclerView.ViewHolder holder, int position, int viewType) {
                TabItem data = getItem(position);
                RvCommonAdapter.BaseViewHolder viewHolder = (BaseViewHolder) holder;
                RoundRectDrawable normal = new RoundRectDrawable(DensityUtils.dpToPx(MainBrowserActivity2.this.context, 3), 0xfff6f6f6);
                // Untitled tabs show their URL instead.
                String text = TextUtils.isEmpty(data.getTitle()) ? data.getUrl() : data.getTitle();
                viewHolder.getTextView(R.id.text).setText(text);
                // The current tab gets an accent border layer over the grey rounded background.
                if (data.getTag().equals(getCurrentTabTag())) {
                    BorderDrawable selectedDrawable = new BorderDrawable(
                        ResourceUtils.getColor(MainBrowserActivity2.this.context, R.color.colorAccent),
                            DensityUtils.dpToPx(MainBrowserActivity2.this.context, 1) + 1)
                        .setRadius(DensityUtils.dpToPx(MainBrowserActivity2.this.context, 3));
                    viewHolder.getView(R.id.content).setBackground(new StateDrawableBuilder().addLayer(normal).addLayer(selectedDrawable).buildLayers());
                } else {
                    viewHolder.getView(R.id.content).setBackground(normal);
                }
                viewHolder.getTextView(R.id.text).setTextColor(0xff333333);
                SvgUtils.setDrawable(viewHolder.getImageView(R.id.iv_del), closeIcon);
                if (data.getFavicon() == null) {
                    SvgUtils.setDrawable(viewHolder.getImageView(R.id.ic_favicon), defaultFavicon);
                } else {
                    viewHolder.getImageView(R.id.ic_favicon).setImageBitmap(data.getFavicon());
                }
                viewHolder.setOnClickListener(viewHolder.getImageView(R.id.iv_del), new RvCommonAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The count is taken before removal; if it was 1, the list is now empty
                        // and the overlay closes.
                        int oldCount = tabAdapter.getDataCount();
                        TabItem item = tabAdapter.remove(position);
                        if (item != null) {
                            closeTab(item.getTag());
                        }
                        if (oldCount == 1) {
                            hideTabList();
                        }
                    }
                });
            }

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                super.onViewRecycled(holder);
                ((BaseViewHolder)holder).getImageView(R.id.ic_favicon).setImageDrawable(null);
            }
        };
        tabAdapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TabItem item = tabAdapter.getItem(position);
                switchTab(item.getTag());
                hideTabList();
            }
        });
        webList.setAdapter(tabAdapter);
    }

    void initEmptyPage() {
        emptyPage = findViewById(R.id.empty_page);
        emptyPage.findViewById(R.id.center_input_layout).setBackground(
            new BorderDrawable(0xFF25272C, DensityUtils.dpToPx(context, 1)));
        updateEmptySearchIcon(false);
        ((EditText)emptyPage.findViewById(R.id.input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String url = null;
                if (!TextUtils.isEmpty(s)) {
                    url = s.toString();
                    if (url.startsWith("http://") || url.startsWith("https://")  || Patterns.WEB_URL.matcher(url).matches()) {
                        updateEmptySearchIcon(true);
                    } else {
                        updateEmptySearchIcon(false);
                    }
                } else {
                    updateEmptySearchIcon(false);
                }
            }
        });
        ((EditText)emptyPage.findViewById(R.id.input)).setOnEditorActionListener(new ImeActionListener() {
            @Override
            protected boolean onAction(TextView v, int actionId, KeyEvent event, String text) {
                if (text.startsWith("http://") || text.startsWith("https://")  || Patterns.WEB_URL.matcher(text).matches()) {
                    if(!text.startsWith("http://") && !text.startsWith("https://")) {
                        if("m.portal.example".equals(text)) {
                            text = "https://" + text;
                        } else {
                            text = "http://" + text;
                        }
                    }
                    getCurrentTab().loadUrl(text);
                } else {
                    searchWeb(text);
                }
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false leaves the default action handling in place after the page load
                // and keyboard hide.
                return false;
            }
        });
        ((AutoCompleteTextView) emptyPage.findViewById(R.id.input)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSuggestionClick(parent, view, position, id);
                hideKeyboard(emptyPage.findViewById(R.id.input));
            }
        });
        emptyPage.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et = (EditText)emptyPage.findViewById(R.id.input);
                // The text is trimmed first, and an empty field does nothing.
                String text = TextUtils.isEmpty(et.getText()) ? "" : et.getText().toString().trim();
                if(!TextUtils.isEmpty(text)) {
                    if (text.startsWith("http://") || text.startsWith("https://")  || Patterns.WEB_URL.matcher(text).matches()) {
                        if(!text.startsWith("http://") && !text.startsWith("https://")) {
                            if("m.portal.example".equals(text)) {
                                text = "https://" + text;
                            } else {
                                text = "http://" + text;
                            }
                        }
                        getCurrentTab().loadUrl(text);
                    } else {
                        searchWeb(text);
                    }
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm != null){
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    /**
     * For a URL the back arrow is rotated 180 degrees to serve as a go arrow. The search case
     * resets the rotation because the same ImageView is reused.
     */
    void updateEmptySearchIcon(boolean isUrl) {
        if(isUrl) {
            SvgUtils.setDrawable((ImageView)emptyPage.findViewById(R.id.iv_search), backIcon);
            ((ImageView)emptyPage.findViewById(R.id.iv_search)).setRotation(180);
        } else {
            ((ImageView)emptyPage.findViewById(R.id.iv_search)).setRotation(0);
            ((ImageView)emptyPage.findViewById(R.id.iv_search)).setImageResource(R.drawable.icon_search);
        }
    }

    /**
     * Same switch as updateEmptySearchIcon, for the top bar's done button.
     */
    void updateSearchButton(boolean isUrl) {
        if(isUrl) {
            SvgUtils.setDrawable((ImageView)inputBar.getBtnDone(), backIcon);
            ((ImageView)inputBar.getBtnDone()).setRotation(180);
        } else {
            ((ImageView)inputBar.getBtnDone()).setRotation(0);
            ((ImageView)inputBar.getBtnDone()).setImageResource(R.drawable.icon_search);
        }
    }

    /**
     * Home favorites grid. A tap opens the site, opens EditWebCollectionActivity for a null item,
     * or leaves edit mode when in it; a long press opens the favorite menu. itemTouchHelper, which
     * onStartDrag uses, is created by the menu's reorder action.
     */
    void initFavorites() {
        removeIcon
            = SvgUtils.load(this, R.raw.icon_remove, 0, 0, DensityUtils.dpToPx(this, 14), DensityUtils.dpToPx(this, 14));
        favoriteList = (RecyclerView) findViewById(R.id.favorite_webs);
        favoriteList.setLayoutManager(
            new GridLayoutManager(context, ResourceUtils.getInteger(context, R.integer.quick_column_count)));
        homeAdapter = new HomeWebAdapter((Activity)context,
            favoriteList, removeIcon, new HomeWebAdapter.OnDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                if (homeAdapter.canDrag(viewHolder.getAdapterPosition())) {
                    itemTouchHelper.startDrag(viewHolder);
                }
            }
        });
        homeAdapter.setOnItemClickListener(new RvCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FavoriteSite item = homeAdapter.getItem(position);
                if (homeAdapter.isEditMode()) {
                    // In edit mode only a tap on the null item has an effect: it ends edit mode.
                    if (item == null) {
                        homeAdapter.setEditMode(false);
                    }
                } else {
                    if (item == null) {
                        EditWebCollectionActivity.start((Activity)context);
                    } else {
                        // URLs starting with http open in the current tab. URLs starting with
                        // activity: name a screen, and of these only history is handled.
                        if(item.getUrl().startsWith("http")) {
                            openUrlInTab(item.getUrl());
                        } else if (item.getUrl().startsWith("activity:")) {
                            if ("history".equals(item.getUrl().replace("activity:", ""))) {
                                HistoryActivity.start((Activity) context);
                            }
                        }
                    }
                }
            }
        });
        homeAdapter.setOnItemLongClickListener(new RvCommonAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // A long press is ignored in edit mode and on a null item or the item keyed add;
                // returning false leaves it to the default handling.
                if (homeAdapter.isEditMode()) {
                    return false;
                }
                FavoriteSite item = homeAdapter.getItem(position);
                if(item == null || "add".equals(item.getKey())) {
                    return false;
                }
                // The popup is built first, then the position is saved for its selection handler.
                showFavoriteMenu(item.isBuiltIn());
                currentMenuPosition = position;
                int w = ScreenUtils.getScreenWidth(context);
                int[] location = new int[2];
                view.getLocationInWindow(location);
                // Centres a 100dp-wide box horizontally at the row's window y. On a 1080px screen
                // with 300px from dpToPx(100), x is 540 - 150 = 390.
                listPopup.showAt(favoriteList, w/2 - DensityUtils.dpToPx(context, 100)/2, location[1]);
                return true;
            }
        });
        favoriteList.setAdapter(homeAdapter);
        ((DefaultItemAnimator)favoriteList.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    void initGestureLayout() {
        gestureLayout = (BrowserRelativeLayout) findViewById(R.id.gesture_view);
        gestureLayout.setCustomGestureListener(new BrowserRelativeLayout.GestureListener() {
            @Override
            public void onSwipeForward() {
                goForward();
            }

            @Override
            public void onSwipeBack() {
                goBack();
            }
        });
    }

    /**
     * Rebuilds the ten main menu items and wires the bottom bar. The three toggle items use state
     * lists that switch icons on the selected state set by the menu adapter. While the tab list is
     * showing, any bottom bar tap or long press only closes it.
     */
    void initToolBar() {
        toolItems.clear();
        toolItems.add(new WebToolItem("bookmark", R.drawable.icon_bookmark, "书签"));
        toolItems.add(new WebToolItem("history", R.drawable.icon_history, "历史"));
        toolItems.add(new WebToolItem("overload", R.drawable.icon_overload, "刷新"));
        toolItems.add(new WebToolItem("ua", R.drawable.icon_ua, "UA设置"));
        toolItems.add(new WebToolItem("full_screen",
            new StateDrawableBuilder()
                .addState(-android.R.attr.state_selected, ResourceUtils.getDrawable(context, R.drawable.icon_full_screen_normal))
                .addState(android.R.attr.state_selected, ResourceUtils.getDrawable(context, R.drawable.icon_full_screen_cancel)).buildStateList(),
            "全屏"));
        toolItems.add(new WebToolItem("add_bookmark",
            new StateDrawableBuilder()
                .addState(-android.R.attr.state_selected, ResourceUtils.getDrawable(context, R.drawable.icon_collection))
                .addState(android.R.attr.state_selected, ResourceUtils.getDrawable(context,R.drawable.icon_collection_cancel)).buildStateList(),
            "收藏"));
        toolItems.add(new WebToolItem("download", R.drawable.icon_download, "下载"));
        toolItems.add(new WebToolItem("font", R.drawable.icon_font, "字体"));
        toolItems.add(new WebToolItem("stealth",
            new StateDrawableBuilder()
                .addState(-android.R.attr.state_selected, ResourceUtils.getDrawable(context, R.drawable.icon_stealth_normal))
                .addState(android.R.attr.state_selected, ResourceUtils.getDrawable(context, R.drawable.icon_stealth_cancel)).buildStateList(),
            "隐身"));
        toolItems.add(new WebToolItem("scan_qrcode", R.drawable.icon_scan, "扫一扫"));
        webToolBar = (WebToolBar) findViewById(R.id.web_tool_bar);
        webToolBar.setOnToolItemClickListener(new WebToolBar.OnToolItemClickListener() {
            @Override
            public void onToolClick(String tag, View v) {
                if(webManager.getVisibility() == View.VISIBLE) {
                    hideTabList();
                } else {
                    if ("go_back".equals(tag)) {
                        goBack();
                    } else if ("go_forward".equals(tag)) {
                        goForward();
                    } else if ("go_home".equals(tag)) {
                        // Home loads the blank asset page, which onUrlChanged turns into the empty
                        // home page.
                        openUrlInTab("file:///android_asset/html/about_blank.html");
                    } else if ("tabs".equals(tag)) {
                        toggleTabList();
                    } else if ("menus".equals(tag)) {
                        showMainMenu();
                    }
                }
            }
        });
        webToolBar.setOnToolItemLongClickListener(new WebToolBar.OnToolItemLongClickListener() {
            @Override
            public boolean onToolLongClick(String tag, View v) {
                if(webManager.getVisibility() == View.VISIBLE) {
                    hideTabList();
                    // A long press that only closes the tab list is consumed, so no tap follows.
                    return true;
                }
                // Long presses: back and forward show their history, home focuses the address
                // input, tabs opens a new tab, menus reloads the page.
                if ("go_back".equals(tag)) {
                    showBackHistory();
                } else if ("go_forward".equals(tag)) {
                    showForwardHistory();
                } else if ("go_home".equals(tag)) {
                    focusUrlInput();
                } else if ("tabs".equals(tag)) {
                    addNewTab();
                } else if ("menus".equals(tag)) {
                    reloadPage();
                }
                return true;
            }
        });
    }

    /**
     * Top address bar: go loads a URL in the current tab, search goes to searchWeb, and the
     * refresh and reader font buttons call reloadPage and showReaderFontDialog.
     */
    void initInputBar() {
        inputBar = (InputBar) findViewById(R.id.inputbar);
        inputBar.setOnEditorActionGo(new InputBar.OnInputActionListener() {
            @Override
            public void onGo(String url) {
                // One host typed with http, with or without a trailing slash, is rewritten to
                // https before loading.
                if("http://m.portal.example".equals(url) || "http://m.portal.example/".equals(url)) {
                    url = "https://m.portal.example";
                }
                getCurrentTab().loadUrl(url);
            }

            @Override
            public void onSearch(String word) {
                searchWeb(word);
            }
        });
        inputBar.setOnRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPage();
            }
        });
        inputBar.setOnReaderFontClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReaderFontDialog();
            }
        });
        ((AutoCompleteTextView) inputBar.getEditText())
            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Focus and keyboard are dropped before the suggestion is opened.
                    inputBar.clearFocus();
                    hideKeyboard(inputBar.getEditText());
                    onSuggestionClick(parent, view, position, id);
                }
            });
        ((AutoCompleteTextView) inputBar.getEditText())
            .addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same URL test as the home page input, switching the top bar's done button
                    // instead.
                    String url = null;
                    if (!TextUtils.isEmpty(s)) {
                        url = s.toString();
                        if (url.startsWith("http://") || url.startsWith("https://")  || Patterns.WEB_URL.matcher(url).matches()) {
                            updateSearchButton(true);
                        } else {
                            updateSearchButton(false);
                        }
                    } else {
                        updateSearchButton(false);
                    }
                }
            });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        String url;
        switch (requestCode) {
            case 101:
            case 102:
            case 103:
                if(data == null) return;
                url = data.getStringExtra("url");
                if(TextUtils.isEmpty(url)) return;
                openUrlInTab(url);
                break;
            case 104:
                String content = data.getStringExtra("parse_content");
                if(!Patterns.WEB_URL.matcher(content).matches()) {
                    showScanResult(content, AgentWebUtils.queryActivies(context, content) != null);
                } else {
                    if (!content.startsWith("http://") && !content.startsWith("https://")) content = "http://" + content;
                    openUrlInTab(content);
                }
                break;
        }
    }

    /**
     * Actions are open in new tab, reorder, and delete, the last one for user-added sites only.
     * The handler looks up the favorite at currentMenuPosition, acts on the chosen text, and
     * resets the position to -1.
     */
    void showFavoriteMenu(boolean builtIn) {
        List<String> actions = new ArrayList<>();
        actions.add("新窗口打开");
        actions.add("拖拽排序");
        if (!builtIn) {
            actions.add("删除链接");
        }
        listPopup = ListPopup.builder()
            .setContext(this)
            .setLayout(R.layout.popup_list)
            .setItemLayout(R.layout.item_popup_text)
            .setItems(actions)
            .setWidth(DensityUtils.dpToPx(context, 120)).setOutsideTouchable(true)
            .setOnItemSelectListener(new ListPopup.OnItemSelectListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id, String text) {
                    FavoriteSite item =  homeAdapter.getItem(currentMenuPosition);
                    if ("删除链接".equals(text)) {
                        removeFavorite(item);
                    } else if ("新窗口打开".equals(text)) {
                        // activity: URLs cannot open in a tab, so the history one opens its screen
                        // instead.
                        if (item.getUrl().startsWith("activity:")) {
                            if ("history".equals(item.getUrl().replace("activity:", ""))) {
                                HistoryActivity.start((Activity) context);
                            }
                        } else {
                            openInNewTab(item.getUrl());
                        }
                    } else if ("拖拽排序".equals(text)) {
                        // The ItemTouchHelper is created and attached once, on the first reorder
                        // request, and reused after that.
                        if (itemTouchHelper == null) {
                            MyItemTouchHelperCallback itemTouchHelperCallback
                                = new MyItemTouchHelperCallback(homeAdapter);
                            itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
                            itemTouchHelper.attachToRecyclerView(favoriteList);
                        }
                        homeAdapter.setEditMode(true);
                        ToastUtils.showCustom(context, R.layout.toast_tip, "拖拽图标排序", Toast.LENGTH_LONG);
                    }
                    currentMenuPosition = -1;
                }
            }).build();
        listPopup.setOnMeasureListener(new PopupView.OnMeasureListener() {
            @Override
            public void onMeasureFinished(PopupView popupView, int w, int h, int changeX2, int changeY2) {
                LogUtils.debug("SdGmMain", "onMeasureFinished: width=" + w);
                // Shifts the popup left by half the spare width minus 30dp. With a 1080px display,
                // a 360px popup and 90px from dpToPx(30), the value is 360 - 90 = 270, set as
                // -270.
                int offsetX = (getResources().getDisplayMetrics().widthPixels - w) / 2 - DensityUtils.dpToPx(context, 30);
                listPopup.setOffsetX(-offsetX);
            }
        });
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded to the player only while a video is prepared and isInBackground is clear.
        if (isVideoPrepared && !isInBackground) {
            videoPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgentWebConfig.debug();
        // initUi must run right after setContentView, because the tool setup below uses
        // webToolBar.
        setContentView(R.layout.activity_main_browser2);
        initUi();

        // Five bottom bar tools whose tags match the branches of onToolClick; go_forward reuses
        // the left arrow resource.
        List<WebToolItem> tools = new ArrayList<>(5);
        tools.add(new WebToolItem("go_back", R.raw.ic_arrow_left));
        tools.add(new WebToolItem("go_forward", R.raw.ic_arrow_left));
        tools.add(new WebToolItem("go_home", R.raw.ic_tab_home));
        tools.add(new WebToolItem("tabs", R.raw.ic_tab_list));
        tools.add(new WebToolItem("menus", R.raw.ic_tab_user));
        webToolBar.setTools(tools);

        // Runs the app initializer, then registers the download completion receiver and a local
        // receiver for the preference reset and commodity lookup actions.
        MyApplication.get(this).getInitializer().run();
        registerSystemReceiver(new DownloadCompleteReceiver(),
            "android.intent.action.DOWNLOAD_COMPLETE");
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null) {
                    String action = intent.getAction();
                    if("action.reset.preference".equals(action)) {
                        // A preference reset applies the stored text zoom to the current tab, then
                        // resets every tab.
                        setPageZoom(PrefsHelper.getTextZoom(MainBrowserActivity2.this.context));
                        resetTabFragments();
                    } else if ("action.find.commodity".equals(action)) {
                        String title = intent.getStringExtra("title");
                        String shortLink
                            = intent.getStringExtra("shortlink");
                        showCommodityDialog(title, shortLink);
                    }
                }
            }
        }, "action.reset.preference", "action.find.commodity");
        // In stealth mode each launch starts with all cookies cleared.
        if (PrefsHelper.isStealthMode(context)) {
            AgentWebConfig.removeAllCookies();
            AgentWebConfig.removeSessionCookies();
        }
    }

    /**
     * The confirm and cancel views are assigned in onBind; confirming opens CommodityActivity with
     * the title and short link.
     */
    void showCommodityDialog(final String commodity, final String link) {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setContentLayout(R.layout.dlg_ask_on_find_commodity)
            .setFullWidth()
            .setPositiveButton("查询", null)
            .setCallback(new DialogCallback() {
                @Override
                public void onBind() {
                    findView(R.id.body).setBackground(new RoundRectDrawable(DensityUtils.dpToPxExact(context, 8), Color.WHITE));
                    findView(R.id.button_parent).setPadding(0, 0, 0, 0);
                    findTextView(R.id.positiveText).setText("查询");
                    findTextView(R.id.tv_commodity_title).setText(commodity);
                    setConfirmView(findView(R.id.btn_ok));
                    setCancelView(findView(R.id.btn_cancel));
                }

                @Override
                public void onConfirm() {
                    super.onConfirm();
                    CommodityActivity.start(context, commodity, link);
                }
            });
        showDialogFragment(builder.build(), "search_commodity");
    }


    /**
     * Adds tab listeners on top of the base setup. Selecting a tab redraws an open tab list to
     * move the highlight and syncs URL, title, favicon and back/forward state; adding or removing
     * a tab updates the count on the bottom bar.
     */
    @Override
    protected void initTabCallbacks() {
        super.initTabCallbacks();
        tabManager.setTabSelectListener(new TabFragmentListener.TabSelectListener() {

            @Override
            public void onTabSelected(Fragment fragment) {

                if(webManager.getVisibility() == View.VISIBLE) {
                    tabAdapter.notifyDataSetChanged();
                }
                if (TabWebFragment.class.isInstance(fragment)) {
                    TabWebFragment webFragment = (TabWebFragment) fragment;
                    onUrlChanged(webFragment.getUrl());
                    onPageTitleReceived(webFragment.getTitle());
                    onWebIconReceived(webFragment.getFavicon());
                    webToolBar.setCanBack(webFragment.canGoBack());
                    webToolBar.setCanForward(webFragment.canGoForward());
                }
            }
        });
        tabManager.setTabCountListener(new TabFragmentListener.TabCountListener() {

            @Override
            public void onTabAdded(Fragment fragment) {
                webToolBar.setWebCount(getTabCount());
            }

            @Override
            public void onTabRemoved(Fragment fragment) {
                webToolBar.setWebCount(getTabCount());
            }
        });
    }

    @Override
    public int getWebContainerId() {
        return R.id.web_content;
    }

    /**
     * Updates the address bar, then shows the empty home page only for the blank asset URL,
     * reloading suggestions there; any other URL hides it. The home input is cleared in both
     * cases, and the back/forward buttons follow the current tab.
     */
    @Override
    public void onUrlChanged(String url) {
        inputBar.setUrl(url);
        LogUtils.debug("Test", "browseractivity setWebUrl :" + url);
        if("file:///android_asset/html/about_blank.html".equals(url) && url.startsWith("file://")){
            emptyPage.setVisibility(View.VISIBLE);
            ((EditText) emptyPage.findViewById(R.id.input)).setText("");
            Log.i("SdGmMain","setWebUrl: empty");
            loadSuggestions();
        } else {
            ((EditText) emptyPage.findViewById(R.id.input)).setText("");
            emptyPage.setVisibility(View.GONE);
            Log.i("SdGmMain","setWebUrl: empty gone");
        }
        webToolBar.setCanBack(getCurrentTab().canGoBack());
        webToolBar.setCanForward(getCurrentTab().canGoForward());
    }

    @Override
    public void onPageTitleReceived(String s) {
        inputBar.setWebTitle(s);
    }

    @Override
    public void onPageStarted(String url) {
        // Each new page stops playback and forgets the intercepted videos of the previous one.
        stopVideoPlayback(true);
    }

    @Override
    public void onReaderStateChanged(boolean isReaderMode) {
        inputBar.setReaderState(isReaderMode);
    }

    /**
     * Stores a new favorite with a generated key, saves the store, then refreshes the grid.
     */
    @Override
    public void addToHomepage(String title, String url, String imagePath) {
        super.addToHomepage(title, url, imagePath);
        BookmarkStore store = MyApplication.get(context).getBookmarkStore();
        FavoriteSite site = new FavoriteSite();
        site.setTitle(title);
        site.setUrl(url);
        site.setIcon(imagePath);
        site.setKey(UrlUtils.generateKey());
        store.add(site);
        store.save(context);
        ToastUtils.show(context, "已添加到浏览器主页");
        refreshFavorites();
    }

    /**
     * Shows scanned text in a scrollable box. The copy button confirms and copies the text to the
     * clipboard; the app link button appears only when hasActiviesCanParse is true.
     */
    void showScanResult(final String content, final boolean hasActiviesCanParse) {
        final CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder.setContentView(LayoutInflater.from(context).inflate(R.layout.dlg_qrcode_scan_result, null))
            .setFullWidth()
            .setCallback(new DialogCallback() {
                @Override
                public void onBind() {
                    findView(R.id.body).setBackground(new RoundRectDrawable(DensityUtils.dpToPxExact(context, 8), Color.WHITE));
                    TextView tv = findTextView(R.id.parse_content);
                    tv.setBackground(new RoundRectDrawable(DensityUtils.dpToPxExact(context, 8), 0xFFF4F4F4));
                    tv.setText(content);
                    tv.setMovementMethod(new ScrollingMovementMethod());
                    if (hasActiviesCanParse) {
                        findView(R.id.btn_applink).setVisibility(View.VISIBLE);
                        findView(R.id.btn_applink).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MainBrowserActivity2.this.dismissDialogs();
                                    UrlUtils.openAppLink(context, content);
                                }
                            });
                    }
                }

                @Override
                public void onConfirm() {
                    super.onConfirm();
                    UrlUtils.copyToClipboard(context, content);
                    ToastUtils.show(context, "已复制到剪贴板");
                }

                @Override
                public int getConfirmViewId() {
                    return R.id.btn_copy;
                }


            });
        showDialogFragment(builder.build(), "qrcode");
    }

    /**
     * Makes the grid visible and replaces its data with the given list.
     */
    @Override
    public void showFavorites(List<FavoriteSite> list) {
        if(favoriteList.getVisibility() != View.VISIBLE) {
            favoriteList.setVisibility(View.VISIBLE);
        }
        homeAdapter.setData(list);
    }

    /**
     * Called with each resource URL a page requests; only URLs containing .m3u8 or .mp4 are
     * examined. Their content type is fetched over the network only when not on the main thread;
     * on the main thread the URL is not treated as video. Always returns false.
     */
    @Override
    public boolean onInterceptUrl(String url, final String remoteUrl) {
        if (remoteUrl.contains(".m3u8") || remoteUrl.contains(".mp4")) {
            LogUtils.debug(logTag,
                "interceptUrl() 发现视频链接," + remoteUrl);
            LogUtils.debug(logTag,
                "interceptUrl() 发现视频链接, thread: " + Thread.currentThread().getName());
            String videoUrl = UrlUtils.normalizeUrl(remoteUrl);
            boolean isVideo;
            // 只在非主线程中查询内容类型
            if (Looper.myLooper() != Looper.getMainLooper()) {
                String contentType = HttpUtils.getContentType(videoUrl);
                LogUtils.debug(logTag, "interceptUrl(), content type: " + contentType + " " + videoUrl);
                isVideo = UrlUtils.isVideoType(contentType);
            } else {
                isVideo = false;
            }
            if (isVideo) {
                // View and list changes are posted to mainHandler. The list is filled only when
                // DebugConfig.DEBUG is set. New URLs go to the front. For the first URL of a page,
                // a stored value equal to the string "null" is replaced by "1" and the popup opens
                // at once; otherwise the floating video button appears.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (DebugConfig.DEBUG) {
                            boolean isFirstOne = interceptedUrls.size() == 0;
                            String itemUrl = UrlUtils.normalizeUrl(remoteUrl);
                            if (!interceptedUrls.contains(itemUrl)) {
                                interceptedUrls.add(0, itemUrl);
                            }
                            if (isFirstOne) {
                                if ("null".equals(PrefsHelper.getString(context, "popup_intercept_video"))) {
                                    PrefsHelper.putString(context, "popup_intercept_video", "1");
                                    floatVideoButton.setVisibility(View.INVISIBLE);
                                    showInterceptPopup();
                                } else {
                                    floatVideoButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            }
        }
        return false;
    }

    /**
     * Does nothing with an empty list. The button hides while the popup is open and shows again on
     * dismiss. The popup sits at the bottom, raised by the tool bar height, and dims the web
     * container.
     */
    void showInterceptPopup() {
        if (interceptedUrls.size() > 0) {
            floatVideoButton.setVisibility(View.INVISIBLE);
            interceptAdapter.setData(interceptedUrls);
            bottomPopup = new PopupBuilder(context).setContentView(interceptPopupView).setWidth(-1).setAnimationStyle(R.style.BottomPopAnim).setFocusable(true)
                .setDimView((ViewGroup) findViewById(R.id.webContainerLayout)).setOnDismissListener(
                    new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            floatVideoButton.setVisibility(View.VISIBLE);
                        }
                    });
            bottomPopup.showAtLocation(findViewById(R.id.webContainerLayout),
                Gravity.BOTTOM, 0, ResourceUtils.getDimension(context, R.dimen.main_tool_bar_height));
        }
    }

    /**
     * Maps progress to indicator actions: 0 resets it, 1 to 10 shows it, 11 to 94 sets the value,
     * and 95 or more, or any negative value, sets the value and hides it. For example 50 only
     * moves the bar, while 100 moves it and hides it.
     */
    void updateProgress(int progress) {
        if(progress == 0) {
            progressIndicator.reset();
        } else if(progress > 0 && progress <= 10) {
            progressIndicator.show();
        } else if(progress > 10 && progress < 95) {
            progressIndicator.setProgress(progress);
        } else {
            progressIndicator.setProgress(progress);
            progressIndicator.hide();
        }
    }
}

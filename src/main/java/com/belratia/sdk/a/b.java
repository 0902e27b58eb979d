/*
 * Adapts an object of type z, built by reflection or handed in, to the TTDrawFeedOb interface.
 * Most getters forward to one method of the field a and return 0 or null when a is null. Images
 * and filter words are converted to TTObImage and FilterWordOb by the two static a helpers.
 * Setters and the registration overloads forward to a only when it is present. They wrap the
 * caller's listener in an adapter whose callbacks check that listener for null and, where a
 * callback names an ad, pass this wrapper instead.
 */
package com.belratia.sdk.a;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.aa;
import com.bytedance.sdk.openadsdk.ae;
import com.bytedance.sdk.openadsdk.ag;
import com.bytedance.sdk.openadsdk.u;
import com.bytedance.sdk.openadsdk.z;
import com.belratia.sdk.api.TTDrawFeedOb;
import com.belratia.sdk.api.TTFeedOb;
import com.belratia.sdk.api.TTNativeOb;
import com.belratia.sdk.api.TTObAppDownloadListener;
import com.belratia.sdk.api.TTObDislike;
import com.belratia.sdk.api.TTObDislikeDialogAbstract;
import com.belratia.sdk.api.TTObDownloadStatusController;
import com.belratia.sdk.api.model.FilterWordOb;
import com.belratia.sdk.api.model.TTObImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 内部feed广告包装类
 */
public class b implements TTDrawFeedOb {

    /**
     * Null when reflective construction fails or when b(z) receives null. Every method tests it
     * first, so with a null a the wrapper returns 0 or null from getters and ignores setters.
     */
    z a;

    /**
     * Instantiates the named class through its no-argument constructor and casts the instance to
     * z. Only the three listed reflective exceptions are caught; each is printed and leaves a
     * null, while other failures, such as a failed cast, propagate to the caller.
     */
    public b() {
        try {
            a = (z) Class.forName("com.bytedance.sdk.openadsdk.core.x").newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the given object as is; null gives the same default behaviour as a failed reflective
     * load.
     */
    public b(z data) {
        a = data;

    }

    // 转换过滤词，连同其有效的子选项
    private static FilterWordOb a(com.bytedance.sdk.openadsdk.d origin) {
        // Builds the FilterWordOb, then converts each option of origin by calling this method
        // again and attaches a child only when it is non-null and isValid(); origin itself is not
        // validity-checked. Example: options [good, bad, throwing] yield one child, because the
        // throwing one is caught at its own level and returns null. A Throwable at this level,
        // including from origin's accessors, discards the whole word and returns null.
        if (origin == null) return null;
        try {
            FilterWordOb ob = new FilterWordOb();
            ob.setId(origin.a());
            ob.setIsSelected(origin.c());
            ob.setName(origin.b());
            List<com.bytedance.sdk.openadsdk.d> options = origin.d();
            if (options != null && options.size() > 0) {
                for (int i = 0; i < options.size(); i++) {
                    FilterWordOb child = a(options.get(i));
                    if (child != null && child.isValid()) {
                        ob.addOption(child);
                    }
                }
            }
            return ob;
        } catch (Throwable e) {
            return null;
        }
    }

    // 转换广告图片
    protected static TTObImage a(ae origin) {
        // Null gives null, which lets getIcon pass a.k() unchecked; the values of origin.a(), b()
        // and c() go to the TTObImage constructor in that order.
        if (origin == null) return null;
        TTObImage img = new TTObImage(origin.a(), origin.b(), origin.c());
        return img;
    }

    /**
     * 获取评论数
     */
    @Override
    public int getAppCommentNum() {
        // Like the other numeric getters, this returns 0 when a is missing, so callers cannot tell
        // that case from a real zero.
        if (a != null) {
            return a.h();
        }
        return 0;
    }

    /**
     * 获取app评分
     */
    @Override
    public int getAppScore() {
        if (a != null) {
            return a.g();
        }
        return 0;
    }

    /**
     * 获取应用包大小
     */
    @Override
    public int getAppSize() {
        if (a != null) {
            return a.i();
        }
        return 0;
    }

    /**
     * 获取按钮上得文字描述
     */
    @Override
    public String getButtonText() {
        if (a != null) {
            return a.f();
        }
        return null;
    }

    /**
     * 获取广告描述
     */
    @Override
    public String getDescription() {
        if (a != null) {
            return a.e();
        }
        return null;
    }

    /**
     * 获取不喜欢Dialog,只负责创建，具体得显示由调用这处理
     */
    @Override
    public TTObDislike getDislikeDialog(Activity activity) {
        if (a != null) {
            // Each call constructs a new i around the result of a.a(activity); the overload below
            // does the same with a.a(ob).
            return new i(a.a(activity));
        }
        return null;
    }

    /**
     * 获取不喜欢Dialog,只负责创建，具体得显示由调用这处理,使用此接口自行实现DislikeDialog
     * 可参考默认得实现
     */
    @Override
    public TTObDislike getDislikeDialog(TTObDislikeDialogAbstract ob) {
        if (a != null) {
            return new i(a.a(ob));
        }
        return null;
    }

    /**
     * 获取下载控制器
     */
    @Override
    public TTObDownloadStatusController getDownloadStatusController() {
        // A controller is returned only if a.p() is non-null at this moment. Its two methods call
        // a.p() again at each use instead of keeping the value seen here.
        if (a != null && a.p() != null) {
            return new TTObDownloadStatusController() {

                @Override
                public void changeDownloadStatus() {
                    a.p().a();
                }

                @Override
                public void cancelDownload() {
                    a.p().b();
                }
            };
        }
        return null;
    }

    /**
     * 获取过滤词汇
     */
    @Override
    public List<FilterWordOb> getFilterWords() {
        List<FilterWordOb> out = new ArrayList<>();
        // Null means a or a.o() is missing, while an empty list means there are no words.
        // Top-level entries go through a(d) without the isValid() filter used for sub-options, so
        // the list can hold null entries for words that failed to convert.
        if (a != null && a.o() != null) {
            for (com.bytedance.sdk.openadsdk.d option : a.o()
                    ) {
                out.add(a(option));
            }
        } else {
            return null;
        }
        return out;
    }

    /**
     * 获取广告图标
     */
    @Override
    public TTObImage getIcon() {
        if (a != null) {
            ae image = a.k();
            return a(image);
        }
        return null;
    }

    /**
     * 获取广告图片
     */
    @Override
    public List<TTObImage> getImageList() {
        List<TTObImage> images = new ArrayList<>();
        // Same null-versus-empty distinction as getFilterWords; a null element of a.l() becomes a
        // null element here.
        if (a != null && a.l() != null) {
            for (ae image : a.l()
                    ) {
                images.add(a(image));
            }
        } else {
            return null;
        }
        return images;
    }

    /**
     * 获取图片模式
     */
    @Override
    public int getImageMode() {
        if (a != null) {
            return a.n();
        }
        return 0;
    }

    /**
     * 获取广告类型
     */
    @Override
    public int getInteractionType() {
        if (a != null) {
            return a.m();
        }
        return 0;
    }

    /**
     * 获取 视频 中返回流媒体播放过程信息
     */
    @Override
    public Map<String, Object> getMediaExtraInfo() {
        if (a != null) {
            return a.r();
        }
        return null;
    }

    /**
     * 获取广告logo
     */
    @Override
    public Bitmap getObLogo() {
        if (a != null) {
            return a.c();
        }
        return null;
    }

    /**
     * 获取广告view
     */
    @Override
    public View getObView() {
        if (a != null) {
            return a.q();
        }
        return null;
    }

    @Override
    public String getSource() {
        if (a != null) {
            return a.j();
        }
        return null;
    }

    /**
     * 获取标题
     */
    @Override
    public String getTitle() {
        if (a != null) {
            return a.d();
        }
        return null;
    }

    /**
     * 获取视频封面图片
     */
    @Nullable
    @Override
    public TTObImage getVideoCoverImage() {
        // a.b() is read twice, once to test it and once to convert it.
        if (a != null && a.b() != null) {
            return a(a.b());
        }
        return null;
    }

    /**
     * 获取视频时长
     */
    @Override
    public double getVideoDuration() {
        if (a != null) {
            // Returned as a double, with 0 when a is null.
            return a.a();
        }
        return 0;
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull View clickView, TTNativeOb.ObInteractionListener listener) {
        if (this.a != null) {
            // Adapts the ag.a callbacks: a(ag) becomes onObShow, a(View, ag) onObClicked and
            // b(View, ag) onObCreativeClick, each passing this wrapper as the ad instead of the ag
            // argument. A null listener still registers the views; the callbacks then do nothing.
            this.a.a(container, clickView, new ag.a() {
                @Override
                public void a(ag v) {
                    if (listener != null) listener.onObShow(b.this);
                }

                @Override
                public void a(View v, ag ix) {
                    if (listener != null) listener.onObClicked(v, b.this);
                }

                @Override
                public void b(View view, ag ix) {
                    if (listener != null)
                        listener.onObCreativeClick(view, b.this);
                }
            });
        }
    }

    /**
     * 注册广告事件，控制可点击区域
     *
     * @param container            包含广告view
     * @param clickableViews       可点击view
     * @param creativeViews        主动触发事件的View
     * @param dislike              不喜欢按钮
     * @param interactionListener, 广告事件回调
     */
    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickableViews, @Nullable List<View> creativeViews, @Nullable View dislike, TTNativeOb.ObInteractionListener interactionListener) {
        if (this.a != null) {
            // Same callback mapping as the single-view overload, with the dislike view passed
            // through to a.
            this.a.a(container, clickableViews, creativeViews, dislike, new ag.a() {
                @Override
                public void a(ag view) {
                    if (interactionListener != null)
                        interactionListener.onObShow(b.this);
                }

                @Override
                public void a(View view, ag ad) {
                    if (interactionListener != null)
                        interactionListener.onObClicked(view, b.this);
                }

                @Override
                public void b(View view, ag ad) {
                    if (interactionListener != null)
                        interactionListener.onObCreativeClick(view, b.this);
                }
            });
        }
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickableViews, @Nullable List<View> creativeViews, TTNativeOb.ObInteractionListener interactionListener) {
        if (this.a != null) {
            // Same mapping again; this overload calls the a method without a dislike view.
            this.a.a(container, clickableViews, creativeViews, new ag.a() {
                @Override
                public void a(ag view) {
                    if (interactionListener != null)
                        interactionListener.onObShow(b.this);
                }

                @Override
                public void a(View view, ag ad) {
                    if (interactionListener != null)
                        interactionListener.onObClicked(view, b.this);
                }

                @Override
                public void b(View view, ag ad) {
                    if (interactionListener != null)
                        interactionListener.onObCreativeClick(view, b.this);
                }
            });
        }
    }

    /**
     * 下载得时候需要设置Activity
     */
    @Override
    public void setActivityForDownloadApp(@NonNull Activity activity) {
        if (this.a != null) {
            // Forwarded to a.b(activity); when a is null the activity is dropped.
            this.a.b(activity);
        }
    }

    /**
     * 设置是否可中断 videoview 播放
     */
    @Override
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        if (this.a != null) {
            this.a.a(canInterrupt);
        }
    }

    /**
     * 设置下载状态回调
     */
    @Override
    public void setDownloadListener(TTObAppDownloadListener listener) {
        if (this.a != null) {
            // The u methods are matched by parameter list: a() goes to onIdle, and the
            // four-argument a, b and c go to active, paused and failed. a(long, String, String)
            // goes to finished and a(String, String) to installed. All arguments are passed on
            // unchanged.
            this.a.a(new u() {
                @Override
                public void a() {
                    if (listener != null)
                        listener.onIdle();
                }

                @Override
                public void a(long totalLength, long currentLength, String fileName, String appName) {
                    if (listener != null)
                        listener.onDownloadActive(totalLength, currentLength, fileName, appName);
                }

                @Override
                public void b(long totalLength, long currentLength, String fileName, String appName) {
                    if (listener != null)
                        listener.onDownloadPaused(totalLength, currentLength, fileName, appName);
                }

                @Override
                public void c(long totalLength, long currentLength, String fileName, String appName) {
                    if (listener != null)
                        listener.onDownloadFailed(totalLength, currentLength, fileName, appName);
                }

                @Override
                public void a(long totalLength, String fileName, String appName) {
                    if (listener != null)
                        listener.onDownloadFinished(totalLength, fileName, appName);
                }

                @Override
                public void a(String fileName, String appName) {
                    if (listener != null)
                        listener.onInstalled(fileName, appName);
                }
            });
        }
    }

    @Override
    public void setDrawVideoListener(final TTDrawFeedOb.DrawVideoListener rewardObListener) {
        if (this.a != null) {
            // z.a's a() maps to onClickRetry and b() to onClick. The listener is checked for null
            // at each callback, not at registration.
            this.a.a(new z.a() {
                @Override
                public void a() {
                    if (rewardObListener != null) {
                        rewardObListener.onClickRetry();
                    }
                }

                @Override
                public void b() {
                    if (rewardObListener != null) {
                        rewardObListener.onClick();
                    }
                }
            });
        }
    }

    @Override
    public void setPauseIcon(Bitmap icon, int padding) {
        if (this.a != null) {
            // Icon and padding reach a unchanged; nothing happens when a is null.
            this.a.a(icon, padding);
        }
    }

    /**
     * 设置视频广告播放状态回调接口
     */
    @Override
    public void setVideoObListener(final TTFeedOb.VideoObListener listener) {
        if (this.a != null) {
            // Each aa callback hands the listener this wrapper instead of its aa argument. The
            // error and progress callbacks forward their two numbers unchanged.
            this.a.a(new aa.a() {
                @Override
                public void a(aa v) {
                    //开始加载视频文件
                    if (listener != null) listener.onVideoLoad(b.this);
                }

                @Override
                public void b(aa v) {
                    //开始播放视频文件
                    if (listener != null)
                        listener.onVideoObStartPlay(b.this);
                }

                @Override
                public void c(aa v) {
                    //暂停视频播放
                    if (listener != null) listener.onVideoObPaused(b.this);
                }

                @Override
                public void d(aa v) {
                    if (listener != null)
                        listener.onVideoObContinuePlay(b.this);
                }

                @Override
                public void e(aa v) {
                    //播放完成
                    if (listener != null) listener.onVideoObComplete(b.this);
                }

                //播放错误时回调
                @Override
                public void a(int w, int h) {
                    if (listener != null) listener.onVideoError(w, h);
                }

                //播放时回调当前播放进度
                @Override
                public void a(long currentProgress, long sumProgress) {
                    if (listener != null)
                        listener.onProgressUpdate(currentProgress, sumProgress);
                }

            });
        }
    }

}

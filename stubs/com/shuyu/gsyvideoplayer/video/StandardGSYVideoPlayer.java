// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer.video): standard controls (loading indicator, start button), the layout comes from the subclass.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import moe.codeest.enviews.ENDownloadView;

public abstract class StandardGSYVideoPlayer extends GSYVideoPlayer {

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void changeUiToPreparing() {
        super.changeUiToPreparing();
        setViewShowState(mLoadingProgressBar, VISIBLE);
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).start();
        }
    }

    @Override
    protected void changeUiToPlaying() {
        super.changeUiToPlaying();
        hideLoading();
    }

    @Override
    protected void changeUiToIdle() {
        super.changeUiToIdle();
        hideLoading();
    }

    private void hideLoading() {
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
        setViewShowState(mLoadingProgressBar, INVISIBLE);
    }

    /** The start button shows what a click does: pause while playing, else play. */
    @Override
    protected void updateStartImage() {
        // This stub shows the state through setSelected and a text label, whereas the library's
        // view changes the button's image or animates its own play view.
        if (mStartButton == null) return;
        boolean playing = mCurrentState == CURRENT_STATE_PLAYING;
        mStartButton.setSelected(playing);
        if (mStartButton instanceof TextView) {
            ((TextView) mStartButton).setText(playing ? "暂停" : "播放");
        }
    }
}

/*
 * Measures download throughput. startShowNetSpeed records a baseline and schedules a task once per
 * second. Each tick divides the received KB by the elapsed milliseconds and posts the KB/s value
 * as a string, with what set to 100, to the given Handler. stop cancels the task, so a later start
 * can schedule a new one on the same Timer.
 */
package com.base.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 网络测速
 */

public class NetWorkSpeedUtils {
    private Context context;
    private Handler mHandler;
    private Timer timer;
    TimerTask task;

    public NetWorkSpeedUtils(Context context, Handler mHandler) {
        this.timer=new Timer();
        this.context = context;
        this.mHandler = mHandler;
    }

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    public void startShowNetSpeed() {
        lastTotalRxBytes = getTotalRxBytes();
        lastTimeStamp = System.currentTimeMillis();
        // The null check prevents scheduling twice; a repeated start only resets the baseline.
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    showNetSpeed();
                }
            };
            timer.schedule(task, 1000, 1000);
        }
    }


    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Returns device-wide received bytes in KB, or 0 when the per-uid counter is reported as
     * unsupported.
     */
    private long getTotalRxBytes() {
        //转为KB
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 :
                (TrafficStats.getTotalRxBytes() / 1024);
    }

    /**
     * 主要逻辑代码
     */
    private void showNetSpeed() {

        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        float defTraffic = nowTotalRxBytes - lastTotalRxBytes;//与上一次时间流量差值
        // For example, 512 KB over 1000 ms gives 512 / 1000 * 1000 = 512 KB/s. Two ticks with the
        // same timestamp divide by zero and give Infinity, or NaN if no bytes arrived.
        float speed = defTraffic / (float) (nowTimeStamp - lastTimeStamp) * 1000;
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        // The tick runs on the Timer's background thread; sending through the Handler moves the
        // result to the Handler's thread.
        Message msg = mHandler.obtainMessage();
        msg.what = 100;
        msg.obj = speed + "";
        mHandler.sendMessage(msg);
    }
}

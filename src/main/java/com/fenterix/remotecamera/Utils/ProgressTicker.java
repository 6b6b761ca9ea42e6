/*
 * Advances a ProcessButton from 0 to 100, one step per tick posted on a Handler, then calls the
 * listener once.
 */
package com.fenterix.remotecamera.Utils;

import android.os.Handler;

import com.dd.processbutton.ProcessButton;

public class ProgressTicker {
    private int progress;
    boolean stopped = false;
    private CompletionListener listener;
    private static int stepSize = 1;
    private int delayMillis;

    public interface CompletionListener {
        void onComplete();
    }

    /**
     * The duration is split into 100 steps: 3000 gives a 30 ms delay, and any duration under 100
     * gives 0.
     */
    public ProgressTicker(CompletionListener listener, int duration) {
        this.listener = listener;
        delayMillis = duration / (100 / stepSize);
    }
    /**
     * Must run on a thread with a Looper, since the Handler binds to the calling thread; progress
     * is not reset, so a second start continues from the last value.
     */
    public void start(final ProcessButton progressBar){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                progress += stepSize;
                progressBar.setProgress(progress);
                if (progress < 100) {
                    // stopping halts the ticks without reporting completion
                    if (!stopped) {
                        handler.postDelayed(this, delayMillis);
                    }
                } else {
                    listener.onComplete();
                }
            }
        }, delayMillis);
    }
}

package com.fenterix.remotecamera.Fragments;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Base of the tabs MainActivity shows (device list, shop, settings, premium). A tab reports what
 * the user asked for to its activity through navigationListener; before another tab is opened
 * over it, it plays its leave animation in onDetachView and then calls the ready callback the
 * activity gave it.
 */
public abstract class BaseTabFragment extends Fragment {

    /**
     * What a tab asks of its activity.
     */
    public enum TabAction {CHECK_BACK, CAMERA, SHOP}

    /**
     * Implemented by the activity that shows the tabs.
     */
    public interface RatingCallback {
        void onTabAction(BaseTabFragment tab, TabAction action, Intent extra);
    }

    public interface ReadyCallback {
        void onReady();
    }

    public interface DetachListener {
        void onDetached();
    }

    public interface OnFinishedListener {
        void onFinished();
    }

    protected RatingCallback navigationListener;

    private ReadyCallback readyCallback;

    /**
     * Called once the leave animation of onDetachView is over: the tab is then ready for the
     * activity to go on.
     */
    protected DetachListener detachListener = new DetachListener() {
        @Override
        public void onDetached() {
            // Without a ready callback the leave ends quietly.
            if (readyCallback != null) {
                readyCallback.onReady();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an activity that implements RatingCallback is kept. Otherwise navigationListener
        // stays null and the tab reports nothing.
        if (context instanceof RatingCallback) {
            navigationListener = (RatingCallback) context;
        }
    }

    /**
     * Each tab that comes on screen lets the activity set its toolbar for it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Skipped when the activity does not implement RatingCallback.
        if (navigationListener != null) {
            navigationListener.onTabAction(this, TabAction.CHECK_BACK, null);
        }
    }

    public void setReadyCallback(ReadyCallback callback) {
        // Replaces any earlier callback; null turns it off.
        readyCallback = callback;
    }

    /**
     * The activity is about to go on from this tab: the tab leaves, and the ready callback runs
     * when it has.
     */
    public void onStreamStarted() {
        // The leave goes through onDetachView, so a tab that overrides it controls when the ready
        // callback runs.
        onDetachView();
    }

    /**
     * Plays the tab's leave animation, then calls detachListener. A tab without one is done at
     * once.
     */
    public void onDetachView() {
        // A tab with no detachListener never calls the ready callback.
        if (detachListener != null) {
            detachListener.onDetached();
        }
    }

    /**
     * Does nothing by default. Tabs override it to reload what they show.
     */
    public void refresh() {
    }
}

/*
 * Attaches a PremiumFragment to its view. The constructor finds the continue button, stores it in
 * the fragment's field and sends its clicks to onContinueBuyClick. unbind undoes each of these
 * steps.
 */
package com.fenterix.remotecamera.Fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenterix.remotecamera.R;

public class PremiumFragment_ViewBinding implements Unbinder {
    private PremiumFragment target;

    private View continueView;

    public PremiumFragment_ViewBinding(final PremiumFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from source. The description string names
        // the field and method in that error.
        target.buttonContinue = Utils.castView(view = Utils.findRequiredView(source, R.id.button_premium_continue, "field 'buttonContinue' and method 'onContinueBuyClick'"), R.id.button_premium_continue, "field 'buttonContinue'", Button.class);
        continueView = view;
        // The debouncing listener ignores taps that arrive too soon after one already handled,
        // limiting duplicate purchase requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onContinueBuyClick();
            }
        });
    }

    @Override
    public void unbind() {
        PremiumFragment target = this.target;
        // target is cleared on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonContinue = null;

        // The anonymous listener holds target, so removing it drops that reference from the view.
        continueView.setOnClickListener(null);
        continueView = null;
    }
}

// Stand-in for Step of material-singleinputform (the library is not served here): one screen of the
// form, with a title, details and an input that is checked before the form moves on.
package com.heinrichreimersoftware.singleinputform.steps;

import android.os.Bundle;
import android.view.View;

public abstract class Step {
    protected final String key;
    protected int titleRes;
    protected int detailsRes;

    protected Step(String key) {
        this.key = key;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getDetailsRes() {
        return detailsRes;
    }

    /**
     * The step's input view.
     */
    public abstract View getInputView();

    /**
     * Whether the input may be taken; shows the step's error when it may not.
     */
    public abstract boolean validate();

    /**
     * Puts the step's answer into data under the step's key.
     */
    public abstract void saveTo(Bundle data);
}

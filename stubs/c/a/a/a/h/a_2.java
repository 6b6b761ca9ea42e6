// Stand-in for a step of the unmatched stepper library c.a.a.a (scrambled names kept as the app uses
// them): one screen of the stepper, with a title, a description and an input that is checked before
// the stepper moves on.
package c.a.a.a.h;

import android.os.Bundle;
import android.view.View;

public abstract class a_2 {
    protected final String key;
    protected int titleRes;
    protected int descriptionRes;

    protected a_2(String key) {
        this.key = key;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getDescriptionRes() {
        return descriptionRes;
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

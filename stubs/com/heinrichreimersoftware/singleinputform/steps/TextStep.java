// Stand-in for TextStep of material-singleinputform (the library is not served here): an edit field
// whose text, once the validator accepts it, is the step's answer.
package com.heinrichreimersoftware.singleinputform.steps;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

public class TextStep extends Step {
    private final EditText input;
    private int errorRes;
    private Validator validator;

    /**
     * Checks a typed text.
     */
    public interface Validator {
        boolean validate(String input);
    }

    private TextStep(Context context, String key) {
        super(key);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * The answer a text step stored in data under key.
     */
    public static String text(Bundle data, String key) {
        return data.getString(key);
    }

    @Override
    public View getInputView() {
        return input;
    }

    @Override
    public boolean validate() {
        String text = input.getText().toString();
        if (validator.validate(text)) {
            input.setError(null);
            return true;
        }
        input.setError(input.getContext().getString(errorRes));
        return false;
    }

    @Override
    public void saveTo(Bundle data) {
        data.putString(key, input.getText().toString());
    }

    /**
     * Builds a text step.
     */
    public static class Builder {
        private final TextStep step;

        public Builder(Context context, String key) {
            step = new TextStep(context, key);
        }

        /**
         * Title string resource.
         */
        public Builder titleResId(int titleRes) {
            step.titleRes = titleRes;
            return this;
        }

        /**
         * Details string resource.
         */
        public Builder detailsResId(int detailsRes) {
            step.detailsRes = detailsRes;
            return this;
        }

        /**
         * Input type of the edit field (InputType flags).
         */
        public Builder inputType(int inputType) {
            step.input.setInputType(inputType);
            return this;
        }

        /**
         * Error string resource shown when the validator refuses the text.
         */
        public Builder errorResId(int errorRes) {
            step.errorRes = errorRes;
            return this;
        }

        public Builder validator(Validator validator) {
            step.validator = validator;
            return this;
        }

        public TextStep build() {
            return step;
        }
    }
}

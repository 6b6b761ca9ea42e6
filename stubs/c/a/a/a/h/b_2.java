// Stand-in for the text-input step of the unmatched stepper library c.a.a.a (scrambled names kept as
// the app uses them): an edit field whose text, once the validator accepts it, is the step's answer.
package c.a.a.a.h;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

public class b_2 extends c.a.a.a.h.a_2 {
    private final EditText input;
    private int errorRes;
    private b_3 validator;

    /**
     * Checks a typed text.
     */
    public interface b_3 {
        boolean a(String text);
    }

    private b_2(Context context, String key) {
        super(key);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * The answer a text step stored in data under key.
     */
    public static String a(Bundle data, String key) {
        return data.getString(key);
    }

    @Override
    public View getInputView() {
        return input;
    }

    @Override
    public boolean validate() {
        String text = input.getText().toString();
        if (validator.a(text)) {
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
    public static class a_2 {
        private final b_2 step;

        public a_2(Context context, String key) {
            step = new b_2(context, key);
        }

        /**
         * Title string resource.
         */
        public a_2 c_5(int titleRes) {
            step.titleRes = titleRes;
            return this;
        }

        /**
         * Description string resource.
         */
        public a_2 a_6(int descriptionRes) {
            step.descriptionRes = descriptionRes;
            return this;
        }

        /**
         * Input type of the edit field (InputType flags).
         */
        public a_2 d(int inputType) {
            step.input.setInputType(inputType);
            return this;
        }

        /**
         * Error string resource shown when the validator refuses the text.
         */
        public a_2 b_5(int errorRes) {
            step.errorRes = errorRes;
            return this;
        }

        public a_2 a(b_3 validator) {
            step.validator = validator;
            return this;
        }

        public b_2 a() {
            return step;
        }
    }
}

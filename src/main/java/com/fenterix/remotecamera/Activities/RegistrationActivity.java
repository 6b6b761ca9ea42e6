/*
 * Single-step form that asks for a device name of 3 to 16 characters, stores it under the
 * "widi_username" key through ImageUtils and returns it to the caller in the result intent under
 * the same key.
 */
package com.fenterix.remotecamera.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;

import com.heinrichreimersoftware.singleinputform.SingleInputFormActivity;
import com.heinrichreimersoftware.singleinputform.steps.Step;
import com.heinrichreimersoftware.singleinputform.steps.TextStep;

import com.fenterix.remotecamera.R;
import com.fenterix.remotecamera.Utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class RegistrationActivity extends SingleInputFormActivity {

    @Override
    protected List<Step> onCreateSteps() {
        List<Step> steps = new ArrayList<>();

        setInputGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The step key "example" is also the key onFormFinished reads the text back with; the two
        // must stay equal.
        TextStep.Builder deviceNameScreen = new TextStep.Builder(this, "example")
                .titleResId(R.string.device_name)
                .detailsResId(R.string.device_name_description);
        // The email variation only shapes the keyboard; the validator below checks length alone,
        // not address format.
        deviceNameScreen.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        TextStep.Builder ruleValidation = deviceNameScreen.errorResId(R.string.invalid_username_length_error);

        ruleValidation.validator(new TextStep.Validator() {
            @Override
            public boolean validate(String token) {
                // Bounds are inclusive: "ab" fails, "abc" and a 16-character name pass, 17
                // characters fail; null and empty input fail as well.
                return token != null && !token.equals("") && token.length() >= 3 && token.length() <= 16;
            }
        });

        steps.add(ruleValidation.build());
        return steps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onFormFinished(Bundle dataBundle) {
        String result = TextStep.text(dataBundle, "example");
        // Saved before finishing, so the name is stored even if the caller ignores the returned
        // intent.
        ImageUtils.saveString(getApplicationContext(), "widi_username", result);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("widi_username", result);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}

package com.fenterix.remotecamera.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import c.a.a.a.g_2;

import com.fenterix.remotecamera.R;
import com.fenterix.remotecamera.Utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One-step screen asking for a device name. The result is stored and returned under widi_username.
 */
public class RegistrationActivity extends g_2 {

    @Override
    protected List<c.a.a.a.h.a_2> F() {
        List<c.a.a.a.h.a_2> steps = new ArrayList<>();

        j(49);
        // The key "example" must match the one read back in the step-completion callback.
        c.a.a.a.h.b_2.a_2 deviceNameScreen = new c.a.a.a.h.b_2.a_2(this, "example")
                .c_5(R.string.device_name)
                .a_6(R.string.device_name_description);
        deviceNameScreen.d(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        c.a.a.a.h.b_2.a_2 ruleValidation = deviceNameScreen.b_5(R.string.invalid_username_length_error);

        ruleValidation.a(new c.a.a.a.h.b_2.b_3() {
            @Override
            public boolean a(String token) {
                // Accepts 3 to 16 characters inclusive; null or empty fails. "ab" is rejected,
                // "abc" is accepted.
                return token != null && !token.equals("") && token.length() >= 3 && token.length() <= 16;
            }
        });

        steps.add(ruleValidation.a());
        return steps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void a(Bundle dataBundle) {
        String result = c.a.a.a.h.b_2.a(dataBundle, "example");
        // Stored under the same key as the returned extra, so later launches can read it without
        // this result.
        ImageUtils.saveString(getApplicationContext(), "widi_username", result);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("widi_username", result);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}

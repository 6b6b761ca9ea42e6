// Stand-in for SingleInputFormActivity of material-singleinputform (the library is not served here):
// shows the steps of onCreateSteps() one at a time, each with its title, details, input and an OK
// button; a step whose input is refused stays, and after the last one onFormFinished gets every
// answer.
package com.heinrichreimersoftware.singleinputform;

import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.heinrichreimersoftware.singleinputform.steps.Step;

import java.util.List;

public abstract class SingleInputFormActivity extends AppCompatActivity {
    private final Bundle answers = new Bundle();
    private List<Step> steps;
    private int current = 0;
    private LinearLayout root;
    private TextView title;
    private TextView details;
    private FrameLayout inputHolder;

    /**
     * The steps to go through, in order.
     */
    protected abstract List<Step> onCreateSteps();

    /**
     * Called once every step has been answered, with each answer under its step's key.
     */
    protected abstract void onFormFinished(Bundle data);

    /**
     * Places the step's title, details and input in the screen (android.view.Gravity flags).
     */
    public void setInputGravity(int gravity) {
        root.setGravity(gravity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);

        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        title = new TextView(this);
        title.setTextSize(22);
        details = new TextView(this);
        inputHolder = new FrameLayout(this);
        Button next = new Button(this);
        next.setText(android.R.string.ok);
        next.setOnClickListener(v -> onNext());
        root.addView(title);
        root.addView(details);
        root.addView(inputHolder);
        root.addView(next);
        setContentView(root);

        steps = onCreateSteps();
        showStep();
    }

    private void showStep() {
        Step step = steps.get(current);
        title.setText(step.getTitleRes());
        details.setText(step.getDetailsRes());
        inputHolder.removeAllViews();
        inputHolder.addView(step.getInputView());
        step.getInputView().requestFocus();
    }

    private void onNext() {
        Step step = steps.get(current);
        if (!step.validate()) {
            return;
        }
        step.saveTo(answers);
        current++;
        if (current < steps.size()) {
            showStep();
        } else {
            onFormFinished(answers);
        }
    }
}

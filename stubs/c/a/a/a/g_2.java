// Stand-in for the stepper activity of the unmatched stepper library c.a.a.a (scrambled names kept as
// the app uses them): shows the steps of F() one at a time, each with its title, description, input
// and an OK button; a step whose input is refused stays, and after the last one a(Bundle) gets every
// answer.
package c.a.a.a;

import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import c.a.a.a.h.a_2;

import java.util.List;

public abstract class g_2 extends AppCompatActivity {
    private final Bundle answers = new Bundle();
    private List<a_2> steps;
    private int current = 0;
    private TextView title;
    private TextView description;
    private FrameLayout inputHolder;

    /**
     * The steps to go through, in order.
     */
    protected abstract List<a_2> F();

    /**
     * Called once every step has been answered, with each answer under its step's key.
     */
    protected abstract void a(Bundle data);

    /**
     * Sets the window's soft input mode (WindowManager.LayoutParams.SOFT_INPUT_* flags).
     */
    protected void j(int softInputMode) {
        getWindow().setSoftInputMode(softInputMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        title = new TextView(this);
        title.setTextSize(22);
        description = new TextView(this);
        inputHolder = new FrameLayout(this);
        Button next = new Button(this);
        next.setText(android.R.string.ok);
        next.setOnClickListener(v -> onNext());
        root.addView(title);
        root.addView(description);
        root.addView(inputHolder);
        root.addView(next);
        setContentView(root);

        steps = F();
        showStep();
    }

    private void showStep() {
        a_2 step = steps.get(current);
        title.setText(step.getTitleRes());
        description.setText(step.getDescriptionRes());
        inputHolder.removeAllViews();
        inputHolder.addView(step.getInputView());
        step.getInputView().requestFocus();
    }

    private void onNext() {
        a_2 step = steps.get(current);
        if (!step.validate()) {
            return;
        }
        step.saveTo(answers);
        current++;
        if (current < steps.size()) {
            showStep();
        } else {
            a(answers);
        }
    }
}

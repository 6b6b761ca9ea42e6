// Stand-in for app-rating's AppRatingDialog (com.stepstone.apprating is not served here): a dialog
// with a title, stars, the note of the chosen star count and an optional comment; its buttons call
// the host activity's RatingDialogListener.
package com.stepstone.apprating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppRatingDialog extends DialogFragment {
    private static final String TAG = "AppRatingDialog";
    private static final String KEY_OPTIONS = "options";

    private FragmentActivity host;

    public void show() {
        show(host.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Builder options = (Builder) requireArguments().getSerializable(KEY_OPTIONS);
        Context context = requireContext();
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);

        // Only the title is shown above the stars, while the library's dialog can also show a
        // description set through its Builder's setDescription.
        TextView title = new TextView(context);
        title.setTextSize(20);
        if (options.title != 0) {
            title.setText(options.title);
        }
        setTextColor(title, options.titleTextColor);
        content.addView(title);

        final TextView note = new TextView(context);
        setTextColor(note, options.noteDescriptionTextColor);

        final RatingBar stars = new RatingBar(context);
        // The star count follows the note list, or is five when the list is empty; the library
        // takes it from its Builder's setNumberOfStars, which this stub does not offer.
        stars.setNumStars(options.noteDescriptions.isEmpty() ? 5 : options.noteDescriptions.size());
        stars.setStepSize(1);
        stars.setRating(options.defaultRating);
        if (options.starColor != 0) {
            stars.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, options.starColor)));
        }
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                showNote(note, options.noteDescriptions, (int) rating);
            }
        });
        showNote(note, options.noteDescriptions, options.defaultRating);
        content.addView(stars, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(note);

        // The comment field gets no hint, text colour or background here, while the library's
        // Builder can set them with setHint, setCommentTextColor and setCommentBackgroundColor.
        final EditText comment = new EditText(context);
        if (options.commentInputEnabled) {
            content.addView(comment);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(context).setView(content);
        if (options.positiveButtonText != 0) {
            dialog.setPositiveButton(options.positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    RatingDialogListener listener = listener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked((int) stars.getRating(), comment.getText().toString());
                    }
                }
            });
        }
        if (options.negativeButtonText != 0) {
            dialog.setNegativeButton(options.negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    RatingDialogListener listener = listener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked();
                    }
                }
            });
        }
        if (options.neutralButtonText != 0) {
            dialog.setNeutralButton(options.neutralButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    RatingDialogListener listener = listener();
                    if (listener != null) {
                        listener.onNeutralButtonClicked();
                    }
                }
            });
        }

        setCancelable(options.cancelable);
        AlertDialog created = dialog.create();
        created.setCanceledOnTouchOutside(options.canceledOnTouchOutside);
        if (options.windowAnimation != 0 && created.getWindow() != null) {
            created.getWindow().setWindowAnimations(options.windowAnimation);
        }
        return created;
    }

    private RatingDialogListener listener() {
        return getActivity() instanceof RatingDialogListener ? (RatingDialogListener) getActivity() : null;
    }

    private static void showNote(TextView note, List<String> noteDescriptions, int rating) {
        note.setText(rating >= 1 && rating <= noteDescriptions.size() ? noteDescriptions.get(rating - 1) : "");
    }

    private void setTextColor(TextView view, int colorRes) {
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(view.getContext(), colorRes));
        }
    }

    public static class Builder implements Serializable {
        private int positiveButtonText;
        private int negativeButtonText;
        private int neutralButtonText;
        private ArrayList<String> noteDescriptions = new ArrayList<>();
        private int defaultRating;
        private int title;
        private boolean commentInputEnabled = true;
        private int starColor;
        private int noteDescriptionTextColor;
        private int titleTextColor;
        private int windowAnimation;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder setPositiveButtonText(int positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setNegativeButtonText(int negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder setNeutralButtonText(int neutralButtonText) {
            this.neutralButtonText = neutralButtonText;
            return this;
        }

        /**
         * One note per star, the first for one star.
         */
        public Builder setNoteDescriptions(List<String> noteDescriptions) {
            this.noteDescriptions = new ArrayList<>(noteDescriptions);
            return this;
        }

        public Builder setDefaultRating(int defaultRating) {
            this.defaultRating = defaultRating;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setCommentInputEnabled(boolean commentInputEnabled) {
            this.commentInputEnabled = commentInputEnabled;
            return this;
        }

        public Builder setStarColor(int starColor) {
            this.starColor = starColor;
            return this;
        }

        public Builder setNoteDescriptionTextColor(int noteDescriptionTextColor) {
            this.noteDescriptionTextColor = noteDescriptionTextColor;
            return this;
        }

        public Builder setTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        /**
         * Colour of the description line; this stand-in shows no description.
         */
        public Builder setDescriptionTextColor(int descriptionTextColor) {
            return this;
        }

        public Builder setWindowAnimation(int windowAnimation) {
            this.windowAnimation = windowAnimation;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public AppRatingDialog create(FragmentActivity activity) {
            AppRatingDialog dialog = new AppRatingDialog();
            Bundle arguments = new Bundle();
            arguments.putSerializable(KEY_OPTIONS, this);
            dialog.setArguments(arguments);
            dialog.host = activity;
            return dialog;
        }
    }
}

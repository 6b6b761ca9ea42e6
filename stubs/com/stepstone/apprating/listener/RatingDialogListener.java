// Stand-in for app-rating's RatingDialogListener (com.stepstone.apprating is not served here): what
// the host activity hears from the rating dialog's three buttons.
package com.stepstone.apprating.listener;

public interface RatingDialogListener {
    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}

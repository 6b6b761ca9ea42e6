// Stand-in for the Kotlin view-animation helpers d.g.a.a.a (ViewExtensions.kt; where they come from is
// unknown, so their package is kept as the code names it), written in Java: an options menu that
// unfolds from its button and folds back into it, and an image button that flips to swap its icon.
package d.g.a.a.a;

import android.view.View;
import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ViewExtensionsKt {
    private static final long DURATION_MS = 200;

    private ViewExtensionsKt() {
    }

    /**
     * Unfolds a hidden options menu out of its button, or folds a shown one back into it.
     */
    public static void circularReveal(View menu, View button) {
        if (menu.getVisibility() == View.VISIBLE) {
            circularClose(menu, button, () -> Unit.INSTANCE);
            return;
        }
        pivotOnButton(menu, button);
        menu.animate().cancel();
        menu.setAlpha(0f);
        menu.setScaleX(0.5f);
        menu.setScaleY(0.5f);
        menu.setVisibility(View.VISIBLE);
        menu.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION_MS);
    }

    /**
     * Folds the options menu back into its button and hides it, then calls onEnd.
     */
    public static void circularClose(final View menu, View button, final Function0<Unit> onEnd) {
        if (menu.getVisibility() != View.VISIBLE) {
            onEnd.invoke();
            return;
        }
        pivotOnButton(menu, button);
        menu.animate().cancel();
        menu.animate().alpha(0f).scaleX(0.5f).scaleY(0.5f).setDuration(DURATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                menu.setVisibility(View.GONE);
                menu.setAlpha(1f);
                menu.setScaleX(1f);
                menu.setScaleY(1f);
                onEnd.invoke();
            }
        });
    }

    /**
     * Flips the button about its vertical axis by rotationAngle, turning the way flag says, and
     * swaps its icon halfway: firstIcon when flag holds, else secondIcon. Then calls action with
     * flag.
     */
    public static void toggleButton(final ImageView button, final boolean flag, float rotationAngle, final int firstIcon,
                                    final int secondIcon, final Function1<? super Boolean, Unit> action) {
        final float turn = (flag ? rotationAngle : -rotationAngle) / 2;
        final int icon = flag ? firstIcon : secondIcon;
        button.animate().cancel();
        button.setRotationY(0f);
        button.animate().rotationY(turn).setDuration(DURATION_MS / 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                button.setImageResource(icon);
                button.setRotationY(-turn);
                button.animate().rotationY(0f).setDuration(DURATION_MS / 2).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        action.invoke(flag);
                    }
                });
            }
        });
    }

    /**
     * Puts the menu's scaling pivot on the centre of its button, so it grows out of the button.
     */
    private static void pivotOnButton(View menu, View button) {
        int[] menuAt = new int[2];
        int[] buttonAt = new int[2];
        menu.getLocationOnScreen(menuAt);
        button.getLocationOnScreen(buttonAt);
        menu.setPivotX(buttonAt[0] - menuAt[0] + button.getWidth() / 2f);
        menu.setPivotY(buttonAt[1] - menuAt[1] + button.getHeight() / 2f);
    }
}

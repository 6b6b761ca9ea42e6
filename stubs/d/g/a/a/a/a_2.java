// Stand-in for the unmatched Kotlin view-animation helpers d.g.a.a.a (scrambled names kept as the
// app uses them), written in Java: an options menu that unfolds from its button and folds back into
// it, and an image button that flips to swap its icon.
package d.g.a.a.a;

import android.view.View;
import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class a_2 {
    private static final long MENU_MS = 200;

    private a_2() {
    }

    /**
     * Unfolds a hidden options menu out of its button, or folds a shown one back into it.
     */
    public static void a(View menu, View button) {
        if (menu.getVisibility() == View.VISIBLE) {
            a(menu, button, () -> Unit.INSTANCE);
            return;
        }
        pivotOnButton(menu, button);
        menu.animate().cancel();
        menu.setAlpha(0f);
        menu.setScaleX(0.5f);
        menu.setScaleY(0.5f);
        menu.setVisibility(View.VISIBLE);
        menu.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(MENU_MS);
    }

    /**
     * Folds the options menu back into its button and hides it, then calls onEnd.
     */
    public static void a(final View menu, View button, final Function0<Unit> onEnd) {
        if (menu.getVisibility() != View.VISIBLE) {
            onEnd.invoke();
            return;
        }
        pivotOnButton(menu, button);
        menu.animate().cancel();
        menu.animate().alpha(0f).scaleX(0.5f).scaleY(0.5f).setDuration(MENU_MS).withEndAction(new Runnable() {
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
     * Flips the button about its vertical axis over duration ms, turning the way showFirst says,
     * and swaps its icon halfway: firstIcon when showFirst holds, else secondIcon. Then calls onEnd
     * with the button.
     */
    public static void a(final ImageView button, boolean showFirst, int duration, final int firstIcon,
                         final int secondIcon, final Function1<? super View, Unit> onEnd) {
        final float turn = showFirst ? 90f : -90f;
        final int icon = showFirst ? firstIcon : secondIcon;
        button.animate().cancel();
        button.setRotationY(0f);
        button.animate().rotationY(turn).setDuration(duration / 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                button.setImageResource(icon);
                button.setRotationY(-turn);
                button.animate().rotationY(0f).setDuration(duration / 2).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        onEnd.invoke(button);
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

package com.fenterix.remotecamera.Utils;

import android.app.Fragment;
import android.graphics.Color;
import android.view.View;

import com.cleveroad.slidingtutorial.a_2;
import com.cleveroad.slidingtutorial.c_2;
import com.cleveroad.slidingtutorial.g_2;
import com.cleveroad.slidingtutorial.q;
import com.cleveroad.slidingtutorial.s;
import com.cleveroad.slidingtutorial.u;
import com.cleveroad.slidingtutorial.v;
import com.cleveroad.slidingtutorial.x;
import com.fenterix.remotecamera.R;

import java.util.Locale;

public class TutorialFragment extends x {

    public View.OnClickListener skipClickListener;

    /**
     * Sets up three pages with one background colour each; the colour array, the page count and
     * PageFactory's modulo 3 must stay in step.
     */
    @Override
    protected u E0() {
        int[] colorArray = new int[]{
                Color.parseColor("#03A9F4"),
                Color.parseColor("#8e44ad"),
                Color.parseColor("#4CAF50")
        };

        c_2 customIndicator = c_2.a(t0())
                .a();

        u.b_2<Fragment> builder = s.a(t0());

        builder.b(false);
        builder.c(false);
        builder.a(colorArray);
        builder.a(3);
        builder.a(customIndicator);
        builder.a(new PageFactory());
        builder.a(skipClickListener);
        builder.a(true);
        return builder.a();
    }

    private boolean isRtl() {
        Locale locale = Locale.getDefault();
        return isRtlLocale(locale);
    }

    /**
     * Judges direction only by the first character of the locale's display name, as shown in the
     * current default locale. An empty display name would throw here.
     */
    private boolean isRtlLocale(Locale locale) {
        return Character.getDirectionality(locale.getDisplayName().charAt(0)) ==
                Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                Character.getDirectionality(locale.getDisplayName().charAt(0)) ==
                        Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    public static TutorialFragment newInstance(View.OnClickListener listener){
        TutorialFragment fragment = new TutorialFragment();
        fragment.skipClickListener = listener;
        return fragment;
    }

    public final class PageFactory implements v {

        @Override
        public g_2 a(int i) {
            int layoutId = 0, itemNum;
            q[] options;
            itemNum = i%3;

            if(isRtl()) {
                /* For RTL LANGUAGES */
                switch (itemNum) {
                    case 0:
                        layoutId = R.layout.fragment_page_third;
                        options = new q[]{
                                q.a(R.id.ivFirstImage, a_2.RIGHT_TO_LEFT, 0.2f),
                                q.a(R.id.ivThirdImage, a_2.RIGHT_TO_LEFT, 0.08f),
                                q.a(R.id.ivFourthImage, a_2.LEFT_TO_RIGHT, 0.1f),
                                q.a(R.id.ivFifthImage, a_2.LEFT_TO_RIGHT, 0.03f),
                                q.a(R.id.ivSeventhImage, a_2.LEFT_TO_RIGHT, 0.14f)
                        };
                        break;
                    case 1:
                        layoutId = R.layout.fragment_page_second;
                        options = new q[]{
                                q.a(R.id.ivFirstImage, a_2.RIGHT_TO_LEFT, 0.2f),
                                q.a(R.id.ivSecondImage, a_2.LEFT_TO_RIGHT, 0.06f),
                                q.a(R.id.ivThirdImage, a_2.RIGHT_TO_LEFT, 0.08f),
                                q.a(R.id.ivFourthImage, a_2.LEFT_TO_RIGHT, 0.1f),
                                q.a(R.id.ivFifthImage, a_2.LEFT_TO_RIGHT, 0.03f),
                                q.a(R.id.ivSixthImage, a_2.LEFT_TO_RIGHT, 0.09f),
                                q.a(R.id.ivSeventhImage, a_2.LEFT_TO_RIGHT, 0.14f)
                        };
                        break;
                    case 2:
                        layoutId = R.layout.fragment_page_first;
                        options = new q[]{
                                q.a(R.id.ivFirstImage, a_2.LEFT_TO_RIGHT, 0.2f),
                                q.a(R.id.ivSecondImage, a_2.RIGHT_TO_LEFT, 0.06f),
                                q.a(R.id.ivSixthImage, a_2.RIGHT_TO_LEFT, 0.09f),
                                q.a(R.id.ivSeventhImage, a_2.RIGHT_TO_LEFT, 0.14f),
                                q.a(R.id.ivEighthImage, a_2.RIGHT_TO_LEFT, 0.07f)
                        };
                        break;
                    // Cannot be reached, because itemNum is always between 0 and 2.
                    default:
                        throw new IllegalArgumentException("Unknown position: " + itemNum);
                }

            } else {
                /* For LTR Languages */

                switch (itemNum) {
                    case 0:
                        layoutId = R.layout.fragment_page_first;
                        options = new q[]{
                                q.a(R.id.ivFirstImage, a_2.LEFT_TO_RIGHT, 0.2f),
                                q.a(R.id.ivSecondImage, a_2.RIGHT_TO_LEFT, 0.06f),
                                q.a(R.id.ivSixthImage, a_2.RIGHT_TO_LEFT, 0.09f),
                                q.a(R.id.ivSeventhImage, a_2.RIGHT_TO_LEFT, 0.14f),
                                q.a(R.id.ivEighthImage, a_2.RIGHT_TO_LEFT, 0.07f)
                        };
                        break;
                    case 1:
                        layoutId = R.layout.fragment_page_second;
                        options = new q[]{
                                q.a(R.id.ivFirstImage, a_2.RIGHT_TO_LEFT, 0.2f),
                                q.a(R.id.ivSecondImage, a_2.LEFT_TO_RIGHT, 0.06f),
                                q.a(R.id.ivThirdImage, a_2.RIGHT_TO_LEFT, 0.08f),
                                q.a(R.id.ivFourthImage, a_2.LEFT_TO_RIGHT, 0.1f),
                                q.a(R.id.ivFifthImage, a_2.LEFT_TO_RIGHT, 0.03f),
                                q.a(R.id.ivSixthImage, a_2.LEFT_TO_RIGHT, 0.09f),
                                q.a(R.id.ivSeventhImage, a_2.LEFT_TO_RIGHT, 0.14f)
                        };
                        break;
                    case 2:
                        layoutId = R.layout.fragment_page_third;
                        options = new q[]{
                                q.a(R.id.ivFirstImage, a_2.RIGHT_TO_LEFT, 0.2f),
                                q.a(R.id.ivThirdImage, a_2.RIGHT_TO_LEFT, 0.08f),
                                q.a(R.id.ivFourthImage, a_2.LEFT_TO_RIGHT, 0.1f),
                                q.a(R.id.ivFifthImage, a_2.LEFT_TO_RIGHT, 0.03f),
                                q.a(R.id.ivSeventhImage, a_2.LEFT_TO_RIGHT, 0.14f)
                        };
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown position: " + itemNum);
                }
            }

            return g_2.a(layoutId, itemNum, options);
        }
    }
}

/*
 * Configures a three-page sliding tutorial on top of the sliding tutorial library.
 * provideTutorialOptions assembles the page colours, the indicator, the skip listener and the page
 * count, and hands page construction to the inner PageFactory, which picks a layout and a set of
 * moving views for each position. The page order is reversed when the default locale reads right
 * to left. newInstance is the way to attach a skip listener, since the options read that field
 * when they are built.
 */
package com.fenterix.remotecamera.Utils;

import android.app.Fragment;
import android.graphics.Color;
import android.view.View;

import com.cleveroad.slidingtutorial.Direction;
import com.cleveroad.slidingtutorial.IndicatorOptions;
import com.cleveroad.slidingtutorial.PageOptions;
import com.cleveroad.slidingtutorial.TransformItem;
import com.cleveroad.slidingtutorial.TutorialOptions;
import com.cleveroad.slidingtutorial.TutorialPageOptionsProvider;
import com.cleveroad.slidingtutorial.TutorialSupportFragment;
import com.fenterix.remotecamera.R;

import java.util.Locale;

public class TutorialFragment extends TutorialSupportFragment {

    /**
     * Read once in provideTutorialOptions; a fragment made with the bare constructor passes null
     * to the builder.
     */
    public View.OnClickListener skipClickListener;

    @Override
    protected TutorialOptions provideTutorialOptions() {
        // One colour per page, in page order, matching the page count of 3 set below.
        int[] colorArray = new int[]{
                Color.parseColor("#03A9F4"),
                Color.parseColor("#8e44ad"),
                Color.parseColor("#4CAF50")
        };

        IndicatorOptions customIndicator = IndicatorOptions.newBuilder(requireContext())
                .build();

        // The options builder comes from the library's own TutorialFragment, not from this class
        // of the same name.
        TutorialOptions.Builder<Fragment> builder = com.cleveroad.slidingtutorial.TutorialFragment.newTutorialOptionsBuilder(requireContext());

        builder.setUseAutoRemoveTutorialFragment(false);
        builder.setUseInfiniteScroll(false);
        builder.setPagesColors(colorArray);
        // Must stay equal to the colour count and to the modulus of 3 in PageFactory.provide,
        // which knows only three layouts.
        builder.setPagesCount(3);
        builder.setIndicatorOptions(customIndicator);
        builder.setTutorialPageProvider(new PageFactory());
        builder.setOnSkipClickListener(skipClickListener);
        builder.setNoRollBack(true);
        return builder.build();
    }

    /**
     * Reads the default locale at each call, so a later Locale.setDefault, as
     * LocaleContextWrapper.wrap does, changes the order of pages built afterwards.
     */
    private boolean isRtl() {
        Locale locale = Locale.getDefault();
        return isRtlLocale(locale);
    }

    /**
     * Judges direction by the first character of the locale's display name: a Hebrew name starts
     * with a Hebrew letter (RIGHT_TO_LEFT) and an Arabic name with an Arabic letter
     * (RIGHT_TO_LEFT_ARABIC), while 'English' starts with 'E' and gives false. A locale with an
     * empty display name makes charAt(0) throw StringIndexOutOfBoundsException.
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

    /**
     * Maps a page position to a layout and to the views that move as that page scrolls; each
     * TransformItem pairs a view id from the layout with a direction and a factor.
     */
    public final class PageFactory implements TutorialPageOptionsProvider {

        @Override
        public PageOptions provide(int i) {
            int layoutId = 0, itemNum;
            TransformItem[] options;
            // Wraps positions into 0..2, so position 4 gives page 1; a negative position gives a
            // negative remainder, which falls through to the default branch and throws.
            itemNum = i%3;

            // Right-to-left locales get the same three pages in reverse order: position 0 shows
            // the third layout and position 2 the first, each with the same transforms as its
            // left-to-right counterpart, so only the order changes, not the movement directions.
            if(isRtl()) {
                /* For RTL LANGUAGES */
                switch (itemNum) {
                    case 0:
                        layoutId = R.layout.fragment_page_third;
                        options = new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.RIGHT_TO_LEFT, 0.2f),
                                TransformItem.create(R.id.ivThirdImage, Direction.RIGHT_TO_LEFT, 0.08f),
                                TransformItem.create(R.id.ivFourthImage, Direction.LEFT_TO_RIGHT, 0.1f),
                                TransformItem.create(R.id.ivFifthImage, Direction.LEFT_TO_RIGHT, 0.03f),
                                TransformItem.create(R.id.ivSeventhImage, Direction.LEFT_TO_RIGHT, 0.14f)
                        };
                        break;
                    // The middle page is the same in both orders, with seven moving views.
                    case 1:
                        layoutId = R.layout.fragment_page_second;
                        options = new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.RIGHT_TO_LEFT, 0.2f),
                                TransformItem.create(R.id.ivSecondImage, Direction.LEFT_TO_RIGHT, 0.06f),
                                TransformItem.create(R.id.ivThirdImage, Direction.RIGHT_TO_LEFT, 0.08f),
                                TransformItem.create(R.id.ivFourthImage, Direction.LEFT_TO_RIGHT, 0.1f),
                                TransformItem.create(R.id.ivFifthImage, Direction.LEFT_TO_RIGHT, 0.03f),
                                TransformItem.create(R.id.ivSixthImage, Direction.LEFT_TO_RIGHT, 0.09f),
                                TransformItem.create(R.id.ivSeventhImage, Direction.LEFT_TO_RIGHT, 0.14f)
                        };
                        break;
                    case 2:
                        layoutId = R.layout.fragment_page_first;
                        options = new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.LEFT_TO_RIGHT, 0.2f),
                                TransformItem.create(R.id.ivSecondImage, Direction.RIGHT_TO_LEFT, 0.06f),
                                TransformItem.create(R.id.ivSixthImage, Direction.RIGHT_TO_LEFT, 0.09f),
                                TransformItem.create(R.id.ivSeventhImage, Direction.RIGHT_TO_LEFT, 0.14f),
                                TransformItem.create(R.id.ivEighthImage, Direction.RIGHT_TO_LEFT, 0.07f)
                        };
                        break;
                    // Reached only for a negative position, since i%3 of a non-negative i is
                    // always 0, 1 or 2.
                    default:
                        throw new IllegalArgumentException("Unknown position: " + itemNum);
                }

            } else {
                /* For LTR Languages */

                switch (itemNum) {
                    case 0:
                        layoutId = R.layout.fragment_page_first;
                        options = new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.LEFT_TO_RIGHT, 0.2f),
                                TransformItem.create(R.id.ivSecondImage, Direction.RIGHT_TO_LEFT, 0.06f),
                                TransformItem.create(R.id.ivSixthImage, Direction.RIGHT_TO_LEFT, 0.09f),
                                TransformItem.create(R.id.ivSeventhImage, Direction.RIGHT_TO_LEFT, 0.14f),
                                TransformItem.create(R.id.ivEighthImage, Direction.RIGHT_TO_LEFT, 0.07f)
                        };
                        break;
                    case 1:
                        layoutId = R.layout.fragment_page_second;
                        options = new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.RIGHT_TO_LEFT, 0.2f),
                                TransformItem.create(R.id.ivSecondImage, Direction.LEFT_TO_RIGHT, 0.06f),
                                TransformItem.create(R.id.ivThirdImage, Direction.RIGHT_TO_LEFT, 0.08f),
                                TransformItem.create(R.id.ivFourthImage, Direction.LEFT_TO_RIGHT, 0.1f),
                                TransformItem.create(R.id.ivFifthImage, Direction.LEFT_TO_RIGHT, 0.03f),
                                TransformItem.create(R.id.ivSixthImage, Direction.LEFT_TO_RIGHT, 0.09f),
                                TransformItem.create(R.id.ivSeventhImage, Direction.LEFT_TO_RIGHT, 0.14f)
                        };
                        break;
                    case 2:
                        layoutId = R.layout.fragment_page_third;
                        options = new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.RIGHT_TO_LEFT, 0.2f),
                                TransformItem.create(R.id.ivThirdImage, Direction.RIGHT_TO_LEFT, 0.08f),
                                TransformItem.create(R.id.ivFourthImage, Direction.LEFT_TO_RIGHT, 0.1f),
                                TransformItem.create(R.id.ivFifthImage, Direction.LEFT_TO_RIGHT, 0.03f),
                                TransformItem.create(R.id.ivSeventhImage, Direction.LEFT_TO_RIGHT, 0.14f)
                        };
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown position: " + itemNum);
                }
            }

            // The wrapped index, not the raw position, is passed as the page position.
            return PageOptions.create(layoutId, itemNum, options);
        }
    }
}

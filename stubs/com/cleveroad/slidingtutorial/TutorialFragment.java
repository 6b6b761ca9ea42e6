// Stand-in for SlidingTutorial's TutorialFragment (com.cleveroad:slidingtutorial is not served
// here), the framework-Fragment twin of TutorialSupportFragment: only its options factory is used.
package com.cleveroad.slidingtutorial;

import android.app.Fragment;
import android.content.Context;

public abstract class TutorialFragment extends Fragment {

    public static TutorialOptions.Builder<Fragment> newTutorialOptionsBuilder(Context context) {
        return new TutorialOptions.Builder<>(context);
    }
}

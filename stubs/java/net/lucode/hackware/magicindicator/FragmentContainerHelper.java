// Stand-in for MagicIndicator 1.6 (net.lucode.hackware.magicindicator), not served here: the members this app calls.
package net.lucode.hackware.magicindicator;

import java.util.ArrayList;
import java.util.List;

/** Drives indicators where pages are switched by hand (fragments) instead of by a ViewPager. */
public class FragmentContainerHelper {

    private final List<MagicIndicator> mMagicIndicators = new ArrayList<>();

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        mMagicIndicators.add(magicIndicator);
    }

    /** Selects the page at once on every attached indicator. */
    public void handlePageSelected(int selectedIndex) {
        // Jumps at once; the library animates from the old index by default.
        for (MagicIndicator indicator : mMagicIndicators) {
            indicator.onPageSelected(selectedIndex);
            indicator.onPageScrolled(selectedIndex, 0f, 0);
        }
    }
}

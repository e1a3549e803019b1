// Stand-in for MagicIndicator 1.6 (net.lucode.hackware.magicindicator), not served here: the members this app calls.
package net.lucode.hackware.magicindicator.abs;

/** What a MagicIndicator drives: page events, forwarded from a ViewPager or a FragmentContainerHelper. */
public interface IPagerNavigator {
    /**
     * The library interface also has onDetachFromMagicIndicator and notifyDataSetChanged.
     */
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}

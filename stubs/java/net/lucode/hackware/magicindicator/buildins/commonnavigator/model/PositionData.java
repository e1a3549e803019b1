// Stand-in for MagicIndicator 1.6 (net.lucode.hackware.magicindicator), not served here: the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Where one title lies in the navigator: its edges and the edges of its text. */
public class PositionData {
    /**
     * The library's PositionData also keeps top and bottom edges.
     */
    public int mLeft;
    public int mRight;
    public int mContentLeft;
    public int mContentRight;
}

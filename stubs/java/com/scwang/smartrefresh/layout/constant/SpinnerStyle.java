// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout), not served here: the members this app calls.
package com.scwang.smartrefresh.layout.constant;

/** Translate: the header (footer) slides in with the content; FixedBehind: it stays put behind the content, which slides off it. */
public enum SpinnerStyle {
    Translate,
    FixedBehind
}

package com.sollenia.base.activity;

import com.dratavia.commonlib.BaseFragment;

/**
 * The app's fragment base; its contract is commonlib's BaseFragment (refresh wrapper, status
 * overlay, RxBus events, requests ended on destroy, visibility callbacks).
 */
public abstract class BaseLibFragment extends BaseFragment {
}

package com.dratavia.commonlib;

import com.sollenia.base.activity.BaseLibActivity;

/**
 * commonlib's name for the screen shell; the contract is BaseLibActivity's.
 */
public abstract class BaseActivity extends BaseLibActivity {
}

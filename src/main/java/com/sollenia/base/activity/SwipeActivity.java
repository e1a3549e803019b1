package com.sollenia.base.activity;

/**
 * Base of the mini-app screens. They use nothing beyond BaseActivity and the Activity API.
 */
public class SwipeActivity extends BaseActivity {
}

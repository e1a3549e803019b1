package com.dratavia.ideallife.launch;

/**
 * 闪屏结束事件
 *
 */
public class LaunchFinishEvent {

}

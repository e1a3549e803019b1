package com.syletro.bean;

/**
 * The caller of an incoming RTC engine call (RTCEngineEventListener.onIncomingCall).
 */
public class UserInfoBean {
}

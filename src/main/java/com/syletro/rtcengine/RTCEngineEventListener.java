/*
 * Engine event callbacks: call, registration and service-down events pass an int error code, and
 * the others report a peer drop, a render ID, a text message or an incoming caller.
 */
package com.syletro.rtcengine;

import com.syletro.bean.UserInfoBean;

public interface RTCEngineEventListener {
	public void onCallStart(int nErrCode);
	public void onCallStop(int nErrCode);
	public void onRegister(int nErrCode);
	public void onUnregister(int nErrCode);
	public void onRemotePeerDrop();
	public void onNotifyVideoStreamRenderID(int nRenderID);
	public void onServiceDown(int nErrCode);
	public void onRecvMsg(String strMsg);
	public void onIncomingCall(UserInfoBean user);
}

/*
 * Callback that hands over a remote endpoint's IP, MAC and platform_no strings.
 */
package com.syletro.rtcengine;

public interface OnBroadCastAddressingListener {
	public void onRemoteAddressReceived(String ip, String mac, String platform_no);
}

/*
 * Callback invoked with a received UDP datagram, passed as the raw DatagramPacket.
 */
package com.syletro.rtcengine;

import java.net.DatagramPacket;

public interface OnUDPPacketReceivedListener {
	public void onUDPPacketReceived(DatagramPacket packet);
}

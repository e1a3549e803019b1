/*
 * Callback that receives a captured frame's bytes with its width, height and timestamp.
 */
package com.syletro.rtcengine;

public interface RTCVideoCaptureListener {
		  public void onFrame(byte[] data, int nWidth, int nHeight, long nTS);
}

/*
 * Result hook for Protocol; getRequestData calls only onFail, passing -1, when a build step fails.
 */
package app.intercom.connect;

/**
 * 协议回调
 */

public interface ProtocolCallback {
    public void onFail(int retCode);

    public void onSuccess(byte[] data);
}

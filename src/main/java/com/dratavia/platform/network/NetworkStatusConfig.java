/*
 * Package-wide static flags for Wi-Fi and mobile network state, all false until assigned.
 */
package com.dratavia.platform.network;

public class NetworkStatusConfig {
    /**
     * wifi是否可用
     */
    static boolean wifiEnable;

    /**
     * wifi是否连接
     */
    static boolean wifiConnected;
    /**
     * 移动网络连接状态
     */
    static boolean mobileConnected;
}

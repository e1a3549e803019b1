package com.telvozo.cloud.intercom.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The intercom account of this app and the cloud server it logs on to, read from the
 * SharedPreferences file PREFS (keys account_id, username, password, server_host, server_port).
 */
public class IntercomUser {
    public static final String PREFS = "intercom_settings";

    private long accountId;
    private String username;
    private String password;
    private String serverHost;
    private int serverPort;

    private static class InstanceHolder {
        private static final IntercomUser instance = new IntercomUser();
    }

    public static IntercomUser getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void load(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        accountId = sp.getLong("account_id", 0L);
        username = sp.getString("username", null);
        password = sp.getString("password", null);
        serverHost = sp.getString("server_host", null);
        serverPort = sp.getInt("server_port", 0);
    }

    public long getAccountId() {
        return accountId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getServerHost() {
        return serverHost;
    }

    public int getServerPort() {
        return serverPort;
    }
}

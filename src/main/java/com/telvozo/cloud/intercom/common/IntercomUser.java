/*
 * Holds one process-wide copy of the intercom account and server settings. load must run before
 * the getters, which return 0 or null until then. Each load rereads every value, so a change
 * written to PREFS takes effect only on the next load.
 */
package com.telvozo.cloud.intercom.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.dratavia.ideallife.R;

/**
 * The intercom account of this app and the cloud server it logs on to, read from the
 * SharedPreferences file PREFS (keys account_id, username, password, server_host, server_port);
 * a key it does not hold is taken from the shipped settings (res/values/intercom_settings.xml).
 */
public class IntercomUser {
    public static final String PREFS = "intercom_settings";

    private long accountId;
    private String username;
    private String password;
    private String serverHost;
    private int serverPort;

    /**
     * Class-loading holder: the single instance is created on the first getInstance call, and the
     * JVM makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final IntercomUser instance = new IntercomUser();
    }

    public static IntercomUser getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void load(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Resources shipped = context.getResources();
        // The shipped default comes from getInteger, so it must fit in an int, while a stored
        // value can use the full long range.
        accountId = sp.getLong("account_id", shipped.getInteger(R.integer.intercom_account_id));
        username = sp.getString("username", shipped.getString(R.string.intercom_username));
        password = sp.getString("password", shipped.getString(R.string.intercom_password));
        serverHost = sp.getString("server_host", shipped.getString(R.string.intercom_server_host));
        serverPort = sp.getInt("server_port", shipped.getInteger(R.integer.intercom_server_port));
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

/*
 * Parcelable pair of a number and a time, written and read field by field so it can cross a Binder
 * call or travel in an Intent.
 */
package com.syletro.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One SIP call event reported by the talk-back service: the peer's number and when it happened.
 */
public class CallHistoryBean implements Parcelable {
    public String number;
    public long time;

    public CallHistoryBean() {
    }

    protected CallHistoryBean(Parcel in) {
        // The read order must match writeToParcel: number first, then time.
        number = in.readString();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances.
     */
    public static final Creator<CallHistoryBean> CREATOR = new Creator<CallHistoryBean>() {
        @Override
        public CallHistoryBean createFromParcel(Parcel in) {
            return new CallHistoryBean(in);
        }

        @Override
        public CallHistoryBean[] newArray(int size) {
            return new CallHistoryBean[size];
        }
    };
}

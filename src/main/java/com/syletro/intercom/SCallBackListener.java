/*
 * The Java that aidl generates from SCallBackListener.aidl:
 *   interface SCallBackListener {
 *     void callBack(int code, in CallHistoryBean bean);
 *     void heartBeat(int code, boolean isRegister);
 *     void doorStatusCallBack(boolean result);
 *   }
 */
package com.syletro.intercom;

import com.syletro.bean.CallHistoryBean;

/**
 * Callbacks of the SIP talk-back service: call events, registration state, door-open results.
 */
public interface SCallBackListener extends android.os.IInterface {
    /**
     * Receiving side: an implementation extends Stub and supplies the three methods, and
     * onTransact unpacks each incoming call by its transaction code and invokes them. Other
     * processes reach it through asInterface, which wraps a remote binder in Proxy.
     */
    abstract class Stub extends android.os.Binder implements SCallBackListener {
        /**
         * Interface token that Proxy writes first and enforceInterface checks in onTransact; both
         * sides must use the same string or every call fails.
         */
        private static final String DESCRIPTOR = "com.syletro.intercom.SCallBackListener";
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order; caller and receiver
         * must agree on them, so reordering the methods on one side only would route calls to the
         * wrong method.
         */
        static final int TRANSACTION_callBack = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_heartBeat = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_doorStatusCallBack = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface finds
            // it when the binder is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder lives in this process
         * (no parceling), and otherwise a Proxy that sends every call across the binder.
         */
        public static SCallBackListener asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof SCallBackListener) {
                return (SCallBackListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_callBack: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    // A 0 flag means the caller passed a null bean, so nothing follows and null is
                    // delivered; any non-zero flag means the bean's fields follow, in
                    // CallHistoryBean's parcel layout.
                    CallHistoryBean arg1 = data.readInt() != 0 ? CallHistoryBean.CREATOR.createFromParcel(data) : null;
                    this.callBack(arg0, arg1);
                    // Writes an empty exception header, which Proxy's readException expects before
                    // returning normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_heartBeat: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    // Booleans travel as ints; any non-zero value reads as true.
                    boolean arg1 = data.readInt() != 0;
                    this.heartBeat(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_doorStatusCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean arg0 = data.readInt() != 0;
                    this.doorStatusCallBack(arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sender used when the listener lives in another process; each method writes the token,
         * then its arguments in the same order onTransact reads them.
         */
        private static class Proxy implements SCallBackListener {
            private final android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void callBack(int code, CallHistoryBean bean) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    if (bean != null) {
                        data.writeInt(1);
                        bean.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make a blocking two-way call: this thread waits until the receiver's
                    // method returns, and readException rethrows an exception the receiver
                    // reported.
                    mRemote.transact(TRANSACTION_callBack, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels came from Parcel.obtain's pool and go back even when transact
                    // throws, so a RemoteException leaks neither.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void heartBeat(int code, boolean isRegister) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeInt(isRegister ? 1 : 0);
                    mRemote.transact(TRANSACTION_heartBeat, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void doorStatusCallBack(boolean result) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result ? 1 : 0);
                    mRemote.transact(TRANSACTION_doorStatusCallBack, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void callBack(int code, CallHistoryBean bean) throws android.os.RemoteException;

    void heartBeat(int code, boolean isRegister) throws android.os.RemoteException;

    void doorStatusCallBack(boolean result) throws android.os.RemoteException;
}

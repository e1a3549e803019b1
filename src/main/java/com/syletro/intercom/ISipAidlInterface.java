/*
 * The Java that aidl generates from ISipAidlInterface.aidl:
 *   interface ISipAidlInterface {
 *     void init(String server);
 *     void registerListener(SCallBackListener listener);
 *     void registerSip(String account, String password, String server);
 *     void registerAcceptConditions(boolean accept);
 *     void unRegisterSip();
 *   }
 */
package com.syletro.intercom;

/**
 * The SIP talk-back service (PjsipService) as seen by its clients.
 */
public interface ISipAidlInterface extends android.os.IInterface {
    /**
     * Service-side base: the service subclasses Stub and implements the five methods, and
     * onTransact unpacks each incoming call and invokes them.
     */
    abstract class Stub extends android.os.Binder implements ISipAidlInterface {
        private static final String DESCRIPTOR = "com.syletro.intercom.ISipAidlInterface";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order; Stub and Proxy must agree,
         * so reordering or inserting a method changes the codes on the wire.
         */
        static final int TRANSACTION_init = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerListener = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerSip = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerAcceptConditions = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_unRegisterSip = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface finds it when client
            // and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when it lives in the same process, and a
         * Proxy over the binder otherwise.
         */
        public static ISipAidlInterface asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object is called directly, without parceling.
            if (iin instanceof ISipAidlInterface) {
                return (ISipAidlInterface) iin;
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
                // Answers a descriptor query from the remote side.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_init:
                    // enforceInterface checks the token that Proxy.begin wrote and throws
                    // SecurityException on a mismatch.
                    data.enforceInterface(DESCRIPTOR);
                    this.init(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The received binder is wrapped through SCallBackListener.Stub.asInterface
                    // before it reaches the service.
                    this.registerListener(SCallBackListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerSip: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order Proxy wrote them: account, password, server.
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    this.registerSip(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerAcceptConditions:
                    data.enforceInterface(DESCRIPTOR);
                    // A boolean travels as an int, 1 or 0; any non-zero value reads as true.
                    this.registerAcceptConditions(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterSip:
                    data.enforceInterface(DESCRIPTOR);
                    this.unRegisterSip();
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISipAidlInterface {
            private final android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the binder that was handed to asInterface, so the proxy can be passed
                // on.
                return mRemote;
            }

            /**
             * Flags 0 make this a blocking call that waits for the reply; readException rethrows
             * any exception the service wrote.
             */
            private void call(int code, android.os.Parcel data) throws android.os.RemoteException {
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool here, so callers must not touch data after
                    // call().
                    reply.recycle();
                    data.recycle();
                }
            }

            private android.os.Parcel begin() {
                android.os.Parcel data = android.os.Parcel.obtain();
                // Every request starts with the interface token that onTransact enforces.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void init(String server) throws android.os.RemoteException {
                android.os.Parcel data = begin();
                data.writeString(server);
                call(TRANSACTION_init, data);
            }

            @Override
            public void registerListener(SCallBackListener listener) throws android.os.RemoteException {
                android.os.Parcel data = begin();
                // A null listener is sent as a null binder.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registerListener, data);
            }

            @Override
            public void registerSip(String account, String password, String server) throws android.os.RemoteException {
                android.os.Parcel data = begin();
                data.writeString(account);
                data.writeString(password);
                data.writeString(server);
                call(TRANSACTION_registerSip, data);
            }

            @Override
            public void registerAcceptConditions(boolean accept) throws android.os.RemoteException {
                android.os.Parcel data = begin();
                // Mirrors the readInt() != 0 check on the service side.
                data.writeInt(accept ? 1 : 0);
                call(TRANSACTION_registerAcceptConditions, data);
            }

            @Override
            public void unRegisterSip() throws android.os.RemoteException {
                call(TRANSACTION_unRegisterSip, begin());
            }
        }
    }

    /**
     * Each method throws RemoteException when the binder call fails, for instance when the
     * service's process has died.
     */
    void init(String server) throws android.os.RemoteException;

    void registerListener(SCallBackListener listener) throws android.os.RemoteException;

    void registerSip(String account, String password, String server) throws android.os.RemoteException;

    void registerAcceptConditions(boolean accept) throws android.os.RemoteException;

    void unRegisterSip() throws android.os.RemoteException;
}

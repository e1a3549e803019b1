// Stand-in for PjsipService (com.syletro.service), the SIP talk-back service on native PJSIP and
// a SIP server: neither is rebuilt here. Its binder implements ISipAidlInterface; registration
// cannot succeed without a SIP server, so registerSip reports heartBeat(code, false) to the
// listener. Door results reach the listener only through reportDoorResult, for a test's own call.
package com.syletro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.syletro.intercom.ISipAidlInterface;
import com.syletro.intercom.SCallBackListener;

public class PjsipService extends Service {
    private static SCallBackListener listener;

    private final ISipAidlInterface.Stub binder = new ISipAidlInterface.Stub() {
        @Override
        public void init(String server) {
        }

        @Override
        public void registerListener(SCallBackListener l) {
            listener = l;
        }

        @Override
        public void registerSip(String account, String password, String server) throws RemoteException {
            if (listener != null) {
                listener.heartBeat(0, false);
            }
        }

        @Override
        public void registerAcceptConditions(boolean accept) {
        }

        @Override
        public void unRegisterSip() {
            listener = null;
        }
    };

    public static void reportDoorResult(boolean opened) throws RemoteException {
        if (listener != null) {
            listener.doorStatusCallBack(opened);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

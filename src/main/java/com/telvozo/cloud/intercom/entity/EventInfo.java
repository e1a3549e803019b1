/*
 * Plain carrier for one event between the app, the event loop and the device. Being Serializable
 * lets it travel as an Intent extra, and its public field names are the JSON keys Gson matches
 * when a call parameter is parsed.
 */
package com.telvozo.cloud.intercom.entity;

import java.io.Serializable;

/**
 * One intercom event: a request to send, a message received from the device, or a timer record
 * (cmdType 513, timeOut and runTime in ms). Ring pushes and JPush call parameters carry these
 * fields as JSON (see ProtocolConstants).
 */
public class EventInfo implements Serializable {
    public int cmdType;
    public boolean isRequest;
    public String from;
    public String to;
    public String rid;
    public String cid;
    public String sn;
    public String deviceMark;
    public String deviceName;
    public String deviceUid;
    public String reason;
    public String transfer;
    public String authorizedId;
    public String houseNo;
    public String deviceNo;
    public String neighStructure;
    public String neighNo;
    /**
     * 0 marks it unset; postEvent then fills in the app's own account id.
     */
    public long accountId;
    public int deviceType;
    public int eventType;
    public int videoOpen;
    public int channel;
    public int timeOut;
    public int runTime;

    @Override
    public String toString() {
        // Leaves out deviceMark, transfer, authorizedId, the house and neighbourhood fields,
        // accountId and videoOpen.
        return "EventInfo{cmdType=" + cmdType + ", isRequest=" + isRequest + ", from=" + from + ", to=" + to
                + ", rid=" + rid + ", cid=" + cid + ", sn=" + sn + ", deviceUid=" + deviceUid + ", deviceName=" + deviceName
                + ", deviceType=" + deviceType + ", eventType=" + eventType + ", reason=" + reason + ", channel=" + channel
                + ", timeOut=" + timeOut + ", runTime=" + runTime + "}";
    }
}

/*
 * Plain holder of an IOCtrl command and its SDP text.
 */
package app.intercom.model;

/**
 * An outgoing signalling message: IOCtrl command and SDP text.
 */
public class IoCtrlMessage {
    public short cmd;
    public String body;
}

/*
 * Plain holder; AudioFrameQueue refuses frames whose data is null or empty.
 */
package app.intercom.model;

/**
 * One received audio or video frame and its timestamp.
 */
public class FrameData {
    public byte[] data;
    public int timestamp;
}

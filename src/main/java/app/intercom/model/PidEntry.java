/*
 * Plain holder with public, mutable fields and no behaviour of its own.
 */
package app.intercom.model;

/**
 * A handled push id and the time (ms) it expires.
 */
public class PidEntry {
    public String pid;
    public long expiry;
}

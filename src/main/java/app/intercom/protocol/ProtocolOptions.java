/*
 * Declares an empty public class with no fields or methods.
 */
package app.intercom.protocol;

public class ProtocolOptions {
}

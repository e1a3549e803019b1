/*
 * Declares a Runnable in the call package whose run method contains no statements.
 */
package app.intercom.call;

public class CallTask implements Runnable {

    @Override
    public void run() {
    }
}

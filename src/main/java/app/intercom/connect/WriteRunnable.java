/*
 * Writes one packet to the shared output stream on its own thread and flushes it. Any failure,
 * including outputStream having been cleared by reset before this runs, resets the connection.
 */
package app.intercom.connect;

import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

public class WriteRunnable implements Runnable {
    public final BaseConnect connect;
    public final byte[] data;

    public WriteRunnable(BaseConnect c, byte[] data) {
        connect = c;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            connect.outputStream.write(data);
            connect.outputStream.flush();
            IntercomLogUtils.i(connect.tag, "outputStream.flush");
        } catch (Exception e) {
            IntercomLogUtils.e(connect.tag, "mOutputStream.write exception");
            e.printStackTrace();
            connect.reset();
        }
    }
}

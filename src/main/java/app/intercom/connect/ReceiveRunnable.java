/*
 * Reads the socket on a worker thread and passes each chunk to onReceive until the stream ends or
 * fails, then resets the connection. The receiving flag keeps it to one reader at a time.
 */
package app.intercom.connect;

import app.util.text.StringUtils2;

import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import java.io.BufferedInputStream;

public class ReceiveRunnable implements Runnable {
    public final BaseConnect connect;

    public ReceiveRunnable(BaseConnect c) {
        connect = c;
    }

    @Override
    public void run() {
        // Returning here leaves the reader that is already running in charge; ConnectRunnable
        // checks the same flag before submitting.
        synchronized (connect.receiving) {
            if (connect.receiving) {
                return;
            }
            connect.receiving = true; //保证同一时间只有一个receiving操作
        }

        IntercomLogUtils.v(connect.tag, "-- rcvData start --");

        try {
            if (connect.socket != null && !connect.socket.isClosed()) {

                final int MAX_BUFFERLEN = 1000; //最大缓冲
                int size = 0;

                BufferedInputStream bis = new BufferedInputStream(connect.socket.getInputStream());   //接收缓存
                byte[] readBuffer = new byte[MAX_BUFFERLEN];

                while (connect.receiving) {
                    // Each chunk is whatever one read returned, at most 1000 bytes, with no regard
                    // to frame boundaries; a fresh copy of exactly size bytes is passed on so the
                    // read buffer can be reused.
                    while ((size = bis.read(readBuffer, 0, MAX_BUFFERLEN)) != (-1)) {   // 阻塞持续取
                        byte[] tmpBuffer = new byte[size];
                        System.arraycopy(readBuffer, 0, tmpBuffer, 0, size);
                        if(size >0){
                            connect.onReceive(tmpBuffer);
                        }
                    }
                    // -1 means the peer closed the stream; because of the break the outer loop
                    // never runs a second time.
                    IntercomLogUtils.e(connect.tag, "rcvData end of stream");
                    connect.reset();
                    break;
                }
            }
        } catch (Exception e) {
            IntercomLogUtils.e(connect.tag, StringUtils2.newBuilder("rcvData exception:").append(e.getMessage()).toString());
            e.printStackTrace();
            // A reset elsewhere closes the socket, so a blocked read ends here too and reset runs
            // again.
            connect.reset();
        }

        synchronized (connect.receiving) {
            connect.receiving = false;
        }

        IntercomLogUtils.v(connect.tag, "-- rcvData stop --");
    }
}

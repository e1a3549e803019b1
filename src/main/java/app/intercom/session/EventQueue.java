/*
 * Shared FIFO of IoCtrlMessage events, created by the holder class on the first getInstance call.
 * enqueue drops null messages and messages whose body is null or empty; the class has no removal
 * method, so reads go through the public queue field.
 */
package app.intercom.session;

import android.text.TextUtils;

import app.intercom.model.IoCtrlMessage;

import java.util.concurrent.LinkedBlockingQueue;

public class EventQueue {
    private static class EventQueueHolder
    {
        private static final EventQueue instance = new EventQueue();
    }
    public LinkedBlockingQueue<IoCtrlMessage> queue = new LinkedBlockingQueue<IoCtrlMessage>();

    public static synchronized EventQueue getInstance()
    {
        return EventQueueHolder.instance;
    }

    public void enqueue(IoCtrlMessage msg1)
    {
        if ((msg1 == null) || TextUtils.isEmpty(msg1.body))
            return;
        queue.offer(msg1);
    }

    private EventQueue()
    {
    }

}

/*
 * Process-wide FIFO of outgoing command frames. enqueue appends frames whose data is non-empty,
 * and pollCommand removes the head without blocking, returning null when the queue is empty. The
 * single instance is built by the holder class on the first getInstance call.
 */
package app.intercom.session;

import app.intercom.model.FrameData;

import java.util.concurrent.LinkedBlockingQueue;

public class CommandQueue {
    private static class CommandQueueHolder
    {
        private static final CommandQueue instance = new CommandQueue();
    }
    public LinkedBlockingQueue<FrameData> queue = new LinkedBlockingQueue<FrameData>();

    public static synchronized CommandQueue getInstance()
    {
        return CommandQueueHolder.instance;
    }

    public FrameData pollCommand()
    {
        return queue.poll();
    }

    /**
     * 添加命令数据到队列尾部，空命令数据不入队
     * 
     * @param cmdData 命令数据
     */
    public void enqueue(FrameData cmdData)
    {
        // A null cmdData throws NullPointerException here; a frame whose data is null or empty is
        // dropped without notice.
        byte[] cmdBytes = cmdData.data; 
        if (cmdBytes == null || cmdBytes.length == 0)
        {
            return;
        }
        queue.offer(cmdData);
    }

    private CommandQueue()
    {
    }

}

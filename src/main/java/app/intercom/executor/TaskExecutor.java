/*
 * Holds one shared thread pool, created once per class load, on which the playback and drain
 * runnables run. It is reached through a lazily created singleton whose execute method ignores
 * null tasks and prints any exception the pool throws.
 */
package app.intercom.executor;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Description : 执行drain和playback任务
 */
public class TaskExecutor {
    /**
     * 采用了线程池容量是10-50，核心是10，最大是50，空闲存活的时间是15秒，等待队列ArrayBlockingQueue容量是20，丢弃队列任务策略DiscardOldestPolicy,
     * 丢弃最旧的任务，但是队列本身不会满，依然可以放心的添加任务
     */
    public static ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(20);
    /**
     * A ThreadPoolExecutor adds threads beyond the 10 core ones only when the 20-slot queue is
     * full. So 10 busy threads and 20 queued tasks come before thread 11 starts. When all 50
     * threads are busy and the queue is full, the oldest queued task is silently dropped.
     */
    public static AbstractExecutorService executor = new ThreadPoolExecutor(10,
            50,
            15L,
            TimeUnit.SECONDS,
            workQueue,
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * 无参数构造函数
     */
    private TaskExecutor() {
    }

    /**
     * 单例入口
     *
     * @return TaskExecutor
     */
    public static synchronized TaskExecutor getInstance() {
        // The holder class is loaded on the first call, which creates the single instance.
        return TaskExecutorHolder.instance;
    }

    /**
     * task
     *
     * @param task Runnable
     */
    public void execute(Runnable task) {
        // Null tasks are ignored instead of being passed to the pool.
        if (task != null) {
            try {
                executor.execute(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 静态内部类,保证安全问题
     */
    private static class TaskExecutorHolder {
        public static final TaskExecutor instance = new TaskExecutor();
    }
}

/*
 * Decides whether a push message should be handled, rejecting messages whose validity window has
 * passed and messages whose pid was already seen. shouldHandlePush derives an expiry from the
 * pid's leading digits plus the validity seconds. It compares that expiry with a wall-clock
 * estimate built from the offset the constructor records. Accepted pids stay in pidList so later
 * calls can spot duplicates.
 */
package app.intercom.session;

import android.os.SystemClock;

import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import app.intercom.model.PidEntry;

import java.util.ArrayList;
import java.util.List;

public class PushPidFilter {
    public static class PushFilterHolder
    {
        public static final PushPidFilter instance = new PushPidFilter();
    }
    public final String TAG = PushPidFilter.class.getSimpleName();
    public long timeOffset;// 系统时间与开机时间的差值
    /**
     * Seen pids. When a message carries a validity time, expired entries are pruned; otherwise the
     * list is trimmed to 10 before the new entry is added, so it can briefly hold 11.
     */
    public List<PidEntry> pidList = new ArrayList<PidEntry>(11);

    /**
     * 过滤部分Push消息
     *  1-检测PID是否过期
     *  2-过滤重复的PID
     */
    public boolean shouldHandlePush(String pid, int messageValidTime)
    {
        // Any exception is caught and the message is rejected, for example a null pid, a pid of 4
        // or fewer characters, or non-digit leading characters.
        try
        {
            IntercomLogUtils.i(TAG, "pid:" + pid);
            IntercomLogUtils.i(TAG, "validTime:" + messageValidTime);

            // 1.获取推送数据pid时间
            long pidTime = Long.parseLong(pid.substring(0, pid.length() - 4));
            // pidTime is the pid with its last 4 characters dropped, read as milliseconds; for
            // example "5000123" gives 500.
            IntercomLogUtils.i(TAG, "pidTime:" + pidTime);

            // 2.推送数据的过期时间= pid的生成时间 + message有效时间
            long expiry = pidTime + messageValidTime * 1000;
            // messageValidTime * 1000 is computed in int, so values above 2147483 seconds wrap
            // before being added. With validTime 30 and pidTime 500, expiry is 30500.
            IntercomLogUtils.i(TAG, "expiryTime:" + expiry);

            // 3.获取开机以来的时间
            long nowTime = SystemClock.elapsedRealtime();
            IntercomLogUtils.i(TAG, "elapsedRealtime:" + nowTime);

            // 4.加上时间差值得到当前时间
            nowTime += timeOffset;
            // nowTime is elapsedRealtime shifted by timeOffset, a wall-clock estimate that ignores
            // system clock changes made after construction.
            IntercomLogUtils.i(TAG, "nowTime:" + nowTime);

            // 5.消息数据未过期
            if ((messageValidTime <= 0) || (expiry > nowTime))
            {
                // 6.有有效时间时删除过期的pid，否则只保留最近的10个pid
                if (messageValidTime > 0)
                {
                    // Walks backwards so that removing index i does not shift entries still to be
                    // checked. Entries accepted with no validity time have expiry equal to their
                    // pidTime, so they are pruned here too once that time has passed.
                    for (int i = pidList.size() - 1; i >= 0; i--)
                    {
                        if (pidList.get(i).expiry < nowTime)
                        {
                            pidList.remove(i);
                        }
                    }
                }
                else
                {
                    while (pidList.size() > 10)
                    {
                        // Index 0 is the earliest entry added, so the oldest pids go first until
                        // 10 remain.
                        pidList.remove(0);// 删除最早的pid
                    }
                }

                // 7.检查重复的pid
                boolean existPid = false;
                // A pid already in the list makes the call return false, even if it was accepted
                // with a different validity time.
                for (PidEntry pidEntry : pidList)
                {
                    if (pidEntry.pid.equals(pid))
                    {
                        existPid = true;
                    }
                }

                // 8.未重复则添加
                if (!existPid)
                {
                    PidEntry entry = new PidEntry();
                    entry.pid = pid;
                    entry.expiry = expiry;
                    pidList.add(entry);
                    IntercomLogUtils.i(TAG, "HandlePush pid:" + pid);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            IntercomLogUtils.e(TAG, "isHandlePush Exception:" + e.getMessage());
        }
        // Reached for expired messages, duplicates and caught exceptions.
        IntercomLogUtils.i(TAG, "noHandlePush pid:" + pid);
        return false;

    }

    /**
     * Records the wall-clock minus boot-clock difference once. For example, a wall time of 10000
     * and an elapsed time of 3000 give an offset of 7000.
     */
    public PushPidFilter()
    {
        // 系统时间差
        long elapsedRealTime = SystemClock.elapsedRealtime();
        long systemTime = System.currentTimeMillis();
        timeOffset = systemTime - elapsedRealTime;
    }
}

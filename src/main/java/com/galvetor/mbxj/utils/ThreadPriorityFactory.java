/*
 * Creates threads that set their own Android process priority when they start, either through this
 * ThreadFactory or one at a time. The factory numbers its threads per instance and applies the
 * stored priority without a range check. The static helpers name a single thread and clamp its
 * priority between THREAD_PRIORITY_FOREGROUND and THREAD_PRIORITY_LOWEST.
 */
package com.galvetor.mbxj.utils;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPriorityFactory implements ThreadFactory {

    /**
     * Background priority, used when no priority is given.
     */
    public static final int THREAD_PRIORITY_DEFAULT = Process.THREAD_PRIORITY_BACKGROUND;

    private final AtomicInteger mNumber = new AtomicInteger();
    private final String mName;
    private int mPriority;

    public ThreadPriorityFactory(String name) {
        mName = name;
        mPriority = THREAD_PRIORITY_DEFAULT;
    }

    public ThreadPriorityFactory(String name, int priority) {
        mName = name;
        mPriority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Names take the form ThreadPriorityFactory-<name>-<n>, with n counting from 0 per
        // factory. The priority is set inside run because Process.setThreadPriority(int) changes
        // the calling thread.
        return new Thread(r, "ThreadPriorityFactory-" + mName + "-" + mNumber.getAndIncrement()) {
            @Override
            public void run() {
                Process.setThreadPriority(mPriority);
                super.run();
            }
        };
    }

    /**
     * @param name     名称
     * @param runnable 线程
     * @return 线程
     */
    public static Thread newThread(String name, Runnable runnable) {
        return newThread(name, THREAD_PRIORITY_DEFAULT, runnable);
    }

    /**
     * @param name     名称
     * @param priority 优先级
     * @param runnable 线程
     * @return 线程
     */
    public static Thread newThread(String name, final int priority, Runnable runnable) {
        return new Thread(runnable, "ThreadPriorityFactory-" + name) {
            @Override
            public void run() {
                // Larger numbers mean lower priority: 25 is clamped to THREAD_PRIORITY_LOWEST
                // (19), and -10 to THREAD_PRIORITY_FOREGROUND (-2).
                int mPriority = priority;
                if (mPriority > Process.THREAD_PRIORITY_LOWEST) {
                    mPriority = Process.THREAD_PRIORITY_LOWEST;
                } else if (mPriority < Process.THREAD_PRIORITY_FOREGROUND) {
                    mPriority = Process.THREAD_PRIORITY_FOREGROUND;
                }
                Process.setThreadPriority(mPriority);
                super.run();
            }
        };
    }

}

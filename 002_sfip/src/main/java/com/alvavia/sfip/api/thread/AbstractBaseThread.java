package com.alvavia.sfip.api.thread;

/**
 * Base of the console, the batch mains and the standalone manager threads: the run body comes
 * from the subclass; a JVM shutdown hook asks the thread to exit through toBeginExit().
 */
public abstract class AbstractBaseThread implements IBaseThread {
    /**
     * 任务开始时间
     */
    protected long startTime;
    /**
     * 任务结束时间
     */
    protected long endTime;
    /**
     * false once a run reports that nothing was done successfully
     */
    private boolean allDoneOk = true;

    public String getName() {
        return this.getClass().getName();
    }

    public void setAllDoneOk(boolean allDoneOk) {
        this.allDoneOk = allDoneOk;
    }

    /**
     * Registers a JVM shutdown hook that calls thread.toBeginExit(); the hook is returned so that
     * the caller can remove it with Runtime.removeShutdownHook.
     */
    public static Thread captureSignalHandler(final IBaseThread thread) {
        Thread hook = new Thread(new Runnable() {
            public void run() {
                thread.toBeginExit();
            }
        }, "signalHandler-" + thread.getName());
        Runtime.getRuntime().addShutdownHook(hook);
        return hook;
    }
}

package com.rendara.data;

import java.util.concurrent.Future;

/**
 * State of one diagnostic ping run: the host, whether it runs, its task, the ping output ("queue") and
 * the packet loss in percent (-1 until the run has measured it).
 */
public class PingHelper {
    private volatile String host;
    private volatile boolean running;
    private volatile Future<?> task;
    private volatile String queue;
    /**
     * -1 means not measured yet. release leaves this value, the host and the output as they were.
     */
    private volatile int lossPkgNum = -1;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setTask(Future<?> task) {
        this.task = task;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public int getLossPkgNum() {
        return lossPkgNum;
    }

    public void setLossPkgNum(int lossPkgNum) {
        this.lossPkgNum = lossPkgNum;
    }

    /**
     * Stops the ping task if it still runs.
     */
    public void release() {
        // Takes a local copy of the volatile field, so the null check and the cancel act on the
        // same task. cancel(true) interrupts a task that is still running.
        Future<?> future = task;
        if (future != null) {
            future.cancel(true);
        }
        task = null;
        running = false;
    }
}

/*
 * Keeps a queue of ExpiringEntry objects sorted by expiresAt and runs, on its own thread, each
 * entry's handler once that time has passed. getInstance creates and starts one shared thread on
 * first use. addTask and removeTask change the queue under the queue's own monitor and notify it,
 * so the waiting run loop wakes and re-checks the head. run waits on that same monitor, either
 * with no time limit while the queue is empty or until the head's deadline, and then drains every
 * entry that is due. Handlers run while the queue lock is held.
 */
package unnamed;

import java.util.Vector;

/**
 * 按到期时间调度ExpiringEntry的单例线程, 到期的条目交给其handler处理.
 */
public final class TaskScheduler extends Thread {

    /**
     * 按到期时间升序排列的任务.
     */
    private Vector tasks;

    /**
     * Set on the first getInstance call; the constructor does not start the thread, only
     * getInstance calls start.
     */
    private static TaskScheduler instance;

    public TaskScheduler() {
        super();

        this.tasks = new Vector();
    }

    /**
     * The method is synchronized on the class, so two threads making the first call cannot create
     * and start two scheduler threads.
     */
    public static synchronized TaskScheduler getInstance() {
        if (TaskScheduler.instance == null) {
            TaskScheduler.instance = new TaskScheduler();
            TaskScheduler.instance.start();
        }
        return TaskScheduler.instance;
    }

    /**
     * 按到期时间顺序向任务集合中添加任务, 此函数为线程安全的.
     *
     * @param task 要添加的任务
     */
    public final void addTask(final ExpiringEntry task) {
        // The scan inserts before the first entry with a strictly later deadline, so equal
        // deadlines keep their arrival order; for example adding 200 to [100, 200] gives [100,
        // 200, 200], with the new one last.
        synchronized (this.tasks) {
            int i;
            ExpiringEntry oldTask;
            if (this.tasks.size() > 0) {
                for (i = 0; i < this.tasks.size(); i++) {
                    oldTask = (ExpiringEntry) this.tasks.elementAt(i);
                    if (task.expiresAt < oldTask.expiresAt) {

                        this.tasks.insertElementAt(task, i);

                        // Waking the run loop lets it shorten its wait if the new entry became the
                        // earliest.
                        this.tasks.notify();
                        return;
                    }
                }
            }
            this.tasks.addElement(task);
            this.tasks.notify();
        }
    }

    public final void removeTask(final ExpiringEntry task) {
        if (task == null) {
            return;
        }

        // removeElement drops only the first element equal to task; the notify makes a loop that
        // was waiting on a removed head recompute its wait.
        synchronized (this.tasks) {
            this.tasks.removeElement(task);

            this.tasks.notify();
        }
    }

    /**
     * 调度主循环: 等待最早到期的任务, 并执行所有已到期的任务.
     */
    public final void run() {
        try {
            while (true) {
                // Any exception, including one thrown by a handler, is swallowed here and the loop
                // starts over; due entries not yet handled are picked up on the next pass.
                try {
                    synchronized (this.tasks) {
                        // The empty-queue wait ends only on notify from addTask or removeTask;
                        // continue then re-reads the queue from the start.
                        if (this.tasks.size() == 0) {
                            // 当前没有任务, 等待任务的加入.
                            this.tasks.wait();

                            continue;
                        }

                        // 获得到期时间最早的任务, 可以确定应该等待多长时间(毫秒).
                        final long now = System.currentTimeMillis();
                        final ExpiringEntry earliest = (ExpiringEntry) this.tasks.elementAt(0);
                        // Example: at now 1000 with the head due at 1500, the wait lasts at most
                        // 500 ms, and it ends sooner if a notify arrives.
                        if (now < earliest.expiresAt) {
                            // 尚未到期, 最多等待到其到期时间.
                            this.tasks.wait(earliest.expiresAt - now);
                        }

                        // The clock is read again after waking, so entries that fell due during
                        // the wait are run in this same pass. The queue is also checked for
                        // emptiness before the loop, since a removeTask during the wait may have
                        // emptied it.
                        final long wokenAt = System.currentTimeMillis();

                        // 依次从集合中移除并执行所有已到期的任务.
                        if (this.tasks.size() > 0) {
                            ExpiringEntry due;
                            // Takes tasks from the head while they are due, for example at
                            // wokenAt 1000 with deadlines 900, 1000 and 1200, the first two run.
                            // Each task is removed before its handler runs, so a handler can add
                            // it again.
                            for (due = (ExpiringEntry) this.tasks.elementAt(0); due != null && wokenAt >= due.expiresAt; due =
                                    this.tasks.size() > 0 ? (ExpiringEntry) this.tasks.elementAt(0) : null) {
                                this.tasks.removeElementAt(0);

                                // The handler runs inside the synchronized block, so a handler
                                // calling addTask re-enters the same monitor. addTask or
                                // removeTask from other threads waits until the whole batch is
                                // done.
                                due.handler.handleEvent(due);
                            }
                        }
                    }

                } catch (final Exception e) {
                }
            }
        } catch (final Exception ignored) {
        }
    }
}

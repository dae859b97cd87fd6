/*
 * Checks that the TaskScheduler singleton fires ExpiringEntry objects in order of their third
 * argument rather than insertion order, and that a removed entry never fires. The handler records
 * each type under the lock the test waits on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class TaskSchedulerTest {

    @Test
    public void entriesRunInDueOrder() throws Exception {
        final Vector ran = new Vector();
        PageEventHandler handler = new PageEventHandler() {
            public void handleEvent(ExpiringEntry event) {
                synchronized (ran) {
                    ran.addElement(new Integer(event.type));
                    ran.notify();
                }
            }
        };
        TaskScheduler scheduler = TaskScheduler.getInstance();
        scheduler.addTask(new ExpiringEntry(3, handler, 300, null));
        scheduler.addTask(new ExpiringEntry(1, handler, 100, null));
        ExpiringEntry removed = new ExpiringEntry(9, handler, 150, null);
        scheduler.addTask(removed);
        scheduler.addTask(new ExpiringEntry(2, handler, 200, null));
        // Entry 9, due at 150 between entries 1 and 2, is dropped, so only three types are
        // expected.
        scheduler.removeTask(removed);
        synchronized (ran) {
            // The loop re-checks the count, so a notify that comes before the wait starts is not
            // lost.
            while (ran.size() < 3) {
                ran.wait(2000);
            }
        }
        assertEquals("[1, 2, 3]", ran.toString());
    }
}

/*
 * Chain link holding its successor; subclasses dispatch a current and a previous task.
 */
package com.heytap.accessory.fastpaircore.discovery.scan;

public abstract class TaskChain {
    public TaskChain next;

    public abstract void dispatch(Task current, Task previous);

    public interface Task {
        void run();
    }
}

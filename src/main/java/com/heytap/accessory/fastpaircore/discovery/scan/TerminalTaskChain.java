/*
 * Passes both tasks to the next link when one is set; otherwise runs the current task itself.
 */
package com.heytap.accessory.fastpaircore.discovery.scan;

public final class TerminalTaskChain extends TaskChain {
    @Override
    public final void dispatch(Task current, Task previous) {
        if (next != null) {
            next.dispatch(current, previous);
        } else {
            current.run();
        }
    }
}

/*
 * Gives each thread its own stack, created empty on first use.
 */
package edu.mit.ai.psg.traveler.jevaHooks;

import java.util.Stack;

final class RecordStackLocal extends ThreadLocal {
    public Object initialValue() {
        return new Stack();
    }
}

package com.velnelia.opalyer.antiaddictionkit.util;

/**
 * A piece of work that ThreadSwitchHelper runs.
 */
public interface Func0 {
    void call();
}

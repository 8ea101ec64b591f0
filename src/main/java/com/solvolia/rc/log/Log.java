package com.solvolia.rc.log;

/**
 * Log implementation loaded by name by {@link Logger} (property com.solvolia.rc.log.LogImpl).
 */
public interface Log {
}

package com.gallavik;

/**
 * Plain completion callback, used by the agreement, init and login flows.
 */
public interface Callback {
    /**
     * Runs when the flow it was handed to completes; it carries no result.
     */
    void callback();
}

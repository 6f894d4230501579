/*
 * Names four constants for choosing calls: recent, oldest, received only, dialed only.
 */
package com.app.autocallrecorder.modes;

public enum CallSelectionMode {
    RECENT_CALL,
    OLDEST_CALL,
    ONLY_RECEIVED_CALL,
    ONLY_DIALED_CALL,
}

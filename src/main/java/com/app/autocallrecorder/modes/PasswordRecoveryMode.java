/*
 * Names three modes; PasswordRecoveryPage treats SET_PASSWORD_RECOVERY apart from the other two.
 */
package com.app.autocallrecorder.modes;

public enum PasswordRecoveryMode {
    SETTING,
    PASSWORD_RECOVERY,
    SET_PASSWORD_RECOVERY;
}

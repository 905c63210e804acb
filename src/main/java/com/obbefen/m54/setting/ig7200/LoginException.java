/*
 * Checked exception that only carries a message to its caller.
 */
package com.obbefen.m54.setting.ig7200;

public class LoginException extends Exception {
    public LoginException(String msg) {
        super(msg);
    }
}

/*
 * Checked exception whose message says why an OAID lookup failed, such as Unsupported.
 */
package com.obnetia.oaid;

public class OAIDException extends Exception {
    public OAIDException(String message) {
        super(message);
    }
}

/*
 * Callback pair receiving either the looked-up OAID or the failure.
 */
package com.obnetia.oaid;

public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception exception);
}

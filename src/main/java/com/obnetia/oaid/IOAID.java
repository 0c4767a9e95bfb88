package com.obnetia.oaid;

/**
 * One way to look up this device's OAID.
 */
public interface IOAID {
    /**
     * DefaultImpl answers false here, and its doGet then reports an OAIDException.
     */
    boolean supported();

    /** Reports the OAID, or why it could not be had, to the getter. */
    void doGet(IGetter getter);
}

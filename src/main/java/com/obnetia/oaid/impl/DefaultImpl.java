/*
 * Fallback IOAID for devices with no lookup: supported() reports false, and doGet fails at once
 * with an OAIDException, skipping a null getter.
 */
package com.obnetia.oaid.impl;

import com.obnetia.oaid.IGetter;
import com.obnetia.oaid.IOAID;
import com.obnetia.oaid.OAIDException;

class DefaultImpl implements IOAID {
    public boolean supported() {
        return false;
    }

    public void doGet(IGetter getter) {
        if (getter != null) {
            getter.onOAIDGetError(new OAIDException("Unsupported"));
        }

    }
}

package com.obnetia.oaid.impl;

import com.obnetia.oaid.IOAID;

/**
 * Gives the IOAID for this device. No vendor lookup is known yet, so every device gets DefaultImpl.
 */
public final class OAIDFactory {
    private OAIDFactory() {
    }

    /**
     * A new instance on every call; nothing is cached.
     */
    public static IOAID create() {
        return new DefaultImpl();
    }
}

package me.obnolio.uuchat.util;

import java.util.UUID;

/**
 * Local ids for rows that have no server id yet.
 */
public class IDGenerator {

    private IDGenerator() {
    }

    /**
     * A random 32-character hex id, unique for all practical purposes.
     */
    public static String getId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

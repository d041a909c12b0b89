package com.selmelia.andframe.bigapple.utils.uuid;

import java.util.UUID;

/**
 * Static id generator.
 */
public class UUIDUtils {

    protected UUIDUtils() {
    }

    /**
     * @return a new random id: a UUID as 32 lower-case hex characters without dashes
     *         (safe in file names and as a message id)
     */
    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

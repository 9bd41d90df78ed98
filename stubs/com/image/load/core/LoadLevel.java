/* Stand-in for the image loader's load level (com.image.load.core): whether images may be
 * fetched from the network or only taken from the disk cache. */
package com.image.load.core;

public enum LoadLevel {
    /** Fetch from the network when not cached. */
    FULL_FETCH,
    /** Use only what is already in the disk cache. */
    DISK_CACHE
}

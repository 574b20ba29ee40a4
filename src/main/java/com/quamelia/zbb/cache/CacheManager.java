/*
 * Sums the cache folder's size by walking it recursively and, once it is past the limit, deletes
 * everything inside while keeping the folder itself.
 */
package com.quamelia.zbb.cache;

import com.quamelia.zbb.AppContext;

import java.io.File;

/**
 * Keeps the app's cache folder small: it is cleared once it grows past the limit.
 */
public final class CacheManager {

    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes, so a 25 MB cache is wiped and a 15 MB cache is kept.
     */
    static final long MAX_SIZE = 20 * 1024 * 1024;

    public static void check() {
        File dir = AppContext.getInstance().getCacheDir();
        if (size(dir) > MAX_SIZE) {
            for (File file : dir.listFiles()) {
                delete(file);
            }
        }
    }

    private static long size(File file) {
        long size = file.length();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += size(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first because a directory must be empty before it can be deleted.
        file.delete();
    }
}

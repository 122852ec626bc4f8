/*
 * Kinds of storage location. In StorageInfo only NETWORK changes behavior: it skips the space
 * query.
 */
package com.android.mifileexplorer;

public enum StorageType {
    UNKNOWN,
    SYSTEM,
    SD_CARD,
    EXT_SD,
    USB,
    NETWORK;
}

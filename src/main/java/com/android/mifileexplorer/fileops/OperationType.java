/*
 * Kinds of file operation a task can run, with NONE for none.
 */
package com.android.mifileexplorer.fileops;

public enum OperationType {
    NONE, COPY, MOVE, DELETE, RENAME, EXTRACT, COMPRESS, ENCRYPT, DECRYPT, BACKUP, RESTORE;
}

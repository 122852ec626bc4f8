/*
 * Gives each OperationType and ConflictAction constant a fixed case number, indexed by the
 * constant's ordinal(). Switch statements can then branch on these numbers even if constants are
 * reordered later.
 */
package com.android.mifileexplorer.fileops;

// Ordinal lookup tables for switches over OperationType and ConflictAction.
class OperationSwitchMap {
    /**
     * Sized to the enum's constant count, so every ordinal has a slot; slots never assigned stay
     * 0, which matches no case.
     */
    static final int[] $SwitchMap$com$android$mifileexplorer$fileops$OperationType = new int[OperationType.values().length];
    static final int[] $SwitchMap$com$android$mifileexplorer$fileops$ConflictAction;

    static {
        try {
            // Each assignment is wrapped on its own, so a constant missing at run time raises
            // NoSuchFieldError only for that entry and the rest of the table is still filled.
            $SwitchMap$com$android$mifileexplorer$fileops$OperationType[OperationType.COMPRESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$OperationType[OperationType.NONE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$OperationType[OperationType.COPY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$OperationType[OperationType.ENCRYPT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$OperationType[OperationType.DECRYPT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$OperationType[OperationType.MOVE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$OperationType[OperationType.DELETE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$OperationType[OperationType.RENAME.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$OperationType[OperationType.EXTRACT.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$OperationType[OperationType.BACKUP.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$OperationType[OperationType.RESTORE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        // Filled in the static block after the OperationType table; cases run 1 to 5 in the order
        // OVERWRITE, RESUME, SKIP, KEEP_BOTH, NONE.
        $SwitchMap$com$android$mifileexplorer$fileops$ConflictAction = new int[ConflictAction.values().length];
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$ConflictAction[ConflictAction.OVERWRITE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$ConflictAction[ConflictAction.RESUME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$ConflictAction[ConflictAction.SKIP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$ConflictAction[ConflictAction.KEEP_BOTH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$android$mifileexplorer$fileops$ConflictAction[ConflictAction.NONE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }
}

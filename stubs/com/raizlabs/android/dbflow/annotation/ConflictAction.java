// Stand-in for DBFlow 4's ConflictAction (DBFlow is served nowhere): the conflict clauses the table adapters name.
package com.raizlabs.android.dbflow.annotation;

/**
 * Only two constants here; DBFlow's enum also has NONE, ROLLBACK, ABORT and FAIL.
 */
public enum ConflictAction {
    IGNORE,
    REPLACE
}

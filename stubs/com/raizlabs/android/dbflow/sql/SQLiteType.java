// Stand-in for DBFlow 4's SQLiteType (DBFlow is served nowhere): the column types the migrations add.
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    INTEGER,
    TEXT
}

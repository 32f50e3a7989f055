// Stand-in for DBFlow 4's DatabaseWrapper (DBFlow is served nowhere): the open SQLiteDatabase that statements and queries run on.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;

import java.util.List;

public class DatabaseWrapper {

    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String query) {
        database.execSQL(query);
    }

    public DatabaseStatement compileStatement(String query) {
        return new DatabaseStatement(database.compileStatement(query));
    }

    /**
     * args are bound to the query's "?" by type, not as strings.
     */
    public Cursor rawQuery(String query, final List<Object> args) {
        // DBFlow's DatabaseWrapper.rawQuery takes a String array, bound as text, and returns a
        // FlowCursor; this stub takes objects bound by type and returns a plain Cursor.
        return database.rawQueryWithFactory((db, driver, editTable, sqLiteQuery) -> {
            bindAll(sqLiteQuery, args);
            return new SQLiteCursor(driver, editTable, sqLiteQuery);
        }, query, null, null);
    }

    /**
     * Booleans go in as 1 or 0, whole numbers as long, other numbers as double, the rest as text.
     */
    static void bindAll(SQLiteProgram program, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            int index = i + 1;
            if (value == null) {
                program.bindNull(index);
            } else if (value instanceof Boolean) {
                program.bindLong(index, (Boolean) value ? 1L : 0L);
            } else if (value instanceof Float || value instanceof Double) {
                program.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                program.bindLong(index, ((Number) value).longValue());
            } else {
                program.bindString(index, value.toString());
            }
        }
    }
}

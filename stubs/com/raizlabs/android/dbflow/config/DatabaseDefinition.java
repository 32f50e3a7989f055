// Stand-in for DBFlow 4's DatabaseDefinition (DBFlow is served nowhere): one SQLite database with its tables and migrations.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class DatabaseDefinition {

    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new LinkedHashMap<>();
    private final Map<Integer, List<AlterTableMigration<?>>> migrations = new HashMap<>();
    private SQLiteOpenHelper openHelper;
    private DatabaseWrapper database;

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    protected void addModelAdapter(ModelAdapter<?> modelAdapter) {
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
    }

    /**
     * The migration runs when an existing database is upgraded to this version.
     */
    protected void addMigration(int version, AlterTableMigration<?> migration) {
        List<AlterTableMigration<?>> list = migrations.get(version);
        if (list == null) {
            list = new ArrayList<>();
            migrations.put(version, list);
        }
        list.add(migration);
    }

    @SuppressWarnings("unchecked")
    public <TModel> ModelAdapter<TModel> getModelAdapterForTable(Class<TModel> table) {
        return (ModelAdapter<TModel>) modelAdapters.get(table);
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (database == null) {
            openHelper = new SQLiteOpenHelper(FlowManager.getContext(), getDatabaseName() + ".db", null,
                    getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(new DatabaseWrapper(db));
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Tables new since oldVersion are created whole; the migrations then add the
                    // columns that older tables lack.
                    DatabaseWrapper wrapper = new DatabaseWrapper(db);
                    createTables(wrapper);
                    for (int version = oldVersion + 1; version <= newVersion; version++) {
                        List<AlterTableMigration<?>> list = migrations.get(version);
                        if (list == null) continue;
                        for (AlterTableMigration<?> migration : list) {
                            // Each migration gets onPreMigrate and migrate but never
                            // onPostMigrate, and the steps run outside a transaction; DBFlow calls
                            // all three inside one and also runs SQL migration files from the
                            // app's assets.
                            migration.onPreMigrate();
                            migration.migrate(wrapper);
                        }
                    }
                }
            };
            database = new DatabaseWrapper(openHelper.getWritableDatabase());
        }
        return database;
    }

    private void createTables(DatabaseWrapper wrapper) {
        for (ModelAdapter<?> adapter : modelAdapters.values()) {
            wrapper.execSQL(adapter.getCreationQuery());
        }
    }

    public synchronized void close() {
        if (openHelper != null) {
            openHelper.close();
        }
        openHelper = null;
        database = null;
    }
}

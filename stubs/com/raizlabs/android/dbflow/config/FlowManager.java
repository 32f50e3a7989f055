// Stand-in for DBFlow 4's FlowManager (DBFlow is served nowhere): holds the app's one database definition, found by class name.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FlowManager {

    /**
     * The app's database definition, the class DBFlow's annotation processor would generate; it
     * needs a public no-argument constructor.
     */
    private static final String DATABASE_DEFINITION_CLASS = "xyz.bribeto.note.db.NoteDatabase_Database";

    private static Context context;
    private static DatabaseDefinition database;

    private FlowManager() {
    }

    public static synchronized void init(FlowConfig config) {
        context = config.getContext();
        if (database != null) {
            database.close();
        }
        try {
            database = (DatabaseDefinition) Class.forName(DATABASE_DEFINITION_CLASS).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the database definition " + DATABASE_DEFINITION_CLASS, e);
        }
        if (config.openDatabasesOnInit()) {
            database.getWritableDatabase();
        }
    }

    public static Context getContext() {
        // Gives null before init has run; DBFlow's FlowManager throws an IllegalStateException
        // when no FlowConfig has been given.
        return context;
    }

    public static <TModel> ModelAdapter<TModel> getModelAdapter(Class<TModel> table) {
        if (database == null) {
            throw new IllegalStateException("FlowManager.init has not been called");
        }
        ModelAdapter<TModel> adapter = database.getModelAdapterForTable(table);
        if (adapter == null) {
            throw new IllegalArgumentException("No table is defined for " + table.getName());
        }
        return adapter;
    }
}

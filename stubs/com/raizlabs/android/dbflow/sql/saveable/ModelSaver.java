// Stand-in for DBFlow 4's ModelSaver (DBFlow is served nowhere): runs a model's insert, update and delete statements.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class ModelSaver<TModel> {

    private ModelAdapter<TModel> modelAdapter;

    public void setModelAdapter(ModelAdapter<TModel> modelAdapter) {
        this.modelAdapter = modelAdapter;
    }

    public ModelAdapter<TModel> getModelAdapter() {
        return modelAdapter;
    }

    /**
     * Updates the row when the model exists; inserts it when it does not, or when the update
     * changed no row.
     */
    public boolean save(TModel model) {
        boolean saved = modelAdapter.exists(model) && update(model);
        if (!saved) {
            saved = insert(model) > -1;
        }
        return saved;
    }

    /**
     * The new row id, or -1 when the insert was ignored.
     */
    public long insert(TModel model) {
        // Unlike DBFlow's ModelSaver, this stub saves no foreign keys and sends no model change
        // notifications after an insert, update or delete.
        DatabaseStatement statement = getDatabase().compileStatement(modelAdapter.getInsertStatementQuery());
        try {
            modelAdapter.bindToInsertStatement(statement, model, 0);
            return executeInsert(statement, model);
        } finally {
            statement.close();
        }
    }

    public boolean update(TModel model) {
        DatabaseStatement statement = getDatabase().compileStatement(modelAdapter.getUpdateStatementQuery());
        try {
            modelAdapter.bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }

    public boolean delete(TModel model) {
        DatabaseStatement statement = getDatabase().compileStatement(modelAdapter.getDeleteStatementQuery());
        try {
            modelAdapter.bindToDeleteStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }

    protected long executeInsert(DatabaseStatement statement, TModel model) {
        long id = statement.executeInsert();
        if (id > -1) {
            modelAdapter.updateAutoIncrement(model, id);
        }
        return id;
    }

    protected DatabaseWrapper getDatabase() {
        return modelAdapter.getDatabaseDefinition().getWritableDatabase();
    }
}

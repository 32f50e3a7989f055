// Stand-in for DBFlow 4's Where (DBFlow is served nowhere): one select, update or delete on a table, run with bound values.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Where<TModel> {

    private final Class<TModel> table;
    private final String statement;
    private final List<Object> statementArgs;
    private final List<SQLOperator> conditions = new ArrayList<>();
    private final List<String> orderBy = new ArrayList<>();
    private int limit = -1;

    /**
     * statement is the query up to its WHERE clause, with statementArgs bound to its "?".
     */
    Where(Class<TModel> table, String statement, List<Object> statementArgs) {
        this.table = table;
        this.statement = statement;
        this.statementArgs = statementArgs;
    }

    /**
     * All conditions, these and the ones given to and(), must hold.
     */
    public Where<TModel> where(SQLOperator... conditions) {
        Collections.addAll(this.conditions, conditions);
        return this;
    }

    public Where<TModel> and(SQLOperator condition) {
        conditions.add(condition);
        return this;
    }

    /**
     * Orders apply in the order they are added.
     */
    public Where<TModel> orderBy(IProperty property, boolean ascending) {
        orderBy.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public Where<TModel> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public List<TModel> queryList() {
        ModelAdapter<TModel> adapter = FlowManager.getModelAdapter(table);
        List<Object> args = new ArrayList<>(statementArgs);
        StringBuilder query = new StringBuilder(statement);
        appendWhere(query, args);
        for (int i = 0; i < orderBy.size(); i++) {
            query.append(i == 0 ? " ORDER BY " : ",").append(orderBy.get(i));
        }
        if (limit >= 0) {
            query.append(" LIMIT ").append(limit);
        }
        List<TModel> models = new ArrayList<>();
        FlowCursor cursor = new FlowCursor(getDatabase().rawQuery(query.toString(), args));
        try {
            while (cursor.moveToNext()) {
                TModel model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * The first row, or null when there is none.
     */
    public TModel querySingle() {
        limit(1);
        List<TModel> models = queryList();
        return models.isEmpty() ? null : models.get(0);
    }

    /**
     * The number of rows the conditions match.
     */
    public long count() {
        return count(getDatabase());
    }

    public boolean hasData(DatabaseWrapper database) {
        return count(database) > 0;
    }

    /**
     * Runs an update or delete.
     */
    public void execute() {
        List<Object> args = new ArrayList<>(statementArgs);
        StringBuilder query = new StringBuilder(statement);
        appendWhere(query, args);
        DatabaseStatement databaseStatement = getDatabase().compileStatement(query.toString());
        try {
            databaseStatement.bindAll(args);
            databaseStatement.executeUpdateDelete();
        } finally {
            databaseStatement.close();
        }
    }

    private long count(DatabaseWrapper database) {
        List<Object> args = new ArrayList<>();
        StringBuilder query = new StringBuilder("SELECT COUNT(*) FROM ")
                .append(FlowManager.getModelAdapter(table).getTableName());
        appendWhere(query, args);
        DatabaseStatement databaseStatement = database.compileStatement(query.toString());
        try {
            databaseStatement.bindAll(args);
            return databaseStatement.simpleQueryForLong();
        } finally {
            databaseStatement.close();
        }
    }

    /**
     * Conditions are joined with AND, and their values are bound as "?" arguments in order;
     * DBFlow's own Where writes the values into the SQL text as literals instead.
     */
    private void appendWhere(StringBuilder query, List<Object> args) {
        for (int i = 0; i < conditions.size(); i++) {
            query.append(i == 0 ? " WHERE " : " AND ");
            conditions.get(i).appendConditionToQuery(query, args);
        }
    }

    private DatabaseWrapper getDatabase() {
        return FlowManager.getModelAdapter(table).getDatabaseDefinition().getWritableDatabase();
    }
}

// Stand-in for DBFlow 4's Update (DBFlow is served nowhere): an UPDATE of one table, its conflict clause and SET values.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

public class Update<TModel> {

    private final Class<TModel> table;
    private String conflictAction = "";

    Update(Class<TModel> table) {
        this.table = table;
    }

    public Update<TModel> orRollback() {
        conflictAction = " OR ROLLBACK";
        return this;
    }

    /**
     * Each value is a column's eq(...), written as an assignment.
     */
    public Where<TModel> set(SQLOperator... values) {
        StringBuilder query = new StringBuilder("UPDATE").append(conflictAction).append(' ')
                .append(FlowManager.getModelAdapter(table).getTableName()).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) query.append(',');
            values[i].appendConditionToQuery(query, args);
        }
        return new Where<>(table, query.toString(), args);
    }
}

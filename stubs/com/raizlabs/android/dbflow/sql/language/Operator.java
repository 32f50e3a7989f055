// Stand-in for DBFlow 4's Operator (DBFlow is served nowhere): one column compared with bound values, as Property makes them.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Operator implements SQLOperator {

    private final String columnName;
    private final String operation;
    private final Object value;
    private final Collection<?> values;

    /**
     * columnName is quoted already; operation is e.g. "=", "!=", " LIKE ", ">".
     */
    public Operator(String columnName, String operation, Object value) {
        this.columnName = columnName;
        this.operation = operation;
        this.value = value;
        this.values = null;
    }

    /**
     * An IN operator over the given values.
     */
    public Operator(String columnName, Collection<?> values) {
        this.columnName = columnName;
        this.operation = " IN ";
        this.value = null;
        this.values = new ArrayList<>(values);
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        // Each value is bound to a "?" placeholder here; DBFlow's own Operator writes the value
        // into the SQL text as an escaped literal.
        query.append(columnName).append(operation);
        if (values == null) {
            query.append('?');
            args.add(value);
            return;
        }
        query.append('(');
        int i = 0;
        for (Object item : values) {
            query.append(i++ == 0 ? "?" : ",?");
            args.add(item);
        }
        query.append(')');
    }
}

// Stand-in for DBFlow 4's Property (DBFlow is served nowhere): a typed column and the comparisons the code builds on it.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.Collection;

public class Property<T> implements IProperty {

    private final String columnName;

    /**
     * table is the model class the column belongs to.
     */
    public Property(Class<?> table, String columnName) {
        this.columnName = QueryBuilder.quoteIfNeeded(columnName);
    }

    @Override
    public String getQuery() {
        return columnName;
    }

    /**
     * Used as a condition it compares; inside update(...).set(...) it assigns.
     */
    public Operator eq(T value) {
        return new Operator(columnName, "=", value);
    }

    public Operator notEq(T value) {
        return new Operator(columnName, "!=", value);
    }

    public Operator greaterThan(T value) {
        return new Operator(columnName, ">", value);
    }

    public Operator like(String value) {
        return new Operator(columnName, " LIKE ", value);
    }

    public Operator in(Collection<T> values) {
        return new Operator(columnName, values);
    }
}

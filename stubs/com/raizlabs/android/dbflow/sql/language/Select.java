// Stand-in for DBFlow 4's Select (DBFlow is served nowhere): the selected columns of a query.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Collections;

public class Select {

    private final String columns;

    Select(String columns) {
        this.columns = columns;
    }

    public <TModel> Where<TModel> from(Class<TModel> table) {
        return new Where<>(table, "SELECT " + columns + " FROM " + FlowManager.getModelAdapter(table).getTableName(),
                Collections.emptyList());
    }
}

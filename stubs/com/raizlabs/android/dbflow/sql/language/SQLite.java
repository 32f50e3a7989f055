// Stand-in for DBFlow 4's SQLite (DBFlow is served nowhere): the entry points of the query chains.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.Collections;

public class SQLite {

    /**
     * No properties selects every column.
     */
    public static Select select(IProperty... properties) {
        if (properties.length == 0) {
            return new Select("*");
        }
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < properties.length; i++) {
            if (i > 0) columns.append(',');
            columns.append(properties[i].getQuery());
        }
        return new Select(columns.toString());
    }

    public static Select selectCountOf() {
        return new Select("COUNT(*)");
    }

    public static <TModel> Update<TModel> update(Class<TModel> table) {
        return new Update<>(table);
    }

    public static <TModel> Where<TModel> delete(Class<TModel> table) {
        return new Where<>(table, "DELETE FROM " + FlowManager.getModelAdapter(table).getTableName(),
                Collections.emptyList());
    }
}

// Stand-in for DBFlow 4's SQLOperator (DBFlow is served nowhere): a condition or assignment that writes itself with bound values.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {

    /**
     * Appends the SQL with a "?" for each value and adds the values to args in the same order.
     */
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}

// Stand-in for DBFlow 4's IProperty (DBFlow is served nowhere): a column that can be selected or ordered by.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {

    /**
     * The quoted column name.
     */
    String getQuery();
}

/*
 * Maps Folder objects to the `Folder` SQLite table for DBFlow, whose key is the caller-chosen text
 * objectId rather than an automatic number. Each Property field names one column, and the SQL
 * strings and bind methods list the same columns in the same order, so a placeholder's index picks
 * its value: objectId, createdAt, updatedAt, name, position. Inserts skip a row whose key already
 * exists, while updates replace. noteCount is not among the columns, so it never reaches the
 * table.
 */
package xyz.bribeto.note.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class Folder_Table extends ModelAdapter<Folder> {

  public static final Property<String> objectId = new Property<>(Folder.class, "objectId");

  public static final Property<Long> createdAt = new Property<>(Folder.class, "createdAt");

  public static final Property<Long> updatedAt = new Property<>(Folder.class, "updatedAt");

  public static final Property<String> name = new Property<>(Folder.class, "name");

  public static final Property<Integer> position = new Property<>(Folder.class, "position");

  /**
   * Order must match the column order in the SQL strings below; getAllColumnProperties returns
   * this same array.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {objectId,createdAt,updatedAt,name,position};

  public Folder_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Folder> getModelClass() {
    return Folder.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final ConflictAction getInsertOnConflictAction() {
    return ConflictAction.IGNORE;
  }

  @Override
  public final ConflictAction getUpdateOnConflictAction() {
    return ConflictAction.REPLACE;
  }

  @Override
  public final String getCreationQuery() {
    // objectId has no AUTOINCREMENT, so its value comes only from the model, bound at index 1 of
    // the insert.
    return "CREATE TABLE IF NOT EXISTS `Folder`(`objectId` TEXT, `createdAt` INTEGER, `updatedAt` INTEGER, `name` TEXT, `position` INTEGER, PRIMARY KEY(`objectId`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // With INSERT OR IGNORE, saving a Folder whose objectId is already present changes nothing and
    // raises no error.
    return "INSERT OR IGNORE INTO `Folder`(`objectId`,`createdAt`,`updatedAt`,`name`,`position`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final Folder newInstance() {
    return new Folder();
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Folder model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(objectId.eq(model.objectId));
    return clause;
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Folder model, int start) {
    statement.bindStringOrNull(1 + start, model.objectId);
    statement.bindLong(2 + start, model.createdAt);
    statement.bindLong(3 + start, model.updatedAt);
    statement.bindStringOrNull(4 + start, model.name);
    statement.bindLong(5 + start, model.position);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Folder model) {
    statement.bindStringOrNull(1, model.objectId);
    statement.bindLong(2, model.createdAt);
    statement.bindLong(3, model.updatedAt);
    statement.bindStringOrNull(4, model.name);
    statement.bindLong(5, model.position);
    statement.bindStringOrNull(6, model.objectId);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Folder model) {
    statement.bindStringOrNull(1, model.objectId);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Folder model) {
    values.put("`objectId`", model.objectId);
    values.put("`createdAt`", model.createdAt);
    values.put("`updatedAt`", model.updatedAt);
    values.put("`name`", model.name);
    values.put("`position`", model.position);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Folder model) {
    model.objectId = cursor.getStringOrDefault("objectId");
    model.createdAt = cursor.getLongOrDefault("createdAt");
    model.updatedAt = cursor.getLongOrDefault("updatedAt");
    model.name = cursor.getStringOrDefault("name");
    model.position = cursor.getIntOrDefault("position");
  }

  @Override
  public final boolean exists(Folder model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf().from(Folder.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Folder` WHERE `objectId`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE OR REPLACE `Folder` SET `objectId`=?,`createdAt`=?,`updatedAt`=?,`name`=?,`position`=? WHERE `objectId`=?";
  }

  @Override
  public final String getTableName() {
    return "`Folder`";
  }

  @Override
  public final Property getProperty(String name) {
    // Wraps the name in backticks if needed, so "name" and "`name`" both match; any other column
    // throws.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`objectId`": {
        return objectId;
      }
      case "`createdAt`": {
        return createdAt;
      }
      case "`updatedAt`": {
        return updatedAt;
      }
      case "`name`": {
        // Qualified because the parameter called name hides the static column field of the same
        // name.
        return Folder_Table.name;
      }
      case "`position`": {
        return position;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}

/*
 * Maps History objects to the `History` SQLite table for DBFlow: an auto-numbered integer objectId
 * plus noteId, detail and createdAt. getInsertStatementQuery leaves objectId out so SQLite picks
 * the number, which updateAutoIncrement writes back onto the model, while the compiled insert
 * carries objectId explicitly. The bind methods index placeholders in the same column order as
 * ALL_COLUMN_PROPERTIES and the SQL strings, so adding a column means changing all of them
 * together. Inserts skip on a key conflict, while updates replace.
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
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class History_Table extends ModelAdapter<History> {

  public static final Property<Integer> objectId = new Property<>(History.class, "objectId");

  public static final Property<String> noteId = new Property<>(History.class, "noteId");

  public static final Property<String> detail = new Property<>(History.class, "detail");

  public static final Property<Long> createdAt = new Property<>(History.class, "createdAt");

  /**
   * Order matches the SQL strings and bind methods: objectId, noteId, detail, createdAt.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {objectId,noteId,detail,createdAt};

  public History_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<History> getModelClass() {
    return History.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "objectId";
  }

  @Override
  public final Number getAutoIncrementingId(History model) {
    // Returns objectId boxed; exists treats a value of zero or less as a row not yet stored.
    return model.objectId;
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
    // AUTOINCREMENT keeps SQLite from reusing a number, even after the highest row is deleted.
    return "CREATE TABLE IF NOT EXISTS `History`(`objectId` INTEGER PRIMARY KEY AUTOINCREMENT, `noteId` TEXT, `detail` TEXT, `createdAt` INTEGER)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Three placeholders for noteId, detail and createdAt, filled by bindToInsertStatement with
    // start 0.
    return "INSERT OR IGNORE INTO `History`(`noteId`,`detail`,`createdAt`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // INSERT OR IGNORE means a row whose objectId already exists is left untouched and no error is
    // raised.
    return "INSERT OR IGNORE INTO `History`(`objectId`,`noteId`,`detail`,`createdAt`) VALUES (?,?,?,?)";
  }

  @Override
  public final History newInstance() {
    return new History();
  }

  @Override
  public final void updateAutoIncrement(History model, Number id) {
    model.objectId = id.intValue();
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(History model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(objectId.eq(model.objectId));
    return clause;
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, History model, int start) {
    statement.bindStringOrNull(1 + start, model.noteId);
    statement.bindStringOrNull(2 + start, model.detail);
    statement.bindLong(3 + start, model.createdAt);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, History model) {
    statement.bindLong(1, model.objectId);
    statement.bindStringOrNull(2, model.noteId);
    statement.bindStringOrNull(3, model.detail);
    statement.bindLong(4, model.createdAt);
    statement.bindLong(5, model.objectId);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, History model) {
    statement.bindLong(1, model.objectId);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, History model) {
    values.put("`noteId`", model.noteId);
    values.put("`detail`", model.detail);
    values.put("`createdAt`", model.createdAt);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, History model) {
    contentValues.put("`objectId`", model.objectId);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, History model) {
    statement.bindLong(1, model.objectId);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, History model) {
    model.objectId = cursor.getIntOrDefault("objectId");
    model.noteId = cursor.getStringOrDefault("noteId");
    model.detail = cursor.getStringOrDefault("detail");
    model.createdAt = cursor.getLongOrDefault("createdAt");
  }

  @Override
  public final boolean exists(History model, DatabaseWrapper wrapper) {
    return model.objectId > 0 && SQLite.selectCountOf().from(History.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `History` WHERE `objectId`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE OR REPLACE `History` SET `objectId`=?,`noteId`=?,`detail`=?,`createdAt`=? WHERE `objectId`=?";
  }

  @Override
  public final String getTableName() {
    return "`History`";
  }

  @Override
  public final Property getProperty(String name) {
    // Matches plain or backticked names after quoteIfNeeded; an unknown name throws
    // IllegalArgumentException.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`objectId`": {
        return objectId;
      }
      case "`noteId`": {
        return noteId;
      }
      case "`detail`": {
        return detail;
      }
      case "`createdAt`": {
        return createdAt;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final ModelSaver<History> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }
}

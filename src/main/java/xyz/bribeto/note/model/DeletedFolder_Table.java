/*
 * Maps DeletedFolder objects to the `DeletedFolder` SQLite table for DBFlow: an auto-numbered
 * integer objectId and a text folderId. getInsertStatementQuery leaves objectId out so SQLite
 * picks the number, and updateAutoIncrement writes that number back onto the model. The compiled
 * insert and bindToStatement instead carry objectId explicitly at index 1, with folderId at index
 * 2. Inserts skip on a key conflict, while updates replace.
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

public final class DeletedFolder_Table extends ModelAdapter<DeletedFolder> {

  public static final Property<Integer> objectId = new Property<>(DeletedFolder.class, "objectId");

  public static final Property<String> folderId = new Property<>(DeletedFolder.class, "folderId");

  /**
   * Column order here matches the SQL strings: objectId, then folderId.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {objectId,folderId};

  public DeletedFolder_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<DeletedFolder> getModelClass() {
    return DeletedFolder.class;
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
  public final Number getAutoIncrementingId(DeletedFolder model) {
    return model.objectId;
  }

  @Override
  public final ConflictAction getInsertOnConflictAction() {
    // A second insert with an existing objectId is silently skipped by INSERT OR IGNORE.
    return ConflictAction.IGNORE;
  }

  @Override
  public final ConflictAction getUpdateOnConflictAction() {
    return ConflictAction.REPLACE;
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT keeps SQLite from reusing a number, even after the highest row is deleted.
    return "CREATE TABLE IF NOT EXISTS `DeletedFolder`(`objectId` INTEGER PRIMARY KEY AUTOINCREMENT, `folderId` TEXT)";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT OR IGNORE INTO `DeletedFolder`(`folderId`) VALUES (?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT OR IGNORE INTO `DeletedFolder`(`objectId`,`folderId`) VALUES (?,?)";
  }

  @Override
  public final DeletedFolder newInstance() {
    return new DeletedFolder();
  }

  @Override
  public final void updateAutoIncrement(DeletedFolder model, Number id) {
    model.objectId = id.intValue();
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(DeletedFolder model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(objectId.eq(model.objectId));
    return clause;
  }

  /**
   * Binds folderId alone; with start 0 it fills the single placeholder of the id-free insert, and
   * with start 1 it fills the second placeholder of the compiled insert.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DeletedFolder model,
      int start) {
    statement.bindStringOrNull(1 + start, model.folderId);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, DeletedFolder model) {
    statement.bindLong(1, model.objectId);
    statement.bindStringOrNull(2, model.folderId);
    statement.bindLong(3, model.objectId);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, DeletedFolder model) {
    statement.bindLong(1, model.objectId);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DeletedFolder model) {
    values.put("`folderId`", model.folderId);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, DeletedFolder model) {
    contentValues.put("`objectId`", model.objectId);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DeletedFolder model) {
    statement.bindLong(1, model.objectId);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, DeletedFolder model) {
    model.objectId = cursor.getIntOrDefault("objectId");
    model.folderId = cursor.getStringOrDefault("folderId");
  }

  @Override
  public final boolean exists(DeletedFolder model, DatabaseWrapper wrapper) {
    return model.objectId > 0 && SQLite.selectCountOf().from(DeletedFolder.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `DeletedFolder` WHERE `objectId`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE OR REPLACE `DeletedFolder` SET `objectId`=?,`folderId`=? WHERE `objectId`=?";
  }

  @Override
  public final String getTableName() {
    return "`DeletedFolder`";
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded adds backticks when they are missing, so both plain and quoted column names
    // match the cases below.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`objectId`": {
        return objectId;
      }
      case "`folderId`": {
        return folderId;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final ModelSaver<DeletedFolder> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }
}

/*
 * Maps the Note model to a SQLite table named Note for the DBFlow ORM. It declares one typed
 * Property per column, the CREATE TABLE text, and the SQL for insert, update and delete. Writes
 * copy a Note's fields into prepared statements or ContentValues in one fixed column order, which
 * must match the column lists in those SQL strings. Reads go the other way in loadFromCursor.
 * objectId is the primary key and the only condition used by exists, update and delete. Booleans
 * are stored as INTEGER 1 or 0.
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

public final class Note_Table extends ModelAdapter<Note> {

  public static final Property<String> objectId = new Property<String>(Note.class, "objectId");

  public static final Property<Long> createdAt = new Property<Long>(Note.class, "createdAt");

  public static final Property<Long> updatedAt = new Property<Long>(Note.class, "updatedAt");

  public static final Property<Boolean> favorite = new Property<Boolean>(Note.class, "favorite");

  public static final Property<Boolean> deleted = new Property<Boolean>(Note.class, "deleted");

  public static final Property<Boolean> markdown = new Property<Boolean>(Note.class, "markdown");

  public static final Property<String> title = new Property<String>(Note.class, "title");

  public static final Property<String> summary = new Property<String>(Note.class, "summary");

  public static final Property<String> detail = new Property<String>(Note.class, "detail");

  public static final Property<Integer> positionInFolder = new Property<Integer>(Note.class, "positionInFolder");

  public static final Property<String> folderId = new Property<String>(Note.class, "folderId");

  public static final Property<Boolean> hasImage = new Property<Boolean>(Note.class, "hasImage");

  public static final Property<Boolean> lock = new Property<Boolean>(Note.class, "lock");

  public static final Property<Boolean> done = new Property<Boolean>(Note.class, "done");

  public static final Property<Integer> status = new Property<Integer>(Note.class, "status");

  public static final Property<String> guid = new Property<String>(Note.class, "guid");

  public static final Property<Long> pinedTime = new Property<Long>(Note.class, "pinedTime");

  public static final Property<String> images = new Property<String>(Note.class, "images");

  /**
   * The order here matches the CREATE TABLE, the INSERT column list and every bind method, from
   * objectId to images. Adding or moving a column means changing all of them together, or values
   * land in the wrong columns.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {objectId, createdAt, updatedAt, favorite, deleted, markdown, title, summary, detail, positionInFolder, folderId, hasImage, lock, done, status, guid, pinedTime, images};

  public Note_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Note> getModelClass() {
    return Note.class;
  }

  @Override
  public final String getTableName() {
    return "`Note`";
  }

  @Override
  public final Note newInstance() {
    return new Note();
  }

  @Override
  public final Property getProperty(String columnName) {
    // The name is backtick-quoted first, so a bare title and a quoted `title` both reach the same
    // case below.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`objectId`": {
        return objectId;
      }
      case "`createdAt`": {
        return createdAt;
      }
      case "`updatedAt`": {
        return updatedAt;
      }
      case "`favorite`": {
        return favorite;
      }
      case "`deleted`": {
        return deleted;
      }
      case "`markdown`": {
        return markdown;
      }
      case "`title`": {
        return title;
      }
      case "`summary`": {
        return summary;
      }
      case "`detail`": {
        return detail;
      }
      case "`positionInFolder`": {
        return positionInFolder;
      }
      case "`folderId`": {
        return folderId;
      }
      case "`hasImage`": {
        return hasImage;
      }
      case "`lock`": {
        return lock;
      }
      case "`done`": {
        return done;
      }
      case "`status`": {
        return status;
      }
      case "`guid`": {
        return guid;
      }
      case "`pinedTime`": {
        return pinedTime;
      }
      case "`images`": {
        return images;
      }
      default:
        // Any name outside the eighteen columns ends here with an exception rather than a null
        // Property.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this harmless on an existing table, but it also means an existing table
    // is never altered to gain new columns.
    return "CREATE TABLE IF NOT EXISTS `Note`(`objectId` TEXT, `createdAt` INTEGER, `updatedAt` INTEGER, `favorite` INTEGER, `deleted` INTEGER, `markdown` INTEGER, `title` TEXT, `summary` TEXT, `detail` TEXT, `positionInFolder` INTEGER, `folderId` TEXT, `hasImage` INTEGER, `lock` INTEGER, `done` INTEGER, `status` INTEGER, `guid` TEXT, `pinedTime` INTEGER, `images` TEXT, PRIMARY KEY(`objectId`))";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final ConflictAction getInsertOnConflictAction() {
    // With IGNORE, inserting a Note whose objectId is already stored leaves that row unchanged and
    // raises no error. This pairs with the INSERT OR IGNORE in getCompiledStatementQuery.
    return ConflictAction.IGNORE;
  }

  @Override
  public final ConflictAction getUpdateOnConflictAction() {
    // With REPLACE, an update that collides with another row's key removes that row instead of
    // failing. This pairs with the UPDATE OR REPLACE in getUpdateStatementQuery.
    return ConflictAction.REPLACE;
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Note model, int start) {
    statement.bindStringOrNull(1 + start, model.objectId);
    statement.bindLong(2 + start, model.createdAt);
    statement.bindLong(3 + start, model.updatedAt);
    // Booleans become 1 or 0 to fit the INTEGER columns, and loadFromCursor turns them back with
    // getBoolean.
    statement.bindLong(4 + start, model.favorite ? 1L : 0L);
    statement.bindLong(5 + start, model.deleted ? 1L : 0L);
    statement.bindLong(6 + start, model.markdown ? 1L : 0L);
    statement.bindStringOrNull(7 + start, model.title);
    statement.bindStringOrNull(8 + start, model.summary);
    statement.bindStringOrNull(9 + start, model.detail);
    statement.bindLong(10 + start, model.positionInFolder);
    statement.bindStringOrNull(11 + start, model.folderId);
    statement.bindLong(12 + start, model.hasImage ? 1L : 0L);
    statement.bindLong(13 + start, model.lock ? 1L : 0L);
    statement.bindLong(14 + start, model.done ? 1L : 0L);
    statement.bindLong(15 + start, model.status);
    statement.bindStringOrNull(16 + start, model.guid);
    statement.bindLong(17 + start, model.pinedTime);
    statement.bindStringOrNull(18 + start, model.images);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Note model) {
    // The same columns and the same 1/0 conversion as the statement path, but keyed by quoted
    // column name for calls that take ContentValues.
    values.put("`objectId`", model.objectId);
    values.put("`createdAt`", model.createdAt);
    values.put("`updatedAt`", model.updatedAt);
    values.put("`favorite`", model.favorite ? 1 : 0);
    values.put("`deleted`", model.deleted ? 1 : 0);
    values.put("`markdown`", model.markdown ? 1 : 0);
    values.put("`title`", model.title);
    values.put("`summary`", model.summary);
    values.put("`detail`", model.detail);
    values.put("`positionInFolder`", model.positionInFolder);
    values.put("`folderId`", model.folderId);
    values.put("`hasImage`", model.hasImage ? 1 : 0);
    values.put("`lock`", model.lock ? 1 : 0);
    values.put("`done`", model.done ? 1 : 0);
    values.put("`status`", model.status);
    values.put("`guid`", model.guid);
    values.put("`pinedTime`", model.pinedTime);
    values.put("`images`", model.images);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Note model) {
    // Slots 1 to 18 are the SET values and slot 19 is the WHERE key. Both take model.objectId, so
    // the key is rewritten to its own value and an update never moves a row to a new key.
    statement.bindStringOrNull(1, model.objectId);
    statement.bindLong(2, model.createdAt);
    statement.bindLong(3, model.updatedAt);
    statement.bindLong(4, model.favorite ? 1L : 0L);
    statement.bindLong(5, model.deleted ? 1L : 0L);
    statement.bindLong(6, model.markdown ? 1L : 0L);
    statement.bindStringOrNull(7, model.title);
    statement.bindStringOrNull(8, model.summary);
    statement.bindStringOrNull(9, model.detail);
    statement.bindLong(10, model.positionInFolder);
    statement.bindStringOrNull(11, model.folderId);
    statement.bindLong(12, model.hasImage ? 1L : 0L);
    statement.bindLong(13, model.lock ? 1L : 0L);
    statement.bindLong(14, model.done ? 1L : 0L);
    statement.bindLong(15, model.status);
    statement.bindStringOrNull(16, model.guid);
    statement.bindLong(17, model.pinedTime);
    statement.bindStringOrNull(18, model.images);
    statement.bindStringOrNull(19, model.objectId);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Note model) {
    // Only the key is bound, matching the single placeholder in getDeleteStatementQuery.
    statement.bindStringOrNull(1, model.objectId);
  }

  @Override
  public final boolean exists(Note model, DatabaseWrapper wrapper) {
    // Counts the rows whose objectId equals the model's, and gives true when at least one matches.
    return SQLite.selectCountOf().from(Note.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Note model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The clause holds only the key, so two Notes with the same objectId count as one row whatever
    // their other fields.
    clause.and(objectId.eq(model.objectId));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // The eighteen placeholders line up with bindToInsertStatement when start is 0.
    return "INSERT OR IGNORE INTO `Note`(`objectId`,`createdAt`,`updatedAt`,`favorite`,`deleted`,`markdown`,`title`,`summary`,`detail`,`positionInFolder`,`folderId`,`hasImage`,`lock`,`done`,`status`,`guid`,`pinedTime`,`images`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Nineteen placeholders: eighteen SET columns in table order, then the key in the WHERE
    // clause.
    return "UPDATE OR REPLACE `Note` SET `objectId`=?,`createdAt`=?,`updatedAt`=?,`favorite`=?,`deleted`=?,`markdown`=?,`title`=?,`summary`=?,`detail`=?,`positionInFolder`=?,`folderId`=?,`hasImage`=?,`lock`=?,`done`=?,`status`=?,`guid`=?,`pinedTime`=?,`images`=? WHERE `objectId`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Note` WHERE `objectId`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Note model) {
    // Columns are read by name, not position, so the cursor may hold them in any order or only
    // some of them. The OrDefault getters fall back to a default when a column is absent or NULL.
    model.objectId = cursor.getStringOrDefault("objectId");
    model.createdAt = cursor.getLongOrDefault("createdAt");
    model.updatedAt = cursor.getLongOrDefault("updatedAt");
    // getColumnIndex gives -1 when the cursor lacks the column. That case and a NULL cell both
    // leave the flag false, so a stored 1 reads back true and a missing value reads false. The
    // same pattern repeats for each boolean below.
    int index_favorite = cursor.getColumnIndex("favorite");
    if(index_favorite != -1 && !cursor.isNull(index_favorite)) {
      model.favorite = cursor.getBoolean(index_favorite);
    } else {
      model.favorite = false;
    }
    int index_deleted = cursor.getColumnIndex("deleted");
    if(index_deleted != -1 && !cursor.isNull(index_deleted)) {
      model.deleted = cursor.getBoolean(index_deleted);
    } else {
      model.deleted = false;
    }
    int index_markdown = cursor.getColumnIndex("markdown");
    if(index_markdown != -1 && !cursor.isNull(index_markdown)) {
      model.markdown = cursor.getBoolean(index_markdown);
    } else {
      model.markdown = false;
    }
    model.title = cursor.getStringOrDefault("title");
    model.summary = cursor.getStringOrDefault("summary");
    model.detail = cursor.getStringOrDefault("detail");
    model.positionInFolder = cursor.getIntOrDefault("positionInFolder");
    model.folderId = cursor.getStringOrDefault("folderId");
    int index_hasImage = cursor.getColumnIndex("hasImage");
    if(index_hasImage != -1 && !cursor.isNull(index_hasImage)) {
      model.hasImage = cursor.getBoolean(index_hasImage);
    } else {
      model.hasImage = false;
    }
    int index_lock = cursor.getColumnIndex("lock");
    if(index_lock != -1 && !cursor.isNull(index_lock)) {
      model.lock = cursor.getBoolean(index_lock);
    } else {
      model.lock = false;
    }
    int index_done = cursor.getColumnIndex("done");
    if(index_done != -1 && !cursor.isNull(index_done)) {
      model.done = cursor.getBoolean(index_done);
    } else {
      model.done = false;
    }
    model.status = cursor.getIntOrDefault("status");
    model.guid = cursor.getStringOrDefault("guid");
    model.pinedTime = cursor.getLongOrDefault("pinedTime");
    model.images = cursor.getStringOrDefault("images");
  }
}

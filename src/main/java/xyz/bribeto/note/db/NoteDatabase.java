/*
 * Groups DBFlow alter-table migrations for the Note table. Each subclass adds columns in
 * onPreMigrate, and AlterTableMigration turns the addColumn calls into ALTER TABLE ADD COLUMN
 * statements on the table passed to its constructor.
 */
package xyz.bribeto.note.db;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import xyz.bribeto.note.model.Note;

public class NoteDatabase {

    /**
     * Adds the hasImage column that NoteDao.saveNote fills on every save.
     */
    public static class Migration5 extends AlterTableMigration<Note> {

        public Migration5(Class<Note> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "hasImage");
        }
    }

    public static class Migration6 extends AlterTableMigration<Note> {

        public Migration6(Class<Note> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // Two columns in one migration: status as INTEGER and guid as TEXT, both queried by
            // NoteDao.
            addColumn(SQLiteType.INTEGER, "status");
            addColumn(SQLiteType.TEXT, "guid");
        }
    }

    public static class Migration7 extends AlterTableMigration<Note> {

        public Migration7(Class<Note> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // Adds lock, which NoteDao.unlockAllNotes clears for every note.
            addColumn(SQLiteType.INTEGER, "lock");
        }
    }

    public static class Migration8 extends AlterTableMigration<Note> {

        public Migration8(Class<Note> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "done");
        }
    }

    public static class Migration9 extends AlterTableMigration<Note> {

        public Migration9(Class<Note> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // Adds pinedTime, the value NoteDao sorts by and compares with 0 to tell pinned notes.
            addColumn(SQLiteType.INTEGER, "pinedTime");
        }
    }

    public static class Migration10 extends AlterTableMigration<Note> {

        public Migration10(Class<Note> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "pinedTime");
        }
    }

    public static class Migration11 extends AlterTableMigration<Note> {

        public Migration11(Class<Note> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // images is stored as TEXT and read back in the note list queries.
            addColumn(SQLiteType.TEXT, "images");
        }
    }
}

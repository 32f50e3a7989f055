/*
 * Registers the note database with DBFlow. The constructor adds one model adapter per table, then
 * one migration for each version step from 5 to 11. The two getters report the name and version
 * that FlowManager opens the database under. When the stored version is lower than VERSION, DBFlow
 * runs the migrations registered above the stored version in ascending order, so a database at
 * version 8 gets 9, 10 and 11.
 */
package xyz.bribeto.note.db;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import xyz.bribeto.note.model.DeletedFolder_Table;
import xyz.bribeto.note.model.Folder_Table;
import xyz.bribeto.note.model.History_Table;
import xyz.bribeto.note.model.Note;
import xyz.bribeto.note.model.Note_Table;

/**
 * The app's database: its tables and the NoteDatabase migrations, each at the version it brings
 * an older database to. FlowManager.init finds this class by its name.
 */
public final class NoteDatabase_Database extends DatabaseDefinition {

    public static final String NAME = "NoteDatabase";

    /**
     * The last migration is registered at this number, 11. A new migration goes in at VERSION + 1,
     * together with raising this value.
     */
    public static final int VERSION = 11;

    public NoteDatabase_Database() {
        addModelAdapter(new Note_Table(this));
        addModelAdapter(new Folder_Table(this));
        addModelAdapter(new History_Table(this));
        addModelAdapter(new DeletedFolder_Table(this));
        addMigration(5, new NoteDatabase.Migration5(Note.class));
        addMigration(6, new NoteDatabase.Migration6(Note.class));
        addMigration(7, new NoteDatabase.Migration7(Note.class));
        addMigration(8, new NoteDatabase.Migration8(Note.class));
        addMigration(9, new NoteDatabase.Migration9(Note.class));
        // Migration10 names pinedTime again; AlterTableMigration skips a column the table has, so
        // after Migration9 it adds nothing.
        addMigration(10, new NoteDatabase.Migration10(Note.class));
        addMigration(11, new NoteDatabase.Migration11(Note.class));
    }

    @Override
    public String getDatabaseName() {
        return NAME;
    }

    @Override
    public int getDatabaseVersion() {
        return VERSION;
    }
}

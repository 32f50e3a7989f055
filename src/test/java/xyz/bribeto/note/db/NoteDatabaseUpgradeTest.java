/*
 * Builds by hand a version 8 SQLite file under the name FlowManager opens, holding one note in the
 * old Note layout, then lets FlowManager open and upgrade it. The checks afterwards use every part
 * the upgrade must supply. These are the old row with its values, pinedTime defaulting to zero, a
 * stored images value, and the History and DeletedFolder tables, which the hand-made file does not
 * have.
 */
package xyz.bribeto.note.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

import xyz.bribeto.note.model.Note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A version 8 database (before pinedTime and images) opens at the current version with its notes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoteDatabaseUpgradeTest {

    @Test
    public void version8DatabaseUpgradesWithItsNotes() {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath(NoteDatabase_Database.NAME + ".db");
        // The databases directory may not exist yet in a fresh test sandbox.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `Note`(`objectId` TEXT, `createdAt` INTEGER, `updatedAt` INTEGER, `favorite` INTEGER, `deleted` INTEGER, `markdown` INTEGER, `title` TEXT, `summary` TEXT, `detail` TEXT, `positionInFolder` INTEGER, `folderId` TEXT, `hasImage` INTEGER, `lock` INTEGER, `done` INTEGER, `status` INTEGER, `guid` TEXT, PRIMARY KEY(`objectId`))");
        // Only some columns are given, and pinedTime and images have no column yet.
        old.execSQL("INSERT INTO `Note`(`objectId`,`createdAt`,`updatedAt`,`deleted`,`detail`,`lock`) VALUES ('old',1,2,0,'旧便签',1)");
        // The stored version tells the database helper which upgrade steps to run when FlowManager
        // opens the file.
        old.setVersion(8);
        old.close();

        FlowManager.init(new FlowConfig.Builder(app).openDatabasesOnInit(true).build());

        Note note = NoteDao.getActiveNote("old");
        assertEquals("旧便签", note.detail);
        assertTrue(note.lock);
        assertEquals(0L, note.pinedTime);
        NoteDao.pinNotes(Collections.singletonList("old"));
        assertTrue(NoteDao.isPinned("old"));
        note.images = "a.png";
        NoteDao.saveNote(note);
        assertEquals("a.png", NoteDao.getNoteById("old").images);
        NoteDao.saveHistory(note);
        assertTrue(NoteDao.getDeletedFolders().isEmpty());
    }
}

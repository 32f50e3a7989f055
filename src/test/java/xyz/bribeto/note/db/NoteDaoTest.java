/*
 * Checks NoteDao's reads and writes against a database that FlowManager opens at once in setUp,
 * with no app startup in the way. The tests build notes through the helpers at the bottom, which
 * give each note its id as title and detail. They then compare lists of ids or folder names.
 * countNotes is read three ways throughout: an empty string counts every note not in the trash,
 * "-1" counts the trash, and any other value counts one folder.
 */
package xyz.bribeto.note.db;

import android.app.Application;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import xyz.bribeto.note.model.DeletedFolder;
import xyz.bribeto.note.model.Folder;
import xyz.bribeto.note.model.Note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of NoteDao on a fresh database (a plain Application, so only the database starts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoteDaoTest {

    @Before
    public void setUp() {
        // openDatabasesOnInit opens the database here, so the first NoteDao call finds its tables
        // ready.
        FlowManager.init(new FlowConfig.Builder(RuntimeEnvironment.getApplication())
                .openDatabasesOnInit(true)
                .build());
    }

    @Test
    public void savedNoteReadsBackWhole() {
        Note note = new Note();
        note.objectId = "n1";
        note.createdAt = 1000L;
        note.updatedAt = 2000L;
        note.title = "标题";
        note.summary = "摘要";
        note.detail = "正文<image w=10 h=20 describe=图 name=a.png>";
        note.markdown = true;
        // Set to false on purpose: the read below expects true because the detail holds an image
        // tag.
        note.hasImage = false;
        note.folderId = "f1";
        note.guid = "g1";
        note.favorite = true;
        note.positionInFolder = 3;
        note.lock = true;
        note.done = true;
        note.pinedTime = 5000L;
        note.images = "a.png";
        note.status = Note.UPDATE;
        NoteDao.saveNote(note);

        Note read = NoteDao.getNoteById("n1");
        assertNotNull(read);
        assertEquals(1000L, read.createdAt);
        assertEquals(2000L, read.updatedAt);
        assertEquals("标题", read.title);
        assertEquals("摘要", read.summary);
        assertEquals(note.detail, read.detail);
        assertTrue(read.markdown);
        assertTrue("hasImage follows the detail", read.hasImage);
        assertEquals("f1", read.folderId);
        assertEquals("g1", read.guid);
        assertTrue(read.favorite);
        assertEquals(3, read.positionInFolder);
        assertTrue(read.lock);
        assertTrue(read.done);
        assertEquals(5000L, read.pinedTime);
        assertEquals("a.png", read.images);
        assertEquals(Note.UPDATE, read.status);
        assertFalse(read.deleted);

        // saving again updates the one row
        read.detail = "新的正文";
        NoteDao.saveNote(read);
        Note again = NoteDao.getActiveNote("n1");
        assertEquals("新的正文", again.detail);
        // The new detail has no image tag, so saving clears hasImage again.
        assertFalse(again.hasImage);
        // Still one row: saving under the same objectId replaced it.
        assertEquals(1L, NoteDao.countNotes(""));
        assertTrue(NoteDao.hasNoteWithGuid("g1"));
    }

    @Test
    public void sortedListPutsPinnedFirstAndHonoursSortType() {
        saveNote("a", 1, 30, "f");
        Note b = newNote("b", 2, 10, "f");
        b.pinedTime = 100;
        NoteDao.saveNote(b);
        saveNote("c", 3, 20, "f");
        saveNote("x", 4, 50, "other");
        saveNote("t", 5, 40, "f");
        // t is trashed, so it shows up in none of the lists below.
        NoteDao.softDeleteNote("t");

        // 0: updated time, newest first; 1: created time, newest first; 2: created time, oldest first
        assertEquals(Arrays.asList("b", "x", "a", "c"), ids(NoteDao.getSortedNotes(10, 0)));
        // Sort 1 goes by createdAt, newest first: b, then x (4), c (3) and a (1).
        assertEquals(Arrays.asList("b", "x", "c", "a"), ids(NoteDao.getSortedNotes(10, 1)));
        assertEquals(Arrays.asList("b", "a", "c", "x"), ids(NoteDao.getSortedNotes(10, 2)));
        // The limit counts the pinned note too, so the two rows are b and x.
        assertEquals(Arrays.asList("b", "x"), ids(NoteDao.getSortedNotes(2, 0)));
        // A folder list keeps the pinned note first but drops x, which is in another folder.
        assertEquals(Arrays.asList("b", "c", "a"), ids(NoteDao.getFolderNotes("f", 1)));

        // the latest pin comes first; an unpinned note falls back to the sort order
        NoteDao.pinNotes(Collections.singletonList("c"));
        assertTrue(NoteDao.isPinned("c"));
        assertEquals(Arrays.asList("c", "b", "a", "x"), ids(NoteDao.getSortedNotes(10, 2)));
        NoteDao.unpinNotes(Arrays.asList("b", "c"));
        assertFalse(NoteDao.isPinned("b"));
        // With no pins left, the order is plain createdAt ascending: a (1), b (2), c (3), x (4).
        assertEquals(Arrays.asList("a", "b", "c", "x"), ids(NoteDao.getSortedNotes(10, 2)));
    }

    @Test
    public void searchMatchesNoteTextAndSkipsTrash() {
        saveNote("n1", 1, 1, "", "买牛奶");
        saveNote("n2", 2, 2, "", "牛奶和面包");
        saveNote("n3", 3, 3, "", "面包");
        saveNote("n4", 4, 4, "", "旧牛奶");
        Note titled = newNote("n5", 5, 5, "");
        titled.title = "牛奶";
        titled.detail = "别的";
        NoteDao.saveNote(titled);
        // n4 matches but is trashed, and n5 has the word only in its title; neither may be found,
        // so a title match alone is not enough.
        NoteDao.softDeleteNotes(Collections.singletonList("n4"));

        List<String> found = ids(NoteDao.searchNotes("牛奶"));
        // Sorted because the order of the search results is not part of what is checked.
        Collections.sort(found);
        assertEquals(Arrays.asList("n1", "n2"), found);
        assertTrue(NoteDao.searchNotes("没有").isEmpty());
    }

    @Test
    public void softDeleteRestoreAndPurge() {
        saveNote("n1", 1, 1, "");
        saveNote("n2", 2, 2, "");
        saveNote("n3", 3, 3, "");
        Note n4 = saveNote("n4", 4, 4, "");

        NoteDao.softDeleteNote("n1");
        Note trashed = NoteDao.getNoteById("n1");
        assertTrue(trashed.deleted);
        // Trashing stamps a new updatedAt, above the saved value of 1.
        assertTrue("trashing bumps updatedAt", trashed.updatedAt > 1);
        assertNull(NoteDao.getActiveNote("n1"));
        NoteDao.softDeleteNotes(Arrays.asList("n2", "n3"));
        assertEquals(Collections.singletonList("n4"), ids(NoteDao.getSortedNotes(10, 0)));
        assertEquals(3L, NoteDao.countNotes("-1"));
        assertEquals(1L, NoteDao.countNotes(""));
        List<String> trash = ids(NoteDao.getDeletedNotes(10));
        Collections.sort(trash);
        assertEquals(Arrays.asList("n1", "n2", "n3"), trash);

        NoteDao.restoreNotes(Collections.singletonList("n2"));
        // Notes come back either by a list of ids or by the note object; both paths must clear the
        // deleted flag.
        NoteDao.restoreNote(trashed);
        assertNotNull(NoteDao.getActiveNote("n1"));
        assertNotNull(NoteDao.getActiveNote("n2"));
        assertEquals(Collections.singletonList("n3"), ids(NoteDao.getDeletedNotes(10)));

        // purgeNotes and deleteNote both remove the row itself, unlike the soft delete.
        NoteDao.purgeNotes(Collections.singletonList("n3"));
        assertNull(NoteDao.getNoteById("n3"));
        NoteDao.deleteNote(n4);
        assertNull(NoteDao.getNoteById("n4"));
        assertEquals(0L, NoteDao.countNotes("-1"));
        // Only n1 and n2 remain, both restored, while n3 and n4 are gone for good.
        assertEquals(2L, NoteDao.countNotes(""));
    }

    @Test
    public void foldersKeepOrderAndDeletedFolderNotesGoToTrash() {
        Folder a = NoteDao.createFolder("A");
        Folder b = NoteDao.createFolder("B");
        Folder c = NoteDao.createFolder("C");
        // reordering stores each folder's index as its position
        List<Folder> order = Arrays.asList(c, a, b);
        for (int i = 0; i < order.size(); i++) {
            order.get(i).position = i;
        }
        // getFolders orders by the stored position, not by creation, so the list reads C, A, B.
        NoteDao.saveFolders(order);
        assertEquals(Arrays.asList("C", "A", "B"), names(NoteDao.getFolders()));
        b.name = "B2";
        // Renaming keeps B's position, which is last.
        NoteDao.saveFolder(b);
        assertEquals(Arrays.asList("C", "A", "B2"), names(NoteDao.getFolders()));
        assertEquals("A", NoteDao.getFolderById(a.objectId).name);

        saveNote("n1", 1, 1, a.objectId);
        saveNote("n2", 2, 2, a.objectId);
        saveNote("n3", 3, 3, b.objectId);
        assertEquals(2L, NoteDao.countNotes(a.objectId));

        // Deleting a folder moves its notes into the trash with an empty folderId, records the
        // folder in DeletedFolder and leaves the notes of other folders alone.
        NoteDao.deleteFolder(a);
        assertEquals(Arrays.asList("C", "B2"), names(NoteDao.getFolders()));
        assertNull(NoteDao.getFolderById(a.objectId));
        for (String id : Arrays.asList("n1", "n2")) {
            Note note = NoteDao.getNoteById(id);
            assertTrue(note.deleted);
            assertEquals("", note.folderId);
        }
        assertFalse(NoteDao.getNoteById("n3").deleted);
        // The trash now holds n1 and n2, and folder B2 still counts its one note.
        assertEquals(2L, NoteDao.countNotes("-1"));
        assertEquals(1L, NoteDao.countNotes(b.objectId));
        List<DeletedFolder> deletedFolders = NoteDao.getDeletedFolders();
        assertEquals(1, deletedFolders.size());
        assertEquals(a.objectId, deletedFolders.get(0).folderId);

        NoteDao.clearDeletedFolders();
        assertTrue(NoteDao.getDeletedFolders().isEmpty());
    }

    /**
     * Builds a note without saving it; title and detail both equal the id, so lists can be read by
     * id.
     */
    private static Note newNote(String id, long createdAt, long updatedAt, String folderId) {
        Note note = new Note();
        note.objectId = id;
        note.createdAt = createdAt;
        note.updatedAt = updatedAt;
        note.title = id;
        note.detail = id;
        note.folderId = folderId;
        return note;
    }

    private static Note saveNote(String id, long createdAt, long updatedAt, String folderId) {
        Note note = newNote(id, createdAt, updatedAt, folderId);
        NoteDao.saveNote(note);
        return note;
    }

    /**
     * Returns nothing, unlike the four-argument form; its callers only need the row.
     */
    private static void saveNote(String id, long createdAt, long updatedAt, String folderId, String detail) {
        Note note = newNote(id, createdAt, updatedAt, folderId);
        note.detail = detail;
        NoteDao.saveNote(note);
    }

    /**
     * Keeps the query's order, which the sorting tests compare.
     */
    private static List<String> ids(List<Note> notes) {
        List<String> ids = new ArrayList<>();
        for (Note note : notes) {
            ids.add(note.objectId);
        }
        return ids;
    }

    private static List<String> names(List<Folder> folders) {
        List<String> names = new ArrayList<>();
        for (Folder folder : folders) {
            names.add(folder.name);
        }
        return names;
    }
}

/*
 * Static data-access helpers over the DBFlow tables for notes, folders, note history and
 * deleted-folder records. Notes move to and from a trash by toggling the deleted column, and most
 * writes also stamp updatedAt with the current time so the change surfaces first in
 * updatedAt-ordered lists. Folder ids follow two conventions: an empty or null id stands for the
 * all-notes view and Folder.DELETED_FOLDER_ID for the trash, which these methods answer from
 * factory objects or flag filters instead of a stored folder row. Errors while persisting folders
 * are printed and swallowed.
 */
package xyz.bribeto.note.db;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import xyz.bribeto.note.NoteApp;
import xyz.bribeto.note.R;
import xyz.bribeto.note.model.DeletedFolder;
import xyz.bribeto.note.model.Folder;
import xyz.bribeto.note.model.Folder_Table;
import xyz.bribeto.note.model.History;
import xyz.bribeto.note.model.Note;
import xyz.bribeto.note.model.Note_Table;
import xyz.bribeto.note.util.NoteUtils;
import xyz.bribeto.note.util.SpUtils;
import xyz.bribeto.note.util.StringUtils;

public class NoteDao {

    /**
     * Trash listing, newest update first; only the listed columns are filled, so detail, deleted
     * and pinedTime are not read from the row.
     */
    public static List<Note> getDeletedNotes(int limit) {
        return SQLite.select(
                Note_Table.objectId,
                Note_Table.guid,
                Note_Table.createdAt,
                Note_Table.updatedAt,
                Note_Table.title,
                Note_Table.status,
                Note_Table.summary,
                Note_Table.favorite,
                Note_Table.images,
                Note_Table.markdown,
                Note_Table.lock,
                Note_Table.folderId,
                Note_Table.done,
                Note_Table.hasImage,
                Note_Table.positionInFolder)
                .from(Note.class)
                .where(Note_Table.deleted.eq(true))
                .orderBy(Note_Table.updatedAt, false)
                .limit(limit)
                .queryList();
    }

    public static List<Note> getSortedNotes(int limit, int sortType) {
        // sort type 1: created time, newest first; 2: created time, oldest first; otherwise updated time
        Property<Long> property = Note_Table.updatedAt;
        // Any sortType other than 1 or 2 keeps updatedAt, newest first.
        boolean ascending = false;
        if (sortType == 1) {
            property = Note_Table.createdAt;
            ascending = false;
        } else if (sortType == 2) {
            property = Note_Table.createdAt;
            ascending = true;
        }

        // pinedTime descending is the primary order, so pinned notes (time above 0) come first,
        // most recently pinned on top, and the chosen property orders the rest. Example with
        // sortType 2: pinned A, unpinned B created at 100 and C created at 50 give A, C, B.
        return SQLite.select(
                Note_Table.objectId,
                Note_Table.createdAt,
                Note_Table.guid,
                Note_Table.status,
                Note_Table.updatedAt,
                Note_Table.title,
                Note_Table.summary,
                Note_Table.favorite,
                Note_Table.images,
                Note_Table.markdown,
                Note_Table.lock,
                Note_Table.folderId,
                Note_Table.done,
                Note_Table.hasImage,
                Note_Table.positionInFolder,
                Note_Table.pinedTime)
                .from(Note.class)
                .where(Note_Table.deleted.notEq(true))
                .orderBy(Note_Table.pinedTime, false)
                .orderBy(property, ascending)
                .limit(limit)
                .queryList();
    }

    public static List<Note> getSortedNotes() {
        // Uses the stored sort_type preference, 0 when unset, with no row limit.
        return getSortedNotes(Integer.MAX_VALUE, SpUtils.get("sort_type", 0));
    }

    public static List<Note> getRecentNotes(int limit) {
        // An empty property array selects all columns; unlike the sorted lists this ignores
        // pinning and orders by update time only.
        return SQLite.select(new IProperty[0])
                .from(Note.class)
                .where(Note_Table.deleted.notEq(true))
                .orderBy(Note_Table.updatedAt, false)
                .limit(limit)
                .queryList();
    }

    public static List<Note> getNotesLimited(int limit) {
        return getSortedNotes(limit, SpUtils.get("sort_type", 0));
    }

    public static List<Note> getFolderNotes(String folderId, int sortType) {
        if (folderId == null) {
            // A null folder falls back to all non-trashed notes with the stored sort type,
            // ignoring sortType.
            return getSortedNotes();
        }

        Property<Long> property = Note_Table.updatedAt;
        boolean ascending = false;
        if (sortType == 1) {
            property = Note_Table.createdAt;
            ascending = false;
        } else if (sortType == 2) {
            property = Note_Table.createdAt;
            ascending = true;
        }

        // Same ordering as getSortedNotes but restricted to one folder and without a limit.
        return SQLite.select(
                Note_Table.objectId,
                Note_Table.createdAt,
                Note_Table.updatedAt,
                Note_Table.title,
                Note_Table.guid,
                Note_Table.status,
                Note_Table.summary,
                Note_Table.favorite,
                Note_Table.images,
                Note_Table.markdown,
                Note_Table.lock,
                Note_Table.folderId,
                Note_Table.done,
                Note_Table.hasImage,
                Note_Table.positionInFolder,
                Note_Table.pinedTime)
                .from(Note.class)
                .where(Note_Table.folderId.eq(folderId))
                .and(Note_Table.deleted.notEq(true))
                .orderBy(Note_Table.pinedTime, false)
                .orderBy(property, ascending)
                .queryList();
    }

    public static Note getActiveNote(String objectId) {
        if (StringUtils.isEmpty(objectId)) return null;
        // Yields null for a missing row and also for a note in the trash.
        return SQLite.select(new IProperty[0]).from(Note.class).where(Note_Table.objectId.eq(objectId))
                .and(Note_Table.deleted.eq(false))
                .querySingle();
    }

    public static Note getNoteById(String noteId) {
        if (StringUtils.isEmpty(noteId)) return null;
        // Unlike getActiveNote, a trashed note is also returned.
        return SQLite.select(new IProperty[0]).from(Note.class).where(Note_Table.objectId.eq(noteId)).querySingle();
    }

    public static void saveNote(Note note) {
        if (note == null) return;
        // hasImage is recomputed from detail on every save so the flag follows the content;
        // exists() then chooses update or insert.
        note.hasImage = NoteUtils.hasImage(note.detail);
        if (note.exists()) {
            note.update();
        } else {
            note.save();
        }
    }

    public static void saveHistory(@NotNull Note note) {
        // Stores a timestamped copy of the note's current detail; note must not be null since it
        // is dereferenced without a check.
        History history = new History();
        history.createdAt = System.currentTimeMillis();
        history.noteId = note.objectId;
        history.detail = note.detail;
        history.save();
    }

    public static void deleteNote(Note note) {
        // Removes the row itself, unlike the soft-delete methods that only set the deleted flag.
        note.delete();
    }

    public static void softDeleteNote(String noteId) {
        if (StringUtils.isEmpty(noteId)) return;
        // Besides flagging, updatedAt is bumped so the note heads the trash list, which orders by
        // updatedAt descending.
        SQLite.update(Note.class).orRollback()
                .set(Note_Table.deleted.eq(true), Note_Table.updatedAt.eq(System.currentTimeMillis()))
                .where(Note_Table.objectId.eq(noteId)).execute();
    }

    public static void softDeleteNotes(List<String> noteId) {
        // A null list is a no-op; otherwise every matching id is flagged in one statement.
        if (noteId == null) return;
        SQLite.update(Note.class).orRollback()
                .set(Note_Table.deleted.eq(true), Note_Table.updatedAt.eq(System.currentTimeMillis()))
                .where(Note_Table.objectId.in(noteId)).execute();
    }

    public static void purgeNotes(List<String> noteId) {
        if (noteId == null) return;
        // Permanent removal of the listed rows, trashed or not.
        SQLite.delete(Note.class).where(Note_Table.objectId.in(noteId)).execute();
    }

    public static void restoreNotes(List<String> noteId) {
        if (noteId == null) return;
        // Clears the flag and bumps updatedAt, so restored notes sort as freshly edited.
        SQLite.update(Note.class).orRollback()
                .set(Note_Table.deleted.eq(false), Note_Table.updatedAt.eq(System.currentTimeMillis()))
                .where(Note_Table.objectId.in(noteId))
                .execute();
    }

    public static void restoreNote(Note note) {
        if (note == null) return;
        // Reloads the stored copy so only the deleted flag changes; fields on the passed object
        // are ignored, and saveNote recomputes hasImage. updatedAt is left unchanged, unlike
        // restoreNotes.
        Note local = getNoteById(note.objectId);
        if (local == null) return;
        local.deleted = false;
        saveNote(local);
    }

    public static void unlockAllNotes() {
        // With no where clause this unlocks every note, trashed ones included.
        SQLite.update(Note.class).orRollback()
                .set(Note_Table.lock.eq(false), Note_Table.updatedAt.eq(System.currentTimeMillis()))
                .execute();
    }

    public static void clearStatusOfNotes() {
        // Only non-trashed notes are reset to Note.NORMAL; trashed ones keep their status.
        SQLite.update(Note.class).orRollback()
                .set(Note_Table.status.eq(Note.NORMAL))
                .where(Note_Table.deleted.eq(false))
                .execute();
    }

    public static Folder getFolderByName(String folderName) {
        if (StringUtils.isEmpty(folderName)) return null;

        // The localized names of the all and trash views map to their pseudo-folders before any
        // query, so a stored folder with one of those names is not returned here.
        String sAll = NoteApp.Companion.getApp().getString(R.string.folder_all);
        String sDeleted = NoteApp.Companion.getApp().getString(R.string.folder_deleted);
        if (folderName.equals(sAll)) {
            return Folder.newAllFolder();
        } else if (folderName.equals(sDeleted)) {
            return Folder.newDeleteFolder();
        }

        return SQLite.select(new IProperty[0]).from(Folder.class).where(Folder_Table.name.eq(folderName)).querySingle();
    }

    public static Folder getFolderById(String folderId) {
        // Unlike getFolderByName, an empty id returns the all-notes folder rather than null.
        if (StringUtils.isEmpty(folderId)) {
            return Folder.newAllFolder();
        } else if (isDeleteFolderId(folderId)) {
            return Folder.newDeleteFolder();
        }
        return SQLite.select(new IProperty[0]).from(Folder.class).where(Folder_Table.objectId.eq(folderId)).querySingle();
    }

    public static boolean isDeleteFolder(Folder folder) {
        return folder != null && Folder.DELETED_FOLDER_ID.equals(folder.objectId);
    }

    public static boolean isDeleteFolderId(String folderId) {
        return Folder.DELETED_FOLDER_ID.equals(folderId);
    }

    public static boolean folderExists(Folder folder) {
        return folder != null && folder.exists();
    }

    public static Folder createFolder(@NotNull String folderName) {
        return createFolder(null, folderName);
    }

    public static Folder createFolder(@Nullable String folderId, @NotNull String folderName) {
        Folder folder = new Folder();
        // A null id gets a random UUID; a given id is used as is.
        folder.objectId = folderId == null ? UUID.randomUUID().toString() : folderId;
        folder.createdAt = System.currentTimeMillis();
        folder.updatedAt = System.currentTimeMillis();
        folder.name = folderName;
        // Integer.MAX_VALUE sorts the new folder after positioned ones in getFolders, newest first
        // among ties.
        folder.position = Integer.MAX_VALUE;
        // saveFolder swallows failures, so the returned folder may not have been stored.
        saveFolder(folder);
        return folder;
    }

    public static void saveFolder(Folder folder) {
        if (folder == null) return;
        // exists() picks update or insert; any exception is printed and the caller gets no signal.
        try {
            if (folder.exists()) {
                folder.update();
            } else {
                folder.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveFolders(List<Folder> folders) {
        if (folders == null) return;
        try {
            // Saves the whole list through the model adapter; a failure is printed and swallowed.
            FlowManager.getModelAdapter(Folder.class).saveAll(folders);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteFolder(Folder folder) {
        try {
            // A null folder throws here and is caught below. Steps run in order: record a
            // DeletedFolder with the id, delete the folder row, then move its notes to the trash
            // with an empty folderId; if a step throws, the earlier ones stay done and the later
            // ones are skipped.
            String folderId = folder.objectId;
            new DeletedFolder(folderId).save();
            folder.delete();
            SQLite.update(Note.class).set(Note_Table.folderId.eq(""),
                    Note_Table.deleted.eq(true),
                    Note_Table.updatedAt.eq(System.currentTimeMillis()))
                    .where(Note_Table.folderId.eq(folderId)).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<Folder> getFolders() {
        // Ascending position first, then newest createdAt among equal positions.
        return SQLite.select(new IProperty[0])
                .from(Folder.class)
                .orderBy(Folder_Table.position, true)
                .orderBy(Folder_Table.createdAt, false)
                .queryList();
    }

    public static List<DeletedFolder> getDeletedFolders() {
        return SQLite.select(new IProperty[0]).from(DeletedFolder.class).queryList();
    }

    public static void fillNoteCounts(List<Folder> folders) {
        // Runs one count query per folder; the list must not be null.
        for (Folder folder : folders) {
            long count = countNotes(folder.objectId);
            folder.noteCount = count;
        }
    }

    public static long countNotes(String folderId) {
        Where<Note> query;
        // Example: a null or empty id counts all non-trashed notes, DELETED_FOLDER_ID counts
        // trashed ones, and any other id counts that folder's non-trashed notes.
        if (StringUtils.isEmpty(folderId)) {
            query = SQLite.selectCountOf().from(Note.class).where(Note_Table.deleted.notEq(true));
        } else if (Folder.DELETED_FOLDER_ID.equals(folderId)) {
            query = SQLite.selectCountOf().from(Note.class).where(Note_Table.deleted.eq(true));
        } else {
            query = SQLite.selectCountOf().from(Note.class).where(Note_Table.folderId.eq(folderId))
                    .and(Note_Table.deleted.notEq(true));
        }
        return query.count();
    }

    public static boolean isPinned(String objectId) {
        if (StringUtils.isEmpty(objectId)) return false;
        // A note counts as pinned when pinedTime is above 0, the value unpinNotes writes.
        return SQLite.select(new IProperty[0]).from(Note.class)
                .where(Note_Table.objectId.eq(objectId), Note_Table.pinedTime.greaterThan(0l))
                .querySingle() != null;
    }

    public static void pinNotes(@NotNull List<String> noteIds) {
        // Re-pinning refreshes pinedTime, moving the note above earlier pins in the sorted lists.
        SQLite.update(Note.class).orRollback()
                .set(Note_Table.pinedTime.eq(System.currentTimeMillis()), Note_Table.updatedAt.eq(System.currentTimeMillis()))
                .where(Note_Table.objectId.in(noteIds)).execute();
    }

    public static void unpinNotes(@NotNull List<String> noteIds) {
        SQLite.update(Note.class).orRollback()
                .set(Note_Table.pinedTime.eq(0L), Note_Table.updatedAt.eq(System.currentTimeMillis()))
                .where(Note_Table.objectId.in(noteIds)).execute();
    }

    public static boolean hasNoteWithGuid(String guid) {
        if (StringUtils.isEmpty(guid)) return false;
        // Only non-trashed notes match; an empty guid returns false without a query.
        return SQLite.select(Note_Table.objectId, Note_Table.guid)
                .from(Note.class)
                .where(Note_Table.guid.eq(guid))
                .and(Note_Table.deleted.eq(false))
                .querySingle() != null;
    }

    public static List<Note> searchNotes(@NotNull String keywords) {
        // Substring match on detail; % or _ inside keywords act as LIKE wildcards, and SQLite LIKE
        // ignores ASCII case by default. Trashed notes are excluded.
        return SQLite.select(new IProperty[0]).from(Note.class)
                .where(Note_Table.detail.like("%" + keywords + "%"))
                .and(Note_Table.deleted.eq(false))
                .queryList();
    }

    public static List<Note> getDeletedNotesBrief(int limit) {
        // Only objectId and detail are filled in each returned note.
        return SQLite.select(Note_Table.objectId, Note_Table.detail)
                .from(Note.class)
                .where(Note_Table.deleted.eq(true))
                .orderBy(Note_Table.updatedAt, false)
                .limit(limit)
                .queryList();
    }

    public static void moveNotesToFolder(List<Note> notes, String folderId) {
        // Collects ids so all notes move in one update; notes must be non-null.
        List<String> objectIds = new ArrayList<>();
        for (Note note : notes) {
            objectIds.add(note.objectId);
        }
        SQLite.update(Note.class).orRollback()
                .set(Note_Table.folderId.eq(folderId), Note_Table.updatedAt.eq(System.currentTimeMillis()))
                .where(Note_Table.objectId.in(objectIds)).execute();
    }

    public static void clearDeletedFolders() {
        try {
            // Deletes every DeletedFolder row; failures are printed and swallowed.
            SQLite.delete(DeletedFolder.class).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Synchronises local notes with one Evernote notebook through an EvernoteSession. When logged in
 * and sync is available, syncNotes runs syncAll on an io thread. syncAll makes sure a notebook
 * guid is stored under notebook_guid, deletes remote copies of locally deleted notes, creates or
 * updates remote notes by local status, then pages through the remote notebook and saves unknown
 * notes locally. toEvernoteNote and toLocalNote convert between the two models, with a folder
 * mapped to a single tag. A failure on one note is logged and skipped, and the rest continue.
 */
package xyz.bribeto.note.wrapper;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.evernote.client.android.EvernoteSession;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

import xyz.bribeto.note.db.NoteDao;
import xyz.bribeto.note.model.Folder;
import xyz.bribeto.note.util.Logs;
import xyz.bribeto.note.util.NoteUtils;
import xyz.bribeto.note.util.OSUtils;
import xyz.bribeto.note.util.RxUtils;
import xyz.bribeto.note.util.SpUtils;
import xyz.bribeto.note.util.StringUtils;

public class EvernoteClient {

    private static final EvernoteSession.EvernoteService EVERNOTE_SERVICE = EvernoteSession.EvernoteService.PRODUCTION;
    private final EvernoteSession session;
    private Context context;

    private EvernoteClient(Context context) {
        this.context = context;
        session = new EvernoteSession.Builder(context)
                .setEvernoteService(EVERNOTE_SERVICE)
                .setSupportAppLinkedNotebooks(true)
                .setForceAuthenticationInThirdPartyApp(true)
                .build("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET")
                .asSingleton();
    }

    /**
     * A blank local guid leaves the remote guid unset. The detail is HTML-escaped, and newlines
     * become br tags inside en-note; for example, "a<b\nc" becomes "a&lt;b<br/>c". note.title must
     * not be null because it is trimmed.
     */
    private Note toEvernoteNote(xyz.bribeto.note.model.Note note) {
        // Reads the guid stored by ensureNotebook. If none is stored, the empty default becomes
        // the notebook guid.
        String guid = SpUtils.get("notebook_guid", "");
        Note result = new Note();
        if (!StringUtils.isBlank(note.guid)) {
            result.setGuid(note.guid);
        }
        result.setNotebookGuid(guid);
        String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" + TextUtils.htmlEncode(note.detail).replace("\n", "<br/>") + "</en-note>";
        result.setContent(content);
        // Only the folder name becomes a tag. A missing folder or a blank name leaves the note
        // untagged.
        Folder folder = NoteDao.getFolderById(note.folderId);
        if (folder != null && !StringUtils.isBlank(folder.name)) {
            result.setTagNames(Collections.singletonList(folder.name));
        }

        result.setTitle(note.title.trim());
        result.setCreated(note.createdAt);

        return result;
    }

    /**
     * Returns an unsaved local note whose objectId and guid both hold the remote guid. Title and
     * summary are extracted from the plain-text detail.
     */
    private xyz.bribeto.note.model.Note toLocalNote(Note en) {
        xyz.bribeto.note.model.Note result = new xyz.bribeto.note.model.Note();
        result.objectId = en.getGuid();
        result.guid = en.getGuid();
        // Html.fromHtml turns the ENML body into plain text, with br tags becoming line breaks.
        // The content is present because pullNote fetches the note with content.
        result.detail = Html.fromHtml(en.getContent()).toString();
        result.title = NoteUtils.extractTitle(result.detail);
        result.summary = NoteUtils.extractSummary(result.detail);
        result.createdAt = en.getCreated();
        result.updatedAt = en.getUpdated();

        try {
            List<String> tagGuids = en.getTagGuids();
            // Only the first tag is used: its name is fetched remotely and matched to a local
            // folder, and a folder is created when none exists. Any failure here leaves folderId
            // unset, but the note is still returned.
            if (tagGuids != null && tagGuids.size() > 0) {
                String tagGuid = tagGuids.get(0);

                String tagName = session.getEvernoteClientFactory().getNoteStoreClient().getTag(tagGuid).getName();
                Folder folder = NoteDao.getFolderByName(tagName);
                if (folder == null) {
                    folder = NoteDao.createFolder(tagName);
                }
                result.folderId = folder.objectId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }

    public static EvernoteClient instance;

    /**
     * Later calls ignore the context argument and return the instance built by the first call.
     */
    public static EvernoteClient getInstance(Context context) {
        if (instance == null) {
            instance = new EvernoteClient(context);
        }
        return instance;
    }

    private void deleteRemoteNotes(List<xyz.bribeto.note.model.Note> deletedNotes) {

        if (deletedNotes == null || !isLoggedIn()) {
            return;
        }
        for (final xyz.bribeto.note.model.Note note : deletedNotes) {
            try {
                deleteRemoteNote(note);
            } catch (Exception e) {
                Logs.logThrowable(e);
            }
        }
    }


    /**
     * Fetches the notebook in pages of 50 ordered by update time ascending, recursing with offset
     * + 50 until a page comes back null or empty. For 120 notes, offsets 0, 50 and 100 return
     * notes and 150 ends the recursion. The method returns true whenever it returns normally.
     * Notes whose guid is already stored are skipped, and each other note is fetched and saved
     * individually.
     */
    private boolean pullNotes(int offset) throws Exception {
        int length = 50;
        String notebookGuid = SpUtils.get("notebook_guid", "");
        NoteFilter filter = new NoteFilter();
        filter.setNotebookGuid(notebookGuid);
        filter.setOrder(NoteSortOrder.UPDATED.getValue());
        filter.setAscending(true);
        NoteList noteList = session.getEvernoteClientFactory().getNoteStoreClient().findNotes(filter, offset, length);
        if (noteList.getNotes() != null && noteList.getNotes().size() > 0) {
            for (Note note : noteList.getNotes()) {
                if (NoteDao.hasNoteWithGuid(note.getGuid())) {
                    continue;
                }
                try {
                    pullNote(note.getGuid());
                } catch (Exception e) {
                    Logs.logThrowable(e);
                }
            }
            return pullNotes(offset + length);
        } else {
            return true;
        }
    }

    /**
     * Tries to create the notebook and store its guid. On DATA_CONFLICT, it lists notebooks and
     * stores the guid of the one named PictureNote, returning true even if no name matched or the
     * listing failed. Any other error returns false, and initNotebook ignores the result.
     */
    private boolean ensureNotebook(String noteBookName) {
        Notebook notebook = new Notebook();
        notebook.setDefaultNotebook(false);
        notebook.setName(noteBookName);

        try {
            Notebook newNotebook = session.getEvernoteClientFactory().getNoteStoreClient().createNotebook(notebook);
            Logs.error("Notebook" + noteBookName + "不存在，创建成功");
            SpUtils.put("notebook_guid", newNotebook.getGuid());
            return true;
        } catch (EDAMUserException eu) {
            if (eu.getErrorCode() == EDAMErrorCode.DATA_CONFLICT) {

                Logs.error("已经存在，无需创建");
                try {

                    List<Notebook> notebooks = session.getEvernoteClientFactory().getNoteStoreClient().listNotebooks();
                    for (Notebook book : notebooks) {
                        if ("PictureNote".equals(book.getName())) {
                            SpUtils.put("notebook_guid", book.getGuid());
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The flags request the content but no resource data, recognition or alternate data. The note
     * is saved with status NORMAL.
     */
    private void pullNote(String noteGuid) throws Exception {

        Note note = session.getEvernoteClientFactory().getNoteStoreClient().getNote(noteGuid, true, false, false, false);
        xyz.bribeto.note.model.Note localNote = toLocalNote(note);
        localNote.status = xyz.bribeto.note.model.Note.NORMAL;
        NoteDao.saveNote(localNote);
    }

    /**
     * Only NEW and UPDATE statuses are pushed, and getRecentNotes may hand over notes of any
     * status.
     */
    private void pushNotesByStatus(List<xyz.bribeto.note.model.Note> updatedNotes) {

        if (updatedNotes == null || !isLoggedIn()) {
            return;
        }

        for (final xyz.bribeto.note.model.Note note : updatedNotes) {
            try {
                switch (note.status) {
                    case xyz.bribeto.note.model.Note.NEW: {
                        createRemoteNote(note);
                    }
                    break;
                    case xyz.bribeto.note.model.Note.UPDATE: {
                        updateRemoteNote(note);
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logs.logThrowable(e);
            }
        }
    }


    /**
     * A note with a blank guid returns early and is not removed locally here. The local delete
     * runs only after the remote delete succeeds.
     */
    private void deleteRemoteNote(xyz.bribeto.note.model.Note note) throws Exception {
        if (StringUtils.isBlank(note.guid)) {
            return;
        }
        session.getEvernoteClientFactory().getNoteStoreClient().deleteNote(note.guid);
        NoteDao.deleteNote(note);
    }

    /**
     * The detail is rewritten by uploadContentImages and saved before the remote call, so the
     * local copy keeps the rewritten content even if the create fails. Only after success does the
     * note get the remote guid and status NORMAL.
     */
    private void createRemoteNote(xyz.bribeto.note.model.Note note) throws Exception {
        note.detail = NoteUtils.uploadContentImages(note.detail);
        NoteDao.saveNote(note);
        Note evernoteNote = toEvernoteNote(note);
        Note result = session.getEvernoteClientFactory().getNoteStoreClient().createNote(evernoteNote);
        note.guid = result.getGuid();
        note.status = xyz.bribeto.note.model.Note.NORMAL;
        NoteDao.saveNote(note);
    }

    /**
     * Notebook setup runs only while the stored guid is empty.
     */
    private void initNotebook(String noteBookName) {
        String guid = SpUtils.get("notebook_guid", "");
        if (!StringUtils.isEmpty(guid)) {
            return;
        }
        ensureNotebook(noteBookName);

    }

    private void updateRemoteNote(xyz.bribeto.note.model.Note note) throws Exception {
        note.detail = NoteUtils.uploadContentImages(note.detail);
        NoteDao.saveNote(note);
        Note evernoteNote = toEvernoteNote(note);
        session.getEvernoteClientFactory().getNoteStoreClient().updateNote(evernoteNote);
        note.status = xyz.bribeto.note.model.Note.NORMAL;
        NoteDao.saveNote(note);
    }

    private void pullNotesFromStart() {
        if (!isLoggedIn()) {
            return;
        }
        try {

            pullNotes(0);
        } catch (Exception e) {
            Logs.logThrowable(e);
        }
    }

    public void login(Activity activity) {
        if (!isLoggedIn()) {
            session.authenticate(activity);
        }
    }

    public boolean isLoggedIn() {
        return session.isLoggedIn();
    }

    public void logout() {
        session.logOut();
    }

    /**
     * Returns at once, because syncAll runs on an io scheduler thread and its errors reach the
     * observer from RxUtils, not the caller.
     */
    public void syncNotes() {
        if (!isLoggedIn()) {
            return;
        }

        if (!OSUtils.isSyncAvailable()) {
            return;
        }
        Observable.just(0)
                .doOnNext(integer -> syncAll())
                .subscribeOn(Schedulers.io())
                .subscribe(RxUtils.emptyObserver());
    }

    /**
     * The notebook guid comes first because toEvernoteNote and pullNotes read it. Pushing before
     * pulling means newly created notes already carry their remote guid when the pull checks
     * guids.
     */
    public void syncAll() {
        initNotebook("PictureNote");
        pushAllDeleted();
        pushAllUpdated();
        pullAll();
    }


    public void pushAllDeleted() {
        deleteRemoteNotes(NoteDao.getDeletedNotes(Integer.MAX_VALUE));
    }

    public void pullAll() {
        pullNotesFromStart();

    }

    public void pushAllUpdated() {
        pushNotesByStatus(NoteDao.getRecentNotes(Integer.MAX_VALUE));
    }
}

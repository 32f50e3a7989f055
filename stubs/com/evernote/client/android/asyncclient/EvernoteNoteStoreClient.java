// Stand-in for the Evernote SDK's note store client: notebooks, notes and tags kept in memory.
package com.evernote.client.android.asyncclient;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each call works on copies, so what a caller changes afterwards does not change the store. Every
 * change takes the next update sequence number.
 */
public class EvernoteNoteStoreClient {
    private final Map<String, Notebook> notebooks = new LinkedHashMap<>();
    private final Map<String, Note> notes = new LinkedHashMap<>();
    private final Map<String, Tag> tags = new LinkedHashMap<>();
    private int updateCount;

    /**
     * A notebook needs a name (DATA_REQUIRED), and one already taken, case ignored, gives
     * DATA_CONFLICT.
     */
    public synchronized Notebook createNotebook(Notebook notebook) throws EDAMUserException {
        if (notebook.getName() == null) {
            EDAMUserException required = new EDAMUserException(EDAMErrorCode.DATA_REQUIRED);
            required.setParameter("Notebook.name");
            throw required;
        }
        for (Notebook held : notebooks.values()) {
            if (held.getName().equalsIgnoreCase(notebook.getName())) {
                EDAMUserException conflict = new EDAMUserException(EDAMErrorCode.DATA_CONFLICT);
                conflict.setParameter("Notebook.name");
                throw conflict;
            }
        }
        Notebook created = new Notebook(notebook);
        long now = System.currentTimeMillis();
        created.setGuid(UUID.randomUUID().toString());
        created.setServiceCreated(now);
        created.setServiceUpdated(now);
        created.setUpdateSequenceNum(++updateCount);
        notebooks.put(created.getGuid(), created);
        return new Notebook(created);
    }

    /**
     * Starts empty here, while a real account always has at least its default notebook.
     */
    public synchronized List<Notebook> listNotebooks() {
        List<Notebook> result = new ArrayList<>();
        for (Notebook held : notebooks.values()) {
            result.add(new Notebook(held));
        }
        return result;
    }

    /**
     * Finds the active notes (the deleted ones when the filter asks for inactive notes) of the
     * filter's notebook, or of all notebooks when it names none, in the filter's order; returns
     * up to maxNotes of them from offset on, without content.
     */
    public synchronized NoteList findNotes(NoteFilter filter, int offset, int maxNotes) {
        // Only the notebook and the active flag select notes here; the filter's search words and
        // tag guids are ignored, while the service applies them.
        String notebookGuid = filter.getNotebookGuid();
        List<Note> matching = new ArrayList<>();
        for (Note held : notes.values()) {
            if (held.isActive() == filter.isInactive()) {
                continue;
            }
            if (notebookGuid != null && !notebookGuid.isEmpty() && !notebookGuid.equals(held.getNotebookGuid())) {
                continue;
            }
            matching.add(held);
        }
        Comparator<Note> comparator = comparatorFor(NoteSortOrder.findByValue(filter.getOrder()));
        if (comparator != null) {
            Collections.sort(matching, filter.isAscending() ? comparator : Collections.reverseOrder(comparator));
        }
        int from = Math.min(Math.max(offset, 0), matching.size());
        int to = Math.min(from + Math.max(maxNotes, 0), matching.size());
        List<Note> page = new ArrayList<>();
        for (Note held : matching.subList(from, to)) {
            Note copy = new Note(held);
            copy.unsetContent();
            page.add(copy);
        }
        NoteList result = new NoteList(from, matching.size(), page);
        result.setUpdateCount(updateCount);
        return result;
    }

    /**
     * Orders by the sort field; RELEVANCE, or no order, keeps the order the notes were made in.
     */
    private static Comparator<Note> comparatorFor(NoteSortOrder order) {
        if (order == null) {
            return null;
        }
        switch (order) {
            case CREATED:
                return new Comparator<Note>() {
                    @Override
                    public int compare(Note a, Note b) {
                        return Long.compare(a.getCreated(), b.getCreated());
                    }
                };
            case UPDATED:
                return new Comparator<Note>() {
                    @Override
                    public int compare(Note a, Note b) {
                        return Long.compare(a.getUpdated(), b.getUpdated());
                    }
                };
            case UPDATE_SEQUENCE_NUMBER:
                return new Comparator<Note>() {
                    @Override
                    public int compare(Note a, Note b) {
                        return Integer.compare(a.getUpdateSequenceNum(), b.getUpdateSequenceNum());
                    }
                };
            case TITLE:
                return new Comparator<Note>() {
                    @Override
                    public int compare(Note a, Note b) {
                        return String.valueOf(a.getTitle()).compareToIgnoreCase(String.valueOf(b.getTitle()));
                    }
                };
            default:
                return null;
        }
    }

    /**
     * The resource flags are taken as given: notes here carry no resources.
     */
    public synchronized Note getNote(String guid, boolean withContent, boolean withResourcesData,
            boolean withResourcesRecognition, boolean withResourcesAlternateData) throws EDAMNotFoundException {
        Note copy = new Note(heldNote(guid));
        if (!withContent) {
            copy.unsetContent();
        }
        return copy;
    }

    /**
     * Gives the note a new guid; tag names become tags (new ones are made); created and updated
     * default to now.
     */
    public synchronized Note createNote(Note note) throws EDAMNotFoundException {
        // A note that names no notebook is stored without one here, while the service files it in
        // the account's default notebook; its content is also not checked as ENML, which the
        // service requires.
        checkNotebook(note);
        Note created = new Note(note);
        long now = System.currentTimeMillis();
        created.setGuid(UUID.randomUUID().toString());
        if (!created.isSetCreated()) {
            created.setCreated(now);
        }
        if (!created.isSetUpdated()) {
            created.setUpdated(now);
        }
        created.setActive(true);
        resolveTagNames(created);
        created.setUpdateSequenceNum(++updateCount);
        notes.put(created.getGuid(), created);
        return new Note(created);
    }

    /**
     * Replaces the fields the note sets and keeps the stored values of the others; updated
     * defaults to now.
     */
    public synchronized Note updateNote(Note note) throws EDAMNotFoundException {
        Note held = heldNote(note.getGuid());
        checkNotebook(note);
        Note updated = new Note(note);
        if (!updated.isSetTitle()) {
            updated.setTitle(held.getTitle());
        }
        if (!updated.isSetContent()) {
            updated.setContent(held.getContent());
        }
        if (!updated.isSetNotebookGuid()) {
            updated.setNotebookGuid(held.getNotebookGuid());
        }
        if (!updated.isSetCreated()) {
            updated.setCreated(held.getCreated());
        }
        if (!updated.isSetUpdated()) {
            updated.setUpdated(System.currentTimeMillis());
        }
        if (!updated.isSetActive()) {
            updated.setActive(held.isActive());
        }
        if (!updated.isSetTagGuids() && !updated.isSetTagNames()) {
            updated.setTagGuids(held.isSetTagGuids() ? new ArrayList<>(held.getTagGuids()) : null);
        }
        resolveTagNames(updated);
        updated.setUpdateSequenceNum(++updateCount);
        notes.put(updated.getGuid(), updated);
        return new Note(updated);
    }

    /**
     * Moves the note to the trash: it stays in the store as inactive. Returns the new update
     * sequence number.
     */
    public synchronized int deleteNote(String guid) throws EDAMNotFoundException {
        Note held = heldNote(guid);
        held.setActive(false);
        held.setDeleted(System.currentTimeMillis());
        held.setUpdateSequenceNum(++updateCount);
        return updateCount;
    }

    public synchronized Tag getTag(String guid) throws EDAMNotFoundException {
        Tag held = tags.get(guid);
        if (held == null) {
            throw notFound("Tag.guid", guid);
        }
        return new Tag(held);
    }

    private Note heldNote(String guid) throws EDAMNotFoundException {
        Note held = notes.get(guid);
        if (held == null) {
            throw notFound("Note.guid", guid);
        }
        return held;
    }

    /**
     * A note naming a notebook must name one that is held; an empty guid names none.
     */
    private void checkNotebook(Note note) throws EDAMNotFoundException {
        String notebookGuid = note.getNotebookGuid();
        if (notebookGuid != null && !notebookGuid.isEmpty() && !notebooks.containsKey(notebookGuid)) {
            throw notFound("Note.notebookGuid", notebookGuid);
        }
    }

    /**
     * Turns the note's tag names into the guids of tags with those names (case ignored), making
     * the tags that don't exist yet.
     */
    private void resolveTagNames(Note note) {
        if (!note.isSetTagNames()) {
            return;
        }
        List<String> tagGuids = note.isSetTagGuids() ? new ArrayList<>(note.getTagGuids()) : new ArrayList<String>();
        for (String name : note.getTagNames()) {
            Tag tag = null;
            for (Tag held : tags.values()) {
                if (held.getName().equalsIgnoreCase(name)) {
                    tag = held;
                    break;
                }
            }
            if (tag == null) {
                tag = new Tag();
                tag.setGuid(UUID.randomUUID().toString());
                tag.setName(name);
                tag.setUpdateSequenceNum(++updateCount);
                tags.put(tag.getGuid(), tag);
            }
            if (!tagGuids.contains(tag.getGuid())) {
                tagGuids.add(tag.getGuid());
            }
        }
        note.setTagGuids(tagGuids);
        note.unsetTagNames();
    }

    private static EDAMNotFoundException notFound(String identifier, String key) {
        EDAMNotFoundException notFound = new EDAMNotFoundException();
        notFound.setIdentifier(identifier);
        notFound.setKey(key);
        return notFound;
    }
}

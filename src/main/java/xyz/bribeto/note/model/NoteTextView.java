/*
 * A holder whose content is the block's text, null until set.
 */
package xyz.bribeto.note.model;

/**
 * A text block of the editor list.
 */
public class NoteTextView {
    public String content;
}

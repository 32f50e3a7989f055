/*
 * One class for both segment kinds, told apart by type. Fields not set keep Java's defaults of 0
 * or null, so a new instance counts as a text segment.
 */
package xyz.bribeto.note.model;

/**
 * One segment of a note's text as the previews show it: type 0 is text, type 1 an image tag with
 * its size, description and file name; start and end are the tag's place in the text.
 */
public class NoteView {
    public int type;
    public String content;
    public int width;
    public int height;
    public String describe;
    public String name;
    public int start;
    public int end;
}

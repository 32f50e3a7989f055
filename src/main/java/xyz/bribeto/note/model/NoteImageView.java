/*
 * A data holder with public fields and no logic. Every number defaults to 0 and every string to
 * null until set.
 */
package xyz.bribeto.note.model;

/**
 * An image block of the editor list: the whole image tag, its size, description and file name,
 * and where the tag stood in the text.
 */
public class NoteImageView {
    public String content;
    public int width;
    public int height;
    public String describe;
    public String name;
    public int start;
    public int end;
}

/*
 * Subclasses the Evernote SDK note type without adding any fields or behavior.
 */
package xyz.bribeto.note.model;

public class EverNote extends com.evernote.edam.type.Note {
}

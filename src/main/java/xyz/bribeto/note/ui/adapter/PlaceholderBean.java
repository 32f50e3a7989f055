package xyz.bribeto.note.ui.adapter;

/**
 * The last item of the editor list: blank space under the note (PlaceholderViewProvider).
 */
public class PlaceholderBean {
}

/*
 * Keeps a list of editor states and a cursor into it. push appends after the cursor and cuts off
 * any redo branch, while undoItem and redoItem only move the cursor. Wrapping a restore in skip
 * and commit keeps the restored state from being pushed back in. The cursor starts at -1 with an
 * empty list: undo and redo then return null, and the first push moves the cursor to 0.
 */
package xyz.bribeto.note.ui.widget.history;

import java.util.ArrayList;
import java.util.List;

/**
 * Undo and redo history of the editor content. The item at index is the current state; undoItem
 * and redoItem move the index and return null when there is nothing in that direction. Between
 * skip() and commit() pushes are ignored, so restoring a state does not record it again.
 */
public class HistoryStack<T> {

    private final List<T> items = new ArrayList<>();
    private int index = -1;
    private boolean skipping = false;

    /**
     * Drops the whole history; item becomes the only, current state.
     */
    public void reset(T item) {
        items.clear();
        items.add(item);
        index = 0;
        skipping = false;
    }

    /**
     * Records item as the new current state. The redo states above the current one are dropped.
     * An item equal to the current state is not recorded twice.
     */
    public void push(T item) {
        if (skipping) {
            return;
        }
        // Compares only against the current state. With [A, B] and the cursor at 0 after an undo,
        // pushing A does nothing, so B can still be redone.
        if (index >= 0 && equal(items.get(index), item)) {
            return;
        }
        // With [A, B, C] and the cursor at 0, B and C are removed and the new item lands at index
        // 1.
        while (items.size() > index + 1) {
            items.remove(items.size() - 1);
        }
        items.add(item);
        index = items.size() - 1;
    }

    public void skip() {
        skipping = true;
    }

    public void commit() {
        skipping = false;
    }

    public T undoItem() {
        if (index <= 0) {
            return null;
        }
        index--;
        return items.get(index);
    }

    public T redoItem() {
        if (index + 1 >= items.size()) {
            return null;
        }
        index++;
        return items.get(index);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

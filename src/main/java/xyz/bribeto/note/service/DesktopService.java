/*
 * Supplies rows for a home-screen collection widget listing up to ten notes from NoteDao.
 * onGetViewFactory creates a factory that loads the notes in its constructor and reloads them in
 * onCreate and onDataSetChanged. getViewAt builds each row from that list. Locked notes have their
 * title masked, and each row carries a fill-in intent with the note's id so a tap can open that
 * note for editing.
 */
package xyz.bribeto.note.service;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

import xyz.bribeto.note.R;
import xyz.bribeto.note.annotation.ProguardKeep;
import xyz.bribeto.note.db.NoteDao;
import xyz.bribeto.note.model.Note;
import xyz.bribeto.note.util.PrettyDateUtils;

public class DesktopService extends RemoteViewsService {
    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListRemoteViewsFactory(getApplicationContext(), intent);
    }

    private class ListRemoteViewsFactory implements RemoteViewsFactory {

        private List<Note> notes = new ArrayList<>();
        private final Context cxt;

        public ListRemoteViewsFactory(Context context, Intent intent) {
            // refreshNotes later clears and refills this same list instead of replacing it.
            notes = NoteDao.getNotesLimited(10);
            cxt = context;
        }

        private void refreshNotes() {
            notes.clear();
            notes.addAll(NoteDao.getNotesLimited(10));
        }

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the widget host show its default loading view.
            return null;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews views = new RemoteViews(cxt.getPackageName(), R.layout.item_list_widget);

            // Out-of-range positions get the bare layout with no text or click intent set.
            if (position >= 0 && position < notes.size()) {
                Note note = notes.get(position);

                if (note.lock) {
                    // Locked notes show at most the first four characters of the title
                    String content = "**********************";
                    // Example: "Shopping" becomes "Shop" followed by 22 asterisks, while a
                    // three-letter title such as "abc" shows only the 22 asterisks.
                    if (note.title.length() >= 4) {
                        content = note.title.substring(0, 4) + content;
                    }
                    views.setTextViewText(R.id.note_title, content);
                } else {
                    views.setTextViewText(R.id.note_title, note.title);
                }

                views.setTextViewText(R.id.note_update_time, PrettyDateUtils.formatDefault(note.updatedAt));

                final Intent fillInIntent = new Intent();
                fillInIntent.setAction("xyz.bribeto.note.EDIT_NOTE");
                fillInIntent.putExtra("extra_note_id", note.objectId);
                // The host merges this intent into the pending intent template registered for the
                // collection, so a tap delivers the EDIT_NOTE action together with the note id.
                views.setOnClickFillInIntent(R.id.item_root_note, fillInIntent);
            }
            return views;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onCreate() {
            refreshNotes();
        }

        @Override
        public void onDataSetChanged() {
            // Called by the widget host after a data change is announced; reloading here keeps the
            // rows in step with the database.
            refreshNotes();
        }

        @Override
        public void onDestroy() {
            notes.clear();
        }

    }
}

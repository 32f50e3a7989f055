/*
 * Widget provider where each placed instance shows the text of one note. The note id is read from
 * SpUtils under the widget id written as a string, so instance 42 uses the key "42"; instances
 * with no stored id, or whose id no longer yields an active note from NoteDao, are skipped and
 * keep their old views. Tapping the text starts MainActivity with the EDIT_NOTE action and that
 * note's id.
 */
package xyz.bribeto.note.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.UUID;

import xyz.bribeto.note.R;
import xyz.bribeto.note.db.NoteDao;
import xyz.bribeto.note.model.Note;
import xyz.bribeto.note.ui.activity.MainActivity;
import xyz.bribeto.note.util.SpUtils;
import xyz.bribeto.note.util.StringUtils;

/**
 * Desktop widget
 */
public class DesktopSingleWidget extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        updateWidgets(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Every broadcast, not only update requests, rebuilds all instances.
        updateWidgets(context);
    }

    private void updateWidgets(Context context) {
        try {
            AppWidgetManager appWidgetManager =
                    AppWidgetManager.getInstance(context);
            ComponentName widget =
                    new ComponentName(context, DesktopSingleWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);

            for (int appWidgetId : appWidgetIds) {
                String noteId = SpUtils.get("" + appWidgetId, "");
                if (StringUtils.isEmpty(noteId)) {
                    continue;
                }
                Note note = NoteDao.getActiveNote(noteId);
                if (note != null) {
                    RemoteViews views = new RemoteViews(
                            context.getPackageName(),
                            R.layout.desktop_single_widget
                    );
                    views.setTextViewText(R.id.tv_note, note.detail);
                    Intent intent = new Intent(context,
                            MainActivity.class);
                    intent.setAction("xyz.bribeto.note.EDIT_NOTE");
                    intent.putExtra("extra_note_id", noteId);
                    // Intents that differ only in extras match the same PendingIntent, so a random
                    // request code keeps each instance's note id from overwriting another's.
                    views.setOnClickPendingIntent(R.id.tv_note,
                            PendingIntent.getActivity(context,
                                    UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                    );
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Widget provider that pushes one shared RemoteViews to every placed instance on each update
 * request or received broadcast: a new-note button starting MainActivity with the NEW_NOTE action,
 * a refresh button that broadcasts back here, and a list filled by DesktopService with an empty
 * view shown when it has no rows. Row clicks merge each row's fill-in into one mutable
 * MainActivity template, and the final call makes the service reload the list.
 */
package xyz.bribeto.note.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import xyz.bribeto.note.R;
import xyz.bribeto.note.service.DesktopService;
import xyz.bribeto.note.ui.activity.MainActivity;

/**
 * Desktop widget
 */
public class DesktopWidget extends AppWidgetProvider {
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
        // Because a rebuild follows every intent, the REFRESH_WIDGET broadcast needs no handling
        // of its own.
        super.onReceive(context, intent);
        updateWidgets(context);
    }

    private void updateWidgets(Context context) {
        try {
            AppWidgetManager appWidgetManager =
                    AppWidgetManager.getInstance(context);
            ComponentName widget =
                    new ComponentName(context, DesktopWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);

            RemoteViews views = new RemoteViews(
                    context.getPackageName(),
                    R.layout.desktop_widget
            );

            // new note
            Intent newNote = new Intent(context,
                    MainActivity.class);
            newNote.setAction("xyz.bribeto.note.NEW_NOTE");
            views.setOnClickPendingIntent(R.id.new_note,
                    PendingIntent.getActivity(context, 0, newNote, PendingIntent.FLAG_IMMUTABLE)
            );

            // refresh widget
            Intent refreshIntent = new Intent(context, DesktopWidget.class);
            // Uses the intent's own URI form, taken before the action is added, as its data; data
            // counts in Intent.filterEquals, which decides PendingIntent reuse.
            refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));
            refreshIntent.setAction("xyz.bribeto.note.REFRESH_WIDGET");
            views.setOnClickPendingIntent(R.id.tv_refresh,
                    PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_IMMUTABLE)
            );

            // listview
            Intent listIntent = new Intent(context, DesktopService.class);
            if (appWidgetIds.length > 0) {
                // Only the first instance id reaches the service; an empty id array leaves the
                // extra unset.
                listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);
            }
            views.setRemoteAdapter(R.id.listview, listIntent);
            views.setEmptyView(R.id.listview, R.id.empty_view);

            // The row template goes on the same views that are pushed below, so the rows' fill-in
            // intents (EDIT_NOTE with extra_note_id) reach MainActivity. It stays mutable so that
            // the fill-in can be merged into it.
            views.setPendingIntentTemplate(R.id.listview, PendingIntent.getActivity(
                    context, 0,
                    new Intent(context, MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            appWidgetManager.updateAppWidget(appWidgetIds, views);
            // Asks the list of each instance to fetch its rows again from the service.
            appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetIds, R.id.listview
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

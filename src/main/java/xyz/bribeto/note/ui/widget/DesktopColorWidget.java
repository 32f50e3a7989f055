/*
 * Home-screen widget provider that, on every update request or any received broadcast, pushes one
 * shared RemoteViews to all placed instances. It carries a header bar tinted with the app's
 * primary color, a new-note button starting MainActivity with the NEW_NOTE action, a refresh
 * button broadcasting back to this provider, and a list whose rows come from DesktopColorService;
 * finally the list is told to reload.
 */
package xyz.bribeto.note.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.RemoteViews;

import xyz.bribeto.note.R;
import xyz.bribeto.note.service.DesktopColorService;
import xyz.bribeto.note.ui.activity.MainActivity;
import xyz.bribeto.note.util.ColorUtils;
import xyz.bribeto.note.util.ScreenUtils;

/**
 * Desktop widget
 */
public class DesktopColorWidget extends AppWidgetProvider {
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
        // Every intent, the REFRESH_WIDGET broadcast included, ends in a rebuild; super routes
        // update broadcasts to onUpdate first, so those rebuild twice.
        super.onReceive(context, intent);
        updateWidgets(context);
    }

    private void updateWidgets(Context context) {
        try {
            AppWidgetManager appWidgetManager =
                    AppWidgetManager.getInstance(context);
            ComponentName widget =
                    new ComponentName(context, DesktopColorWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);

            RemoteViews views = new RemoteViews(
                    context.getPackageName(),
                    R.layout.desktop_color_widget
            );
            views.setImageViewBitmap(R.id.iv_top_bg, createBarBitmap(ColorUtils.INSTANCE.getPrimaryColor(context)));

            // new note
            Intent newNote = new Intent(context,
                    MainActivity.class);
            newNote.setAction("xyz.bribeto.note.NEW_NOTE");
            views.setOnClickPendingIntent(R.id.new_note,
                    PendingIntent.getActivity(context, 0, newNote, PendingIntent.FLAG_IMMUTABLE)
            );

            // refresh widget
            Intent refreshIntent = new Intent(context, DesktopColorWidget.class);
            // The data is the intent's own URI form, taken before the action is set; data is part
            // of Intent.filterEquals, which decides whether an existing PendingIntent is reused.
            refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));
            refreshIntent.setAction("xyz.bribeto.note.REFRESH_WIDGET");
            views.setOnClickPendingIntent(R.id.tv_refresh,
                    PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_IMMUTABLE)
            );

            // listview
            Intent listIntent = new Intent(context, DesktopColorService.class);
            if (appWidgetIds.length > 0) {
                // Only the first instance's id reaches the list service, while the views go to all
                // instances; with no instances the extra is left out.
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
            appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetIds, R.id.listview
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an 800 by 100 px bar filled with the given color, rounded at the top corners and
     * square at the bottom. The path has two contours: the top-left arc with the top edge, and the
     * top-right arc running down, along the bottom and back up the left; filled, they cover the
     * whole bar. With a 7 px radius the arcs sit in the top 14 px boxes at x 0..14 and 786..800.
     */
    public Bitmap createBarBitmap(int color) {
        int radius = ScreenUtils.dpToPx(2.3f);
        Bitmap bitmap = Bitmap.createBitmap(800, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Path path = new Path();
        path.moveTo(radius, radius);
        path.addArc(new RectF(0, 0, radius + radius, radius + radius), 180, 90);
        path.lineTo(800 - radius, 0);
        path.moveTo(800 - radius, radius);
        path.addArc(new RectF(800 - radius - radius, 0, 800, radius + radius), 270, 90);
        path.lineTo(800, 100);
        path.lineTo(0, 100);
        path.lineTo(0, radius);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, p);
        return bitmap;
    }


}

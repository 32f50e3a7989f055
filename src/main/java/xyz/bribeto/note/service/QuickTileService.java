/*
 * Handles a tap on the tile by starting ShareToActivity with the NEW_QUICK_NOTE action and
 * collapsing the quick settings panel.
 */
package xyz.bribeto.note.service;

import android.content.Intent;
import android.service.quicksettings.TileService;

import xyz.bribeto.note.annotation.ProguardKeep;
import xyz.bribeto.note.ui.activity.ShareToActivity;

/**
 * Quick settings tile that opens a new quick note.
 */
public final class QuickTileService extends TileService {
    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

    @Override
    public void onClick() {
        super.onClick();
        final Intent intent = new Intent(this, ShareToActivity.class);
        // A tile service is not an activity, so the new-task flag is needed to start one from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("xyz.bribeto.note.NEW_QUICK_NOTE");
        startActivityAndCollapse(intent);
    }
}

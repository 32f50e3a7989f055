/*
 * Builds vector and animated vector drawables for the app's icons. Getters without a Context go
 * through loadDrawable, which reads resources and theme from the application object returned by
 * NoteApp. Getters that take a Context use that context's resources and theme, so theme attributes
 * follow the caller, for example an activity. The animated getters always inflate from the
 * application context. Every call inflates its resource again, because nothing is cached here.
 */
package xyz.bribeto.note.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import xyz.bribeto.note.NoteApp;
import xyz.bribeto.note.R;
import xyz.bribeto.note.annotation.ProguardKeep;

public class VectorDrawableUtils {
    @ProguardKeep
    private static final String warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01";

    /**
     * Resolved against the application theme, not an activity theme, so any theme-dependent colour
     * in the vector follows the app-level theme.
     */
    public static Drawable getDeleteIcon() {
        return loadDrawable(R.drawable.ic_delete_white_24dp);
    }

    /**
     * The passed context must not be null, because its resources and theme are read directly.
     */
    public static Drawable getSearchIcon(Context context) {
        return VectorDrawableCompat.create(context.getResources(), R.drawable.ic_search_white_24dp, context.getTheme());
    }

    public static Drawable getFolderIcon(Context context) {
        return VectorDrawableCompat.create(context.getResources(), R.drawable.ic_folder_grey_300_24dp, context.getTheme());
    }

    public static Drawable getDescriptionIcon(Context context) {
        return VectorDrawableCompat.create(context.getResources(), R.drawable.ic_description_grey_300_24dp, context.getTheme());
    }

    /**
     * Each call inflates a new animated drawable from the application context, so start the
     * returned object itself.
     */
    public static AnimatedVectorDrawableCompat getCheckToSendAnim() {
        return AnimatedVectorDrawableCompat.create(getAppContext(), R.drawable.anim_check_to_send);
    }

    /**
     * Supplies the application-level context shared by loadDrawable and all the animated getters.
     */
    private static Context getAppContext() {
        return NoteApp.Companion.getApp();
    }

    public static AnimatedVectorDrawableCompat getSendToCheckAnim() {

        return AnimatedVectorDrawableCompat.create(getAppContext(), R.drawable.anim_send_to_check);
    }

    public static Drawable getLockIcon() {

        return loadDrawable(R.drawable.ic_lock);
    }

    public static Drawable getUnlockIcon() {
        return loadDrawable(R.drawable.ic_unlock);
    }

    public static AnimatedVectorDrawableCompat getDelToImgAnim() {
        return AnimatedVectorDrawableCompat.create(getAppContext(), R.drawable.anim_del_to_img);
    }

    public static AnimatedVectorDrawableCompat getImgToDelAnim() {
        return AnimatedVectorDrawableCompat.create(getAppContext(), R.drawable.anim_img_to_del);
    }

    public static Drawable getCheckIcon() {

        return loadDrawable(R.drawable.ic_check_white_24dp);
    }

    public static Drawable getBackArrowIcon(Context context) {
        return VectorDrawableCompat.create(context.getResources(), R.drawable.ic_arrow_back_white_24dp, context.getTheme());
    }

    public static Drawable getLockDrawable() {
        return loadDrawable(R.drawable.lock);
    }


    /**
     * Accepts any drawable resource id. VectorDrawableCompat.create returns null when the resource
     * cannot be parsed as a vector, and every getter built on this method passes that null
     * straight through.
     */
    public static Drawable loadDrawable(@DrawableRes int resId) {
        return VectorDrawableCompat.create(getAppContext().getResources(), resId, getAppContext().getTheme());
    }

    /**
     * Like the other getters that take a Context, this one resolves against the caller's theme,
     * not the application's.
     */
    public static Drawable getShareIcon(Context context) {
        return VectorDrawableCompat.create(context.getResources(), R.drawable.ic_share_white_24dp, context.getTheme());
    }

    public static Drawable getImportDataIcon() {
        return loadDrawable(R.drawable.ic_import_data_white_24dp);
    }

    public static Drawable getMarkdownCheckIcon() {
        return loadDrawable(R.drawable.ic_markdown_check);

    }


    public static Drawable getVisibilityOffIcon() {
        return loadDrawable(R.drawable.ic_visibility_off_black_24dp);

    }


    public static Drawable getCameraIcon() {
        return loadDrawable(R.drawable.ic_camare_white_24dp);
    }

    public static Drawable getInfoIcon() {
        return loadDrawable(R.drawable.ic_info_outline_black_24dp);
    }

    public static Drawable getVisibilityIcon() {

        return loadDrawable(R.drawable.ic_visibility_black_24dp);
    }

    public static Drawable getPinIcon() {
        return loadDrawable(R.drawable.ic_pin_white_24dp);
    }


    /**
     * All getters without a Context share loadDrawable, so a change there affects each of them.
     */
    public static Drawable getMenuIcon() {
        return loadDrawable(R.drawable.ic_menu_white_24dp);
    }
}

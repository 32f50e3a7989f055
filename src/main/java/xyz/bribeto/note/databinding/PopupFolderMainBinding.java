package xyz.bribeto.note.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no view fields, so it gives access to no child views.
 */
public final class PopupFolderMainBinding implements ViewBinding {
}

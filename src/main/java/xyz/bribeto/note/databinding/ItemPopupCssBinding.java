package xyz.bribeto.note.databinding;

import androidx.viewbinding.ViewBinding;

public final class ItemPopupCssBinding implements ViewBinding {
}

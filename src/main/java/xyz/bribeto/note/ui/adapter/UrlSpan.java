/*
 * Clickable text span that opens its url in a WebviewFragment hosted by CommonActivity.
 */
package xyz.bribeto.note.ui.adapter;

import android.text.style.ClickableSpan;
import android.view.View;

import xyz.bribeto.note.ui.activity.CommonActivity;
import xyz.bribeto.note.ui.fragment.WebviewFragment;

class UrlSpan extends ClickableSpan {

    String url;

    @Override
    public void onClick(View widget) {
        // The fragment arguments are built from url when the span is clicked.
        CommonActivity.startFragmentWithBundle(widget.getContext(), WebviewFragment.class, WebviewFragment.Companion.createArguments(url));
    }
}

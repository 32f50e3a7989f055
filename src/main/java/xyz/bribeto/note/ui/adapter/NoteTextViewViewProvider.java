/*
 * Provides the editable text rows of the note editor, each a LineTextView whose touch, focus, text
 * and editor-action events go to a single Listener along with the row's adapter position. For the
 * row at adapter position 1, every edit also bolds the first line when it is short enough to be a
 * title, and removes style spans from it otherwise. The text watcher is detached while those spans
 * change. Binding sets the text, the font size and the line height from the editor font size.
 */
package xyz.bribeto.note.ui.adapter;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.drakeet.multitype.ItemViewProvider;

import xyz.bribeto.note.R;
import xyz.bribeto.note.model.NoteTextView;
import xyz.bribeto.note.ui.widget.LineTextView;
import xyz.bribeto.note.util.NoteUtils;
import xyz.bribeto.note.util.ScreenUtils;

public class NoteTextViewViewProvider extends ItemViewProvider<NoteTextView, NoteTextViewViewProvider.ViewHolder> {
    private Listener listener;

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View root = layoutInflater.inflate(R.layout.item_list_note_detail_text, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(root);
        // Returns false so the touch still reaches the text view's own handling, such as placing
        // the cursor.
        viewHolder.contentText.setOnTouchListener((v, event) -> {
            if (listener != null) {
                listener.onTouch(v, event);
            }
            return false;
        });
        viewHolder.contentText.setOnFocusChangeListener((v, hasFocus) -> {
            if (listener != null) {
                // The position is read when focus changes; it can be RecyclerView.NO_POSITION
                // while the adapter has pending changes.
                listener.onFocusChanged(viewHolder, viewHolder.getAdapterPosition(), hasFocus);
            }
        });
        viewHolder.contentText.setTextWatcher(new LineTextView.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    int pos = viewHolder.getAdapterPosition();
                    listener.onTextChanging(viewHolder.contentText, pos, s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    int pos = viewHolder.getAdapterPosition();
                    // Only the row at adapter position 1 gets title styling.
                    if (pos == 1) {
                        try {
                            LineTextView etText = viewHolder.contentText;
                            // The watcher is detached while the spans change and reattached
                            // afterwards, so the span edits do not call this method again.
                            etText.detachTextWatcher();
                            // The cursor position is saved here and restored once the spans are
                            // set.
                            int selectionStart = etText.getSelectionStart();
                            Editable noteDetailEditable = etText.getText();
                            String title = noteDetailEditable.toString();
                            int index = title.indexOf('\n');
                            // A title is a first line of 1 to 49 characters: "Shopping\nmilk" has
                            // index 8 and gets bold over 0 to 8, while "\nmilk" (index 0) or a
                            // first line of 50 or more characters does not.
                            boolean setSpan = index > 0 && index < 50;

                            // bold the first line when it is short enough to be a title
                            if (setSpan) {
                                // With INCLUSIVE_EXCLUSIVE, text typed at the start of the title
                                // joins the bold span and text typed at its end does not.
                                noteDetailEditable.setSpan(new StyleSpan(Typeface.BOLD), 0, index,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            } else {
                                // If the first line is not a title, any earlier bold StyleSpan on
                                // it is removed; with no line break the whole text is that line.
                                Object[] spans = noteDetailEditable.getSpans(0, index < 0 ? title.length() : index, Object.class);
                                // Only StyleSpans are removed; spans of other types in that range
                                // stay.
                                for (Object span : spans) {
                                    if (span instanceof StyleSpan) {
                                        noteDetailEditable.removeSpan(span);
                                    }
                                }
                            }
                            etText.setSelection(selectionStart);
                            etText.attachTextWatcher();
                        } catch (Exception e) {
                            // Failures are printed, and the content change is still reported
                            // below.
                            e.printStackTrace();
                        }
                    }
                    // Every row reports its content after an edit; the row at position 1 reports
                    // after its styling.
                    listener.onContentChanged(pos, s);
                }

            }
        });
        viewHolder.contentText.setOnEditorActionListener((v, actionId, event) -> {
            if (listener != null) {
                // The listener's return value decides whether the action is consumed; with no
                // listener it is not.
                return listener.onEditorAction(v, actionId, event);
            }
            return false;
        });
        return viewHolder;
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder viewHolder, @NonNull NoteTextView noteTextView) {
        String content = noteTextView.content;
        viewHolder.contentText.setText(content);
        int fontSize = NoteUtils.getEditorFontSize();
        viewHolder.contentText.setTextSize(fontSize);
        // Each line is twice the font size in dp converted to pixels, so size 18 gives 2 ×
        // dpToPx(18).
        viewHolder.contentText.setItemHeight(ScreenUtils.dpToPx((float) fontSize) * 2);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LineTextView contentText;

        ViewHolder(View view) {
            super(view);
            contentText = view.findViewById(R.id.et_note_item);
        }

    }


    public interface Listener {

        void onTouch(View view, MotionEvent motionEvent);

        boolean onEditorAction(TextView textView, int actionId, KeyEvent event);

        void onTextChanging(TextView textView, int position, CharSequence s, int start, int before, int count);

        void onFocusChanged(RecyclerView.ViewHolder viewHolder, int position, boolean hasFocus);

        void onContentChanged(int position, Editable text);


    }
}

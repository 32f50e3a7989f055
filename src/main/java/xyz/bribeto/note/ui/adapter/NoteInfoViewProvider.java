/*
 * Renders the header row of the note editor: a folder label, the update date, the content length
 * and three toggle icons for markdown, done (preview) and lock. The provider creates holders,
 * hands its listener to each one, and sizes the row from the editor font size on bind. Each holder
 * keeps the bound NoteInfo, flips its flags in place when an icon is tapped, and reports the new
 * value through the Listener. Tapping the folder label lists the folders from NoteDao in a popup,
 * with an all-folders entry put first. A new folder can also be created from there, which posts a
 * RefreshFolderListEvent.
 */
package xyz.bribeto.note.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.drakeet.multitype.ItemViewProvider;

import xyz.bribeto.note.R;
import xyz.bribeto.note.db.NoteDao;
import xyz.bribeto.note.event.RefreshFolderListEvent;
import xyz.bribeto.note.model.Folder;
import xyz.bribeto.note.model.NoteInfo;
import xyz.bribeto.note.ui.fragment.SettingFragment;
import xyz.bribeto.note.util.ColorUtils;
import xyz.bribeto.note.util.Logs;
import xyz.bribeto.note.util.NoteUtils;
import xyz.bribeto.note.util.PrettyDateUtils;
import xyz.bribeto.note.util.ScreenUtils;
import xyz.bribeto.note.util.StringUtils;
import xyz.bribeto.note.util.ToastUtils;
import xyz.bribeto.note.util.VectorDrawableUtils;
import xyz.bribeto.note.wrapper.EventBusWrapper;

public class NoteInfoViewProvider extends ItemViewProvider<NoteInfo, NoteInfoViewProvider.ViewHolder> {
    /**
     * Holds the most recently created holder; setNumber writes only to this one, not to every
     * holder the provider has made.
     */
    private ViewHolder currentHolder;
    /**
     * Handed to each holder when it is created; setting it later does not reach holders that
     * already exist.
     */
    private ViewHolder.Listener listener;


    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        // Records the holder as currentHolder and gives it the listener before returning it.
        currentHolder = ViewHolder.create(viewGroup);
        currentHolder.setListener(listener);
        return currentHolder;
    }

    /**
     * Shows num in the number text of the last created holder, and does nothing before any holder
     * exists.
     */
    public void setNumber(int num) {
        if (currentHolder != null) {
            if (currentHolder.numberText != null) {
                currentHolder.numberText.setText(String.valueOf(num));
            }
        }
    }

    public void setListener(ViewHolder.Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder viewHolder, @NonNull NoteInfo noteInfo) {
        viewHolder.bind(noteInfo);
        int fontSize = NoteUtils.getEditorFontSize();
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        // The row is twice the pixel value of the editor font size in dp, so a font size of 16
        // gives 2 × dpToPx(16); the item view's params object is changed in place.
        layoutParams.height = ScreenUtils.dpToPx(fontSize) * 2;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView folderText, dateText;
        TextView numberText;
        ImageView markdownIcon, doneIcon, lockIcon;
        /**
         * Each toggle has an off drawable tinted with the theme text color and an on drawable
         * filtered with the accent color; bind and the toggles swap between them.
         */
        Drawable lockOffIcon, lockOnIcon, markdownOffIcon, markdownOnIcon;
        Drawable doneOffIcon, doneOnIcon;
        /**
         * The NoteInfo last passed to bind; the toggles and the folder popup read and change it
         * directly, so bind must have run first.
         */
        private NoteInfo info;
        private Listener listener;
        /**
         * Label for the all-folders entry, read once from resources when the holder is built.
         */
        String allFolderName;

        public ViewHolder(View itemView) {
            super(itemView);
            allFolderName = itemView.getContext().getString(R.string.folder_all);
            folderText = itemView.findViewById(R.id.tv_folder);
            dateText = itemView.findViewById(R.id.tv_date);
            numberText = itemView.findViewById(R.id.tv_number);
            markdownIcon = itemView.findViewById(R.id.iv_markdown);
            doneIcon = itemView.findViewById(R.id.iv_done);
            lockIcon = itemView.findViewById(R.id.iv_lock);
            // Each icon tap flips one flag of info, and tapping the folder label opens the folder
            // popup.
            itemView.findViewById(R.id.iv_markdown).setOnClickListener(v -> {
                toggleMarkdown();
            });
            itemView.findViewById(R.id.iv_done).setOnClickListener(v -> {
                toggleDone();
            });
            itemView.findViewById(R.id.iv_lock).setOnClickListener(v -> {
                toggleLock();
            });

            itemView.findViewById(R.id.tv_folder).setOnClickListener(v -> {
                showFolderPopup();
            });


            int color = ColorUtils.INSTANCE.getAccentColor(itemView.getContext());
            // themeTextColor2, resolved against the current theme style, colors the off icons, and
            // the accent color colors the on icons.
            int textColor = ColorUtils.INSTANCE.resolveAttrColor(itemView.getContext(), ColorUtils.INSTANCE.getThemeStyleRes(), R.attr.themeTextColor2);
            lockOffIcon = VectorDrawableUtils.getUnlockIcon();
            lockOnIcon = VectorDrawableUtils.getLockIcon();
            DrawableCompat.setTint(lockOffIcon, textColor);
            // mutate() gives the on icon its own drawable state, so the accent filter stays on
            // this instance and does not reach other drawables loaded from the same resource.
            lockOnIcon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            markdownOffIcon = VectorDrawableUtils.getMarkdownCheckIcon();
            // The markdown on and off icons come from the same getter and differ only in their
            // tint.
            markdownOnIcon = VectorDrawableUtils.getMarkdownCheckIcon();
            DrawableCompat.setTint(markdownOffIcon, textColor);
            markdownOnIcon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            doneOffIcon = VectorDrawableUtils.getVisibilityOffIcon();
            doneOnIcon = VectorDrawableUtils.getVisibilityIcon();
            DrawableCompat.setTint(doneOffIcon, textColor);
            doneOnIcon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        public static ViewHolder create(ViewGroup parent) {
            // Inflated with attachToRoot false so that the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_editor_header, parent, false);
            return new ViewHolder(view);
        }

        private void showToast(int msg) {
            ToastUtils.showShort(msg);
        }

        /**
         * Asks for a folder name, creates the folder with NoteDao, shows it as the note's folder
         * and notifies other folder lists.
         */
        private void showCreateFolderDialog() {
            final View view = View.inflate(itemView.getContext(), R.layout.edittext_dialog, null);
            EditText editText = view.findViewById(R.id.et);
            new AlertDialog.Builder(itemView.getContext()).setTitle(R.string.create_new_folder)
                    .setView(view)
                    .setPositiveButton(R.string.create, (dialog, which) -> {
                        String folderName = editText.getText().toString();
                        // Rejects an empty name and any name that the all-folders label ends with,
                        // including the label itself.
                        if (StringUtils.isEmpty(folderName) || allFolderName.endsWith(folderName)) {
                            showToast(R.string.must_notnull);
                        } else {
                            // A name that is already stored is refused with a toast and no folder
                            // is created.
                            Folder exist = NoteDao.getFolderByName(folderName);
                            if (exist != null) {
                                showToast(R.string.folder_has_exist);
                            } else {
                                Folder folder = NoteDao.createFolder(folderName);
                                // The new folder is shown in the label and reported to the
                                // listener as the selected folder.
                                folderText.setText(folder.name);
                                if (listener != null) {
                                    listener.onFolderSelected(folder.objectId);
                                }
                                // Posted after creation so that folder lists elsewhere can reload.
                                EventBusWrapper.post(new RefreshFolderListEvent());
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null)
                    .show();
        }

        @SuppressLint("SetTextI18n")
        public void bind(NoteInfo info) {
            try {
                this.info = info;
                // A note whose update time is 0 or less shows the current time instead.
                String time = PrettyDateUtils.formatDefault(info.update > 0 ? info.update : System.currentTimeMillis());
                dateText.setText(time);
                folderText.setText(info.folderName);
                // The number text shows the content length as plain digits.
                numberText.setText("" + info.contentLength);
                markdownIcon.setImageDrawable(info.markdown ? markdownOnIcon : markdownOffIcon);
                doneIcon.setImageDrawable(info.done ? doneOnIcon : doneOffIcon);
                lockIcon.setImageDrawable(info.lock ? lockOnIcon : lockOffIcon);
            } catch (Exception e) {
                Logs.logThrowable(e);
            }
        }


        public void setListener(Listener listener) {
            this.listener = listener;
        }

        public void showFolderPopup() {
            List<Folder> folders = NoteDao.getFolders();
            Folder defaultFolder = new Folder();
            defaultFolder.name = allFolderName;
            // The all-folders entry goes at index 0 of the list that NoteDao returned, and only
            // its name is set.
            folders.add(0, defaultFolder);
            View popupView = View.inflate(itemView.getContext(), R.layout.popup_folder, null);
            RecyclerView folderList = popupView.findViewById(R.id.rv_folder);
            // With more than four entries, such as four stored folders plus all-folders, the list
            // is fixed at 240 dp and scrolls; with four or fewer it keeps the height from the
            // layout.
            if (folders.size() > 4) {
                ViewGroup.LayoutParams layoutParams = folderList.getLayoutParams();
                layoutParams.height = ScreenUtils.dpToPx(240f);
            }
            folderList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            FolderPopupAdapter folderPopupAdapter = new FolderPopupAdapter(folders);
            folderList.setAdapter(folderPopupAdapter);
            // Marks the note's current folder; if the selected row lies past index 4, the list
            // scrolls to it.
            folderPopupAdapter.selectFolderById(info.folderId);

            int selectedPosition = folderPopupAdapter.getSelectedPosition();
            if (selectedPosition > 4) {
                folderList.smoothScrollToPosition(selectedPosition);
            }
            final PopupWindow window = new PopupWindow(popupView, ScreenUtils.dpToPx(240f), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent background together with outside-touchable lets a tap outside close
            // the popup, and focusable lets it take key events such as back.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setOutsideTouchable(true);
            window.setFocusable(true);
            // Anchored directly under the folder label with no offset.
            window.showAsDropDown(folderText, 0, 0);

            folderPopupAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position indexes folders, with the all-folders entry at 0.
                    Folder item = folders.get(position);
                    folderText.setText(item.name);
                    // The choice is written into info.folderId and then reported; picking
                    // all-folders passes whatever objectId a bare Folder has by default.
                    info.folderId = item.objectId;
                    if (listener != null) {
                        listener.onFolderSelected(item.objectId);
                    }
                    window.dismiss();
                }
            });

            popupView.findViewById(R.id.tv_new).setOnClickListener(v -> {
                // The popup closes before the create-folder dialog opens.
                window.dismiss();
                showCreateFolderDialog();
            });
        }

        /**
         * Flips done, which the toasts call preview mode, then updates the icon, shows a toast and
         * reports the new value.
         */
        public void toggleDone() {
            info.done = !info.done;
            doneIcon.setImageDrawable(info.done ? doneOnIcon : doneOffIcon);
            showToast(info.done ? R.string.tip_preview_mode : R.string.tip_cancel_preview_mode);
            if (listener != null) {
                listener.onDoneToggled(info.done);
            }
        }

        public void toggleLock() {
            // Without a passcode the lock cannot be switched; the passcode screen opens and
            // info.lock stays as it was.
            if (!SettingFragment.Companion.isPasscodeSet()) {
                SettingFragment.Companion.openPasscode(itemView.getContext());
                return;
            }
            info.lock = !info.lock;
            lockIcon.setImageDrawable(info.lock ? lockOnIcon : lockOffIcon);
            showToast(info.lock ? R.string.tip_lock : R.string.tip_unlock);
            if (listener != null) {
                listener.onLockToggled(info.lock);
            }
        }

        /**
         * Follows the same steps as toggleDone, for the markdown flag.
         */
        public void toggleMarkdown() {
            info.markdown = !info.markdown;
            markdownIcon.setImageDrawable(info.markdown ? markdownOnIcon : markdownOffIcon);
            showToast(info.markdown ? R.string.markdown_mode : R.string.normal_mode);
            if (listener != null) {
                listener.onMarkdownToggled(info.markdown);
            }
        }

        /**
         * Receives each change made in the header; every call carries the new value.
         */
        public interface Listener {

            void onFolderSelected(String folderId);

            void onDoneToggled(boolean toggle);

            void onLockToggled(boolean toggle);

            void onMarkdownToggled(boolean toggle);
        }
    }


}

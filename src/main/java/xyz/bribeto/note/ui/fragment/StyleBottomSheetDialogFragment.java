/*
 * A bottom-sheet panel where the user edits a stored preview configuration: line height, text
 * size, alignment, background and text colours, font, border, automatic title, the top-close flag,
 * a postscript and the CSS stylesheet. Each handler follows the same path. It loads a
 * PreviewConfig from ConfigUtils, changes one field, usually saves it and refreshes the selection
 * states through updateViews, then passes the config to the host activity when that activity
 * implements IStyleChange. setupViews must run first, because it binds the views, fills the colour
 * arrays and view lists that updateViews indexes, and wires every click listener. The font and
 * colour pickers are not shown here; they are requested by posting events through EventBusWrapper.
 */
package xyz.bribeto.note.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import xyz.bribeto.note.R;
import xyz.bribeto.note.annotation.ProguardKeep;
import xyz.bribeto.note.constant.Constants;
import xyz.bribeto.note.event.ChooseFontEvent;
import xyz.bribeto.note.event.ShowColorChooseDialogEvent;
import xyz.bribeto.note.event.ShowFontChooseDialogEvent;
import xyz.bribeto.note.extentions.ViewExKt;
import xyz.bribeto.note.model.PreviewConfig;
import xyz.bribeto.note.ui.activity.CommonActivity;
import xyz.bribeto.note.ui.activity.IStyleChange;
import xyz.bribeto.note.ui.activity.LoginActivity2;
import xyz.bribeto.note.ui.adapter.CssPopupAdapter;
import xyz.bribeto.note.util.ConfigUtils;
import xyz.bribeto.note.util.DialogUtils;
import xyz.bribeto.note.util.FileUtils;
import xyz.bribeto.note.util.ScreenUtils;
import xyz.bribeto.note.util.StringUtils;
import xyz.bribeto.note.util.ToastUtils;
import xyz.bribeto.note.wrapper.EventBusWrapper;

public class StyleBottomSheetDialogFragment extends BaseFragment {

    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";
    /**
     * Bounds for the font-size buttons. The clamp is applied before the step, so increaseFontSize
     * turns any stored size above 19 into 20, and decreaseFontSize turns any size below 11 into
     * 10.
     */
    private final int minTextSize = 11;
    private final int maxTextSize = 19;
    /**
     * Bounds for increaseLineHeight and decreaseLineHeight, which clamp after adding or
     * subtracting 0.1.
     */
    private final float minLineHeight = 1.0f;
    private final float maxLineHeight = 2.0f;
    View bgBorderView;
    View autoTitleView;
    View font1View;
    View font2View;
    View fontSmallView;
    View fontBigView;
    View alignLeftView;
    View alignCenterView;
    View alignRightView;
    View color7View;
    View colorAutoView;
    View cssView;
    View topCloseView;
    /**
     * Filled in setupViews in the order line1, line2, line3. Index i must match lineHeights[i],
     * because updateViews and onLineHeightClick pair them by position.
     */
    List<View> lineViews = new ArrayList<>();
    /**
     * Holds color1 to color6 in order. Index i pairs with bgColors[i] and textColors[i].
     */
    List<View> bgColorViews = new ArrayList<>();
    int bgColor1;
    int bgColor2;
    int bgColor3;
    int bgColor4;
    int bgColor5;
    int bgColor6;
    int textColor1;
    int textColor2;
    int textColor3;
    int textColor4;
    int textColor5;
    int textColor6;
    /**
     * Built in setupViews from colour resources, so both are null until then. updateViews reads
     * bgColors and cannot run before setupViews.
     */
    private int[] bgColors;
    private int[] textColors;
    /**
     * Presets for line1, line2 and line3, in that order.
     */
    private float[] lineHeights = new float[]{2.0f, 1.8f, 1.5f};
    String postscriptLabel;
    String cssLabel;
    String renameLabel;
    String deleteLabel;
    String editLabel;

    public StyleBottomSheetDialogFragment() {
    }

    /**
     * Checks that the file exists when the user confirms, not when the dialog opens.
     */
    private void showDeleteDialog(File file) {
        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.delete), (dialog, which) -> {
            if (file.exists()) {
                file.delete();
            }
        });
    }

    /**
     * Pre-fills the editor with the current name. On confirm the file moves within the same parent
     * directory under the typed name, so style.css renamed to dark.css stays in the CSS directory.
     */
    private void showRenameDialog(File file) {
        View view = View.inflate(requireContext(), R.layout.pref_dialog_edittext_fix, null);
        EditText editText = view.findViewById(R.id.edittext);
        editText.setText(file.getName());
        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.rename),view,
                (dialog, which) -> {
                    if (file.exists()) {
                        file.renameTo(new File(file.getParent(), editText.getText().toString()));
                    }
                });
    }

    /**
     * Sets the fixed auto colors. updateViews compares the background against the same defaultBgColor,
     * so both places must change together.
     */
    private void onColorAutoClick(View view) {
        PreviewConfig config = getPreviewConfig();
        config.setBgColor(PreviewConfig.defaultBgColor);
        config.setTextColor(PreviewConfig.defaultTextColor);

        ConfigUtils.savePreviewConfig(config);
        updateViews(config);
        if (getActivity() instanceof IStyleChange) {
            ((IStyleChange) getActivity()).changeColors(config);
        }
    }

    /**
     * The arguments bundle is empty; the fragment reads all its state from ConfigUtils instead.
     */
    public static StyleBottomSheetDialogFragment newInstance() {
        Bundle args = new Bundle();
        StyleBottomSheetDialogFragment fragment = new StyleBottomSheetDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NotNull
    private PreviewConfig getPreviewConfig() {
        return ConfigUtils.loadPreviewConfig(requireContext());
    }

    /**
     * Saves the config first, then syncs every selector in the panel to it. Almost every handler
     * calls this, and setupViews calls it last, so all views and arrays must already be bound.
     */
    public void updateViews(PreviewConfig config) {
        ConfigUtils.savePreviewConfig(config);
        if (getView() != null) {
            getView().setBackgroundColor(config.getBgColor());
        }
        //line height
        float height = config.getLineHeight();
        for (int i = 0; i < lineViews.size(); i++) {
            // Heights reached by repeated 0.1 steps carry float error, so a tolerance of 0.0001 is
            // used. A height that matches no preset leaves all three views unselected.
            lineViews.get(i).setSelected(Math.abs(height - lineHeights[i]) < 0.0001f);
        }
        // Selected means the top close control is shown, which is the inverse of the stored
        // hideTopClose flag. The activity receives the same shown or hidden state.
        topCloseView.setSelected(!config.hideTopClose());
        // top close
        if (getActivity() instanceof IStyleChange) {
            ((IStyleChange)getActivity()).applyStyleFlag(!config.hideTopClose());
        }
        //color
        int bgColor = config.getBgColor();
        for (int i = 0; i < bgColorViews.size(); i++) {
            bgColorViews.get(i).setSelected(bgColor == bgColors[i]);
        }
        //align
        alignLeftView.setSelected(config.getAlign() == Gravity.LEFT);
        alignCenterView.setSelected(config.getAlign() == Gravity.CENTER);
        alignRightView.setSelected(config.getAlign() == Gravity.RIGHT);
        // color7 opens the colour picker. It ends up selected only when no preset swatch matches
        // and the auto-colour branch below does not apply.
        boolean selected = true;
        for (View view : bgColorViews) {
            if (view.isSelected()) {
                selected = false;
                break;
            }
        }

        // auto color
        if (config.getRealBgColor() == PreviewConfig.defaultBgColor) {
            colorAutoView.setSelected(true);
            selected = false;
        }

        color7View.setSelected(selected);
        String fontPath = config.getFontPath();
        // An empty font path selects font1; any other path selects font2.
        font1View.setSelected(StringUtils.isEmpty(fontPath));
        font2View.setSelected(!StringUtils.isEmpty(fontPath));
        bgBorderView.setSelected(config.hasBorder());
        autoTitleView.setSelected(config.isAutoTitle());
    }

    /**
     * Does nothing when getView() returns null.
     */
    public void applyPreviewColors(int configBgColor, int configTextColor) {
        if (getView() != null) {
            getView().setBackgroundColor(configBgColor);
            // Applies the text colour to the root view through ViewExKt alongside the background.
            // Unlike updateViews, nothing is saved.
            ViewExKt.applyTextColor(getView(), configTextColor);
        }
    }

    public void onAlignClick(View v) {
        PreviewConfig config = getPreviewConfig();
        // An id other than the three align buttons leaves the alignment unchanged, but the config
        // is still saved and the activity still notified.
        switch (v.getId()) {
            case R.id.align_left:
                config.setAlign(Gravity.LEFT);
                break;
            case R.id.align_center:
                config.setAlign(Gravity.CENTER);
                break;
            case R.id.align_right:
                config.setAlign(Gravity.RIGHT);
                break;
        }
        updateViews(config);
        if (getActivity() instanceof IStyleChange) {
            ((IStyleChange) getActivity()).changeAlign(config);
        }
    }

    public void onLineHeightClick(View v) {
        PreviewConfig config = getPreviewConfig();
        // Stays 0 if the clicked view is not in lineViews, which would apply the first preset,
        // 2.0.
        int clickIndex = 0;
        for (int i = 0; i < lineViews.size(); i++) {
            View view = lineViews.get(i);
            if (v.getId() == view.getId()) {
                view.setSelected(true);
                clickIndex = i;
            } else {
                view.setSelected(false);
            }
        }

        // For example, clicking line3 gives index 2 and a height of 1.5.
        config.setLineHeight(lineHeights[clickIndex]);
        updateViews(config);
        if (getActivity() instanceof IStyleChange) {
            ((IStyleChange) getActivity()).changeLineHeight(config);
        }
    }

    public void onBgColorClick(View v) {
        PreviewConfig config = getPreviewConfig();
        int clickIndex = 0;
        for (int i = 0; i < bgColorViews.size(); i++) {
            View view = bgColorViews.get(i);
            if (v.getId() == view.getId()) {
                view.setSelected(true);
                clickIndex = i;
            } else {
                view.setSelected(false);
            }
        }
        // Background and text colours come from the same index, so each swatch keeps its paired
        // text colour. updateViews below saves the config a second time.
        config.setBgColor(bgColors[clickIndex]);
        config.setTextColor(textColors[clickIndex]);
        ConfigUtils.savePreviewConfig(config);
        updateViews(config);
        if (getActivity() instanceof IStyleChange) {
            ((IStyleChange) getActivity()).changeColors(config);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_dialog_style;
    }

    public void increaseFontSize() {
        PreviewConfig config = getPreviewConfig();
        int textSize = config.getTextSize();
        // For example, 14 becomes 15 and 19 becomes 20. A stored 25 is first clamped to 19 and
        // then also becomes 20.
        textSize = textSize > maxTextSize ? maxTextSize : textSize;
        textSize = textSize + 1;
        config.setTextSize(textSize);
        // updateViews saves the new size. The activity is told through applyStyle rather than a
        // size-specific callback.
        updateViews(config);
        if (getActivity() instanceof IStyleChange) {
            ((IStyleChange) getActivity()).applyStyle(config);
        }
    }

    @Override
    protected void setupViews() {
        // Loaded before any view lookup but applied by updateViews only at the very end, after the
        // views, colour arrays and lists exist.
        PreviewConfig config = getPreviewConfig();
        View rootView = getView();
        Context ctx = requireContext();
        bgBorderView = rootView.findViewById(R.id.bg_border);
        autoTitleView = rootView.findViewById(R.id.auto_title);
        font1View = rootView.findViewById(R.id.font1);
        font2View = rootView.findViewById(R.id.font2);
        fontSmallView = rootView.findViewById(R.id.fontSmall);
        fontBigView = rootView.findViewById(R.id.fontBig);
        alignLeftView = rootView.findViewById(R.id.align_left);
        alignCenterView = rootView.findViewById(R.id.align_center);
        alignRightView = rootView.findViewById(R.id.align_right);
        color7View = rootView.findViewById(R.id.color7);
        colorAutoView = rootView.findViewById(R.id.color_auto);
        cssView = rootView.findViewById(R.id.tv_css);

        // Six swatch colours resolved through the context. Their order must line up with color1 to
        // color6 and with the text colours below.
        bgColor1 = ContextCompat.getColor(ctx, R.color.previewBgColor1);
        bgColor2 = ContextCompat.getColor(ctx, R.color.previewBgColor2);
        bgColor3 = ContextCompat.getColor(ctx, R.color.previewBgColor3);
        bgColor4 = ContextCompat.getColor(ctx, R.color.previewBgColor4);
        bgColor5 = ContextCompat.getColor(ctx, R.color.previewBgColor5);
        bgColor6 = ContextCompat.getColor(ctx, R.color.previewBgColor6);

        textColor1 = ContextCompat.getColor(ctx, R.color.previewTextColor1);
        textColor2 = ContextCompat.getColor(ctx, R.color.previewTextColor2);
        textColor3 = ContextCompat.getColor(ctx, R.color.previewTextColor3);
        textColor4 = ContextCompat.getColor(ctx, R.color.previewTextColor4);
        textColor5 = ContextCompat.getColor(ctx, R.color.previewTextColor5);
        textColor6 = ContextCompat.getColor(ctx, R.color.previewTextColor6);

        bgColors = new int[]{bgColor1, bgColor2, bgColor3, bgColor4, bgColor5, bgColor6};
        textColors = new int[]{textColor1, textColor2, textColor3, textColor4, textColor5, textColor6};

        postscriptLabel = getString(R.string.preview_postscript);
        cssLabel = getString(R.string.css);
        renameLabel = getString(R.string.rename);
        deleteLabel = getString(R.string.delete);
        editLabel = getString(R.string.edit);

        // Order matters: updateViews and onLineHeightClick pair these with lineHeights by index.
        lineViews.add(rootView.findViewById(R.id.line1));
        lineViews.add(rootView.findViewById(R.id.line2));
        lineViews.add(rootView.findViewById(R.id.line3));

        bgColorViews.add(rootView.findViewById(R.id.color1));
        bgColorViews.add(rootView.findViewById(R.id.color2));
        bgColorViews.add(rootView.findViewById(R.id.color3));
        bgColorViews.add(rootView.findViewById(R.id.color4));
        bgColorViews.add(rootView.findViewById(R.id.color5));
        bgColorViews.add(rootView.findViewById(R.id.color6));

        rootView.findViewById(R.id.bg_border).setOnClickListener(v -> toggleBorder());
        rootView.findViewById(R.id.lineSmall).setOnClickListener(v -> decreaseLineHeight());
        rootView.findViewById(R.id.lineBig).setOnClickListener(v -> increaseLineHeight());
        rootView.findViewById(R.id.fontSmall).setOnClickListener(v -> decreaseFontSize());
        rootView.findViewById(R.id.fontBig).setOnClickListener(v -> increaseFontSize());
        rootView.findViewById(R.id.font1).setOnClickListener(v -> selectFont1());
        rootView.findViewById(R.id.font2).setOnClickListener(v -> showFontChooser());
        rootView.findViewById(R.id.color7).setOnClickListener(v -> showColorChooser());
        rootView.findViewById(R.id.tv_css).setOnClickListener(v -> showCssPopup());
        rootView.findViewById(R.id.auto_title).setOnClickListener(v -> toggleAutoTitle());
        rootView.findViewById(R.id.tv_preview_postscript).setOnClickListener(v -> editNoteScript());
        rootView.findViewById(R.id.align_left).setOnClickListener(this::onAlignClick);
        rootView.findViewById(R.id.align_center).setOnClickListener(this::onAlignClick);
        rootView.findViewById(R.id.align_right).setOnClickListener(this::onAlignClick);
        rootView.findViewById(R.id.color_auto).setOnClickListener(this::onColorAutoClick);

        rootView.findViewById(R.id.color1).setOnClickListener(this::onBgColorClick);
        rootView.findViewById(R.id.color2).setOnClickListener(this::onBgColorClick);
        rootView.findViewById(R.id.color3).setOnClickListener(this::onBgColorClick);
        rootView.findViewById(R.id.color4).setOnClickListener(this::onBgColorClick);
        rootView.findViewById(R.id.color5).setOnClickListener(this::onBgColorClick);
        rootView.findViewById(R.id.color6).setOnClickListener(this::onBgColorClick);

        rootView.findViewById(R.id.line1).setOnClickListener(this::onLineHeightClick);
        rootView.findViewById(R.id.line2).setOnClickListener(this::onLineHeightClick);
        rootView.findViewById(R.id.line3).setOnClickListener(this::onLineHeightClick);

        topCloseView = rootView.findViewById(R.id.top_close);
        // Stores the current selection as hideTopClose, which flips it. A selected (shown) control
        // becomes hidden, and updateViews then deselects it and notifies the activity.
        topCloseView.setOnClickListener(v -> {
            PreviewConfig current = getPreviewConfig();
            current.setHideTopClose(topCloseView.isSelected());
            updateViews(current);
        });

        updateViews(config);
    }

    public void toggleAutoTitle() {
        PreviewConfig config = getPreviewConfig();
        // Updates only its own toggle instead of calling updateViews, and saves before notifying
        // the activity.
        config.setAutoTitle(!config.isAutoTitle());
        autoTitleView.setSelected(config.isAutoTitle());
        ConfigUtils.savePreviewConfig(config);
        if (getActivity() instanceof IStyleChange) {
            ((IStyleChange) getActivity()).changeAutoTitle(config);
        }
    }

    public void increaseLineHeight() {
        // When this flag is false, the method opens LoginActivity2 with a feature key and returns
        // without touching the config. decreaseFontSize, decreaseLineHeight and the font and
        // colour choosers do the same.
        if (!Constants.packageMatches) {
            LoginActivity2.Companion.start(getActivity(), "bigLineHeight");
            return;
        }
        PreviewConfig config = getPreviewConfig();
        float lineHeight = config.getLineHeight();
        lineHeight = lineHeight + 0.1f;
        // Clamped after the step: 1.95 becomes 2.05 and is cut to 2.0.
        lineHeight = lineHeight > maxLineHeight ? maxLineHeight : lineHeight;
        config.setLineHeight(lineHeight);
        updateViews(config);
        if (getActivity() instanceof IStyleChange) {
            ((IStyleChange) getActivity()).changeLineHeight(config);
        }
    }

    public void showCssPopup() {
        PreviewConfig config = getPreviewConfig();
        String selectedName = config.getCSSName();
        FileUtils.ensureMarkedCss();
        List<File> files = new ArrayList<>();
        String dirExt = FileUtils.getCssDir();
        File dir = new File(dirExt);
        File[] arr = dir.listFiles();
        // listFiles returns null when the directory is missing or unreadable; the list then stays
        // empty.
        if (arr != null) {
            Collections.addAll(files, arr);
        }
        View contentView = View.inflate(requireContext(), R.layout.popup_css, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler);
        int cssSize = files.size();
        // With more than four entries the list gets a fixed 240dp height and scrolls; otherwise it
        // keeps its layout height.
        if (cssSize > 4) {
            recyclerView.getLayoutParams().height = ScreenUtils.dpToPx(240.0f);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        CssPopupAdapter adapter = new CssPopupAdapter(files);
        adapter.selectFileByName(selectedName);
        recyclerView.setAdapter(adapter);

        int position = adapter.getSelectedPosition();
        // From the sixth entry (index 5) onward, the list scrolls to the selected stylesheet.
        if (position > 4) {
            recyclerView.smoothScrollToPosition(position);
        }
        int[] location = new int[2];
        cssView.getLocationOnScreen(location);
        // Measured with unspecified size specs to get its natural width and height, which the
        // placement below needs before the popup is shown.
        contentView.measure(0,0);
        final int height = contentView.getMeasuredHeight();
        final int width = contentView.getMeasuredWidth();
        PopupWindow cssPopup = new PopupWindow(contentView, ScreenUtils.dpToPx(180.0f), ViewGroup.LayoutParams.WRAP_CONTENT);

        cssPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cssPopup.setOutsideTouchable(true);
        cssPopup.setFocusable(true);
        cssPopup.setAnimationStyle(R.style.style_popup_anim);
        // Centres the popup horizontally on a point a quarter of the way across cssView and puts
        // its bottom at cssView's top. For example, cssView at (100, 800), 200 wide, with content
        // 300 by 400, gives (0, 400).
        cssPopup.showAtLocation(cssView, Gravity.NO_GRAVITY, location[0] + cssView.getWidth()/4 - width/2, location[1] - height);

        // Changes only the config captured when the popup opened and hands it to changeCss;
        // nothing here saves it.
        adapter.setOnItemClickListener((v, itemPosition) -> {
            adapter.selectFileByName(files.get(itemPosition).getName());
            config.setCSSName(files.get(itemPosition).getName());
            cssPopup.dismiss();
            if (getActivity() instanceof IStyleChange) {
                ((IStyleChange) getActivity()).changeCss(config);
            }
        });

        adapter.setOnItemLongClickListener((v, itemPosition) -> {
            cssPopup.dismiss();
            // The dialog's which index follows this array, so the order must match the cases
            // below: 0 rename, 1 delete, 2 edit.
            String[] items = new String[] { renameLabel, deleteLabel, editLabel};
            DialogUtils.showListDialog(getActivity(), items,
                    (dialog, which) -> {
                        File file = files.get(itemPosition);
                        switch (which) {
                            case 0:
                                showRenameDialog(file);
                                break;
                            case 1:
                                showDeleteDialog(file);
                                break;
                            case 2:
                                CommonActivity.startFragmentWithBundle(getActivity(), EditCSSFragment.class, EditCSSFragment.createArguments(file.getAbsolutePath()));
                                break;
                        }
                    });
        });
        TextView tvCssUrl = contentView.findViewById(R.id.tv_css_url);
        // Shows the current CSS name only when it is a URL, so local file names are left blank.
        tvCssUrl.setText(config.getCSSName().startsWith("http") ? config.getCSSName() : "");
        // online css
        contentView.findViewById(R.id.layout_online_css).setOnClickListener(v -> {
            cssPopup.dismiss();
            PreviewConfig previewConfig = getPreviewConfig();
            View view = View.inflate(requireContext(), R.layout.pref_dialog_edittext_fix, null);
            EditText editText = view.findViewById(R.id.edittext);
            editText.setHint("http(s)://...");
            // Reloads the config instead of reusing the one above, and pre-fills the editor only
            // with an existing URL.
            editText.setText(previewConfig.getCSSName().startsWith("http") ? previewConfig.getCSSName() : "");
            DialogUtils.showConfirmDialog(getActivity(), getString(R.string.online_css),view,
                    (dialog, which) -> {
                        String url = editText.getText().toString().trim();
                        // Accepts any trimmed text that starts with http, which covers both http
                        // and https. Anything else shows a toast and leaves the config unchanged.
                        if (url.startsWith("http")) {
                            previewConfig.setCSSName(url);
                            if (getActivity() instanceof IStyleChange) {
                                ((IStyleChange) getActivity()).changeCss(previewConfig);
                            }
                        } else {
                            ToastUtils.showShort("only support http(s)://");
                        }
                    });
        });
        // add new css
        contentView.findViewById(R.id.layout_new_css).setOnClickListener(v -> {
            // Opens the editor with an empty path, unlike the long-press edit entry, which passes
            // the file's absolute path.
            CommonActivity.startFragmentWithBundle(getActivity(), EditCSSFragment.class, EditCSSFragment.createArguments(""));
            cssPopup.dismiss();
        });
    }

    public void showFontChooser() {
        if (!Constants.packageMatches) {
            LoginActivity2.Companion.start(getActivity(), "changeFont");
            return;
        }
        // The dialog itself is shown by whatever subscribes to this event.
        EventBusWrapper.post(new ShowFontChooseDialogEvent());
    }

    public void editNoteScript() {
        PreviewConfig config = getPreviewConfig();
        View view = View.inflate(requireContext(), R.layout.pref_dialog_edittext_fix, null);
        EditText editText = view.findViewById(R.id.edittext);
        // The config is loaded when the dialog opens, and the typed text replaces its postscript
        // only on confirm. It goes to changeNoteScript without being saved here.
        editText.setText(config.getNoteScript());
        DialogUtils.showConfirmDialog(getActivity(), postscriptLabel,view, (dialog, which) -> {
            config.setNoteScript(editText.getText().toString());
            if (getActivity() instanceof IStyleChange) {
                ((IStyleChange) getActivity()).changeNoteScript(config);
            }
        });
    }

    public void showColorChooser() {
        if (!Constants.packageMatches) {
            LoginActivity2.Companion.start(getActivity(), "pickColor");
            return;
        }
        EventBusWrapper.post(new ShowColorChooseDialogEvent());
    }

    public void selectFont1() {
        // Sets the font selectors directly and leaves the config untouched. The posted event
        // carries no arguments.
        font1View.setSelected(true);
        font2View.setSelected(false);
        EventBusWrapper.post(new ChooseFontEvent());
    }

    public void decreaseFontSize() {
        if (!Constants.packageMatches) {
            LoginActivity2.Companion.start(getActivity(), "smallFontSize");
            return;
        }
        PreviewConfig config = getPreviewConfig();
        int textSize = config.getTextSize();
        // For example, 14 becomes 13 and 11 becomes 10. A stored 8 is first raised to 11 and then
        // becomes 10.
        textSize = textSize < minTextSize ? minTextSize : textSize;
        textSize = textSize - 1;

        config.setTextSize(textSize);
        updateViews(config);
        if (getActivity() instanceof IStyleChange) {
            ((IStyleChange) getActivity()).applyStyle(config);
        }
    }

    public void decreaseLineHeight() {
        if (!Constants.packageMatches) {
            LoginActivity2.Companion.start(getActivity(), "smallLineHeight");
            return;
        }
        PreviewConfig config = getPreviewConfig();
        float lineHeight = config.getLineHeight();
        lineHeight = lineHeight - 0.1f;
        // For example, 1.05 minus 0.1 gives 0.95, which is raised to 1.0.
        lineHeight = lineHeight < minLineHeight ? minLineHeight : lineHeight;
        config.setLineHeight(lineHeight);
        updateViews(config);
        if (getActivity() instanceof IStyleChange) {
            ((IStyleChange) getActivity()).changeLineHeight(config);
        }
    }

    public void toggleBorder() {
        PreviewConfig config = getPreviewConfig();
        // Like toggleAutoTitle, this flips the flag, updates only bgBorderView and saves before
        // notifying the activity.
        config.setHasBorder(!config.hasBorder());
        bgBorderView.setSelected(config.hasBorder());
        ConfigUtils.savePreviewConfig(config);
        if (getActivity() instanceof IStyleChange) {
            ((IStyleChange) getActivity()).changeBorder(config);
        }
    }
}

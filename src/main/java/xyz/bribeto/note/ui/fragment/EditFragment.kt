/*
 * Runs the screen that edits one note. The text is held in `content`, split into a header item
 * plus text and image blocks in `items` for the RecyclerView, and joined back into `content` as
 * the user types. Toolbar and tool-strip actions edit whichever text block last took focus. A
 * global layout listener treats the keyboard showing as "editing": it shows the tool strip and
 * swaps the delete and send menu icons for insert-image and save. Saves go to NoteDao on an Rx
 * single scheduler, on pause and after edits; undo and redo replay `content` from the history
 * stack.
 */
package xyz.bribeto.note.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.google.android.material.snackbar.Snackbar
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.Subscribe
import xyz.bribeto.note.R
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.constant.Constants
import xyz.bribeto.note.db.NoteDao
import xyz.bribeto.note.event.PasscodeEvent
import xyz.bribeto.note.extentions.asyncWithLifecycle
import xyz.bribeto.note.extentions.hide
import xyz.bribeto.note.extentions.show
import xyz.bribeto.note.extentions.toDp
import xyz.bribeto.note.model.Note
import xyz.bribeto.note.model.NoteImageView
import xyz.bribeto.note.model.NoteInfo
import xyz.bribeto.note.model.NoteTextView
import xyz.bribeto.note.ui.activity.FullPreviewActivity
import xyz.bribeto.note.ui.activity.MainActivity
import xyz.bribeto.note.ui.adapter.BackgroundAdapter
import xyz.bribeto.note.ui.adapter.NoteImageViewViewProvider
import xyz.bribeto.note.ui.adapter.NoteInfoViewProvider
import xyz.bribeto.note.ui.adapter.NoteTextViewViewProvider
import xyz.bribeto.note.ui.adapter.PlaceholderBean
import xyz.bribeto.note.ui.adapter.PlaceholderViewProvider
import xyz.bribeto.note.ui.widget.DisableChangeSizeRecyclerView
import xyz.bribeto.note.ui.widget.DisableScrollLayoutManager
import xyz.bribeto.note.ui.widget.gallery.HGallery
import xyz.bribeto.note.ui.widget.history.HistoryStack
import xyz.bribeto.note.util.ColorUtils
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.IntentUtils
import xyz.bribeto.note.util.Logs
import xyz.bribeto.note.util.NoteHelper
import xyz.bribeto.note.util.NoteUtils
import xyz.bribeto.note.util.OSUtils
import xyz.bribeto.note.util.ScreenUtils
import xyz.bribeto.note.util.SpUtils
import xyz.bribeto.note.util.StringUtils
import xyz.bribeto.note.util.ToastUtils
import xyz.bribeto.note.util.VectorDrawableUtils
import xyz.bribeto.note.util.countNoteChars
import xyz.bribeto.note.wrapper.EventBusWrapper
import kotlin.jvm.JvmOverloads

class EditFragment : BaseFragment() {
    /**
     * Starts empty. setupViews replaces it with the argument, and saveNote replaces it with the id
     * of the note it creates, so later saves update that same record.
     */
    var noteId: String? = ""

    private var folderId: String? = null

    private var folderName: String? = null

    override fun getLayoutResId() = R.layout.fragment_edit

    /**
     * Mirrors the header's markdown toggle. It picks which tool strip is shown, is written to the
     * note on save and is passed to the preview.
     */
    var markdown = false

    /**
     * True while the keyboard is judged visible and the menu icons are in their editing form. The
     * send, delete and home menu items read it to choose between editing and viewing actions.
     */
    private var editing = false

    /**
     * Comes from the stored note and is shown in the header item. saveNote writes a new timestamp
     * to the stored note, not to this field.
     */
    private var updatedAt: Long = 0
    private var done: Boolean = false

    private var locked: Boolean = false

    private lateinit var noteViewAdapter: MultiTypeAdapter

    private lateinit var layoutManager: LinearLayoutManager

    private var sendMenuItem: MenuItem? = null
    private var deleteMenuItem: MenuItem? = null
    /**
     * Set and cleared inside the save pipeline. The filter there skips a save while this is true.
     */
    private var saving = false

    /**
     * Guards showBottomTools and hideBottomTools, so the repeated global-layout callbacks run each
     * one only once per change of keyboard state.
     */
    private var bottomToolsVisible: Boolean = false

    private val layoutChangeListener: LayoutChangeListener = LayoutChangeListener()

    /**
     * Gets every rebuilt or reloaded `content` pushed onto it. The undo and redo menu items read
     * snapshots back from it.
     */
    private val historyStack = HistoryStack<String>()
    private lateinit var noteInfoViewProvider: NoteInfoViewProvider

    private val backgroundAdapter = BackgroundAdapter()

    /**
     * Request code passed to the gallery and matched again in onActivityResult.
     */
    private val NATIVE_INSERT_IMAGE_INTENT = 546

    // a lone zero-width space marks a new note that has not been edited yet
    var content = "\u200B"

    /**
     * Holder of the text block that last gained focus. Every insert, wrap and cursor-move action
     * works on it and does nothing while it is null.
     */
    private var currentHolder: NoteTextViewViewProvider.ViewHolder? = null

    /**
     * Index 0 is always the NoteInfo header added by reloadItemsFromContent; the parsed text and
     * image blocks follow in content order.
     */
    private lateinit var items: Items

    private lateinit var toolbar: Toolbar
    private val dashMarker = "-"
    private val bulletMarker = "•"
    private val todoTemplate = "- [ ] "
    private val todoDoneTemplate = "- [x] "
    private val placeholderBean = PlaceholderBean()

    private fun handleListContinuation(view: TextView): Boolean {
        val cursor = view.selectionStart
        val fullText = view.text.toString()
        // Searches back from the character before the cursor. With no earlier newline, lastIndexOf
        // gives -1 and the line starts at 0; for "ab\ncd" with the cursor at 5, lineStart is 3 and
        // lineContent is "cd".
        val lineStart = fullText.lastIndexOf('\n', cursor - 1) + 1
        // Cursor at the very end right after a newline: the line is empty, so there is nothing to
        // continue.
        if (lineStart >= fullText.length) {
            return false
        }
        val lineContent = fullText.substring(lineStart, cursor)
        return when {
            // The "- [x] " line continues with "- [x] ", not "- [ ] ".
            lineContent.startsWith(todoTemplate) && todoTemplate != lineContent -> {
                insertLineAtCursor(todoTemplate)
                true
            }
            lineContent.startsWith(todoDoneTemplate) && todoDoneTemplate != lineContent -> {
                insertLineAtCursor(todoDoneTemplate)
                true
            }
            lineContent.startsWith(dashMarker) && dashMarker + " " != lineContent && todoTemplate != lineContent && todoDoneTemplate != lineContent -> {
                insertDashItem()
                true
            }
            lineContent.startsWith(bulletMarker) && bulletMarker + " " != lineContent && todoTemplate != lineContent && todoDoneTemplate != lineContent -> {
                insertBulletPoint()
                true
            }
            // Tested longest first: "### x" also starts with "#" and "##", so this order keeps a
            // level-3 heading from continuing as level 1.
            lineContent.startsWith("###") && "### " != lineContent -> {
                insertHeading3()
                true
            }
            lineContent.startsWith("##") && "## " != lineContent && "### " != lineContent -> {
                insertHeading2()
                true
            }
            lineContent.startsWith("#") && "# " != lineContent && "## " != lineContent && "### " != lineContent -> {
                insertHeading1()
                true
            }
            else -> {
                // Numbered item: "3. buy milk" has ". " at index 1, so "4. " is inserted. A bare
                // "3. " has dotIndex equal to length - 2 and is not continued. A non-numeric
                // prefix such as "a. b" makes toInt throw, which is caught and returns false.
                try {
                    val dotIndex = lineContent.indexOf(". ")
                    if (dotIndex > 0 && dotIndex != lineContent.length - 2) {
                        val numText = lineContent.substring(0, dotIndex)
                        val number = numText.toInt()
                        insertOrderedItem(number + 1)
                        true
                    } else {
                        false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        }
    }

    /**
     * True for empty text, or when everything before the cursor is blank or the last character
     * before it is '\n'. insertLineAtCursor and insertCodeBlock use it to decide whether to add a
     * leading newline first.
     */
    private fun isAtLineStart(text: String, cursor: Int): Boolean {
        if (text.length == 0) {
            return true
        }
        val untilCursor = text.substring(0, cursor)
        return StringUtils.isBlank(untilCursor) || untilCursor[untilCursor.length - 1] == '\n'
    }

    /**
     * Handles the gallery result. An empty or missing "extra_path" extra shows a toast and inserts
     * nothing. Otherwise the insert runs on the main dispatcher tied to this fragment's lifecycle
     * and is followed by a save that keeps the keyboard open.
     */
    private fun insertImageFromIntent(data: Intent) {
        try {
            val imagePath = data.getStringExtra("extra_path")
            if (imagePath == null || imagePath.isEmpty()) {
                ToastUtils.showShort("insert image error")
                return
            }
            GlobalScope.asyncWithLifecycle(this, Dispatchers.Main) {
                // cursorPosition was recorded before the gallery opened, and content may have
                // changed since, so it is clamped into 0..content.length first.
                cursorPosition = cursorPosition.coerceIn(0, content.length)
                // The image is compressed into the images directory and the tag holds its bare
                // name, which is how the preview, backup and sync read it.
                insertImgTag(imagePath)
                saveNote(false)
            }
        } catch (e: Exception) {
            Logs.logThrowable(e)
        }
    }

    /**
     * Surrounds the focused block's selection with `wrapper`. With no selection it inserts a pair
     * with the cursor between them. A blank wrapper does nothing, and any exception is swallowed.
     */
    private fun wrapSelection(wrapper: String) {
        val holder = currentHolder
        if (holder != null && holder.contentText != null && !StringUtils.isBlank(wrapper)) {
            try {
                val textView = holder.contentText
                val fullText = textView.text.toString()
                val start = textView.selectionStart
                val end = textView.selectionEnd
                val selectedText = fullText.substring(start, end)
                val newText = wrapper + selectedText + wrapper
                val editable = textView.text
                editable?.replace(start, end, newText)
                // Puts the cursor before the closing wrapper: selecting "abc" at 10 with "**"
                // gives "**abc**" and the cursor at 10 + 7 - 2 = 15, just after "abc".
                textView.setSelection(start + newText.length - wrapper.length)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Inserts at the selection start without moving the selection explicitly. insertIndent,
     * insertDate and insertTime use it.
     */
    private fun insertAtCursor(snippet: String) {
        val holder = currentHolder
        if (holder != null && holder.contentText != null) {
            val textView = holder.contentText
            val cursor = textView.selectionStart
            val editable = textView.text
            editable?.insert(cursor, snippet)
        }
    }

    /**
     * Inserts a line prefix at the cursor, adding a newline first when the cursor is mid-line,
     * then moves the cursor past it. Inserting "# " after "abc" gives "abc\n# " with the cursor at
     * the end.
     */
    private fun insertLineAtCursor(snippet: String) {
        val holder = currentHolder
        if (holder == null || holder.contentText == null) {
            return
        }
        val textView = holder.contentText
        val fullText = textView.text.toString()
        val cursor = textView.selectionStart
        var toInsert = snippet
        if (!isAtLineStart(fullText, cursor)) {
            toInsert = "\n$snippet"
        }
        val editable = textView.text
        editable?.insert(cursor, toInsert)
        textView.setSelection(cursor + toInsert.length)
    }

    /**
     * Fire-and-forget update on the IO dispatcher. It uses the current noteId, so for a note not
     * yet saved it pins nothing useful.
     */
    fun togglePin(shouldPin: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            if (shouldPin) {
                NoteDao.pinNotes(arrayListOf(noteId))
            } else {
                NoteDao.unpinNotes(arrayListOf(noteId))
            }
        }
    }

    /**
     * Only for a fresh note whose content is still the single zero-width space. After 300 ms, by
     * which time the list has laid out, it focuses the text block and opens the keyboard.
     */
    private fun focusFirstEditor() {
        if (content != "\u200B") {
            return
        }
        val ref = requireView().findViewById<ViewGroup>(R.id.recyclerView)
        ref?.postDelayed({
            try {
                val recycler = requireView().findViewById<ViewGroup>(R.id.recyclerView)
                // Two children means the header plus exactly one text block. Any other layout is
                // left alone, and failures are ignored.
                if (recycler!!.childCount != 2) {
                    return@postDelayed
                }
                val child2 = requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.getChildAt(1)
                val editor = child2 as? ViewGroup
                if (editor != null) {
                    val inner = editor.getChildAt(0)
                    (inner as EditText).requestFocus()
                    toggleKeyboard()
                }
            } catch (ignore: Exception) {
            }
        }, 300)
    }

    /**
     * Records the absolute cursor offset now, while the focused block is known, because the insert
     * happens later in onActivityResult.
     */
    private fun launchImagePicker() {
        cursorPosition = computeCursorOffset()
        HGallery.openGallery(activity, NATIVE_INSERT_IMAGE_INTENT)
    }

    /**
     * Runs when the keyboard appears. It shows the markdown tool strip, or the plain strip only
     * when Constants.packageMatches. On the first switch into editing it animates the delete icon
     * into the image icon and the send icon into a check.
     */
    private fun showBottomTools() {
        if (bottomToolsVisible) return
        bottomToolsVisible = true

        if (markdown) {
            val bottomTools = requireView().findViewById<FrameLayout>(R.id.layout_bottom_tools)
            bottomTools?.let { show(it) }
            val tools = requireView().findViewById<HorizontalScrollView>(R.id.edit_tool_layout)
            tools?.let { show(it) }
        } else {
            // Without a package match, plain notes get no bottom tools, though the editing state
            // and icons below still change.
            if (Constants.packageMatches) {
                val bottomTools = requireView().findViewById<FrameLayout>(R.id.layout_bottom_tools)
                bottomTools?.let { show(it) }
                val tools = requireView().findViewById<LinearLayout>(R.id.edit_normal_tool_layout)
                tools?.let { show(it) }
            }
        }
        // editing may still be true from a state the layout listener did not reset, and this guard
        // keeps the icon animations from replaying.
        if (editing) return
        editing = true

        val color = ColorUtils.getThemeAttrColor(activity!!, R.attr.themeToolbarIconColor)
        if (deleteMenuItem != null) {
            // Each call gets a fresh animated drawable, tinted to the theme's toolbar icon colour
            // before starting, so the icon matches the toolbar in either theme.
            val deleteIcon = VectorDrawableUtils.getDelToImgAnim()
            deleteIcon.setTint(color)
            deleteMenuItem!!.icon = deleteIcon
            deleteIcon.start()
        }
        if (sendMenuItem != null) {
            val sendIcon = VectorDrawableUtils.getSendToCheckAnim()
            sendIcon.setTint(color)
            sendMenuItem!!.icon = sendIcon
            sendIcon.start()
        }
    }

    /**
     * Wires the editor: keyboard detection, background list, layout manager, the four view
     * providers and their callbacks, and scroll syncing. It ends by filling `items` from
     * `content`. Called once from setupViews after the note fields are loaded.
     */
    private fun setupUI() {
        val rootView = requireView().findViewById<RelativeLayout>(R.id.edit_root_layout)
        // Removed again in onDestroyView. Without that it would fire against a view that no longer
        // exists.
        rootView!!.viewTreeObserver.addOnGlobalLayoutListener(layoutChangeListener)

        val backgroundList = requireView().findViewById<ListView>(R.id.backgroundListView)
        backgroundList!!.adapter = backgroundAdapter

        val recycler = requireView().findViewById<DisableChangeSizeRecyclerView>(R.id.recyclerView)
        val context = recycler!!.context
        layoutManager = DisableScrollLayoutManager(context)
        val scrollToRecycler = requireView().findViewById<DisableChangeSizeRecyclerView>(R.id.recyclerView)
        scrollToRecycler!!.setLayoutManager(layoutManager)
        loadBackground()

        noteInfoViewProvider = NoteInfoViewProvider()
        val editorProvider = NoteTextViewViewProvider()
        val imageProvider = NoteImageViewViewProvider()
        val placeHolderProvider = PlaceholderViewProvider()
        items = Items()
        noteViewAdapter = MultiTypeAdapter(items)
        noteViewAdapter.register(NoteInfo::class.java, noteInfoViewProvider)
        noteViewAdapter.register(NoteTextView::class.java, editorProvider)
        noteViewAdapter.register(NoteImageView::class.java, imageProvider)
        noteViewAdapter.register(PlaceholderBean::class.java, placeHolderProvider)
        // tapping the placeholder focuses the last text block
        placeHolderProvider.setCallback {
            // Scans `items` from the end. After previous() returns a match, nextIndex() is that
            // match's index, for example 3 when the last text block sits at index 3.
            var targetIndex = -1
            val iterator = items.listIterator(items.size)
            while (iterator.hasPrevious()) {
                if (iterator.previous() is NoteTextView) {
                    targetIndex = iterator.nextIndex()
                    break
                }
            }
            if (targetIndex >= 0) {
                val itemView = layoutManager.findViewByPosition(targetIndex)
                itemView?.findViewById<TextView>(R.id.et_note_item)?.let { editText ->
                    editText.requestFocus()
                    toggleKeyboard()
                }
            } else {
                null
            }
        }
        noteInfoViewProvider.setListener(object : NoteInfoViewProvider.ViewHolder.Listener {
            // Header toggles only update fields here. They reach storage on the next saveNote,
            // which copies them onto the note.
            override fun onFolderSelected(folderId: String?) {
                this@EditFragment.folderId = folderId
            }

            override fun onDoneToggled(isDone: Boolean) {
                done = isDone
            }

            override fun onLockToggled(isLock: Boolean) {
                locked = isLock
            }

            override fun onMarkdownToggled(isMarkdown: Boolean) {
                markdown = isMarkdown

                // Only while editing: the strips are already hidden otherwise. The bottom
                // container is hidden when neither strip ends up visible, for instance a plain
                // note without a package match.
                if (editing && requireView().findViewById<HorizontalScrollView>(R.id.edit_tool_layout) != null) {
                    requireView().findViewById<HorizontalScrollView>(R.id.edit_tool_layout)!!.visibility =
                        if (isMarkdown) View.VISIBLE else View.GONE
                    if (Constants.packageMatches) {
                        requireView().findViewById<LinearLayout>(R.id.edit_normal_tool_layout)!!.visibility =
                            if (!isMarkdown) View.VISIBLE else View.GONE
                    }
                    if (requireView().findViewById<HorizontalScrollView>(R.id.edit_tool_layout)!!.visibility != View.VISIBLE
                        && requireView().findViewById<LinearLayout>(R.id.edit_normal_tool_layout)!!.visibility != View.VISIBLE
                    ) {
                        requireView().findViewById<FrameLayout>(R.id.layout_bottom_tools)?.let {
                            hide(it)
                        }
                    } else {
                        requireView().findViewById<FrameLayout>(R.id.layout_bottom_tools)?.let {
                            show(
                                it
                            )
                        }
                    }
                }
            }
        })


        editorProvider.setListener(object : NoteTextViewViewProvider.Listener {
            override fun onTouch(view: View, event: MotionEvent) {}

            override fun onContentChanged(i: Int, editable: Editable?) {}
            // Throttle state shared by all text blocks, so a change in any block within 500 ms of
            // the last accepted one is dropped.
            private var lastChangeTime: Long = 0
            override fun onTextChanging(
                textView: TextView,
                position: Int,
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                // Guards against stale positions, for example from a recycled holder after items
                // changed.
                if (position < 0 || position >= items.size) return
                val item = items[position]
                if (item is NoteTextView) {
                    if (System.currentTimeMillis() - lastChangeTime < 500) {
                        return
                    }
                    lastChangeTime = System.currentTimeMillis()
                    val rv = requireView().findViewById<ViewGroup>(R.id.recyclerView)
                    // The accepted change is applied 500 ms later: the block's text is copied into
                    // its item, then content is rebuilt, pushed to history and saved.
                    rv?.postDelayed({
                        item.content = s.toString()
                        rebuildContentFromItems()
                    }, 500)
                }
            }

            override fun onFocusChanged(holder: RecyclerView.ViewHolder, position: Int, focused: Boolean) {
                if (focused && holder is NoteTextViewViewProvider.ViewHolder) {
                    currentHolder = holder
                }
            }

            override fun onEditorAction(
                textView: TextView,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // Only actions that carry a key event, such as hardware Enter, go to list
                // continuation. IME actions with a null event return false.
                return if (event != null) {
                    handleListContinuation(textView)
                } else false
            }
        })

        imageProvider.setOnOptionsItemClickListener(object :
            NoteImageViewViewProvider.OnOptionsItemClickListener {
            override fun onSeeClick(view: View?, position: Int) {
                val item = items[position]
                if (item is NoteImageView) {
                    // Image names starting with "http" are treated as remote and opened with a
                    // VIEW intent. Other names resolve to a local file through
                    // FileUtils.getImagePath.
                    val IMAGE_URL_PREFIX = "http"
                    val imageName = item.name
                    if (imageName != null && imageName.startsWith(IMAGE_URL_PREFIX)) {
                        this@EditFragment.context?.let {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(imageName)
                            )
                            it.startActivity(intent)
                        }
                    } else {
                        val intent = IntentUtils.createImageViewIntent(
                            FileUtils.getImagePath(imageName)
                        )
                        view?.context?.startActivity(intent)
                    }
                }
            }

            // Deletes the backing file only for image items, then removes the item whatever its
            // type.
            override fun onDeleteClick(view: View?, position: Int) {
                val item = items[position]
                if (item is NoteImageView) {
                    FileUtils.deleteFile(FileUtils.getImagePath(item.name))
                }
                items.remove(item)
                // Rebuild first, so content, history and storage drop the removed item, then
                // reload so the list is re-parsed and merges any text blocks that the removal left
                // adjacent.
                rebuildContentFromItems()
                reloadItemsFromContent()
            }
        })

        requireView().findViewById<DisableChangeSizeRecyclerView>(R.id.recyclerView)!!.apply {
            adapter = noteViewAdapter
        }
        requireView().findViewById<DisableChangeSizeRecyclerView>(R.id.recyclerView)!!
                .addOnScrollListener(EditFragmentScrollListener())
        requireView().findViewById<DisableChangeSizeRecyclerView>(R.id.recyclerView)!!.setScrollViewCallbacks(object : ObservableScrollViewCallbacks {
            override fun onDownMotionEvent() {}
            // Keeps the background list aligned with the editor: scrolling 120 px down shows the
            // background at a -120 offset.
            override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
                val background = requireView().findViewById<ListView>(R.id.backgroundListView)
                background?.setSelectionFromTop(0, -scrollY)
                scrollOffset = -scrollY
            }

            override fun onUpOrCancelMotionEvent(scrollState: ScrollState) {}
        })
        // Must come after the adapter is set, since it notifies the adapter. focusFirstEditor then
        // waits for layout.
        reloadItemsFromContent()
        focusFirstEditor()
    }

    /**
     * Only the gallery request with RESULT_OK and data inserts an image. A cancelled pick leaves
     * content untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == NATIVE_INSERT_IMAGE_INTENT && resultCode == Activity.RESULT_OK && data != null) {
            insertImageFromIntent(data)
        }
    }

    companion object {
        @ProguardKeep
        private val warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

        private val noteIdKey = "note_id"
        private val folderIdKey = "folder_id"

        /**
         * Matches a single CR or LF between two non-break characters. doubleLineBreaks turns
         * "a\nb" into "a\n\nb", while "a\n\nb" is left as is.
         */
        private val singleLineBreakRegex = Regex("([^\\r\\n])[\\r\\n]([^\\r\\n])")

        fun getNoteIdKey(): String { return noteIdKey }
        fun getFolderIdKey(): String { return folderIdKey }

        @JvmOverloads
        fun newInstance(noteId: String? = ""): EditFragment {
            val args = Bundle()
            args.putString(getNoteIdKey(), noteId)
            val fragment = EditFragment()
            fragment.arguments = args
            fragment.setHasOptionsMenu(true)

            return fragment
        }

        /**
         * A new blank note whose folder is preset. The header shows that folder, and it is saved
         * with the note.
         */
        fun newInstanceForFolder(folderId: String?): EditFragment {
            val args = Bundle()
            args.putString(getNoteIdKey(), "")
            args.putString(getFolderIdKey(), folderId)
            val fragment = EditFragment()
            fragment.arguments = args
            fragment.setHasOptionsMenu(true)

            return fragment
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items left by other menus first, so inflating menu_edit does not add duplicates.
        menu.clear()
        inflater.inflate(R.menu.menu_edit, menu)
        sendMenuItem = menu.findItem(R.id.menu_send)
        deleteMenuItem = menu.findItem(R.id.menu_del)
        super.onCreateOptionsMenu(menu, inflater)

        // Takes the toolbar's last child and its last child. If that view's class name contains
        // "overflow", its click opens the formatter dialog instead of the overflow menu while this
        // editor is shown. The toolbar keeps the same overflow button for the list's menu, so once
        // the editor is gone the listener opens the toolbar's own overflow menu again.
        val count = toolbar.childCount
        if (count > 0) {
            val actionMenuView = toolbar.getChildAt(count - 1)
            if (actionMenuView is ViewGroup) {
                val actionMenuCount = actionMenuView.childCount
                if (actionMenuCount > 0) {
                    val menuButton =
                        actionMenuView.getChildAt(actionMenuCount - 1)
                    val iconName = menuButton.javaClass.name
                            .toLowerCase()
                    if (iconName.contains("overflow")) {
                        menuButton.setOnClickListener(EditFragmentToolbarListener(toolbar, this))
                    }
                }
            }
        }
    }

    /**
     * The send and delete items act differently while editing: send saves and hides the keyboard,
     * delete opens the image picker. When not editing they preview or delete the note.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Home while the keyboard is up only hides it. The layout listener then ends
                // editing, and a second press goes back.
                if (editing) {
                    hideKeyboard()
                } else {
                    activity?.onBackPressed()
                }
                return true
            }
            R.id.menu_send -> {
                if (editing) {
                    saveNote()
                    hideKeyboard()
                    return true
                }
                previewNote()
                return true
            }
            R.id.menu_del -> {
                if (editing) {
                    launchImagePicker()
                    return true
                }
                confirmDeleteNote()
                return true
            }
            // Undo and redo replace content with the stored snapshot and rebuild all blocks. Only
            // these two branches fall through to historyStack.commit() below; every other branch
            // returns early.
            R.id.menu_redo -> {
                historyStack.skip()
                val redoItem = historyStack.redoItem()
                if (!StringUtils.isEmpty(redoItem)) {
                    content = redoItem
                    reloadItemsFromContent()
                    noteViewAdapter.notifyDataSetChanged()
                }
            }
            R.id.menu_undo -> {
                historyStack.skip()
                val undoItem = historyStack.undoItem()
                if (!StringUtils.isEmpty(undoItem)) {
                    content = undoItem
                    reloadItemsFromContent()
                    noteViewAdapter.notifyDataSetChanged()
                }

            }
            R.id.menu_more -> {
                openFormatterDialog()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
        historyStack.commit()
        return true
    }

    /**
     * The dialog is given this fragment, so its choices can call the public editing methods here.
     * The keyboard is hidden first so it does not cover the dialog.
     */
    internal fun openFormatterDialog() {
        this.hideKeyboard()
        val formatterDialog = EditorFormatterDialog()
        formatterDialog.editFragment = this
        formatterDialog.show(fragmentManager!!, "")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Logs.error("onSaveInstanceState$outState")
        super.onSaveInstanceState(outState)
    }

    /**
     * Joins `items` back into one string: text blocks as they are and each image as a tag. The
     * NoteInfo header and any other types contribute nothing. It also updates the header's
     * character count, pushes history and saves without hiding the keyboard.
     */
    private fun rebuildContentFromItems() {
        val builder = StringBuilder()
        for (item in items) {
            if (item is NoteTextView) {
                builder.append(item.content)
            } else if (item is NoteImageView) {
                // Width 100, height 50, describe "x" and name "a.jpg" give "<image w=100 h=50
                // describe=x name=a.jpg>".
                val imageTag = String.format(
                    "<image w=%s h=%s describe=%s name=%s>",
                    item.width, item.height, item.describe, item.name
                )
                builder.append(imageTag)
            }
        }
        content = builder.toString()
        noteInfoViewProvider.setNumber(countNoteChars(content))
        historyStack.push(content)
        saveNote(false)
    }

    /**
     * Absolute offset into `content` for a pending image insert. Set by launchImagePicker and
     * clamped before use.
     */
    internal var cursorPosition: Int = 0
    /**
     * Negated vertical scroll of the editor list, kept alongside the background offset.
     */
    private var scrollOffset: Int = 0

    /**
     * Absolute offset = selection start in the focused block + lengths of all text and image items
     * before it. For [header, "hello", image of content length 40, focused block with cursor 3]
     * that is 3 + 5 + 40 = 48. With no focused block, or on any error, it falls back to the end of
     * content.
     */
    private fun computeCursorOffset(): Int {
        try {
            if (currentHolder != null) {
                // The layout position equals the index in `items`, which starts with the header.
                // The header is neither type, so it adds nothing to the offset.
                val adapterPos = requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.getChildLayoutPosition(currentHolder!!.itemView)
                val editView = currentHolder!!.contentText
                var offset = editView.selectionStart
                var i = 0
                while (i < adapterPos && i < items.size) {
                    val item = items[i]
                    if (item is NoteTextView) {
                        offset += item.content.length
                    } else if (item is NoteImageView) {
                        offset += item.content.length
                    }
                    i++
                }
                return offset
            }
            return content.length
        } catch (e: Exception) {
            return content.length
        }
    }
    /**
     * Rebuilds `items` from `content`: a fresh header with the current flags, count and folder,
     * then the parsed segments. It notifies the adapter and pushes content to history. Errors are
     * logged and leave whatever items were already added.
     */
    internal fun reloadItemsFromContent() {
        try {
            if (StringUtils.isEmpty(content)) {
                content = ""
            }
            // Cleared in place, because `items` is the list instance the adapter was built with.
            items.clear()
            val noteInfo = NoteInfo(
                updatedAt, folderId, folderName,
                countNoteChars(content), markdown,
                locked, done
            )
            items.add(noteInfo)

            val parts = NoteUtils.parseContentSegments(content)
            parts?.let { items.addAll(it) }

            noteViewAdapter.notifyDataSetChanged()
            historyStack.push(content)
        } catch (e: Exception) {
            Logs.logThrowable(e)
        }
    }

    /**
     * Each content transform below rewrites the whole string, then reloads items. The reload
     * pushes the result to history, so undo can restore the previous text.
     */
    fun doubleLineBreaks() {
        content = content.replace(singleLineBreakRegex, "$1\n\n$2")
        reloadItemsFromContent()
        noteViewAdapter.notifyDataSetChanged()
    }

    /**
     * Detects the soft keyboard by comparing the root view's height with the visible window frame
     * on every layout pass.
     */
    private inner class LayoutChangeListener : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (view?.findViewById<RelativeLayout>(R.id.edit_root_layout) == null) {
                return;
            }
            try {
                val r = Rect()
                requireView().findViewById<RelativeLayout>(R.id.edit_root_layout)!!.getWindowVisibleDisplayFrame(r)
                val screenHeight = requireView().findViewById<RelativeLayout>(R.id.edit_root_layout)!!.rootView.height
                // Root 2000 px with a visible frame from 0 to 1200 gives 800 px hidden, which is
                // above the 100 dp threshold, so the keyboard counts as shown.
                val heightDifference = screenHeight - (r.bottom - r.top)

                if (heightDifference > ScreenUtils.dpToPx(100f)) {
                    NoteHelper.keyboardHeight = heightDifference
                    val recyclerView = requireView().findViewById<ViewGroup>(R.id.recyclerView)
                    if (recyclerView != null) {
                        // Bottom padding lets the last lines scroll above the keyboard: keyboard
                        // height + 40 dp - navigation bar height.
                        recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight,
                                NoteHelper.keyboardHeight + 40.toDp() - OSUtils.navigationBarHeight(recyclerView.context))
                    }
                    showBottomTools()
                } else {
                    hideBottomTools()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Reverse of showBottomTools. It hides the tools and, if editing, turns the image icon back
     * into delete and the check back into send.
     */
    private fun hideBottomTools() {
        if (!bottomToolsVisible) return
        bottomToolsVisible = false

        val tools = requireView().findViewById<FrameLayout>(R.id.layout_bottom_tools)
        if (tools != null) {
            hide(tools)
        }

        if (!editing) return
        editing = false
        val color = ColorUtils.getThemeAttrColor(activity!!, R.attr.themeToolbarIconColor)
        val drawable = VectorDrawableUtils.getImgToDelAnim()
        drawable.setTint(color)
        if (deleteMenuItem != null) {
            deleteMenuItem!!.icon = drawable
        }

        drawable.start()

        val sendIcon = VectorDrawableUtils.getCheckToSendAnim()
        sendIcon.setTint(color)
        if (sendMenuItem != null) {
            sendMenuItem!!.icon = sendIcon
        }
        sendIcon.start()
    }

    /**
     * Undoes the registrations made in setupViews and setupUI, while the view still exists so the
     * root layout can be found.
     */
    override fun onDestroyView() {
        EventBusWrapper.unregister(this)
        val root = requireView().findViewById<RelativeLayout>(R.id.edit_root_layout)
        if (root != null) {
            root.viewTreeObserver.removeOnGlobalLayoutListener(layoutChangeListener)
        }
        super.onDestroyView()
    }

    /**
     * Leaving the screen always saves, with finish = true, which also hides the keyboard.
     */
    override fun onPause() {
        super.onPause()
        saveNote()
    }

    /**
     * When a passcode is enabled, its MD5 hash is stored under "lock_psd". A disabled or empty
     * passcode event stores nothing.
     */
    @Subscribe
    fun onReciveEvent(event: PasscodeEvent) {
        if (event.enabled && !StringUtils.isEmpty(event.passcode)) {
            SpUtils.put("lock_psd", StringUtils.md5(event.passcode))
        }
    }

    /**
     * Called once the view exists. It binds the tool buttons, registers for events, takes over the
     * activity toolbar, loads the note from its arguments and finally calls setupUI, which needs
     * the loaded fields.
     */
    override fun setupViews() {
        requireView().findViewById<ImageView>(R.id.tool_img)?.setOnClickListener { pickImage() }
        requireView().findViewById<ImageView>(R.id.tool_img_normal)?.setOnClickListener { pickImage() }
        requireView().findViewById<ImageView>(R.id.tool_code_block)?.setOnClickListener { insertCodeBlock() }
        requireView().findViewById<ImageView>(R.id.tool_code)?.setOnClickListener { insertInlineCode() }
        requireView().findViewById<ImageView>(R.id.tool_bold)?.setOnClickListener { insertBold() }
        requireView().findViewById<ImageView>(R.id.tool_quote)?.setOnClickListener { insertQuote() }
        requireView().findViewById<ImageView>(R.id.tool_h1)?.setOnClickListener { insertHeading1() }
        requireView().findViewById<ImageView>(R.id.tool_h2)?.setOnClickListener { insertHeading2() }
        requireView().findViewById<ImageView>(R.id.tool_h3)?.setOnClickListener { insertHeading3() }
        requireView().findViewById<ImageView>(R.id.tool_list)?.setOnClickListener { insertDashItem() }
        requireView().findViewById<ImageView>(R.id.tool_list_normal)?.setOnClickListener { insertBulletPoint() }
        requireView().findViewById<ImageView>(R.id.tool_list_number)?.setOnClickListener { insertNumberedItem() }
        requireView().findViewById<ImageView>(R.id.tool_list_number_normal)?.setOnClickListener { insertNumberedItem() }
        requireView().findViewById<ImageView>(R.id.tool_indent)?.setOnClickListener { insertIndent() }
        requireView().findViewById<ImageView>(R.id.tool_time)?.setOnClickListener { insertTime() }
        requireView().findViewById<ImageView>(R.id.tool_date)?.setOnClickListener { insertDate() }
        requireView().findViewById<ImageView>(R.id.tool_left)?.setOnClickListener { moveCursorLeft() }
        requireView().findViewById<ImageView>(R.id.tool_right)?.setOnClickListener { moveCursorRight() }
        requireView().findViewById<ImageView>(R.id.tool_todo)?.setOnClickListener {
            insertLineAtCursor(todoTemplate)
        }
        requireView().findViewById<ImageView>(R.id.tool_todo_done)?.setOnClickListener {
            insertLineAtCursor(todoDoneTemplate)
        }

        // Paired with the unregister in onDestroyView.
        EventBusWrapper.register(this)

        if (activity is MainActivity) {
            (activity as MainActivity).refreshMain()
        }

        // The toolbar belongs to the activity, not this fragment. onCreateOptionsMenu reads it
        // later to reach the overflow button.
        toolbar = activity?.findViewById<Toolbar>(R.id.toolbar)!!
        activity?.setTitle("")
        toolbar.title = ""

        // Animates the drawer arrow's progress from 0 to 1 over 300 ms and clears the title again
        // when it finishes.
        if (toolbar.navigationIcon is DrawerArrowDrawable) {
            val anim = ObjectAnimator.ofFloat(toolbar.navigationIcon, "progress", 0f, 1f)
                    .setDuration(300)
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    toolbar.title = ""
                }
            })
            anim.start()
        }
        // A missing argument gives a null id. getActiveNote then finds no note and the editor
        // starts blank.
        noteId = arguments?.getString(noteIdKey)
        folderId = arguments?.getString(folderIdKey)
        val note = NoteDao.getActiveNote(noteId)

        // A stored note with empty detail is treated like a new one: content keeps its placeholder
        // and history is not reset.
        if (note != null && !StringUtils.isEmpty(note.detail)) {
            content = note.detail
            folderId = note.folderId
            updatedAt = note.updatedAt
            markdown = note.markdown
            locked = note.lock
            done = note.done
            historyStack.reset(content)
        }

        // The header shows the note's folder name, or the "all" label when the id matches no
        // folder.
        val folder = NoteDao.getFolderById(folderId)
        folderName = if (folder != null) folder.name else getString(R.string.folder_all)
        setupUI()
    }

    /**
     * finish = true also hides the keyboard. Edit-driven saves pass false so typing continues
     * undisturbed. Blank content is never written.
     */
    private fun saveNote(finish: Boolean = true) {
        try {
            if (StringUtils.isBlank(content)) {
                return
            }

            if (finish) {
                hideKeyboard()
            }
            // Drops the zero-width space that marks a new note before it is stored.
            if (content.startsWith("\u200B")) {
                content = content.substring(1)
            }
            // Saves run one at a time, in the order asked, on the single scheduler: a save asked
            // while another is running waits for it and then stores the text as it is by then.
            Observable.just(saving)
                    .filter { !saving && !StringUtils.isBlank(content) }
                    .doOnNext {
                        saving = true
                        // Looked up on every save. The first save of a new note creates it, and
                        // noteId is then set to its objectId, so the next lookup finds it.
                        var doc = NoteDao.getActiveNote(noteId)
                        var isNew = doc == null
                        if (isNew) {
                            doc = NoteUtils.createNote("")
                        }
                        noteId = doc!!.objectId
                        // The timestamp and status change only when the text really changed. A
                        // note still in NEW status stays NEW so it is not marked as an update.
                        if (content != doc.detail) {
                            doc.detail = content
                            doc.updatedAt = System.currentTimeMillis()
                            if (!isNew && doc.status != Note.NEW) {
                                doc.status = Note.UPDATE
                            }
                        }
                        doc.markdown = markdown
                        doc.lock = locked
                        doc.done = done
                        doc.summary = NoteUtils.extractSummary(content)
                        doc.title = NoteUtils.extractTitle(content)
                        doc.images = NoteUtils.collectImageNames(content)
                        doc.folderId = folderId
                        // Untitled notes are stored with the localized no_title string.
                        if (StringUtils.isBlank(doc.title)) {
                            doc.title = getString(R.string.no_title)
                        }
                        NoteDao.saveNote(doc)
                        saving = false
                    }
                    .doOnError { saving = false }
                    .subscribeOn(Schedulers.single())
                    .subscribe(SaveNoteRefreshConsumer, SaveNoteErrorConsumer)
        } catch (e: Exception) {
            Logs.logThrowable(e)
        }
    }

    /**
     * Blank content shows a snackbar instead. Otherwise it saves first, hiding the keyboard, and
     * opens the full preview with the current text and markdown flag.
     */
    private fun previewNote() {
        if (StringUtils.isBlank(content)) {
            Snackbar.make(requireView().findViewById<View>(R.id.edit_root_layout)!!,
                    R.string.content_must_notnull, Snackbar.LENGTH_SHORT).show()
            return
        }
        saveNote()
        FullPreviewActivity.startFullPreview(activity, content, markdown)

    }

    /**
     * Does nothing when detached. The delete itself runs in the listener attached to the positive
     * button.
     */
    private fun confirmDeleteNote() {
        val activityRef = activity
        if (activityRef == null) {
            return
        }
        AlertDialog.Builder(activityRef)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_note_msg)
                .setPositiveButton(R.string.ok, EditFragmentDeleteNoteListener(activityRef, this))
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    /**
     * Loads the user-chosen editor background from the "path_editor_bg" preference, skipping both
     * Glide caches so a replaced file at the same path is reloaded. With no path set, the image
     * view is made transparent. Errors are ignored.
     */
    private fun loadBackground() {
        try {
            val path = SpUtils.get("path_editor_bg", "")
            if (!TextUtils.isEmpty(path)) {
                Glide.with(activity)
                        .load(path)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .dontAnimate()
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                if (resource != null) {
                                    // 配置目标尺寸
                                    val ivBg = this@EditFragment.view?.findViewById<ImageView>(R.id.iv_bg)
                                    ivBg?.let {
                                        val layoutParams = ivBg.getLayoutParams()
                                        layoutParams?.let {
                                            val backgroundListView = this@EditFragment.view?.findViewById<ListView>(R.id.backgroundListView)
                                            // Stretches the background image to the height of the
                                            // background list it scrolls with.
                                            it.height = backgroundListView!!.height
                                        }
                                    }

                                    // 加载图片
                                    this@EditFragment.view?.findViewById<ImageView>(R.id.iv_bg)?.setImageBitmap(resource)
                                    this@EditFragment.view?.findViewById<FrameLayout>(R.id.layout_bg)?.let {
                                        // In night theme a translucent black foreground dims the
                                        // picture behind the text.
                                        it.setForeground(
                                                if (ColorUtils.isNightTheme())
                                                    ColorDrawable(0xBB000000.toInt())
                                                else
                                                    ColorDrawable(0xFFFFFF))
                                    }
                                }
                            }
                        })
            } else {
                requireView().findViewById<ImageView>(R.id.iv_bg)?.setImageResource(R.color.transparent)
            }
        } catch (e: Exception) {
        }
    }

    fun pickImage() {
        launchImagePicker()
    }

    fun insertBold() {
        wrapSelection("**")
    }

    fun insertInlineCode() {
        wrapSelection("`")
    }

    /**
     * Wraps the selection in a fenced block, adding a newline first when mid-line. The cursor
     * lands after the selected text: newText always ends with "\n```\n", which is 5 characters.
     */
    fun insertCodeBlock() {
        val holder = currentHolder
        if (holder != null) {
            val textView = holder.contentText
            val fullText = textView.text.toString()
            val start = textView.selectionStart
            val end = textView.selectionEnd
            val selectedText = fullText.substring(start, end)
            val stringBuilder = StringBuilder()
            if (isAtLineStart(fullText, start)) {
                stringBuilder.append("```\n")
            } else {
                stringBuilder.append("\n```\n")
            }
            stringBuilder.append(selectedText)
            stringBuilder.append("\n```\n")
            val newText = stringBuilder.toString()
            val editable = textView.getText()
            editable?.replace(start, end, newText)
            textView.setSelection(start + newText.length - 5)
        }
    }

    /**
     * Inserts ">" without a space, unlike the heading and list prefixes.
     */
    fun insertQuote() {
        insertLineAtCursor(">")
    }

    fun insertHeading1() {
        insertLineAtCursor("# ")
    }

    fun insertHeading2() {
        insertLineAtCursor("## ")
    }

    fun insertHeading3() {
        insertLineAtCursor("### ")
    }

    fun insertDashItem() {
        insertLineAtCursor(dashMarker + " ")
    }

    fun insertBulletPoint() {
        insertLineAtCursor(bulletMarker + " ")
    }

    fun insertNumberedItem() {
        insertLineAtCursor("1. ")
    }

    /**
     * Used by list continuation with the previous number plus one.
     */
    fun insertOrderedItem(number: Int) {
        insertLineAtCursor(number.toString() + ". ")
    }

    fun insertIndent() {
        insertAtCursor("    ")
    }

    /**
     * Pattern padded with a space on each side, so the inserted text does not run into
     * neighbouring words. insertTime does the same.
     */
    fun insertDate() {
        val sdf = SimpleDateFormat(" yyyy-MM-dd ", Locale.getDefault())
        insertAtCursor(sdf.format(Date()))
    }

    fun insertTime() {
        val sdf = SimpleDateFormat(" HH:mm ", Locale.getDefault())
        insertAtCursor(sdf.format(Date()))
    }

    /**
     * Moves a collapsed cursor one character. A selection collapses to its start ± 1, and moves
     * past either end are ignored.
     */
    fun moveCursorLeft() {
        val holder = currentHolder
        if (holder != null && holder.contentText != null) {
            val textView = holder.contentText
            val newPos = textView.selectionStart - 1
            if (newPos >= 0 && newPos <= textView.length()) {
                textView.setSelection(newPos)
            }
        }
    }

    fun moveCursorRight() {
        val holder = currentHolder
        if (holder != null && holder.contentText != null) {
            val textView = holder.contentText
            val newPos = textView.selectionStart + 1
            if (newPos <= textView.length()) {
                textView.setSelection(newPos)
            }
        }
    }

    /**
     * Reads the DAO on the calling thread.
     */
    fun isNotePinned(): Boolean {
        return NoteDao.isPinned(noteId)
    }

    /**
     * Only raises the stored size; the bound views read it when rebound. The range starts at 1 so
     * the header is not rebound.
     */
    fun increaseFontSize() {
        val newFontSize = NoteUtils.getEditorFontSize() + 1
        SpUtils.put("editor_fontsize", newFontSize)
        noteViewAdapter.notifyItemRangeChanged(1, items.size)
        backgroundAdapter.notifyDataSetChanged()
    }

    fun decreaseFontSize() {
        val newFontSize = NoteUtils.getEditorFontSize() - 1
        // 10 is the floor: at size 10 the next value 9 is rejected and nothing changes.
        if (newFontSize < 10) {
            return
        }
        SpUtils.put("editor_fontsize", newFontSize)
        noteViewAdapter.notifyDataSetChanged()
        backgroundAdapter.notifyDataSetChanged()
    }

    /**
     * Collapses any run of two or more CR/LF characters into one "\n": "a\n\n\nb" becomes "a\nb",
     * and "a\r\nb" becomes "a\nb" too.
     */
    fun removeBlankLines() {
        content = content.replace(Regex("[\\r\\n]{2,}"), "\n")
        reloadItemsFromContent()
        noteViewAdapter.notifyDataSetChanged()
    }

    fun indentParagraphs() {
        content = content.replace(Regex("([\\r\\n])([^\\r\\n　])"), "$1　　$2")
        reloadItemsFromContent()
        noteViewAdapter.notifyDataSetChanged()
    }

    /**
     * Removes every run of full-width spaces right after a line break, and strips the first two
     * characters when content starts with two full-width spaces, so the first line is un-indented
     * as well.
     */
    fun removeIndentation() {
        content = content.replace(Regex("([\\r\\n])[　]+"), "$1")
        if (content.startsWith("　　")) {
            content = content.substring(2)
        }
        reloadItemsFromContent()
        noteViewAdapter.notifyDataSetChanged()
    }
}

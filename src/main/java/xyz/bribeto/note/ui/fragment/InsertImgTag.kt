/*
 * Inserts a picked image into the editor. It compresses the image on the IO dispatcher into the
 * images directory as a timestamped PNG. It then splices a tag for that file into content at the
 * cursor and rebuilds the editor items from content. Markdown notes get a file-URI image link, and
 * other notes get an image tag with the source image's width and height.
 */
package xyz.bribeto.note.ui.fragment

import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import id.zelory.compressor.constraint.destination
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xyz.bribeto.note.util.FileUtils
import xyz.bribeto.note.util.ToastUtils

internal suspend fun EditFragment.insertImgTag(imagePath: String) {
    val timestamp = System.currentTimeMillis().toString()
    val name = timestamp + ".png"
    val imagesDir = FileUtils.getImagesDir()
    val dir = File(imagesDir)
    if (!dir.exists()) {
        dir.mkdirs()
    }

    // Any compression exception becomes null and ends in the error toast.
    val compressed = withContext(Dispatchers.IO) {
        try {
            Compressor.compress(context!!, File(imagePath)) {
                default()
                destination(File(dir, name))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // Output of 10 bytes or fewer is treated as a failed compression.
    if (compressed != null && compressed.isFile && compressed.exists() && compressed.length() > 10) {

        val insertImgStr: String
        if (markdown) {
            insertImgStr = String.format("![img](file://%s)", (FileUtils.getImagePath(name)))
            content = StringBuilder(content).insert(cursorPosition, insertImgStr).toString()
        } else {
            // Width and height are read from the original file, not the compressed copy.
            val bounds = IntArray(2)
            FileUtils.readImageBounds(imagePath, bounds)
            insertImgStr = String.format("<image w=%s h=%s describe=%s name=%s>", bounds[0], bounds[1], "", name)
            // an image inserted at the very end is followed by a line break
            var lineBreak = ""
            if (cursorPosition == content.length) {
                lineBreak = "\n"
            }

            content = StringBuilder(content).insert(cursorPosition, insertImgStr + lineBreak).toString()
        }

        reloadItemsFromContent()

    } else ToastUtils.showShort("insert image error")
}

/*
 * Holds an image string and a theme key. Only the image can be read, through getImage, and
 * ThemePictureAdapter passes it to the image loader.
 */
package xyz.bribeto.note.ui.fragment

import xyz.bribeto.note.annotation.ProguardKeep

class ThemeImage(img: String, themeKey: String) {

    companion object {
        @ProguardKeep
        private const val warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01"
    }

    fun getImage(): String {
        return image
    }

    private val image: String = img
    private val themeKey: String = themeKey
}

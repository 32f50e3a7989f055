package xyz.bribeto.note.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** Where WebDAV sync puts notes and images, and how a typed server address is completed. */
class WebdavPathTest {

    @Test
    fun pathsAndServerAddress() {
        assertEquals("notes/n1.txt", toNotePath("n1"))
        assertEquals("res/a.png", toResPath("a.png"))
        assertEquals("https://dav.example/dav/", "dav.example/dav".urlWrapper())
        assertEquals("http://127.0.0.1:8080/dav/", "http://127.0.0.1:8080/dav".urlWrapper())
        assertEquals("https://dav.example/", "https://dav.example/".urlWrapper())
        // A blank string is returned as it is.
        assertEquals(" ", " ".urlWrapper())
    }
}

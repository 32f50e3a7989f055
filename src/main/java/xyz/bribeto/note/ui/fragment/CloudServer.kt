package xyz.bribeto.note.ui.fragment

/**
 * A server page of CloudFragment. Its sync button calls showWarning(); a server that only
 * has sync() is reached through the default.
 */
interface CloudServer {
    fun showWarning() {
        sync()
    }

    fun sync() {
    }
}

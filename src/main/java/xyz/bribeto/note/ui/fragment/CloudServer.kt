/*
 * Implemented by each server page, so CloudFragment calls sync() on whichever page is shown.
 */
package xyz.bribeto.note.ui.fragment

/**
 * A server page of CloudFragment; its sync button calls sync().
 */
interface CloudServer {
    fun sync()
}

/*
 * Bundles a seekbar's title, starting value and maximum value as immutable data.
 */
package xyz.bribeto.note.util

data class SeekbarConfig(
    val title: String,
    val initValue: Int,
    val maxValue: Int
)

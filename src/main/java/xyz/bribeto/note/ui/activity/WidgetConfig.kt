/*
 * Holds the widget's margins, ARGB colours and radius as plain fields, saved and restored as JSON
 * by WidgetHelper.
 */
package xyz.bribeto.note.ui.activity

import java.io.Serializable

class WidgetConfig: Serializable {
    var marginTop = 0

    var marginLeft = 0

    var marginRight = 0

    var marginDown = 0

    var dividerColor = 0x44999999

    var topColor = 0xaaffffff.toInt()

    var bottomColor = 0xaaffffff.toInt()

    var textColor = 0xff131313.toInt()

    var radius = 6
}

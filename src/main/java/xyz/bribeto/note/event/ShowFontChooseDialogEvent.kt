package xyz.bribeto.note.event

/**
 * Posted by the preview style panel to open the font chooser of the preview screen.
 */
class ShowFontChooseDialogEvent

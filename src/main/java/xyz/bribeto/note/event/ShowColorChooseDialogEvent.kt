package xyz.bribeto.note.event

/**
 * Posted by the preview style panel to open the colour chooser of the preview screen.
 */
class ShowColorChooseDialogEvent

/*
 * Carries a Font; the no-argument constructor leaves it null for getFont to return.
 */
package xyz.bribeto.note.event;

import xyz.bribeto.note.model.Font;

public class ChooseFontEvent {

    private Font font;

    public ChooseFontEvent() {
    }

    public ChooseFontEvent(Font font) {
        this.font = font;
    }

    public Font getFont() {
        return font;
    }
}

/*
 * Defines the contract for screens that react to preview style settings. Each method receives the
 * current PreviewConfig and applies one aspect of it, such as line height, CSS, colors, auto
 * title, border, alignment or note script.
 */
package xyz.bribeto.note.ui.activity;

import org.jetbrains.annotations.NotNull;

import xyz.bribeto.note.annotation.ProguardKeep;
import xyz.bribeto.note.model.PreviewConfig;

public interface IStyleChange {
    @ProguardKeep
    String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

    void applyStyle(@NotNull PreviewConfig config);

    /**
     * Implementors that have no use for the flag need not override this.
     */
    default void applyStyleFlag(boolean flag) {
        //DO NOTHING BY DEFAULT
    }

    void changeLineHeight(@NotNull PreviewConfig config);

    void changeCss(@NotNull PreviewConfig config);

    void changeColors(@NotNull PreviewConfig config);

    void changeAutoTitle(@NotNull PreviewConfig config);

    void changeBorder(@NotNull PreviewConfig config);

    void changeAlign(@NotNull PreviewConfig config);

    void changeNoteScript(@NotNull PreviewConfig config);
}

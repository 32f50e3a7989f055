/*
 * A read-only serializable record describing an available update: version name, title, content,
 * download URL, type, priority, visibility and whether the update is forced.
 */
package xyz.bribeto.note.ui.fragment;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import xyz.bribeto.note.annotation.ProguardKeep;

public final class UpdateBean implements Serializable {

    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";
    /**
     * The class has no setters or constructor, so values other than these defaults arrive only by
     * writing fields directly, for example through Java deserialization.
     */
    private boolean forceUpdate;
    private int type = 1;
    @NotNull private String versionName = "1.0.0";
    private int priority = 1;
    @NotNull private String title = "";
    @NotNull private String content = "";
    private boolean visible = true;
    @NotNull private String url = "";

    @NotNull
    public final String getContent() {
        return this.content;
    }

    public final boolean isForceUpdate() {
        return this.forceUpdate;
    }

    public final int getPriority() {
        return this.priority;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    public final int getType() {
        return this.type;
    }

    @NotNull
    public final String getVersionName() {
        return this.versionName;
    }
}

/*
 * Serializable snapshot holding a sync timestamp plus lists of MetaNote, MetaFolder and tag-string
 * entries; each list starts empty, so readers can iterate without null checks.
 */
package xyz.bribeto.note.util;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import xyz.bribeto.note.annotation.ProguardKeep;

public final class Meta implements Serializable {
    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";
    public long syncTime;
    @NotNull
    public ArrayList<MetaNote> notes = new ArrayList<>();
    @NotNull
    public ArrayList<MetaFolder> folders = new ArrayList<>();
    @NotNull
    public ArrayList<String> tags = new ArrayList<>();
}

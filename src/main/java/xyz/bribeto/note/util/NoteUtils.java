/*
 * Helpers for note text, where images appear inline as tags of the form <image w=.. h=..
 * describe=.. name=..> and as markdown ![..](..) links. The same tag regex drives title and
 * summary extraction for createNote, splitting a detail into text and image segments, collecting
 * image names, and uploadContentImages, which swaps local image names for uploaded URLs. Other
 * helpers read and write SpUtils preferences (editor font size, cached price JSON, a one-time
 * upgrade flag); syncPrice refreshes the cached price on the RxJava io scheduler, and getPrice
 * reads what it stored.
 */
package xyz.bribeto.note.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xyz.bribeto.note.NoteApp;
import xyz.bribeto.note.R;
import xyz.bribeto.note.annotation.ProguardKeep;
import xyz.bribeto.note.db.NoteDao;
import xyz.bribeto.note.model.Note;
import xyz.bribeto.note.model.NoteImageView;
import xyz.bribeto.note.model.NoteTextView;
import xyz.bribeto.note.model.NoteView;
import xyz.bribeto.note.model.PreviewConfig;
import xyz.bribeto.note.model.Price;
import xyz.bribeto.note.net.NetClient;

public class NoteUtils {

    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

    /**
     * The default of 15 applies until a value is saved under "editor_fontsize".
     */
    public static int getEditorFontSize() {
        return SpUtils.get("editor_fontsize", 15);
    }

    /**
     * Falls back to Typeface.DEFAULT when the font path is empty, the file is missing, or loading
     * throws.
     */
    public static Typeface loadTypeface(PreviewConfig preview) {
        try {
            if (StringUtils.isEmpty(preview.getFontPath()) || !new File(preview.getFontPath()).exists()) {
                return Typeface.DEFAULT;
            } else {
                return Typeface.createFromFile(preview.getFontPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Typeface.DEFAULT;
        }
    }

    /**
     * Status starts as Note.NEW; the two timestamps come from separate clock reads and can differ
     * by a millisecond. extractSummary calls extractTitle again internally, so the title is
     * derived twice.
     */
    @NonNull
    public static Note createNote(String detail) {
        Note note = new Note();
        note.objectId = UUID.randomUUID().toString();
        note.createdAt = System.currentTimeMillis();
        note.updatedAt = System.currentTimeMillis();
        note.status = Note.NEW;
        note.detail = detail;
        note.summary = NoteUtils.extractSummary(detail);
        note.title = extractTitle(detail);
        return note;
    }

    /**
     * Scans every package the package manager returns and stops at the first match on either of
     * two hard-coded package names.
     */
    public static boolean isQqInstalled(Context context) {
        List<PackageInfo> packings = context.getPackageManager().getInstalledPackages(0);

        if (packings != null) {
            for (int i = 0; i < packings.size(); i++) {
                PackageInfo pak = packings.get(i);
                String packageName = pak.packageName;

                if ("com.tencent.mobileqq".equals(packageName) || "com.tencent.tim".equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Joins usable names of tag-style images with "|", or returns "" for blank or newline-only
     * input; markdown images are not collected. For <image w=1 h=2 describe=x name=a.jpg> the
     * group captures "a.jpg". Names starting with http are added URI-encoded, names with an
     * existing file at FileUtils.getImagePath are added raw, and a name meeting both conditions is
     * added twice.
     */
    public static String collectImageNames(String detail) {
        if (StringUtils.isBlank(detail) || StringUtils.isBlank(detail.replaceAll("\n", ""))) {
            return "";
        }

        final List<String> arr = new ArrayList<>();
        final Pattern pattern = Pattern.compile("<image w=.*? h=.*? describe=.*? name=(.*?)>");
        final Matcher matcher = pattern.matcher(detail);

        while (matcher.find()) {
            final String imgName = matcher.group(1);
            if (StringUtils.isBlank(imgName)) {
                continue;
            }
            if (imgName.startsWith("http")) {
                arr.add(Uri.encode(imgName));
            }
            if (new File(FileUtils.getImagePath(imgName)).exists()) {
                arr.add(imgName);
            }
        }

        return TextUtils.join("|", arr);
    }

    /**
     * Without cached JSON under "price", a default of 16 with a fixed message is built; otherwise
     * the JSON stored by syncPrice is parsed.
     */
    public static Price getPrice() {
        final String json = SpUtils.get("price", "");
        if (StringUtils.isEmpty(json)) {
            final Price price = new Price();
            price.setPrice(16);
            price.setMsg("限时特惠： ¥16");
            return price;
        } else {
            return JsonUtils.INSTANCE.fromJson(json, Price.class);
        }
    }

    /**
     * Returns "No title" for blank input, the image placeholder string when nothing remains after
     * removing image tags and markdown images, else the first non-blank line cut to 50 characters.
     * Example: "Hello\nWorld" yields "Hello".
     */
    public static String extractTitle(String content) {
        if (StringUtils.isBlank(content) || StringUtils.isBlank(content.replaceAll("\n", ""))) {
            return "No title";
        }

        final String content2 = content.trim()
                .replaceAll("<image w=.*? h=.*? describe=.*? name=.*?>", "")
                .replaceAll("!\\[.*?\\]\\(.*?\\)", "");
        if (StringUtils.isBlank(content2)) {
            return NoteApp.Companion.getApp().getString(R.string.img_placeholder);
        } else {
            final String[] lines = content2.split("\n");

            for (String line : lines) {
                if (!StringUtils.isBlank(line)) {
                    line = line.length() > 50 ? line.substring(0, 50) : line;
                    return line;
                }
            }
            return trimWhitespace((content.length() > 50 ? content.substring(0, 50) : content).trim());
        }
    }

    /**
     * One-time pass guarded by "has_upgrade_trim": re-trims the title and summary of the notes
     * NoteDao.getRecentNotes(100) returns and saves each. The flag is written only after the loop,
     * so an exception partway leaves it unset and the pass runs again next time.
     */
    public static void upgradeTrimNotes() {
        final boolean hasUpgraded = SpUtils.get("has_upgrade_trim", false);
        if (!hasUpgraded) {
            // 默认取100条
            final List<Note> recentNotes = NoteDao.getRecentNotes(100);
            for (Note note : recentNotes) {
                note.title = trimWhitespace(note.title);
                note.summary = trimWhitespace(note.summary);
                NoteDao.saveNote(note);
            }
            SpUtils.put("has_upgrade_trim", true);
        }
    }

    /**
     * Removes tag images and all newlines, caps the text at 150 characters, then drops a leading
     * copy of the title. Example: "Hello\nWorld" gives title "Hello", joined text "HelloWorld" and
     * summary "World". Markdown images stay in, and because the title is capped at 50 characters,
     * a longer first line keeps its remainder.
     */
    public static String extractSummary(String content) {

        String title = extractTitle(content);
        if (StringUtils.isBlank(content)) {
            return "No summary";
        }
        String content2 = content.replaceAll("<image w=.*? h=.*? describe=.*? name=.*?>", "");
        if (StringUtils.isBlank(content2)) {
            return NoteApp.Companion.getApp().getString(R.string.only_image_note);
        }

        content2 = content2.replaceAll("\n", "");
        if (StringUtils.isBlank(content2)) {
            return "No summary";
        }

        if (content2.length() > 150) {
            content2 = content2.substring(0, 150);
        }

        // 如果摘要第一行和 title 相同，就去掉
        if (content2.startsWith(title)) {
            content2 = content2.substring(title.length());
        }
        return trimWhitespace(content2);
    }

    public static void syncPrice() {
        final String json = SpUtils.get("price", "");
        // Version is 0 when nothing is cached, so any positive server version counts as newer.
        int version = 0;
        if (!StringUtils.isEmpty(json)) {
            version = (JsonUtils.INSTANCE.fromJson(json, Price.class)).getVersion();
        }
        final int finalVersion = version;
        // The cache is replaced only when the server version is newer and a wxpay address is
        // present, and only after downloadFile returns, so a throwing download leaves the old
        // cache in place.
        RxUtils.fromCallable(() -> NetClient.INSTANCE.getPrice(finalVersion)).doOnNext((Consumer<Price>) price -> {
            if (price.getVersion() > finalVersion) {
                // 下载一下
                if (!StringUtils.isEmpty(price.getWxpay())) {
                    NetClient.INSTANCE.downloadFile(price.getWxpay(), FileUtils.getWxQrPath());
                    SpUtils.put("price", JsonUtils.INSTANCE.toJson(price));
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(RxUtils.emptyObserver());
    }

    /**
     * Detects tag-style images only; a markdown image alone returns false.
     */
    public static boolean hasImage(String content) {
        if (StringUtils.isEmpty(content)) {
            return false;
        }
        final Pattern pattern = Pattern.compile("<image w=.*? h=.*? describe=.*? name=.*?>");
        final Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    /**
     * Zero-width spaces (U+200B) are removed before trimming, so text made only of them counts as
     * blank.
     */
    public static boolean isBlank(String content) {
        return content == null || content.replaceAll("\u200b", "").trim().isEmpty();
    }

    /**
     * 解析笔记的内容
     */
    public static List parseContentSegments(String noteDetail) {
        // Returns null for empty input, whereas parseNoteViews returns an empty list.
        if (TextUtils.isEmpty(noteDetail)) {
            return null;
        }
        String temp = noteDetail;
        List result = new ArrayList();
        Pattern detector = Pattern.compile("<image w=.*? h=.*? describe=.*? name=.*?>");
        while (true) {
            Matcher detectorMatcher = detector.matcher(temp);
            if (detectorMatcher.find()) {
                int start = detectorMatcher.start();
                int end = detectorMatcher.end();
                String imgseg = temp.substring(start, end);
                // Text before the tag becomes its own NoteTextView; nothing is added when the tag
                // starts the remainder.
                if (start > 0) {
                    NoteTextView ns = new NoteTextView();
                    ns.content = temp.substring(0, start);
                    result.add(ns);
                }
                String wi = "w=";
                String he = "h=";
                String de = "describe=";
                String na = "name=";
                int i1 = imgseg.indexOf(wi);
                int i2 = imgseg.indexOf(he);
                int i3 = imgseg.indexOf(de);
                int i4 = imgseg.indexOf(na);
                NoteImageView n = new NoteImageView();
                n.content = imgseg;
                // Each value lies between its key and the space before the next key; for <image
                // w=100 h=200 describe=x name=a.jpg>, i1 is 7 and i2 is 13, so width is
                // substring(9, 12) = "100". A non-numeric w or h makes parseInt throw
                // NumberFormatException.
                n.width = Integer.parseInt(imgseg.substring(i1 + wi.length(), i2 - 1));
                n.height = Integer.parseInt(imgseg.substring(i2 + he.length(), i3 - 1));
                n.describe = imgseg.substring(i3 + de.length(), i4 - 1);
                n.name = imgseg.substring(i4 + na.length(), imgseg.length() - 1);
                n.start = start;
                n.end = end;
                result.add(n);
                // Scanning restarts on the remainder, so start and end of later images are offsets
                // within that remainder, not within the original detail.
                temp = temp.substring(end);
            } else {
                if (!TextUtils.isEmpty(temp)) {
                    NoteTextView ns = new NoteTextView();
                    ns.content = temp;
                    result.add(ns);
                }
                break;
            }
        }
        return result;
    }

    /**
     * Same split as parseContentSegments, but into NoteView items typed 0 for text and 1 for
     * images.
     */
    public static List<NoteView> parseNoteViews(String noteDetail) {
        if (TextUtils.isEmpty(noteDetail)) {
            return new ArrayList<>();
        }
        String temp = noteDetail;
        List<NoteView> result = new ArrayList<>();
        Pattern detector = Pattern.compile("<image w=.*? h=.*? describe=.*? name=.*?>");
        while (true) {
            Matcher detectorMatcher = detector.matcher(temp);
            if (detectorMatcher.find()) {
                int start = detectorMatcher.start();
                int end = detectorMatcher.end();
                String imgseg = temp.substring(start, end);
                if (start > 0) {
                    NoteView ns = new NoteView();
                    ns.type = 0;
                    ns.content = temp.substring(0, start);
                    result.add(ns);
                }
                String wi = "w=";
                String he = "h=";
                String de = "describe=";
                String na = "name=";
                int i1 = imgseg.indexOf(wi);
                int i2 = imgseg.indexOf(he);
                int i3 = imgseg.indexOf(de);
                int i4 = imgseg.indexOf(na);
                NoteView n = new NoteView();
                n.content = imgseg;
                n.type = 1;
                n.width = Integer.parseInt(imgseg.substring(i1 + wi.length(), i2 - 1));
                n.height = Integer.parseInt(imgseg.substring(i2 + he.length(), i3 - 1));
                n.describe = imgseg.substring(i3 + de.length(), i4 - 1);
                n.name = imgseg.substring(i4 + na.length(), imgseg.length() - 1);
                n.start = start;
                n.end = end;
                result.add(n);
                temp = temp.substring(end);
            } else {
                if (!TextUtils.isEmpty(temp)) {
                    NoteView ns = new NoteView();
                    ns.type = 0;
                    ns.content = temp;
                    result.add(ns);
                }
                break;
            }
        }
        return result;
    }

    public static boolean isLongText(String title) {
        return StringUtils.getDisplayWidth(title) > 50;
    }

    /**
     * 上传笔记内容中的图片，并且返回替换后的笔记内容，如果失败抛出异常
     */
    public static String uploadContentImages(String noteDetail) throws Exception {
        // Blank input returns "" without any upload.
        if (StringUtils.isBlank(noteDetail)) {
            return "";
        }

        String src = noteDetail;
        Set<String> imgNames = new HashSet<>();
        Pattern detector = Pattern.compile("<image w=.*? h=.*? describe=.*? name=.*?>");
        while (true) {
            Matcher detectorMatcher = detector.matcher(src);
            if (detectorMatcher.find()) {
                int start = detectorMatcher.start();
                int end = detectorMatcher.end();
                String imgseg = src.substring(start, end);
                String wi = "w=";
                String he = "h=";
                String de = "describe=";
                String na = "name=";
                int i1 = imgseg.indexOf(wi);
                int i2 = imgseg.indexOf(he);
                int i3 = imgseg.indexOf(de);
                int i4 = imgseg.indexOf(na);
                String imgName = imgseg.substring(i4 + na.length(), imgseg.length() - 1);
                if (!StringUtils.isBlank(imgName)) {
                    if (!imgName.startsWith("http://") && !imgName.startsWith("https://")) {
                        imgNames.add(imgName);
                    }
                }
                src = src.substring(end);
            } else {
                break;
            }
        }

        String uploadedDetail = noteDetail;
        for (String imgName : imgNames) {
            // 上传 imgname 的图片
            final String imagePath = FileUtils.getImagePath(imgName);
            final String uploadImgUrl = NetClient.INSTANCE.uploadImage(imagePath);
            // A blank URL throws out of the whole call, although images uploaded earlier in the
            // loop stay uploaded.
            if (StringUtils.isBlank(uploadImgUrl)) {
                throw new Exception("img upload fail!");
            }
            // replaceAll treats imgName as a regular expression and the URL as a replacement
            // string, and rewrites every occurrence, including those inside markdown links.
            uploadedDetail = uploadedDetail.replaceAll(imgName, uploadImgUrl);
        }

        // 收集 markdown 图片 ![..](..) 中的本地地址
        Set<String> markdownImgNames = new HashSet<>();
        Pattern detector2 = Pattern.compile("!\\[.*?\\]\\(.*?\\)");
        // Scans the already rewritten text, so a markdown path equal to a tag image name now holds
        // its http URL and is skipped.
        String src2 = uploadedDetail;

        while (true) {
            Matcher detectorMatcher = detector2.matcher(src2);
            if (detectorMatcher.find()) {
                int start = detectorMatcher.start();
                int end = detectorMatcher.end();
                String imgseg = src2.substring(start, end);
                String imgName = imgseg.substring(imgseg.indexOf("](") + 2, imgseg.length() - 1);
                if (!StringUtils.isBlank(imgName)) {
                    if (!imgName.startsWith("http://") && !imgName.startsWith("https://")) {
                        markdownImgNames.add(imgName);
                    }
                }
                src2 = src2.substring(end);
            } else {
                break;
            }
        }

        if (!markdownImgNames.isEmpty()) {
            for (String imgName : markdownImgNames) {
                // 上传 imgname 的图片
                final String imagePath = imgName.startsWith("file://") ? imgName.substring(7) : imgName;
                final String uploadImgUrl = NetClient.INSTANCE.uploadImage(imagePath);
                if (StringUtils.isBlank(uploadImgUrl)) {
                    // 上传失败时保留原地址
                    continue;
                }
                uploadedDetail = uploadedDetail.replaceAll(imgName, uploadImgUrl);
            }
        }

        return uploadedDetail;
    }

    public static String trimWhitespace(String content) {
        if (content == null) {
            return "";
        }
        //去空格的时候，把全角空格也去掉了
        return content.replaceAll("^[\\s|\u3000]+", "").replaceAll("[\\s|\u3000]{2,}", " ").trim();
    }

}

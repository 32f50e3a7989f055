/*
 * Static helpers for the note app's files: they render a View to a PNG and announce it to the
 * media scanner, and they lay out storage folders under a "Note" directory beside the public
 * Downloads folder. They also read and write text, copy streams, zip and unzip folders, delete
 * trees and install a bundled CSS asset. The directory getters create any missing folders on each
 * call. The async save runs saveViewAndScan on the RxJava IO scheduler and delivers the result on
 * the main thread. Many helpers print and swallow I/O errors, signalling failure only through a
 * null or unchanged return.
 */
package xyz.bribeto.note.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import xyz.bribeto.note.NoteApp;
import xyz.bribeto.note.R;
import xyz.bribeto.note.annotation.ProguardKeep;

public class FileUtils {
  @ProguardKeep
  private static final String warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01";

  /**
   * 保存View到图片
   *
   * @throws Exception 保存失败
   */
  public static File saveViewAsImage(View view, @NonNull String fileName) throws Exception {
    // Bitmap.createBitmap rejects zero sizes, so an unlaid-out view fails here with a clear
    // message instead.
    if (view.getWidth() == 0 || view.getHeight() == 0) throw new Exception("width or height must not be 0");
    // 检查高度，太长了容易OutOfMemory
    if (view.getHeight() > 100000) throw new Exception(view.getContext().getString(R.string.image_oom_tip));

    File file = new File(fileName);
    Bitmap bitmap;
    // RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and has no alpha, so undrawn areas come
    // out black; a 1080×100000 view still needs 1080·100000·2 = 216,000,000 bytes.
    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
    Canvas c = new Canvas(bitmap);
    view.draw(c);

    // PNG is lossless, so the quality of 100 is ignored; a null result here means writing failed
    // and is turned into an error by saveViewAndScan.
    file = compressBitmapToFile(bitmap, file, Bitmap.CompressFormat.PNG, 100);

    // Recycling must come after compression has finished reading the pixels; detaching the canvas
    // drops its last reference to the recycled bitmap.
    bitmap.recycle();
    c.setBitmap(null);

    return file;
  }

  /**
   * The single emitted file name is mapped on the IO thread, so an exception thrown by
   * saveViewAndScan reaches subscribers as onError on the main thread.
   */
  public static Observable<File> saveViewAsImageAsync(View view, @NonNull String fileName) {
    return Observable.just(fileName)
            .map(s -> saveViewAndScan(view, s))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
  }

  public interface OnSaveViewCallback {
  }

  /**
   * Returns expect·baseWidth/curWidth, truncated: expect 100, curWidth 1080 and baseWidth 720 give
   * 66.67, then 66; with curWidth 0 the double division gives infinity, which the cast clamps to
   * Integer.MAX_VALUE for positive inputs.
   */
  public static int scaleValue(int expect, int curWidth, int baseWidth) {
    return (int) ((1.0 * baseWidth / curWidth) * expect);
  }

  /**
   * Returns the same File on success, or null when the file is null, when compress reports false,
   * or when any exception occurs; the stream is closed in finally on every path.
   */
  private static File compressBitmapToFile(Bitmap srcBitmap, File file, Bitmap.CompressFormat format, int quality) {
    if (file == null) return null;

    FileOutputStream os = null;
    try {
      os = new FileOutputStream(file);
      if (!srcBitmap.compress(format, quality, os)) return null;
      os.flush();
      os.close();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return file;
  }

  public static String getImagePath(String name) {
    return getImagesDir() + "/" + name;
  }

  /**
   * The empty .nomedia marker tells the media scanner to skip this folder, so note images stay out
   * of the gallery; a failure to create it is only printed.
   */
  public static String getImagesDir() {
    String path = getNoteDir() + "/images";
    ensureDirectory(path);

    File noMedia = new File(path, ".nomedia");
    if (!noMedia.exists()) {
      try {
        noMedia.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return path;
  }

  /**
   * 笔记保存的根路径, e.g. /storage/emulated/0/Note
   */
  public static String getNoteDir() {
    // The root is the Downloads folder's parent plus "/Note", e.g. /storage/emulated/0/Download
    // gives /storage/emulated/0/Note.
    String fileUri = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    File f = new File(fileUri);
    File parent = f.getParentFile();
    String path = parent.getAbsolutePath() + "/Note";
    File dir = new File(path);
    if (!dir.exists()) dir.mkdirs();

    return path;
  }

  public static String getJsonDir() {
    return ensureDirectory(getNoteDir() + "/notejson");
  }

  public static String getCssDir() {
    return ensureDirectory(getNoteDir() + "/css");
  }

  public static String getBackupDir() {
    return ensureDirectory(getNoteDir() + "/backup");
  }

  public static String getFontPath(String name) {
    String fontsPath = getNoteDir() + File.separator + "font";
    File fontFile = new File(fontsPath);
    if (!fontFile.exists()) fontFile.mkdirs();
    // The whole path is lowercased, not just the name, so "Roboto.TTF" becomes
    // ".../font/roboto.ttf" and any capitals in the storage root are lowercased too.
    return (fontFile + File.separator + name).toLowerCase();
  }

  /**
   * Returns the absolute path whether or not mkdirs succeeded.
   */
  private static String ensureDirectory(String path) {
    File f = new File(path);
    if (!f.exists()) f.mkdirs();
    return f.getAbsolutePath();
  }

  /**
   * With inJustDecodeBounds only the image header is read and no pixels are allocated; result
   * needs at least two slots and stays untouched when the file is missing.
   */
  public static void readImageBounds(String path, int[] result) {
    File file = new File(path);
    if (file.exists()) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      result[0] = options.outWidth;
      result[1] = options.outHeight;
    }
  }


  public static Context getAppContext() {
    return NoteApp.Companion.getApp();
  }

  /**
   * The scan broadcast makes the system index the file so it appears in gallery apps; it is sent
   * through the application context.
   */
  public static void scanMediaFile(String path) {
    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    intent.setData(Uri.fromFile(new File(path)));
    getAppContext().sendBroadcast(intent);
  }

  /**
   * 保存View到图片，并刷新图库
   */
  public static File saveViewAndScan(View view, @NonNull String fileName) {
    // A null file from saveViewAsImage becomes an exception with a localized message; the scan
    // uses fileName, the same path the file was created from.
    try {
      Context context = view.getContext();
      File imageFile = saveViewAsImage(view, fileName);
      if (imageFile == null) throw new Exception(context.getString(R.string.save_fail));
      scanMediaFile(fileName);
      return imageFile;
    } catch (Exception e) {
      // Checked exceptions leave unchanged but undeclared, so the Rx map can throw them and
      // subscribers see the original type.
      throw sneakyThrow(e);
    }
  }

  /**
   * Overwrites the file; closing the BufferedWriter flushes the text, and a failed write is only
   * printed, so callers are not told the file may be partial or empty.
   */
  public static void writeTextToFile(File file, String text) {
    FileWriter fileWriter = null;
    BufferedWriter bw = null;
    try {
      fileWriter = new FileWriter(file);
      bw = new BufferedWriter(fileWriter);
      bw.write(text);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (bw != null) {
          bw.close();
        }
        if (fileWriter != null) {
          fileWriter.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Each line, including the last, gets "\n" appended, so "a\r\nb" reads back as "a\nb\n"; an
   * empty file gives "" and any failure gives null.
   */
  public static String readFileToString(File file) {
    BufferedReader fileReader = null;
    try {
      fileReader = new BufferedReader(new FileReader(file));
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = fileReader.readLine()) != null) {
        sb.append(line).append("\n");
      }
      return sb.toString();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (fileReader != null) {
          fileReader.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Creates missing parent folders and overwrites existing content; on any exception, such as a
   * bare name with no parent, it returns fileContent itself instead of a path.
   */
  public static String writeStringToFile(String fileContent, String filePath) {
    try {
      File file = new File(filePath);
      if (!file.exists()) {
        file.getParentFile().mkdirs();
        file.createNewFile();
      }
      FileWriter fw = new FileWriter(file, false);
      fw.write(fileContent);
      fw.close();
      return file.getAbsolutePath();
    } catch (Exception e) {
      e.printStackTrace();
      return fileContent;
    }
  }

  /**
   * Lines are joined with no separator, so "a\nb" becomes "ab"; on a read error the text read so
   * far is returned.
   */
  public static String readStreamToString(InputStream inputStream) {
    StringBuilder os = new StringBuilder();
    BufferedReader input = null;
    try {
      input = new BufferedReader(new InputStreamReader(inputStream));
      String s;
      while ((s = input.readLine()) != null) {
        os.append(s);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return os.toString();
  }

  /**
   * Copies in 8 KB chunks into a truncated file; both streams are closed only when the copy
   * succeeds, and filePath is returned either way.
   */
  public static String copyStreamToFile(InputStream in, String filePath) {
    FileOutputStream os = null;
    try {
      os = new FileOutputStream(filePath);
      byte[] buf = new byte[8 * 1024];
      int len;
      while ((len = in.read(buf)) != -1) {
        os.write(buf, 0, len);
      }
      in.close();
      os.flush();
      os.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return filePath;
  }

  /**
   * A readable file in the app's internal files folder takes precedence over the bundled drawable;
   * decodeFile can still return null for an undecodable file.
   */
  public static Bitmap loadWxQrBitmap() {
    String wxQrPath = getWxQrPath();
    File file = new File(wxQrPath);
    Bitmap bmp;
    if (file.exists() && (file.canRead()))
      bmp = BitmapFactory.decodeFile(wxQrPath);
    else
      bmp = BitmapFactory.decodeResource(getAppContext().getResources(), R.drawable.wx_qr);
    return bmp;
  }

  public static String getWxQrPath() {
    return getAppContext().getFilesDir() + "/wxqr.png";
  }

  public static String getPicturePath(String name) {
    File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Note");
    if (!myDir.mkdirs()) Logs.error("Directory not created");
    return myDir.getAbsolutePath() + "/" + name;
  }

  /**
   * The caller's bitmap is recycled here and must not be used afterwards; the scan broadcast is
   * sent even if compression failed.
   */
  public static void saveBitmap(Bitmap bmp, String fileName) {
    File myFile = new File(fileName);
    compressBitmapToFile(bmp, myFile, Bitmap.CompressFormat.PNG, 100);
    bmp.recycle();
    scanMediaFile(fileName);
  }

  public static void addFileToZip(File file, String path, ZipOutputStream zipOutputStream) {
    addFilesToZip(null, file, path, zipOutputStream);
  }

  /**
   * A directory adds its name and a separator to the prefix, so zipping folder "backup" with path
   * "" yields entries like "backup/a.json"; folders get no entry of their own. A non-empty filter
   * holds absolute paths of the files to keep, and an empty set acts like null.
   */
  public static void addFilesToZip(Set<String> filter, File file, String path, ZipOutputStream zipOutputStream) {
    if (!file.exists()) return;

    if (file.isDirectory()) {
      String newPath = path + file.getName() + File.separator;
      File[] files = file.listFiles();
      if (files == null) return;
      for (File f : files) {
        addFilesToZip(filter, f, newPath, zipOutputStream);
      }
    } else {
      if (filter != null && filter.size() > 0 && !filter.contains(file.getAbsolutePath())) return;

      FileInputStream fileInputStream = null;
      try {
        // The input is opened before the entry is added, so an unreadable file leaves no empty
        // entry; the next putNextEntry closes this entry.
        fileInputStream = new FileInputStream(file);
        ZipEntry zipEntry = new ZipEntry(path + file.getName());
        zipOutputStream.putNextEntry(zipEntry);
        byte[] temp = new byte[8 * 1024];
        int len;
        while ((len = fileInputStream.read(temp)) != -1) {
          zipOutputStream.write(temp, 0, len);
          zipOutputStream.flush();
        }

      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (fileInputStream != null) {
            fileInputStream.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

  }

  /**
   * Children are removed first because File.delete only removes empty directories; if listing
   * fails, deleting the directory is attempted directly.
   */
  public static void deleteRecursively(String filePath) {
    File file = new File(filePath);
    if (!file.exists()) return;

    if (file.isDirectory()) {
      if (file.listFiles() == null) {
        file.delete();
        return;
      }
      File[] files = file.listFiles();
      for (File f : files) {
        deleteRecursively(f.getAbsolutePath());
      }
    }
    file.delete();
  }

  public static void deleteFile(String filePath) {
    File file = new File(filePath);
    if (!file.exists()) return;
    file.delete();
  }

  /**
   * Only the last folder of folderPath is created, so its parent must exist; a failure to open the
   * archive is rethrown unchecked. An I/O error mid-archive is printed and stops extraction,
   * leaving the files already written.
   */
  public static void unzipFile(String zipFile, String folderPath) {
    File desDir = new File(folderPath);
    if (!desDir.exists()) { // 判断目录是否存在
      desDir.mkdir();
    }
    ZipInputStream zin;
    try {
      zin = new ZipInputStream(new FileInputStream(zipFile));
      ZipEntry entry;
      try {
        // Entries whose canonical path leaves the target directory are skipped, so names like
        // "../x" cannot escape.
        String basePath = new File(folderPath).getCanonicalPath();
        while ((entry = zin.getNextEntry()) != null) {
          String unzipFilePath = folderPath + File.separator + entry.getName();
          String entryPath = new File(unzipFilePath).getCanonicalPath();
          // With folderPath /a/out, entry "../x" resolves to /a/x and is skipped; adding the
          // separator keeps a sibling like /a/outside from passing the prefix test.
          if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
            zin.closeEntry();
            continue;
          }
          if (!entry.isDirectory()) {
            // an archive need not hold an entry for each folder, so a file's folders are made here
            new File(unzipFilePath).getParentFile().mkdirs();
            writeZipEntry(zin, unzipFilePath); // 写出文件
          } else {
            File dirForZipEntry = new File(unzipFilePath);
            dirForZipEntry.mkdirs();
          }
          zin.closeEntry();
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        zin.close();
      }
    } catch (IOException e1) {
      throw sneakyThrow(e1);
    }
  }

  /**
   * Reading returns -1 at the end of the current entry, not the archive, and zin is left open for
   * the next entry; write errors are swallowed, but an IOException from the close in finally
   * reaches unzipFile.
   */
  private static void writeZipEntry(ZipInputStream zin, String path) throws IOException {
    BufferedOutputStream bos = null;
    try {
      bos = new BufferedOutputStream(new FileOutputStream(path));
      byte[] b = new byte[2 * 1024];
      int c;
      while ((c = zin.read(b)) != -1) {
        bos.write(b, 0, c);
      }
      bos.flush();
      bos.close();
    } catch (Exception e) {
      // 写入失败时忽略
    } finally {
      if (bos != null) {
        bos.close();
      }
    }
  }

  private static void copyMarkedCss(String path) {
    InputStream open = null;
    try {
      open = NoteApp.Companion.getApp().getResources().getAssets().open("marked.css");
      copyStreamToFile(open, path);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * The asset is copied only when the file is absent, so an existing marked.css is never
   * overwritten.
   */
  public static void ensureMarkedCss() {
    String path = FileUtils.getCssDir() + "/marked.css";
    File f = new File(path);
    if (!f.exists()) FileUtils.copyMarkedCss(path);
  }

  // 不声明即抛出受检异常
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}

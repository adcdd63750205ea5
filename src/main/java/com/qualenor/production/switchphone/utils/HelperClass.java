/*
 * Static helpers for a device-to-device transfer screen. They build the fixed category and
 * document-folder lists shown to the user. They gather transferable items (videos, audio, images,
 * documents, installed non-system app packages) either from MediaStore queries or by listing
 * folders through extension-based FileFilter classes, and wrap each item as a FileToBeSent with
 * name, path, size and a type tag. Other helpers format byte counts, total folder sizes, render a
 * string into a QR bitmap with ZXing, count ARP-table neighbours, and export contacts and calendar
 * events into the shared csvpath folder. Apart from that folder and the shared df2 formatter, the
 * methods keep no state between calls and need no call order.
 */
package com.qualenor.production.switchphone.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.models.Application;
import com.qualenor.production.switchphone.models.DocumentFolders;
import com.qualenor.production.switchphone.models.FileToBeSent;
import com.qualenor.production.switchphone.models.MainCategory;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class HelperClass {

    /**
     * Folder named CSV at the root of external storage. getContactsDetail and getCalendarEvent
     * create it with mkdirs when it is missing, then write their export files into it.
     */
    public static File csvpath = new File(Environment.getExternalStorageDirectory() + "/CSV");
    private static List<String> headers;
    /**
     * Shared by getStringsizing and getStringsize. The pattern .## prints at most two fraction
     * digits, rounding half-even, and forces no integer digit. So 0.5 prints as .5, 12.0 prints as
     * 12, and 1.234 prints as 1.23.
     */
    static DecimalFormat df2 = new DecimalFormat(".##");
    private static StringBuilder dataset = new StringBuilder();
    private static String firstRow = "";

    /**
     * Builds the seven top-level categories in a fixed display order. Each one pairs a Constants
     * label with its drawable, and a new list is returned on every call.
     */
    public static List<MainCategory> generateMainCategoryList(Context c) {
        List<MainCategory> mainCategories = new ArrayList<>();

        mainCategories.add(new MainCategory(Constants.contacts, c.getResources().getDrawable(R.drawable.contact)));
        mainCategories.add(new MainCategory(Constants.calendarData, c.getResources().getDrawable(R.drawable.calendar)));
        mainCategories.add(new MainCategory(Constants.videos, c.getResources().getDrawable(R.drawable.video)));
        mainCategories.add(new MainCategory(Constants.audios, c.getResources().getDrawable(R.drawable.music)));
        mainCategories.add(new MainCategory(Constants.pictures, c.getResources().getDrawable(R.drawable.photo)));
        mainCategories.add(new MainCategory(Constants.documents, c.getResources().getDrawable(R.drawable.doc)));
        mainCategories.add(new MainCategory(Constants.applications, c.getResources().getDrawable(R.drawable.app)));

        return mainCategories;
    }


    /**
     * Builds the six document folders in display order. Each has a fixed English label, an icon,
     * and three numeric fields that start at zero.
     */
    public static List<DocumentFolders> generateDocumentFoldersList(Context c) {

        List<DocumentFolders> docuFolders = new ArrayList<>();

        docuFolders.add(new DocumentFolders("Excel Files", c.getResources().getDrawable(R.drawable.xls), 0, 0, 0));
        docuFolders.add(new DocumentFolders("Word Files", c.getResources().getDrawable(R.drawable.word), 0, 0, 0));
        docuFolders.add(new DocumentFolders("Text Files", c.getResources().getDrawable(R.drawable.txt), 0, 0, 0));
        docuFolders.add(new DocumentFolders("Presentation Files", c.getResources().getDrawable(R.drawable.ppt), 0, 0, 0));
        docuFolders.add(new DocumentFolders("Pdf Files", c.getResources().getDrawable(R.drawable.pdf), 0, 0, 0));
        docuFolders.add(new DocumentFolders("Compressed Files", c.getResources().getDrawable(R.drawable.zip), 0, 0, 0));

        return docuFolders;
    }

    /**
     * Decides by the extension that MimeTypeMap extracts from the path, never by file content. For
     * example, "clip.mp4" maps to a video/ MIME type and returns true. An unknown extension gives
     * a null MIME type and returns false.
     */
    public static Boolean isMimeVideo(String path) {

        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            return mimeType != null && mimeType.startsWith("video/");

        }
        return false;
    }

    /**
     * Asks MediaStore for every external video whose DATA path starts with the given prefix.
     * Because the pattern is path plus %, "/sdcard/DCIM" also matches files in every nested folder
     * and in sibling folders such as "/sdcard/DCIM2". Name and size come from the index columns,
     * not from the file on disk.
     */
    public static List<FileToBeSent> videoFilesInSpecificFolder(Context context, String path) {
        List<FileToBeSent> files = new ArrayList<>();

        String[] projection = new String[]{
                MediaStore.Video.Media.DATA
        };

        // The path is passed as a selection argument, so it is bound as a value. Any % or _ inside
        // the path still acts as a LIKE wildcard.
        String selection = MediaStore.Video.Media.DATA + " like ?";
        String[] selectionArgs = new String[]{path + "%"};

        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);
        // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent. The DATA
        // index is resolved once, while TITLE and SIZE are resolved again on each row.
        int pathColumnIndex = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        while (c.moveToNext()) {
            String videoPath = c.getString(pathColumnIndex);
            String videoTitle = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
            Long videoSize = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

            FileToBeSent fileToBeSent = new FileToBeSent();
            fileToBeSent.setName(videoTitle);
            fileToBeSent.setPath(videoPath);
            fileToBeSent.setSize(videoSize);
            files.add(fileToBeSent);
        }
        c.close();

        return files;
    }

    /**
     * Lists only the direct children of path that VideoFilter accepts, without recursing into
     * subfolders. Each accepted file is recorded with its on-disk name, byte length and absolute
     * path. No size filter is applied, so empty files are included.
     */
    public static List<FileToBeSent> getAllShownVideoPathsInFolder(Context context, String path) {


        File file = new File(path);
        FileFilter vidFilter = new VideoFilter();
        File list[] = file.listFiles(vidFilter);
        List<FileToBeSent> vidFilesPaths = new ArrayList<>();

        for (File f : list) {
            FileToBeSent videoFile = new FileToBeSent();
            videoFile.setName(f.getName());
            videoFile.setSize(f.length());
            videoFile.setPath(f.getAbsolutePath());
            vidFilesPaths.add(videoFile);
        }
        return vidFilesPaths;
    }

    /**
     * Same shape as the video variant, but uses AudioFilter. The items come from the folder
     * listing, so names include the file extension.
     */
    public static List<FileToBeSent> getAllShownAudioPathsInFolder(Context context, String path) {


        File file = new File(path);
        FileFilter audioFilter = new AudioFilter();
        File list[] = file.listFiles(audioFilter);
        List<FileToBeSent> audioFilesPaths = new ArrayList<>();

        if (list.length > 0) {

            for (File f : list) {
                FileToBeSent audioFile = new FileToBeSent();
                audioFile.setName(f.getName());
                audioFile.setSize(f.length());
                audioFile.setPath(f.getAbsolutePath());
                audioFilesPaths.add(audioFile);

            }
        }
        return audioFilesPaths;
    }

    /**
     * Same shape as the video variant, but uses ImageFilter. The result can differ from
     * getAllImagePaths, because that method uses isPhoto, which accepts a different set of
     * extensions.
     */
    public static List<FileToBeSent> getAllShownImagePathsInFolder(Context context, String path) {


        File file = new File(path);
        FileFilter imageFilter = new ImageFilter();
        File list[] = file.listFiles(imageFilter);
        List<FileToBeSent> imageFilesPaths = new ArrayList<>();

        for (File f : list) {
            FileToBeSent imagesFile = new FileToBeSent();
            imagesFile.setName(f.getName());
            imagesFile.setSize(f.length());
            imagesFile.setPath(f.getAbsolutePath());
            imageFilesPaths.add(imagesFile);
        }
        return imageFilesPaths;
    }

    /**
     * Matches a case-insensitive suffix of the whole path, so a directory whose name ends in .mp4
     * is accepted too. .wav is listed here as video, and .swf appears both here and in
     * ImageFilter.
     */
    public static class VideoFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            String path = file.getPath().toLowerCase();
            return (path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".wav")
                    || path.endsWith(".3g2") || path.endsWith(".avi") || path.endsWith(".flv")
                    || path.endsWith(".m4v") || path.endsWith(".rm") || path.endsWith(".wmv")
                    || path.endsWith(".mkv") || path.endsWith(".mpg") || path.endsWith(".swf")
                    || path.endsWith(".mpeg") || path.endsWith(".h264") || path.endsWith(".mov")
                    || path.endsWith(".vob") || path.endsWith(".MOV"));
        }
    }

    /**
     * Checks six suffixes against the lower-cased path. Unlike isAudio, it does not accept .wav,
     * so a .wav file in a folder listing is picked up by VideoFilter, not by this filter.
     */
    public static class AudioFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            String path = file.getPath().toLowerCase();
            return (path.endsWith(".mp3") || path.endsWith(".aac") || path.endsWith(".flac")
                    || path.endsWith(".ogg") || path.endsWith(".m4a") || path.endsWith(".amr"));
        }
    }

    /**
     * Case-insensitive suffix match. It accepts .swf, which isPhoto rejects, and it lacks .tif and
     * .tiff, which isPhoto accepts. So a folder listing and the MediaStore path can classify the
     * same file differently.
     */
    public static class ImageFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            String path = file.getPath().toLowerCase();
            return (path.endsWith(".jpeg") || path.endsWith(".jpg") || path.endsWith(".png")
                    || path.endsWith(".ai") || path.endsWith(".gif") || path.endsWith(".ico")
                    || path.endsWith(".svg") || path.endsWith(".swf") || path.endsWith(".psd"));
        }
    }

    /**
     * Walks the tree below path depth-first. The matches from each subdirectory are added first,
     * followed by the matching entries of the current folder. Every item is tagged
     * Consts.documents, whichever filter selected it, and zero-length entries are dropped. Because
     * docFilter also sees directories, a folder whose name matches a suffix is treated as an
     * entry.
     */
    public static List<FileToBeSent> getAllDocsOfType(Context context, String path, FileFilter docFilter) {


        File file = new File(path);
        List<FileToBeSent> docFilesPaths = new ArrayList<>();
        // Two listings are taken. The unfiltered one drives the recursion, and the filtered one
        // supplies this level's results.
        File[] listFile = file.listFiles();
        File list[] = file.listFiles(docFilter);
        if (listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    docFilesPaths.addAll(getAllDocsOfType(context, listFile[i].getAbsolutePath(), docFilter));
                }
            }
        }

        for (File f : list) {
            FileToBeSent docFile = new FileToBeSent();
            docFile.setName(f.getName());
            docFile.setSize(f.length());
            docFile.setType(Consts.documents);
            docFile.setPath(f.getAbsolutePath());
            // Empty files are skipped, so a zero-byte .txt file never reaches the transfer list.
            if(f.length() > 0)
                docFilesPaths.add(docFile);
        }
        return docFilesPaths;
    }

    /**
     * Case-sensitive suffix match, unlike ExcelFilter. "report.PDF" passes because .PDF is listed
     * separately, but "REPORT.DOCX" does not. The .z entry matches any name ending in .z.
     */
    public static class AllDocsFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            String path = file.getPath();
            return (path.endsWith(".ods") || path.endsWith(".xls") || path.endsWith(".xlsx") ||
                    path.endsWith(".doc") || path.endsWith(".odt") || path.endsWith(".docx")
                    || path.endsWith(".pps") || path.endsWith(".pptx") || path.endsWith(".ppt") || path.endsWith(".PDF")
                    || path.endsWith(".pdf") || path.endsWith(".txt") || path.endsWith(".ziip") || path.endsWith(".7z")
                    || path.endsWith(".rar")
                    || path.endsWith(".rpm") || path.endsWith(".tar.gz") || path.endsWith(".z") || path.endsWith(".zip"));
        }

    }

    /**
     * Case-sensitive. Besides .doc and .docx, it accepts several source-code and script suffixes
     * (.vb, .c, .swift, .h, .sh, .cs). isWordFile instead checks .doc, .odt and .docx in any case.
     */
    public static class WordFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            String path = file.getPath();
            return (path.endsWith(".doc") || path.endsWith(".vb") || path.endsWith(".c") ||
                    path.endsWith(".swift") || path.endsWith(".h") || path.endsWith(".docx") || path.endsWith(".sh")
                    || path.endsWith(".cs"));
        }
    }

    /**
     * Case-sensitive. It accepts .odp and .key, which isPPTFile does not recognise.
     */
    public static class PPTFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            String path = file.getPath();
            return (path.endsWith(".pps") || path.endsWith(".pptx") || path.endsWith(".odp") ||
                    path.endsWith(".ppt") || path.endsWith(".key"));
        }
    }

    /**
     * Case-sensitive, apart from the explicit .PDF entry. It accepts several word-processor and
     * text suffixes along with PDF, and overlaps TXTFilter on .txt and .tex, so a text file
     * matches both filters.
     */
    public static class PDFFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            String path = file.getPath();
            return (path.endsWith(".wpd") || path.endsWith(".wps") || path.endsWith(".wks") ||
                    path.endsWith(".txt") || path.endsWith(".tex") || path.endsWith(".rtf") || path.endsWith(".PDF")
                    || path.endsWith(".pdf") || path.endsWith(".odt"));
        }
    }

    /**
     * Case-sensitive, so "a.TXT" is rejected while "a.txt" passes.
     */
    public static class TXTFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            String path = file.getPath();
            return (path.endsWith(".tex") || path.endsWith(".txt"));
        }
    }

    /**
     * Case-sensitive. .tar.gz is the only gzip form listed, so "a.gz" on its own is rejected. This
     * filter also covers .arj, .deb and .pkg, which isZipFile and AllDocsFilter do not.
     */
    public static class ZIPFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            String path = file.getPath();
            return (path.endsWith(".ziip") || path.endsWith(".7z") || path.endsWith(".arj")
                    || path.endsWith(".deb") || path.endsWith(".pkg") || path.endsWith(".rar") || path.endsWith(".rpm")
                    || path.endsWith(".tar.gz") || path.endsWith(".z") || path.endsWith(".zip"));
        }
    }

    /**
     * The only document filter that lower-cases the path first, so "Budget.XLSX" matches.
     */
    public static class ExcelFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            String path = file.getPath().toLowerCase();
            return (path.endsWith(".ods") || path.endsWith(".xls") || path.endsWith(".xlsx"));
        }
    }

    /**
     * Counts the entries of fullList that sit in the same parent folder as the first entry of
     * listToBeCompared; the other compared entries are never read. An empty comparison list gives
     * 0. Example: if the first compared path is /a/b/x.mp4 and fullList holds /a/b/y.mp4 and
     * /a/c/z.mp4, the result is 1. The method is synchronized on the HelperClass class object, so
     * concurrent calls run one at a time.
     */
    public static synchronized int getSelectedInFullList(List<FileToBeSent> fullList, List<FileToBeSent> listToBeCompared) {
        int canAdd = 0;
        if (listToBeCompared.size() > 0) {

            String path = listToBeCompared.get(0).getPath();
            File existingFile = new File(path);
            String selectedParentFolderName = existingFile.getParent();
            for (FileToBeSent fileS : fullList) {

                File file = new File(fileS.getPath());
                if (file.getParent().equals(selectedParentFolderName))
                    canAdd++;
            }
        }

        return canAdd;
    }

    /**
     * Counts the direct children of path that VideoFilter accepts. This is the same set that
     * getAllShownVideoPathsInFolder turns into items, so the two agree on the count.
     */
    public static int getFullListVidSize(String path) {
        File file = new File(path);
        FileFilter vidFilter = new VideoFilter();
        File list[] = file.listFiles(vidFilter);
        return list.length;
    }

    /**
     * Count of AudioFilter matches among the direct children, matching the length of
     * getAllShownAudioPathsInFolder's result.
     */
    public static int getFullListSizeAudio(String path) {
        File file = new File(path);
        FileFilter audioFilter = new AudioFilter();
        File list[] = file.listFiles(audioFilter);
        return list.length;
    }

    /**
     * Count of ImageFilter matches among the direct children, matching the length of
     * getAllShownImagePathsInFolder's result.
     */
    public static int getFullListSizeImage(String path) {
        File file = new File(path);
        FileFilter imageFilter = new ImageFilter();
        File list[] = file.listFiles(imageFilter);
        return list.length;
    }

    /**
     * Instance method, unlike its neighbours. It returns true as soon as MediaStore reports any
     * video whose path starts with startingPath. Because of the trailing %, that single query
     * already covers every nested folder.
     */
    public Boolean hasVideoFiles(Context context, String startingPath) {


        String[] projection = new String[]{
                MediaStore.Video.Media.DATA
        };

        String selection = MediaStore.Video.Media.DATA + " like ?";
        String[] selectionArgs = new String[]{startingPath + "%"};

        // Only DATA is projected here, since the method needs just the existence of a row, not its
        // contents.
        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

        if (c != null && c.moveToFirst()) {
            c.close();
            return true; // there are files in this directory or in one of it's subdirectories
        } else {
            if (c != null) {
                c.close();
            }
            // scan the subdirectories of the given directory
            File[] subdirs = new File(startingPath).listFiles();
            // File's natural ordering compares paths lexicographically, which makes the order of
            // the subdirectory walk deterministic.
            Arrays.sort(subdirs);
            File subdir;
            for (int i = 0; i < subdirs.length; i++) {
                subdir = subdirs[i];
                if (subdir.isDirectory()) {
                    return hasVideoFiles(context, subdir.getPath());
                }
            }
            // there are no files in the given directory or it's subdirectories
            return false;
        }
    }

    /**
     * Takes everything from the last dot, lower-cases it, and compares it with a fixed list. A
     * path with no dot makes lastIndexOf return -1, substring throws, and the catch returns false
     * after printing the trace. A dot in a folder name also counts: "/a.b/c" yields ".b/c", which
     * matches nothing.
     */
    public static Boolean isVideo(String path) {
        try {
            String fileType = path.substring(path.lastIndexOf(".")).toLowerCase();
            if (fileType.equals(".mp4") || fileType.equals(".3gp") || fileType.equals(".wav")
                    || fileType.equals(".3g2") || fileType.equals(".avi") || fileType.equals(".flv")
                    || fileType.equals(".m4v") || fileType.equals(".rm") || fileType.equals(".wmv")
                    || fileType.equals(".mkv") || fileType.equals(".mpg") || fileType.equals(".swf")
                    || fileType.equals(".mpeg") || fileType.equals(".h264") || fileType.equals(".mov")
                    || fileType.equals(".vob") || fileType.equals(".MOV"))
                return true;
            else
                return false;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * Uses the same last-dot rule as isVideo. .wav is accepted both here and in isVideo, so a .wav
     * path is classed as both audio and video.
     */
    public static Boolean isAudio(String path) {
        try {
            String fileType = path.substring(path.lastIndexOf(".")).toLowerCase();
            if (fileType.equals(".mp3") || fileType.equals(".aac") || fileType.equals(".wav")
                    || fileType.equals(".flac") || fileType.equals(".ogg") || fileType.equals(".m4a")
                    || fileType.equals(".ogg") || fileType.equals(".amr"))
                return true;
            else
                return false;


        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * Uses the same last-dot rule. getAllImagePaths calls it to drop MediaStore image rows whose
     * extension is not listed, such as .webp or .heic files.
     */
    public static Boolean isPhoto(String path) {
        try {

            String fileType = path.substring(path.lastIndexOf(".")).toLowerCase();

            if (fileType.equals(".jpeg") || fileType.equals(".jpg") || fileType.equals(".png")
                    || fileType.equals(".ai") || fileType.equals(".gif")
                    || fileType.equals(".ico") || fileType.equals(".svg")
                    || fileType.equals(".tif") || fileType.equals(".tiff")
                    || fileType.equals(".psd"))
                return true;
            else
                return false;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * A pure suffix check on the lower-cased string, so "Data.XLS" matches and the file need not
     * exist.
     */
    public static boolean isExcelFile(String file) {
        String lowerCaseName = file.toLowerCase();
        return lowerCaseName.endsWith(".ods") || lowerCaseName.endsWith(".xls") || lowerCaseName.endsWith(".xlsx");
    }

    /**
     * Checks .doc, .odt and .docx in any case. WordFilter's source-code suffixes are not accepted
     * here.
     */
    public static boolean isWordFile(String file) {
        String lowerCaseName = file.toLowerCase();
        return lowerCaseName.endsWith(".doc") || lowerCaseName.endsWith(".odt") || lowerCaseName.endsWith(".docx");
    }

    /**
     * Checks only .pps, .pptx and .ppt, in any case. Unlike PPTFilter, it does not recognise .odp
     * or .key.
     */
    public static boolean isPPTFile(String file) {
        String lowerCaseName = file.toLowerCase();
        return lowerCaseName.endsWith(".pps") || lowerCaseName.endsWith(".pptx")
                || lowerCaseName.endsWith(".ppt");
    }

    /**
     * Checks only .pdf, in any case. PDFFilter's wider set of text and word-processor suffixes is
     * not included.
     */
    public static boolean isPDFFile(String file) {
        String lowerCaseName = file.toLowerCase();
        return lowerCaseName.endsWith(".pdf");
    }

    /**
     * Matches .txt or .tex in any case, e.g. "Notes.TXT". Because it builds a File and calls
     * isDirectory, it touches the file system, unlike the other isXxxFile checks.
     */
    public static boolean isTXTFile(String file) {
        File f = new File(file);
        String lowerCaseName = file.toLowerCase();
        return (lowerCaseName.endsWith(".txt") || lowerCaseName.endsWith(".tex")) && (!f.isDirectory() || f.getAbsolutePath().contains("root") || f.getAbsolutePath().contains("log") || f.getAbsolutePath().contains("Android") || f.getAbsolutePath().contains("com.") || f.getAbsolutePath().contains(".") || f.getAbsolutePath().split("/").length >= 8);
    }

    /**
     * Suffix checks on the lower-cased string, so "A.ZIP" matches. The set is ZIPFilter's without
     * .arj, .deb and .pkg.
     */
    public static boolean isZipFile(String file) {
        String lowerCaseName = file.toLowerCase();
        return lowerCaseName.endsWith(".ziip") || lowerCaseName.endsWith(".7z")
                || lowerCaseName.endsWith(".rar") || lowerCaseName.endsWith(".rpm")
                || lowerCaseName.endsWith(".tar.gz") || lowerCaseName.endsWith(".z") || lowerCaseName.endsWith(".zip");
    }


    /**
     * Reads every external video that MediaStore knows, newest modification first. Each file is
     * measured on disk instead of using the index's SIZE column. A missing or empty file has
     * length 0 and is dropped, so stale index rows never reach the list.
     */
    public static List<FileToBeSent> getAllVideoPaths(Context context) {

        List<FileToBeSent> videoFilesPaths = new ArrayList<>();
        String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
        // A null projection fetches all columns, though only DATA and TITLE are read.
        Cursor videocursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
        int pathColumnIndex = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

        while (videocursor.moveToNext()) {
            String videoPath = videocursor.getString(pathColumnIndex);
            // The item name comes from MediaStore's TITLE column, not from the file name on disk.
            String videoTitle = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

            File file = new File(videoPath);
            Long size = file.length();

            FileToBeSent fileToBeSent = new FileToBeSent();
            fileToBeSent.setName(videoTitle);
            fileToBeSent.setPath(videoPath);
            fileToBeSent.setSize(size);
            fileToBeSent.setType(Consts.videos);
            if(size > 0)
                videoFilesPaths.add(fileToBeSent);
        }
        videocursor.close();

        return videoFilesPaths;
    }

    /**
     * Same flow as getAllVideoPaths, over the audio table, tagging items Consts.audios. Files of
     * size 0 are dropped.
     */
    public static List<FileToBeSent> getAllAudioPaths(Context context) {

        List<FileToBeSent> audioFilesPaths = new ArrayList<>();
        String sortOrder = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";
        Cursor audioCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
        int pathColumnIndex = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

        while (audioCursor.moveToNext()) {
            String audioPath = audioCursor.getString(pathColumnIndex);
            String audioTitle = audioCursor.getString(audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

            File file = new File(audioPath);
            Long size = file.length();

            FileToBeSent fileToBeSent = new FileToBeSent();
            fileToBeSent.setName(audioTitle);
            fileToBeSent.setPath(audioPath);
            fileToBeSent.setSize(size);
            fileToBeSent.setType(Consts.audios);
            if(size > 0)
                audioFilesPaths.add(fileToBeSent);
        }
        audioCursor.close();

        return audioFilesPaths;
    }

    /**
     * Same flow as getAllVideoPaths, over the images table, with an extra isPhoto check. A row is
     * kept only if its extension is in isPhoto's list and its file has a non-zero length.
     */
    public static List<FileToBeSent> getAllImagePaths(Context context) {

        List<FileToBeSent> imageFilesPaths = new ArrayList<>();
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);

        int pathColumnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        while (imageCursor.moveToNext()) {
            String imagePath = imageCursor.getString(pathColumnIndex);
            String imageTitle = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));

            File file = new File(imagePath);
            Long size = file.length();

            FileToBeSent fileToBeSent = new FileToBeSent();
            fileToBeSent.setName(imageTitle);
            fileToBeSent.setPath(imagePath);
            fileToBeSent.setSize(size);
            fileToBeSent.setType(Consts.pictures);
            if(isPhoto(imagePath) && size > 0)
                imageFilesPaths.add(fileToBeSent);
        }
        imageCursor.close();

        return imageFilesPaths;
    }

    /**
     * Returns a fixed-size list backed by the array: set works, but add or remove throws
     * UnsupportedOperationException. A null val fails on unboxing, and a negative val throws
     * NegativeArraySizeException.
     */
    public static List<Boolean> getAllValuesTrueList(Integer val) {
        Boolean[] valBool = new Boolean[val];
        Arrays.fill(valBool, true);
        return Arrays.asList(valBool);
    }

    /**
     * Same fixed-size, array-backed list, filled with false, for example as an initial
     * all-unselected state of val rows.
     */
    public static List<Boolean> getAllValuesFalseList(Integer val) {
        Boolean[] valBool = new Boolean[val];
        Arrays.fill(valBool, false);
        return Arrays.asList(valBool);
    }

    /**
     * Encodes Value as a QR code through ZXing and paints each matrix cell with one of two colour
     * resources into a bitmap. An IllegalArgumentException from the encoder makes the method
     * return null. A WriterException, for example for content too large for a QR code, propagates
     * to the caller.
     */
    public static Bitmap TextToImageEncode(Context c, String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            // The 500 by 500 size is a request, and the encoder sets the final matrix size.
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.QR_CODE,
                    500, 500, null
            );

        } catch (IllegalArgumentException e) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        // Pixels are stored row by row: cell (x, y) sits at y * width + x. For example, with width
        // 500, cell (3, 2) lands at index 1003.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Only one getColor call runs per pixel, because the conditional evaluates a
                // single branch. A 500 by 500 matrix therefore makes 250000 resource lookups.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        c.getResources().getColor(R.color.QRCodeBlackColor) : c.getResources().getColor(R.color.QRCodeWhiteColor);
            }
        }
        // ARGB_4444 stores 2 bytes per pixel, so a 500 by 500 matrix takes 500000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, 500, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Lists installed packages through PackageManager and keeps only those without FLAG_SYSTEM.
     * Updated system apps still carry FLAG_SYSTEM, so they are skipped as well. Each kept package
     * yields its label, package name, base APK path (publicSourceDir) and icon, with no size
     * check.
     */
    public static ArrayList<Application> getInstalledApps(Context context) {
        ArrayList<Application> res = new ArrayList<Application>();
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            ApplicationInfo a = p.applicationInfo;
            // skip system apps
            if ((a.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            // publicSourceDir already names the base APK file. Wrapping it in a File only yields
            // its absolute form.
            String path = new File(a.publicSourceDir).getAbsolutePath();

            Application app = new Application();
            app.setAppname(a.loadLabel(context.getPackageManager()).toString());
            app.setPname(a.packageName);
            app.setPath(path);
            app.setIcon(a.loadIcon(context.getPackageManager()));
            res.add(app);
        }
        return res;
    }

    /**
     * Applies the same non-system filter as getInstalledApps, but builds transfer items whose size
     * is the base APK's byte length. A package whose APK length reads as 0 is left out, because
     * File.length reports 0 for a path it cannot stat.
     */
    public static List<FileToBeSent> getInstalledAppsToBeSent(Context context) {
        List<FileToBeSent> appsList = new ArrayList<>();

        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            ApplicationInfo a = p.applicationInfo;
            // skip system apps
            if ((a.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            File pathFile = new File(a.publicSourceDir);
            Long appFileSize = pathFile.length();
            String path = pathFile.getAbsolutePath();

            FileToBeSent appFile = new FileToBeSent();
            appFile.setName(a.loadLabel(context.getPackageManager()).toString());
            appFile.setType(Consts.applications);
            appFile.setPath(path);
            appFile.setIcon(a.loadIcon(context.getPackageManager()));
            appFile.setSize(appFileSize);
            if(appFileSize > 0)
                appsList.add(appFile);
        }
        return appsList;
    }

    /**
     * A lighter variant that records only the APK path and the literal type "application" for each
     * non-system package. It sets no name, icon or size and applies no size filter.
     */
    public static List<FileToBeSent> getInstalledAppsintoFile(Context context) {
        List<FileToBeSent> res = new ArrayList<>();
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            ApplicationInfo a = p.applicationInfo;
            // skip system apps
            if ((a.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            String path = new File(a.publicSourceDir).getAbsolutePath();

            FileToBeSent appFile = new FileToBeSent();
            appFile.setType("application");
            appFile.setPath(path);
            res.add(appFile);
        }
        return res;
    }

    /**
     * Picks the unit from the kilobyte count: GB at or above 1024 * 1024 KB, MB at or above 1024
     * KB, otherwise KB. Example: 5242880 bytes gives 5120 KB, which reaches 1024, so 5120 / 1024 =
     * 5 prints "5 MB". It uses its own local formatter, which hides the shared df2 field.
     */
    public static String getFileSizeIntoProperString(long size) {
        DecimalFormat df2 = new DecimalFormat(".##");
        String str = "";
        float sizeKb = size / 1024;
        if (sizeKb >= 1024 * 1024)
            str = df2.format(sizeKb / (1024 * 1024)) + " " + "GB";
        else if (sizeKb >= 1024)
            str = df2.format(sizeKb / (1024)) + " " + "MB";
        else
            str = df2.format((sizeKb)) + " " + "KB";
        return str;
    }


    /**
     * Applies the same unit ladder as getFileSizeIntoProperString to the recursive total from
     * getFolderSize(File), spelled Kb, Mb and Gb and formatted with the shared df2. Example: a
     * folder totalling 3145728 bytes gives 3072, which reaches 1024, so it prints "3 Mb".
     */
    public static String getStringsizing(File folder) {

        float size = (getFolderSize(folder)) / 1024;
        String sizestring;
        if (size >= 1024 * 1024)
            sizestring = df2.format(size / (1024 * 1024)) + " " + "Gb";
        else if (size >= 1024)
            sizestring = df2.format(size / (1024)) + " " + "Mb";
        else
            sizestring = df2.format(size) + " " + "Kb";
        return sizestring;
    }

    /**
     * Sums the byte lengths of all regular files beneath dir, recursing into every subdirectory.
     * For a path that is not a directory, it returns that file's own length, which is 0 when the
     * path does not exist.
     */
    public static long getFolderSize(File dir) {
        if (dir.isDirectory()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += getFolderSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
            return result; // return the file size
        }
        return dir.length();
    }

    /**
     * Like getStringsizing, but totals only the direct children that endfilter accepts, using the
     * two-argument getFolderSize.
     */
    public static String getStringsize(File folder, FileFilter endfilter) {
        float size = (getFolderSize(folder, endfilter)) / 1024;
        String sizestring;
        if (size >= 1024 * 1024)
            sizestring = df2.format(size / (1024 * 1024)) + " " + "Gb";
        else if (size >= 1024)
            sizestring = df2.format(size / (1024)) + " " + "Mb";
        else
            sizestring = df2.format(size) + " " + "Kb";
        return sizestring;
    }

    /**
     * Not recursive. Only entries of dir itself that pass the filter and are regular files are
     * counted, so a subdirectory accepted by the filter adds nothing. Each counted file's name and
     * length are also printed to standard output.
     */
    public static long getFolderSize(File dir, FileFilter filter) {
        long result = 0;
        for (File file : dir.listFiles(filter)) {
            if (file.isFile()) {
                System.out.println(file.getName() + " " + file.length());
                result += file.length();
            }
        }

        return result;
    }

    /**
     * Re-measures every item's path on disk instead of using its stored size. A file deleted since
     * it was listed contributes 0.
     */
    public static long getTotalListSize(List<FileToBeSent> files) {
        long totalListSize = 0;
        for (FileToBeSent f : files) {
            File ffile = new File(f.getPath());
            totalListSize += ffile.length();
        }
        return totalListSize;
    }

    /**
     * Counts the neighbour entries in the kernel ARP table whose address column has the shape of a
     * MAC address. It excludes the entry matching this device's own Wi-Fi IPv4 address and any IP
     * containing the fixed prefix in the condition. Any exception, including an unreadable file,
     * ends the scan silently and returns the count so far.
     */
    public static int getClientConnected(Context context) {
        int Mac_Count = 0;

        // The reader is closed automatically when the loop ends or throws.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {

            String line;
            while ((line = reader.readLine()) != null) {

                // Columns are split on runs of spaces. A data line gives the IP at index 0,
                // hardware type, flags, then the MAC at index 3. The header line's fourth token is
                // "type", which fails the MAC pattern and is skipped.
                String[] splitted = line.split(" +");

                if (splitted != null) {
                    String MAC_ADDRESS1 = splitted[3];
                    System.out.println("Mac : Outside If " + MAC_ADDRESS1);

                    // The dots in this pattern match any character, so it only checks a
                    // 17-character shape with colons at positions 3, 6, 9, 12 and 15.
                    if (MAC_ADDRESS1.matches("..:..:..:..:..:..")) {
                        // Basic sanity check

                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        int ip = wifiInfo.getIpAddress();

                        // formatIpAddress turns WifiInfo's int into dotted IPv4 text, so it can be
                        // compared as a string with column 0.
                        String ipAddress = Formatter.formatIpAddress(ip);

                        // Column 0 is the neighbour's IPv4 address. An entry equal to this
                        // device's own address, or one that contains the fixed prefix, is not
                        // counted.
                        if (!ipAddress.equals(splitted[0])
                                && !(splitted[0].contains("192.168.10."))) {
                            Mac_Count++;
                        }


                        System.out.println("Mac : " + MAC_ADDRESS1 + " IP Address : " + splitted[0]);


                        System.out.println("Mac_Count  " + Mac_Count + " MAC_ADDRESS  " + MAC_ADDRESS1);

                    }
                }
            }
        } catch (Exception e) {

        }


        return Mac_Count;
    }


    /*
     *Contact and Calendar
     */


    public static ArrayList getContactsDetail(Context context) {
        // Exports each contact that has a mobile, work or home number to my_test_contact.csv in
        // csvpath. Contacts are ordered by localized display name, and each row holds the name,
        // the chosen number and a newline field. Contacts without such a number are left out.
        String contact_id;


        ArrayList contacts = new ArrayList();
        CSVWriter csvWriter = null;
        Cursor cursor = null;
        try {
            if (!csvpath.isDirectory()) {
                csvpath.mkdirs();

            }


            // FileWriter truncates any earlier file, so each call rewrites the export from
            // scratch.
            csvWriter = new CSVWriter(new FileWriter(csvpath + File.separator + "my_test_contact.csv"));

            csvWriter.writeColumnNames();


            cursor =
                    context.getContentResolver().query(
                            ContactsContract.Contacts.CONTENT_URI, null, null, null,
                            ContactsContract.Contacts.DISPLAY_NAME
                                    + " COLLATE LOCALIZED ASC");

            int count = cursor.getCount();

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                        String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                        // Makes one extra Phone query per contact through getPrimaryNumber, keyed
                        // by the numeric _ID parsed to a long.
                        String phoneNumber = getPrimaryNumber(Long.parseLong(contact_id), context);
                        if (phoneNumber != null) {
                            csvWriter.writeNext(new String[]{displayName, phoneNumber, "\n"});

                        }

                    } while (cursor.moveToNext());
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();

        }
        // Closing happens outside the first try, so it still runs after an IOException. A null
        // cursor throws inside this guard, and that exception is only printed.
        try {
            cursor.close();
        } catch (Exception io) {
            io.printStackTrace();
        }
        if (csvWriter != null) {
            try {
                csvWriter.close();
            } catch (IOException e) {
                Log.w("Test", e.toString());
            }
        }
        return contacts;
    }


    /**
     * Scans the contact's phone rows in provider order and returns the first number whose type is
     * mobile, work or home. For example, rows typed [other, work, mobile] yield the work number.
     * It returns null when no row matches or when the query fails, since the exception is only
     * logged.
     */
    public static String getPrimaryNumber(long id, Context context) {
        String number = null;
        Cursor phones = null;

        try {
            phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE},
                    "contact_id = " + id, null, null);
            if (phones != null && phones.getCount() > 0) {
                while (phones.moveToNext()) {

                    switch (phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            break;
                        default:
                            break;
                    }

                    // Leaving at the first match means row order decides, not type priority. A row
                    // of any other type leaves number null, so the scan continues.
                    if (number != null)
                        break;
                }
            }
        } catch (Exception e) {
            Log.i("test", "Exception " + e.toString());
        } finally {
            if (phones != null) {
                phones.deactivate();
                phones.close();
            }
        }
        return number;
    }

    /**
     * Reads every data row of the contact with the given lookup key, sorted by MIME type. It
     * returns data1 of the last phone row whose type is mobile, work or home, since later matches
     * overwrite earlier ones. This differs from getPrimaryNumber, which keeps the first match. It
     * returns null when nothing matches or the query fails.
     */
    public static String getContactDetails(String lookupKey, Context context) {
        String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.CommonDataKinds.Phone.DATA2, ContactsContract.CommonDataKinds.Phone.DATA3, ContactsContract.CommonDataKinds.Phone.DATA4, ContactsContract.CommonDataKinds.Phone.DATA5, ContactsContract.CommonDataKinds.Phone.DATA6, ContactsContract.CommonDataKinds.Phone.DATA7, ContactsContract.CommonDataKinds.Phone.DATA8, ContactsContract.CommonDataKinds.Phone.DATA9, ContactsContract.CommonDataKinds.Phone.DATA10, ContactsContract.CommonDataKinds.Phone.DATA11, ContactsContract.CommonDataKinds.Phone.DATA12, ContactsContract.CommonDataKinds.Phone.DATA13, ContactsContract.CommonDataKinds.Phone.DATA14, ContactsContract.CommonDataKinds.Phone.DATA15,};

        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, PROJECTION, "lookup = ?", new String[]{lookupKey}, ContactsContract.Data.MIMETYPE);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));

                    // the phone type of a phone row; other rows match no case
                    int mimetypes = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)
                            ? cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) : 0;
                    switch (mimetypes) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            name = cursor.getString(cursor.getColumnIndex("data1"));
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            name = cursor.getString(cursor.getColumnIndex("data1"));
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            name = cursor.getString(cursor.getColumnIndex("data1"));
                            break;

                        default:
                            break;
                    }

                }
            }
        } catch (Exception e) {
            Log.i("test", "Exception " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.deactivate();
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Dumps every row of the calendar events provider into calendar.txt in csvpath. For each
     * event, every non-null column is written as its name, type code and string value, joined by
     * Constants.Col_DATA_SEPERATOR, with Constants.Col_SEPERATOR between columns. An IOException
     * is printed and ends the export.
     */
    public static void getCalendarEvent(Context context) {


        try {


            if (!csvpath.isDirectory()) {
                csvpath.mkdirs();

            }
            File file = new File(csvpath + File.separator + "calendar.txt");
            if (!file.isFile()) {
                file.createNewFile();
            }
            // FileWriter overwrites the file, so each call replaces the previous dump.
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bufferFileWriter = new BufferedWriter(fileWriter);

            // Queries the events URI with all columns, no selection and no sort order, so rows
            // come in whatever order the provider returns them.
            Cursor cur = context.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);

            cur.moveToFirst();


            // str is used only for its length, which fixes the number of loop passes to the
            // cursor's row count.
            int i = cur.getCount();
            String[] str = new String[i];
            String columnData = "";
            if (cur.getCount() > 0 && cur.moveToFirst()) {
                for (i = 0; i < str.length; i++) {
                    int m = cur.getColumnCount();
                    columnData = "";
                    for (int k = 0; k < m; k++) {
                        // Cells of type FIELD_TYPE_NULL are skipped entirely, so different rows
                        // can list different columns.
                        if (cur.getType(k) != Cursor.FIELD_TYPE_NULL) {
                            if (k != m - 1) {
                                // getType writes the numeric Cursor type code, e.g. 1 for
                                // FIELD_TYPE_INTEGER and 3 for FIELD_TYPE_STRING.
                                columnData += cur.getColumnName(k) + Constants.Col_DATA_SEPERATOR
                                        + cur.getType(k) + Constants.Col_DATA_SEPERATOR
                                        + cur.getString(k) + Constants.Col_SEPERATOR;
                            } else {
                                columnData += cur.getColumnName(k) + Constants.Col_DATA_SEPERATOR
                                        + cur.getType(k) + Constants.Col_DATA_SEPERATOR
                                        + cur.getString(k);
                            }

                        }

                    }
                    // Every row ends with Constants.EOL, which SelectedFiles counts, and all but
                    // the final one with a line break; the final row closes the writer.
                    if (i != (str.length - 1)) {
                        bufferFileWriter.write(columnData);
                        bufferFileWriter.write(Constants.EOL);
                        bufferFileWriter.newLine();

                    } else {
                        bufferFileWriter.write(columnData);
                        bufferFileWriter.write(Constants.EOL);
                        bufferFileWriter.flush();
                        bufferFileWriter.close();
                    }
                    // The cursor is advanced by hand because the for loop counts rows instead of
                    // testing moveToNext.
                    cur.moveToNext();
                }
            }
            // closed here too when there is no event to write
            bufferFileWriter.close();

            cur.close();


        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Formats epoch milliseconds in the device's default time zone and locale as day/month/year
     * with a 12-hour clock. Because hh runs from 1 to 12, midnight and noon both show 12 and
     * differ only in the AM/PM marker.
     */
    public static String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
}

/*
 * Builds the list of files of one category for sending. For contacts, messages, call logs and
 * calendar the list holds a single generated backup file; media, apps and documents are gathered
 * through HelperClass. The constructor does this gathering on a new thread, then posts to the main
 * looper to set isReady and notify each registered ListReadyListener with the list's name, so
 * readers must wait for isReady or the callback. Media files are grouped into Directory objects by
 * parent folder, and documents by kind; these groups hold the same FileToBeSent objects as
 * filesList, so selecting through a directory changes the flat list too.
 */
package com.qualenor.production.switchphone.models;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.interfaces.ListReadyListener;
import com.qualenor.production.switchphone.utils.Constants;
import com.qualenor.production.switchphone.utils.Consts;
import com.qualenor.production.switchphone.utils.FileTypes;
import com.qualenor.production.switchphone.utils.HelperClass;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectedFiles {
    /**
     * Static, so every instance shares it and no method here removes entries; each listener hears
     * about every list that finishes, whichever instance built it.
     */
    static List<ListReadyListener> readyListeners = new ArrayList<>();
    String TAG = "SelectedFiles";
    /**
     * Set on the background thread to a Consts category name and passed to onListReady; it stays
     * null if the type matches no branch.
     */
    String listName;
    FileTypes type;
    /**
     * Entry count of the backup file, reported by getNumberOfEntries; it stays 0 for media, app
     * and document lists.
     */
    int fullLength_csv;
    /**
     * Size of filesList right after loading; later adds or removes do not update it.
     */
    int fullLength;
    String TAG1 = getClass().getName();
    List<FileToBeSent> filesList = new ArrayList<>();
    List<FileToBeSent> removedList = new ArrayList<>();
    /**
     * Filled only for image, video, audio and document lists; other types leave it empty.
     */
    List<Directory> directoryList = new ArrayList<>();
    boolean isSelected = true;
    // volatile: other threads wait in a loop until it turns true
    volatile boolean isReady = false;
    /**
     * Used for the HelperClass queries and to load the document group icons.
     */
    Context cxt;

    /**
     * Nothing is loaded, so isReady stays false unless setReady is called.
     */
    public SelectedFiles() {

    }

    /**
     * Returns at once while the fields fill on the new thread, so getters may see partial data
     * until isReady turns true.
     */
    public SelectedFiles(Context context, final FileTypes fileType) {
        type = fileType;
        cxt = context;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Only one branch runs. A type matching none leaves filesList empty and listName
                // null, and readiness is still posted.
                if (type == FileTypes.ContactsCsv) {
                    listName = Consts.contacts;
                    FileToBeSent file = new FileToBeSent();
                    file.setName("Contacts");
                    file.setPath(HelperClass.csvpath + File.separator + "my_test_contact.csv");
                    file.setType(Consts.contacts);
                    // the header line of CSVWriter is no contact
                    fullLength_csv = Math.max(0, getNumberOfLines(file.getPath()) - 1);
                    long length = new File(file.path).length();
                    file.setSize(length);
                    // Only a non-empty file is listed, so a missing or empty contacts file leaves
                    // filesList empty.
                    if (length > 0) {
                        filesList.add(file);
                    }

                } else if (type == FileTypes.MessagesCsv) {
                    listName = Consts.messages;
                    FileToBeSent file = new FileToBeSent();
                    file.setName("Messages");
                    file.setPath(HelperClass.csvpath + File.separator + "sms_backup.csv");
                    file.setType(Consts.messages);
                    // All lines count here, with no header subtracted. The file is listed whether
                    // or not it exists, and its size is not set.
                    fullLength_csv = getNumberOfLines(file.getPath());
                    filesList.add(file);


                } else if (type == FileTypes.CallLogsCsv) {
                    listName = Consts.callLogs;
                    FileToBeSent file = new FileToBeSent();
                    file.setName("Call Logs");
                    file.setPath(HelperClass.csvpath + File.separator + "my_test_call.csv");
                    file.setType(Consts.callLogs);
                    // As for messages, every line counts and the file is added with no size or
                    // existence check.
                    fullLength_csv = getNumberOfLines(file.getPath());
                    filesList.add(file);


                } else if (type == FileTypes.CalendarCsv) {
                    listName = Consts.calendarData;
                    FileToBeSent file = new FileToBeSent();
                    file.setName("Calendar");
                    file.setPath(HelperClass.csvpath + File.separator + "calendar.txt");
                    file.setType(Consts.calendarData);
                    // Counts only lines holding Constants.EOL, so an entry spread over several
                    // lines counts once. Example: three lines where only the last holds the marker
                    // count as one entry.
                    fullLength_csv = getNumberOfLinesCal(file.getPath());
                    long length = new File(file.path).length();
                    file.setSize(length);
                    // As with contacts, the file is listed only when it has content.
                    if (length > 0) {
                        filesList.add(file);
                    }

                } else if (type == FileTypes.ImageType) {
                    listName = Consts.pictures;
                    // The HelperClass list replaces the initial empty list; addDirectories then
                    // groups it by parent folder.
                    filesList = HelperClass.getAllImagePaths(cxt);
                    addDirectories();
                } else if (type == FileTypes.VideoType) {
                    listName = Consts.videos;
                    filesList = HelperClass.getAllVideoPaths(cxt);
                    addDirectories();
                } else if (type == FileTypes.AudioType) {
                    listName = Consts.audios;
                    filesList = HelperClass.getAllAudioPaths(cxt);
                    addDirectories();
                } else if (type == FileTypes.ApplicationType) {
                    listName = Consts.applications;
                    // Apps get no directory grouping, so directoryList stays empty.
                    filesList = HelperClass.getInstalledAppsToBeSent(cxt);
                } else if (type == FileTypes.DocumentType) {

                    listName = Consts.documents;
                    // Searches from the external storage root with the all-documents filter, then
                    // sorts the results into six fixed kind groups.
                    filesList = HelperClass.getAllDocsOfType(cxt, Environment.getExternalStorageDirectory().toString(), new HelperClass.AllDocsFilter());
                    addDocsDirectories();

                }

                // Recorded before posting, so it is in place when listeners run.
                fullLength = filesList.size();
                // Readiness and listener calls run on the main thread. isReady is set first, so a
                // listener that checks it sees true.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isReady = true;
                        notifyReadyListeners(listName);
                    }
                });


            }
        });
        thread.start();
    }

    public static void addReadyListener(ListReadyListener readyListener) {
        readyListeners.add(readyListener);
    }

    /**
     * Calls each registered listener in registration order; the constructor's posted task invokes
     * this on the main thread.
     */
    void notifyReadyListeners(String listname) {
        for (ListReadyListener listener : readyListeners) {
            listener.onListReady(listname);

        }
    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }

    public List<Directory> getDirectoryList() {
        return directoryList;
    }

    public void setDirectoryList(List<Directory> directoryList) {
        this.directoryList = directoryList;
    }

    public List<FileToBeSent> getFilesList() {
        return filesList;
    }

    public void setFilesList(List<FileToBeSent> filesList) {
        this.filesList = filesList;
    }

    /**
     * Recomputed from disk on each call, using the current length of each selected path rather
     * than a stored size; missing paths add 0.
     */
    public long getSize() {
        long size = 0;
        for (FileToBeSent filetosend : filesList) {
            if (filetosend.isSelected()) {
                File file_=new File(filetosend.getPath());
                size = size + file_.length();
            }
        }


        return size;
    }

    /**
     * Current list size, which can differ from fullLength after adds or removes.
     */
    public int getLength() {
        return filesList.size();
    }

    /**
     * True when every file is selected, so an empty list also reports true.
     */
    public boolean isSelected() {
        int selectedlenght = 0;
        for (FileToBeSent filetosend : filesList) {
            if (filetosend.isSelected())
                selectedlenght++;
        }

        if (selectedlenght == filesList.size()) {

            return true;
        } else {

            return false;
        }
    }

    /**
     * The directory groups hold the same objects, so their selection changes as well.
     */
    public void setSelected(boolean selected) {
        for (FileToBeSent filetosend : filesList) {
            filetosend.setSelected(selected);
        }
    }

    public void addFile(FileToBeSent file) {
        this.filesList.add(file);
    }

    /**
     * Removes by equals; any directory group holding the file keeps it.
     */
    public void removeFile(FileToBeSent file) {
        this.filesList.remove(file);
    }

    /**
     * Appends without a duplicate check, and directoryList is not regrouped.
     */
    public void addList(List<FileToBeSent> list) {

        this.filesList.addAll(list);
    }

    public void removeList(List<FileToBeSent> list) {

        this.filesList.removeAll(list);
    }

    /**
     * Groups files by parent folder path and names each group by the text after the last '/'.
     * Example: /sdcard/DCIM/Camera/a.jpg creates a group named Camera with path
     * /sdcard/DCIM/Camera, and later files in that folder join it.
     */
    public void addDirectories() {

        for (FileToBeSent fileToBeSent : filesList) {
            File file = new File(fileToBeSent.getPath());
            String dirpath = file.getParent();
            int lastpost = dirpath.lastIndexOf("/");
            String directoryname = dirpath.substring(lastpost + 1);
            // The lookup uses the full path, so folders with the same name under different parents
            // stay separate.
            if (!isDirectoryAdded(dirpath)) {
                Directory directory = new Directory();
                directory.setDirectoryName(directoryname);
                directory.setDirectoryPath(dirpath);
                directory.addDirectoryFile(fileToBeSent);
                directoryList.add(directory);
            } else {
                // Not null here, because isDirectoryAdded just found this path.
                Directory dir = getDirWhere(dirpath);
                dir.addDirectoryFile(fileToBeSent);
            }


        }
    }


    /**
     * Matches the full directory path by exact string equality.
     */
    Boolean isDirectoryAdded(String dirname) {
        if (directoryList.size() > 0) {
            for (Directory directory : directoryList) {
                if (directory.getDirectoryPath().equals(dirname)) {
                    return true;
                }
            }
        }


        return false;
    }

    /**
     * Builds six groups with a name and icon but no path. Each file joins at most one group,
     * tested in a fixed order; a file matching none stays only in filesList. Groups are added even
     * when empty.
     */
    private void addDocsDirectories() {

        Directory directory_excel = new Directory();
        directory_excel.setDirectoryName("Excel Files");
        directory_excel.setDirectory_icon(cxt.getResources().getDrawable(R.drawable.xls));

        Directory directory_word = new Directory();
        directory_word.setDirectoryName("Word Files");
        directory_word.setDirectory_icon(cxt.getResources().getDrawable(R.drawable.word));

        Directory directory_txt = new Directory();
        directory_txt.setDirectoryName("Text Files");
        directory_txt.setDirectory_icon(cxt.getResources().getDrawable(R.drawable.txt));

        Directory directory_pdf = new Directory();
        directory_pdf.setDirectoryName("PDF Files");
        directory_pdf.setDirectory_icon(cxt.getResources().getDrawable(R.drawable.pdf));

        Directory directory_ppt = new Directory();
        directory_ppt.setDirectoryName("PPT Files");
        directory_ppt.setDirectory_icon(cxt.getResources().getDrawable(R.drawable.ppt));

        Directory directory_zip = new Directory();
        directory_zip.setDirectoryName("ZIP Files");
        directory_zip.setDirectory_icon(cxt.getResources().getDrawable(R.drawable.zip));

        for (FileToBeSent fileToBeSent : filesList) {
            if (HelperClass.isExcelFile(fileToBeSent.getPath()))
                directory_excel.addDirectoryFile(fileToBeSent);
            else if (HelperClass.isWordFile(fileToBeSent.getPath()))
                directory_word.addDirectoryFile(fileToBeSent);
            else if (HelperClass.isPDFFile(fileToBeSent.getPath()))
                directory_pdf.addDirectoryFile(fileToBeSent);
            else if (HelperClass.isTXTFile(fileToBeSent.getPath()))
                directory_txt.addDirectoryFile(fileToBeSent);
            else if (HelperClass.isZipFile(fileToBeSent.getPath()))
                directory_zip.addDirectoryFile(fileToBeSent);
            else if (HelperClass.isPPTFile(fileToBeSent.getPath()))
                directory_ppt.addDirectoryFile(fileToBeSent);

        }
        // The order of this list (Excel, Word, PDF, PPT, Text, ZIP) differs from the order of the
        // tests above.
        directoryList.add(directory_excel);
        directoryList.add(directory_word);
        directoryList.add(directory_pdf);
        directoryList.add(directory_ppt);
        directoryList.add(directory_txt);
        directoryList.add(directory_zip);


    }

    /**
     * Returns the first directory whose path equals dirpath exactly, or null.
     */
    public Directory getDirWhere(String dirpath) {
        for (Directory directory : directoryList) {
            if (directory.getDirectoryPath().equals(dirpath)) {
                return directory;
            }
        }

        return null;

    }

    /**
     * Matching by name is the only way to reach document groups, whose path is never set; returns
     * null when none matches.
     */
    public Directory getDirWhereName(String dirpath) {
        for (Directory directory : directoryList) {
            if (directory.getDirectoryName().equals(dirpath)) {
                return directory;
            }
        }

        return null;

    }

    /**
     * Changes the shared file objects, so counts and sizes in the flat list reflect it; the effect
     * equals directory.setSelected(true).
     */
    public void selectDirectory(Directory directory) {
        for (FileToBeSent file : directory.getDirectoryFiles()) {
            file.setSelected(true);
        }

    }

    public void deselectDirectory(Directory directory) {
        for (FileToBeSent file : directory.getDirectoryFiles()) {
            file.setSelected(false);
        }

    }

    public int getNumOfSelecFile() {
        int numofselectedfiles = 0;
        for (FileToBeSent file : filesList) {
            if (file.isSelected()) numofselectedfiles++;
        }
        return numofselectedfiles;
    }

    /**
     * Counts every line of a text file, giving 0 when it is missing or cannot be opened. A read
     * error stops the count and returns the lines read so far.
     */
    private int getNumberOfLines(String path) {
        File file = new File(path);
        int numberOfLines = 0;
        if (file.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // a file that cannot be read counts nothing
                return numberOfLines;
            }
            while (true) {
                try {
                    // readLine returns null only at the end of the file, so a last line without a
                    // newline still counts.
                    if (bufferedReader.readLine() == null)
                        break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
                numberOfLines = numberOfLines + 1;
            }
            // Read errors only break the loop, so every path after opening reaches this close.
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return numberOfLines;
        } else {
            return numberOfLines;
        }
    }

    /**
     * Same as getNumberOfLines, but counts only the lines that contain Constants.EOL.
     */
    private int getNumberOfLinesCal(String path) {
        File file = new File(path);
        int numberOfLines = 0;
        if (file.exists()) {
            BufferedReader bufferedReader = null;
            String inputLine = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // a file that cannot be read counts nothing
                return numberOfLines;
            }
            while (true) {
                try {
                    if ((inputLine = bufferedReader.readLine()) == null)
                        break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
                if (inputLine.contains(Constants.EOL))
                    numberOfLines = numberOfLines + 1;
            }
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return numberOfLines;
        } else {
            return numberOfLines;
        }
    }

    /**
     * Returns 0 when the first file is unselected, and the entry count otherwise; the backup lists
     * hold at most one file, so checking it is enough. An empty list returns fullLength_csv, which
     * is 0 for a missing contacts file.
     */
    public int getNumberOfEntries() {
        if(filesList.size()>0) {
            if (!filesList.get(0).isSelected()) return 0;
        }
        return fullLength_csv;
    }

    public List<FileToBeSent> getFilesFromDir(File dir){
        return null;
    }
}

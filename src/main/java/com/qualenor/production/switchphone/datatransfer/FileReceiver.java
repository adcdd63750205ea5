/*
 * Receives a batch of files from a sender over TCP, writes them to local storage and reports
 * progress to a RecieverActivity. A thread started by either constructor opens a control socket
 * and reads the file count. It then reads every name, path and type, followed by every length. A
 * second thread posts the shared byte counters to the activity every 1.5 seconds. Each file is
 * placed in a directory chosen from its type and the saved preferences, and receiveFile pulls its
 * bytes over a fresh connection to FileSender.FILE_PORT. Failures reach the registered
 * TransferCallbacks as the text after the last colon of the exception.
 */
package com.qualenor.production.switchphone.datatransfer;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qualenor.production.switchphone.activities.RecieverActivity;
import com.qualenor.production.switchphone.interfaces.TransferCallback;
import com.qualenor.production.switchphone.utils.Consts;
import com.qualenor.production.switchphone.utils.SharedPrefs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class FileReceiver implements Runnable {

    /**
     * Target folders read from SharedPrefs; mediaPath and docsPath are used only when
     * saveToOriginal is false, while appsPath is always used for applications.
     */
    String mediaPath, appsPath, docsPath;
    Socket sock;
    InetAddress IP;
    int port;
    DataInputStream dis;
    DataOutputStream dos;
    /**
     * File count read from the control stream. If that read fails it stays 0, every array is empty
     * and both reading loops are skipped.
     */
    int size;
    /**
     * Sum of all announced lengths; the progress thread stops once full_read equals it.
     */
    long totalSize;
    /**
     * Per-type byte counts that updateProgress adds to; messages and call logs have no counter of
     * their own and count only toward full_read.
     */
    long imgProg, vidProg, audProg, docProg, appProg, calProg, conProg;
    String[] paths, names, types;
    Long[] lengths;
    String name = null;
    /**
     * Bytes received across all files, written by the transfer thread and read by the progress
     * thread.
     */
    long full_read = 0;
    FileOutputStream fos;
    BufferedInputStream bis;
    long count_prog = 0;
    /**
     * True while files keep arriving whole. receiveFile sets it, and once it is false the main
     * loop skips every remaining file.
     */
    boolean lastFileReceived = true;
    /**
     * When true, media goes back under its sender-side folder if that folder lies inside external
     * storage, and documents are handled like media.
     */
    boolean saveToOriginal = true;
    RecieverActivity recieverActivity;
    Thread t, progThread;
    SharedPrefs prefs;
    String TAG = getClass().getName();
    List<TransferCallback> transferCallbacks = new ArrayList<>();

    /**
     * The receiver handed out by getInstance.
     */
    private static FileReceiver instance;

    /**
     * Read chunk of 1,048,576 bytes.
     */
    int bufferSize=1024*1024;

    /**
     * Resolves ip by name. On UnknownHostException only a log line is written, no thread starts
     * and t stays null, so the next getInstance call builds a new receiver.
     */
    public FileReceiver(Context context, String ip, int port) {
        // The context has to be a RecieverActivity; any other context throws ClassCastException
        // here.
        this.recieverActivity = (RecieverActivity) context;
        prefs = new SharedPrefs(recieverActivity.getApplicationContext());
        try {
            saveToOriginal = prefs.getSaveToOriginalPath();
            mediaPath = prefs.getMediaFolderPath();
            appsPath = prefs.getApplicationFolderPath();
            docsPath = prefs.getDocumentsFolderPath();
            this.IP = InetAddress.getByName(ip);
            this.port = port;
            t = new Thread(this);
            t.start();

        } catch (UnknownHostException e) {
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Same as the String constructor without the name lookup, so it always starts the transfer
     * thread.
     */
    public FileReceiver( Context context,InetAddress ip, int port) {
        this.recieverActivity=(RecieverActivity)context;
        prefs = new SharedPrefs(recieverActivity.getApplicationContext());
            saveToOriginal = prefs.getSaveToOriginalPath();
            mediaPath = prefs.getMediaFolderPath();
            appsPath = prefs.getApplicationFolderPath();
            docsPath = prefs.getDocumentsFolderPath();

            this.IP = ip;
            this.port = port;


            t = new Thread(this);
            t.start();
    }

    /**
     * While a transfer thread is alive its receiver is returned as is, and the context, ip and
     * port given here are ignored.
     */
    public static FileReceiver getInstance(Context context,String ip, int port) {
        // a receiver whose transfer has ended makes way for the next one
        if (instance == null || instance.t == null || !instance.t.isAlive()) {
            instance = new FileReceiver(context,ip, port);
        }
        return instance;
    }
    public static FileReceiver getInstance(Context context,InetAddress ip, int port) {
        if (instance == null || instance.t == null || !instance.t.isAlive()) {
            instance = new FileReceiver(context,ip, port);
        }
        return instance;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        try {
            sock = new Socket(IP, port);
            dis = new DataInputStream(sock.getInputStream());
            dos = new DataOutputStream(sock.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
            // the sender cannot be reached: there is nothing to receive
            String errMsg = e.toString();
            // Only the text after the last colon is reported, e.g. "java.net.ConnectException:
            // Connection refused" gives " Connection refused" with its leading space.
            invokeTransCallback(errMsg.substring(errMsg.lastIndexOf(":") + 1));
            return;
        }

        try {
            // From here the reads and writes on the control stream must follow the sender's order:
            // one boolean out, then an int count, then three UTF strings per file, then all
            // lengths as longs.
            dos.writeBoolean(true);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        try {
            size = dis.readInt();
        } catch (IOException e2) {
            Log.e(TAG, e2.toString());
            e2.printStackTrace();
        }

        // Parallel arrays, where index i in each describes the same file.
        paths = new String[size];
        names = new String[size];
        types = new String[size];
        lengths = new Long[size];

        for (int i = 0; i < size; i++) {
            try {
                names[i] = dis.readUTF();
                paths[i] = dis.readUTF();
                types[i] = dis.readUTF();

            } catch (IOException e) {
                Log.e(TAG, e.toString());
                Log.e("File Reciever", "error mame   ======= " + paths[i]);
                e.printStackTrace();
            }
        }

        for (int j = 0; j < size; j++) {
            try {
                lengths[j] = dis.readLong();
                // For example, lengths 100 and 250 give a totalSize of 350.
                totalSize += lengths[j];
            } catch (IOException e) {
                Log.e("File Reciever", " error length is   ======= " + lengths[j]);
                e.printStackTrace();
            }
        }

        full_read = 0;

        // Progress is posted through the main looper because the activity's views are updated
        // there.
        progThread = new Thread(new Runnable() { //Runnable
            public void run() {
                while (true) {
                    if (progThread.isInterrupted()) {
                        break;
                    }
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // sleep clears the interrupt flag; restore it so the loop stops
                        progThread.interrupt();
                    }

                    // With a totalSize of 350 the thread stops once full_read reaches exactly 350,
                    // and it still posts that final update before the loop checks the flag again.
                    if (full_read == totalSize)
                        progThread.interrupt();


                    new Handler(Looper.getMainLooper()).post(new Runnable() { //Runnable

                        @Override
                        public void run() {
                            recieverActivity.setProgressTo(full_read, imgProg, vidProg, audProg, docProg, appProg, calProg, conProg);
                        }
                    });

                }

            }

        });
        progThread.start();

        for (int i = 0; i < size; i++) {
            // False after a failed file, so this index and every later one are skipped while the
            // loop still runs to size.
            if (lastFileReceived) {
                try {
                    lastFileReceived = false;
                    File file;

                    final String type = types[i];

                    // Contacts, messages, call logs and calendar data go to PhoneCloneCSVs under
                    // external storage, named after the last path segment and truncated to empty
                    // before their bytes arrive.
                    if (type.equals(Consts.contacts) || type.equals(Consts.messages) || type.equals(Consts.callLogs) || type.equals(Consts.calendarData)) {
                        name = paths[i].substring(paths[i].lastIndexOf("/") + 1);
                        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "PhoneCloneCSVs");
                        if (!dir.exists())
                            dir.mkdir();

                        String selected_path = dir.getPath() + File.separator + name;

                        file = new File(selected_path);
                        try {
                            file.createNewFile();
                            new FileOutputStream(file).close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                    } else if (types[i].equals(Consts.applications)) {
                        //apks
                        name = names[i].replace(File.separatorChar, '_') + ".apk";
                        // The APK file is named from names[i] with each separator turned into '_'
                        // plus ".apk", e.g. "com/foo" becomes "com_foo.apk".
                        File dir = new File(appsPath);
                        if (!dir.exists()) {
                            dir.mkdir();
                        }

                        String selected_path = dir.getPath() + File.separator + name;

                        file = new File(selected_path);
                        try {
                            file.createNewFile();
                            new FileOutputStream(file).close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The received-app count goes up when the file is created, before its
                        // bytes arrive.
                        new Handler(Looper.getMainLooper()).post(new Runnable() { //Runnable

                            @Override
                            public void run() {
                                recieverActivity.updateReceivedAppNb();
                            }
                        });

                    } else if (types[i].equals(Consts.documents) && (!saveToOriginal)) {
                        // Reached only for documents when saveToOriginal is false; otherwise
                        // documents fall through to the media branch.
                        name = paths[i].substring(paths[i].lastIndexOf("/") + 1);
                        File dir = new File(docsPath);
                        if (!dir.isDirectory())
                            dir.mkdir();

                        String selected_path = dir.getPath() + File.separator + name;

                        file = new File(selected_path);
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        new Handler(Looper.getMainLooper()).post(new Runnable() { //Runnable

                            @Override
                            public void run() {
                                recieverActivity.updateReceivedOthersNb(type);
                            }
                        });
                    } else {
                        name = paths[i].substring(paths[i].lastIndexOf("/") + 1);
                        File dir;
                        if (saveToOriginal) {
                            // The sender's folder, e.g. "/storage/emulated/0/DCIM/Camera" for
                            // ".../Camera/a.jpg". It is kept only when it lies inside this phone's
                            // external storage; otherwise the file goes to PhoneCloneSdCardMedia.
                            String originalDir = paths[i].substring(0, paths[i].lastIndexOf("/"));
                            if (isInside(Environment.getExternalStorageDirectory(), new File(originalDir))) {
                                dir = makeDir(originalDir);
                            } else {
                                dir = new File(Environment.getExternalStorageDirectory() + File.separator + "PhoneCloneSdCardMedia");
                            }
                        } else {
                            dir = new File(mediaPath);
                        }
                        if (!dir.isDirectory())
                            dir.mkdir();

                        String selected_path = dir.getPath() + File.separator + name;

                        file = new File(selected_path);

                        try {
                            // If the file cannot be created where chosen, one retry is made in
                            // PhoneCloneSdCardMedia, and a second failure is only logged.
                            file.createNewFile();
                        } catch (IOException e) {
                            Log.e(TAG, e.toString());
                            dir = new File(Environment.getExternalStorageDirectory() + File.separator + "PhoneCloneSdCardMedia");
                            if (!dir.isDirectory())
                                dir.mkdir();

                            selected_path = dir.getPath() + File.separator + name;

                            file = new File(selected_path);

                            try {
                                file.createNewFile();
                            } catch (Exception e1) {
                                Log.e(TAG, e1.toString());
                            }
                            e.printStackTrace();
                        }

                        new Handler(Looper.getMainLooper()).post(new Runnable() { //Runnable

                            @Override
                            public void run() {
                                recieverActivity.updateReceivedOthersNb(type);
                            }
                        });
                    }

                    long length = lengths[i];

                    // Reads one boolean from the control stream before opening the file
                    // connection; its value is not used.
                    dis.readBoolean();
                    receiveFile(length, file,i);

                    // A file that did not arrive whole is removed.
                    if (!lastFileReceived) {
                        file.delete();
                    }

                    // CSV-type files are handed to the activity's writeCsv on the main thread only
                    // after their bytes are on disk.
                    new Handler(Looper.getMainLooper()).post(new Runnable() { //Runnable

                        @Override
                        public void run() {
                            if (type.equals(Consts.contacts) || type.equals(Consts.messages) || type.equals(Consts.callLogs) || type.equals(Consts.calendarData)) {
                                recieverActivity.writeCsv(type);
                            }
                        }


                    });


                } catch (Exception e) {
                    // An exception for one file is reported and stops the progress thread, but the
                    // loop goes on. If it happened before receiveFile set lastFileReceived, that
                    // flag stays false and all later files are skipped.
                    Log.e("FILE_RECV", "Failed at file reciever main:" + e.toString());
                    e.printStackTrace();
                    String errMsg = e.toString();
                    invokeTransCallback(errMsg.substring(errMsg.lastIndexOf(":") + 1));
                    progThread.interrupt();
                }
            }

        }

        // Runs once every index has been visited, whether the files arrived or were skipped.
        progThread.interrupt();
        try {
            sock.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Compares canonical paths, so ".", ".." and symbolic links are resolved first. The separator
     * in the prefix test keeps "/sdcard0/x" from counting as inside "/sdcard", and any IOException
     * counts as outside.
     */
    private static boolean isInside(File base, File f) {
        try {
            String basePath = base.getCanonicalPath();
            String path = f.getCanonicalPath();
            return path.equals(basePath) || path.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates a directory and its missing parents, recursing upward until it meets one that
     * exists. For example, for ".../0/DCIM/Camera" with only ".../0" present, it makes DCIM and
     * then Camera. Nothing is made when the last segment is "0".
     */
    private File makeDir(String fileName) {
        File cache = new File(fileName);
        if (!cache.isDirectory()) {
            String lastNameString = fileName.substring(fileName.lastIndexOf("/") + 1);
            if (!lastNameString.equals("0")) {
                String fileDir = fileName.substring(0, fileName.lastIndexOf("/"));
                String fileLastDirString = fileDir.substring(fileDir.lastIndexOf("/"));
                if (!fileLastDirString.equals("0")) {
                    makeDir(fileDir);
                }
                cache = new File(fileName);
                if (!cache.isDirectory()) {
                    cache.mkdir();
                }
            }
        }
        return cache;
    }

    /**
     * Opens a new socket to FILE_PORT at the sender's address for each file, reads until the
     * sender closes it and writes everything to f. On return, lastFileReceived tells the caller
     * whether the file is whole.
     */
    public void receiveFile(long length, File f,int typeIndex) {
        // file contents arrive over a separate connection on FileSender.FILE_PORT
        Socket sock = new Socket();
       try {
            // Connects with a 5-second timeout, then makes one more attempt on a fresh socket with
            // 7 seconds.
            sock.connect(new InetSocketAddress(IP, FileSender.FILE_PORT), 5000);
        } catch (IOException e) {
            try {
                sock.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            Log.e("FileRecieverMethod", "Error in sock.connect: " + e.getMessage());
            e.printStackTrace();
            try {
                sock = new Socket();
                 sock.connect(new InetSocketAddress(IP, FileSender.FILE_PORT), 7000);

            } catch (IOException e3) {
                Log.e("FileRecieverMethod", "Error in sock.connect second try: " + e3.getMessage());
                e3.printStackTrace();
                // no connection, no file: lastFileReceived stays false
                String errMsg = e3.toString();
                invokeTransCallback(errMsg.substring(errMsg.lastIndexOf(":") + 1));
                return;
            }

        }
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(sock.getInputStream());
        } catch (IOException e2) {
            Log.e("FileRecieverMethod", "Error making datainput stream stream: " + e2.getMessage());
            e2.printStackTrace();
        }
        BufferedInputStream bis = new BufferedInputStream(dis);
        FileOutputStream fos = null;
        try {
            // create a new file output stream
            // from the specified file object
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e1) {
            Log.e("FileRecieverMethod", "Error making file output stream: " + e1.getMessage());
            e1.printStackTrace();
        }

        byte[] buffer = new byte[bufferSize];
        count_prog = 0;

        try {
            int j;

            // Reading stops only at end of stream; length is used just for the check after the
            // loop.
            while ((j = bis.read(buffer, 0,bufferSize)) != -1) {
                // Set true on each chunk; the check after the loop decides the final value.
                lastFileReceived = true;

                // Each chunk adds its size j, at most bufferSize, so a 3,000,000-byte file needs
                // at least three reads.
                updateProgress(j, typeIndex);

                fos.write(buffer, 0, j);
                count_prog += j;


            }
            // The file is whole once all its bytes are here, which an empty one is at once. A
            // connection that ends early leaves it short.
            if (count_prog < length) {
                throw new EOFException(count_prog + " of " + length + " bytes");
            }
            lastFileReceived = true;
        }catch (Exception e){
            Log.e("FileRecieverMethod", "Error in While loop: " + e.getMessage());
            // Any failure in the read loop, including the short-file check, marks the file as not
            // received, so the caller deletes it and skips the rest.
            lastFileReceived = false;
            String errMsg = e.toString();
            invokeTransCallback(errMsg.substring(errMsg.lastIndexOf(":") + 1));

        }

        try {
            // Closing runs after failures too, and errors here are reported to the callbacks as
            // well.
            sock.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            String errMsg = e.toString();
            invokeTransCallback(errMsg.substring(errMsg.lastIndexOf(":") + 1));
            Log.e("FileRecieverMethod", "Failed at file reciever method: " + e.getMessage());
        }
    }

    /**
     * Every callback added is kept in order and receives each message; the list is never cleared.
     */
    public void addTransCallback(TransferCallback transferCallback) {
        transferCallbacks.add(transferCallback);
    }
    /**
     * Runs on the thread that hit the error, which is the transfer thread, not the main thread.
     */
    void  invokeTransCallback(String transMsg){
        for(TransferCallback transferCallback: transferCallbacks){
            transferCallback.transferInterupted(transMsg);
        }
    }

    /**
     * Adds j to the counter for types[typeIndex] and always to full_read, e.g. a 4,096-byte chunk
     * of a picture raises both imgProg and full_read by 4,096.
     */
    void updateProgress(long j, int typeIndex) {
        final String type = types[typeIndex];
        if (type.equals(Consts.pictures)) {
            imgProg += j;
        } else if (type.equals(Consts.videos)) {
            vidProg += j;
        } else if (type.equals(Consts.audios)) {
            audProg += j;
        } else if (type.equals(Consts.documents)) {
            docProg += j;
        } else if (type.equals(Consts.applications)) {
            appProg += j;
        } else if (type.equals(Consts.calendarData)) {
            calProg += j;
        } else if (type.equals(Consts.contacts)) {
            conProg += j;
        }
        full_read += j;
    }


    /**
     * Stops the progress thread if the receiver is collected while that thread still runs.
     */
    @Override
    protected void finalize() throws Throwable {
        progThread.interrupt();
        super.finalize();
    }


}

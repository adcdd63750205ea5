/*
 * Work runs on one thread that the constructor starts once both listening sockets are bound. It
 * takes the selected entries of the shared static SelectionActivity.allList at the moment the
 * thread starts, so later ticks do not change what is sent. Per file, progress and the file's type
 * are reported to SenderActivity after its bytes are written. Both listeners are closed when the
 * run ends, whether it finished or failed.
 */
package com.qualenor.production.switchphone.datatransfer;

import android.content.Context;
import android.util.Log;

import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.activities.SenderActivity;
import com.qualenor.production.switchphone.models.FileToBeSent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The sending side of FileReceiver. On the given port it waits for the receiver's boolean, then
 * lists the selected files of SelectionActivity.allList (count; name, path and type of each; then
 * their lengths). Each file follows as a boolean on that connection and its bytes on a fresh
 * connection to port 3030, closed at the file's end. SenderActivity hears of every file.
 */
public class FileSender implements Runnable {
    /**
     * Each file gets its own accepted connection on this port, and the end of that stream marks
     * the end of the file.
     */
    static final int FILE_PORT = 3030;
    String TAG = getClass().getName();
    SenderActivity senderActivity;
    ServerSocket serverSocket, fileServerSocket;

    /**
     * Both ports are bound here, so the receiver finds them listening once it is told to start.
     * The ip is the receiver's business: this side only listens.
     */
    public FileSender(Context context, String ip, int port) {
        // The context must be a SenderActivity, or the cast throws.
        senderActivity = (SenderActivity) context;
        try {
            // The thread starts only if both ports bind; otherwise the error is logged and nothing
            // is sent.
            serverSocket = new ServerSocket(port);
            fileServerSocket = new ServerSocket(FILE_PORT);
            new Thread(this).start();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void run() {
        // Selection is copied once, so the count, the names and the lengths all describe the same
        // files.
        List<FileToBeSent> files = new ArrayList<>();
        for (FileToBeSent file : SelectionActivity.allList) {
            if (file.isSelected()) {
                files.add(file);
            }
        }
        try (Socket socket = serverSocket.accept()) {
            DataInputStream dis = new DataInputStream(socket.getInputStream());
            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
            // The value is ignored; reading it just waits until the receiver is ready.
            dis.readBoolean();
            dos.writeInt(files.size());
            for (FileToBeSent file : files) {
                dos.writeUTF(file.getName());
                dos.writeUTF(file.getPath());
                dos.writeUTF(file.getType());
            }
            for (FileToBeSent file : files) {
                // For two files of 10 and 20 bytes, the stream carries 2, then three strings per
                // file, then 10 and 20.
                dos.writeLong(new File(file.getPath()).length());
            }
            // A running total: after those two files, updateProg receives 10 and then 30.
            long sent = 0;
            for (FileToBeSent file : files) {
                senderActivity.runOnUiThread(() -> senderActivity.updateFileName(file.getName()));
                // The boolean tells the receiver to open the next file connection; files go in the
                // order they were listed.
                dos.writeBoolean(true);
                sent += sendFile(file);
                // Unlike the two calls around it, updateProg runs on this worker thread.
                senderActivity.updateProg(sent);
                senderActivity.runOnUiThread(() -> senderActivity.sendType(file.getType()));
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            // Both listeners are closed in finally, so the ports are freed even after an error.
            close(serverSocket);
            close(fileServerSocket);
        }
    }

    /**
     * Returns the number of bytes sent.
     */
    long sendFile(FileToBeSent file) throws IOException {
        long sent = 0;
        // The accept blocks until the receiver connects. Closing the socket after the last byte
        // ends the stream that marks the file's end.
        try (Socket socket = fileServerSocket.accept(); InputStream in = new FileInputStream(file.getPath())) {
            OutputStream out = socket.getOutputStream();
            // The file is copied in 64 KiB chunks: a 150 KiB file goes out as 64, 64 and 22 KiB,
            // and 153600 is returned.
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                sent += read;
            }
        }
        return sent;
    }

    void close(ServerSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }
}

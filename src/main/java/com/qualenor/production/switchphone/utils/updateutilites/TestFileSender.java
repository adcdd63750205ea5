/*
 * Listens on a fixed TCP port, accepts a single connection on a background thread and sends one
 * file to TestFileReceiver. The header goes first: the name twice, the path, then the length. The
 * raw bytes follow, and closing the stream marks the end. The server socket is bound in the
 * constructor, so a receiver can connect as soon as the constructor returns.
 */
package com.qualenor.production.switchphone.utils.updateutilites;

import android.content.Context;

import com.qualenor.production.switchphone.models.FileToBeSent;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

public class TestFileSender implements Runnable{

    int port= 6584;
    Thread senderThread;
    Socket socket;
    ServerSocket serverSocket;
    InputStream inFromReceiver;
    OutputStream outToReceiver;
    DataOutputStream dos;
    DataInputStream dis;
    File file;
    List<FileToBeSent> sendingList;


    public TestFileSender(Context context, File file){
        this.file = file;
        try {
            // if the port is already taken, the stack trace is printed and no thread is started
            serverSocket = new ServerSocket(port);
            senderThread = new Thread(this);
            // start, unlike the receiver, so only the new thread blocks in accept
            senderThread.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void run() {

        try {
            // only one connection is taken; the server socket is closed at the end, so later
            // connects are refused
            socket = serverSocket.accept();
            inFromReceiver = socket.getInputStream();
            outToReceiver = socket.getOutputStream();

        } catch (IOException e) {
            e.printStackTrace();
        }

        dos = new DataOutputStream(outToReceiver);
        dis = new DataInputStream(inFromReceiver);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // the order TestFileReceiver reads: the first name becomes the saved file name, the
            // next two strings are skipped and the length is compared with the bytes received
            dos.writeUTF(file.getName());
            dos.writeUTF(file.getName());
            dos.writeUTF(file.getPath());
            // the length is taken now, so a file that changes while it is sent makes the
            // receiver's comparison fail
            dos.writeLong(file.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        BufferedOutputStream bos = new BufferedOutputStream( dos);
        byte[] buffer = new byte[4096];
        int count = 0;

        try {
            while ( (count = fis.read(buffer,0,buffer.length))!=  (-1)){
                bos.write(buffer,0,count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // closing bos flushes the last buffered bytes and closes the socket stream and the
            // socket, so the receiver sees end of stream and its read loop ends
            bos.close();
            fis.close();
            serverSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

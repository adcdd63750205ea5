/*
 * Connects as a client to a fixed TCP port on the given address and reads one file. The sender
 * first writes a header of three writeUTF strings and a long length, then the raw bytes until it
 * closes the connection. The file is saved in the external storage directory under the last path
 * element of the first string. The constructor calls run directly, so the whole transfer happens
 * on the caller's thread before the constructor returns, and isFileReceived can be read
 * afterwards.
 */
package com.qualenor.production.switchphone.utils.updateutilites;

import android.os.Environment;

import com.qualenor.production.switchphone.activities.RecieverActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class TestFileReceiver implements Runnable {

    /**
     * must match the port TestFileSender listens on
     */
    int port= 6584;
    Thread receiverThread;
    Socket receiverSocket;
    InetAddress ip;
    InputStream inFromSender;
    OutputStream outToSender;
    DataOutputStream dos;
    DataInputStream dis;
    /**
     * set only at the very end of run, by comparing the bytes read with the header length
     */
    public boolean isFileReceived =false;
    RecieverActivity clientActivity;
    public File outputFile;

    public TestFileReceiver(RecieverActivity clientActivity, InetAddress ip){
        this.ip =ip;
        this.clientActivity =clientActivity;

        try {
            // blocks until connected; on failure the stack trace is printed, no transfer happens
            // and isFileReceived stays false
            receiverSocket = new Socket(ip,port);
            receiverThread = new Thread(this);
            // run is called rather than start, so no new thread executes and the calling thread
            // carries the transfer
            receiverThread.run();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    @Override
    public void run() {

        try {
            inFromSender = receiverSocket.getInputStream();
            outToSender = receiverSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        dos = new DataOutputStream(outToSender);
        dis = new DataInputStream(inFromSender);
        FileOutputStream fos = null;

        String inputFileName=null;
        long length = 0;

        // header: file name, two further strings and the file length
        try {
            // read in the order TestFileSender writes them: name, name again, path, length; only
            // the first string and the length are kept
            inputFileName= dis.readUTF();
            dis.readUTF();
            dis.readUTF();
            length = dis.readLong();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // only the last path element of the received name is used
        outputFile = new File(Environment.getExternalStorageDirectory()+ File.separator + new File(String.valueOf(inputFileName)).getName());
        try {
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            fos= new FileOutputStream(outputFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // nowhere to write it: the test file is not received
            try {
                receiverSocket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return;
        }



        // the loop stops only when the sender closes its side; the header length does not stop it
        // and is only compared afterwards
        byte[] buffer = new byte[4096];
        int count = 0;
        long received = 0;

        // wrapping after the header loses no bytes, because DataInputStream reads from the socket
        // without reading ahead
        BufferedInputStream bis = new BufferedInputStream( dis);
        try {
            while ( (count=bis.read(buffer,0,buffer.length))!= (-1)){
                fos.write(buffer,0,count);
                received += count;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // e.g. a header length of 10000 with 8192 bytes read before the close gives false
        try {
            fos.close();


            receiverSocket.close();
            // a transfer cut short is not the test file
            isFileReceived = received == length;
        } catch (IOException e) {
            e.printStackTrace();

        }

    }

}

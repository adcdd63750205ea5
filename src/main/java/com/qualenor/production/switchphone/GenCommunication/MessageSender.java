/*
 * Runs a TCP server on port 1603 that accepts receiving devices and pushes them fixed-size status
 * records about the data being sent. A background listening thread accepts each connection and
 * wraps it in a SyncSocket, which first reads the peer's nickname. The socket is then added to
 * connectedSockets and registered listeners are notified. Each public send*Size method starts a
 * thread that waits until getRecieverName() is non-null, then writes one record to every connected
 * socket. A record is an int Commands ordinal, a long and an int, written under that socket's own
 * lock. close() shuts every client and the server socket and clears the shared instance.
 */
package com.qualenor.production.switchphone.GenCommunication;

import android.util.Log;

import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.interfaces.MessageRecieverConnectionListener;
import com.qualenor.production.switchphone.utils.Commands;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MessageSender {


    private String TAG = "MessageSender";
    /**
     * Stays null if binding the port fails in the constructor; accept() on it then throws, the
     * catch stops the loop, and close() logs the failure from serv.close().
     */
    private ServerSocket serv;
    /**
     * Shared server handed out by getInstance(); both close() methods can reset it to null so the
     * next getInstance() builds and binds a fresh one.
     */
    private static MessageSender instance;
    /**
     * True while the accept loop should keep going; it turns false only when accept or the
     * handshake throws, and SyncSocket.close() checks it before clearing instance.
     */
    private AtomicBoolean running;
    private Thread listeningThread;
    private Thread runningThread;
    // the sender threads walk it while clients join and leave
    private List<SyncSocket> connectedSockets;
    /**
     * Called with the newest client's nickname after each handshake; entries are only ever added,
     * so passing the same listener twice makes it fire twice.
     */
    private List<MessageRecieverConnectionListener> listeners = new ArrayList<>();
    /**
     * Single worker thread used by SendingComplete, so completion records from several sockets are
     * written one after another, off the caller's thread.
     */
    private Executor exec;
    Lock main_lock = new ReentrantLock();

    /**
     * Lazily creates the shared server; a new instance is already listening when returned.
     */
    public static MessageSender getInstance() {
        if(instance == null) {
            instance = new MessageSender();
        }
        return instance;
    }

    public MessageSender() {
        try {
            serv = new ServerSocket(1603);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // Copy-on-write, so each for-each loop over it walks a snapshot and adds or removes from
        // other threads never throw ConcurrentModificationException mid-send.
        connectedSockets = new CopyOnWriteArrayList<>();
        exec = Executors.newSingleThreadExecutor();


        // Set before the thread starts because the loop reads it on its first pass.
        running = new AtomicBoolean(true);
        listeningThread = new Thread (new Runnable() {
            @Override
            public void run() {
                while (running.get()) {
                    try {
                        // Blocks until a device connects; the SyncSocket constructor then blocks
                        // again reading the nickname, so clients are handled one at a time,
                        // handshake included.
                        Socket s = serv.accept();
                        SyncSocket ss  =new SyncSocket(s);
                        // a client that left before its nickname is already closed
                        if (ss.clientNick == null) {
                            continue;
                        }
                        // Added before listeners are told, so getRecieverName() inside
                        // connectionInitiated already returns this client's nickname.
                        connectedSockets.add(ss);
                        connectionInitiated();
                    } catch (Exception e)
                    {
                        // Any failure here, including the one caused by close() shutting serv,
                        // ends accepting for good; nothing restarts the loop.
                        running.set(false);
                        Log.e(TAG, e.toString());
                    }
                }
            }
        });
        listeningThread.start();
    }

    public void setConnectionListener(MessageRecieverConnectionListener l) {
        listeners.add(l);
    }

    /**
     * Runs on the listening thread, not the UI thread.
     */
    void connectionInitiated() {
        for(MessageRecieverConnectionListener l: listeners)
            l.onMessageRecieverConnected(getRecieverName());
    }


    public void kick(String nick) {
        for(SyncSocket ss: connectedSockets) {
            String clientNick = ss.clientNick;
        }
    }

    /**
     * Overwritten with each newly connected client's nickname during its handshake.
     */
    String devName;

    /**
     * Returns the nickname of the last entry in connectedSockets, or null when none is connected;
     * with clients A then B connected it returns B's. The send methods treat null as no receiver
     * yet.
     */
    public String getRecieverName() {
        String name = null;
        for(SyncSocket ss: connectedSockets) {
            name = ss.clientNick;
        }
        return name;
    }

    /**
     * Returns at once; each send call below starts its own thread, so the seven records can reach
     * the client in any order. Messages and call logs are not sent from here.
     */
    public void sendAllSizes() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops until SelectionActivity reports all its lists ready, so the sizes below
                // are read only after that.
                while(!SelectionActivity.areAllListsReady()) {
                }
                // Contacts and calendars pass getNumberOfEntries() as the count, while media, apps
                // and documents pass getNumOfSelecFile().
                sendContactsSize(SelectionActivity.contactsFiles.getSize(), SelectionActivity.contactsFiles.getNumberOfEntries());
                sendCalenderSize(SelectionActivity.calendarsFiles.getSize(), SelectionActivity.calendarsFiles.getNumberOfEntries());
                sendVideosSize(SelectionActivity.videoFiles.getSize(), SelectionActivity.videoFiles.getNumOfSelecFile());
                sendAudiosSize(SelectionActivity.audioFiles.getSize(), SelectionActivity.audioFiles.getNumOfSelecFile());
                sendImagesSize(SelectionActivity.imageFiles.getSize(), SelectionActivity.imageFiles.getNumOfSelecFile());
                sendAppsSize(SelectionActivity.appFiles.getSize(), SelectionActivity.appFiles.getNumOfSelecFile());
                sendDocsSize(SelectionActivity.docFiles.getSize(), SelectionActivity.docFiles.getNumOfSelecFile());
            }
        });
        t.start();
    }

    /**
     * Same pattern as the other send*Size methods: synchronized covers only creating and starting
     * the thread, which then waits for a client and writes the record to each socket.
     */
    public synchronized void sendContactsSize(final long size, final int selecteditems) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits for at least one completed handshake; the list is walked once after the
                // wait, so clients connecting later never get this record.
                while (getRecieverName() == null) {
                }
                for(SyncSocket socket: connectedSockets) {
                    // A socket whose earlier write failed has socket == null, so this call closes
                    // and removes it instead of writing.
                    socket.sendTotalContactsSize(size, selecteditems);
                }
            }
        });
        t.start();
    }

    /**
     * Sends a NumberOfMessages record; sendAllSizes does not call this, so callers trigger it
     * separately.
     */
    public synchronized void sendMessagesSize(final long size, final int selecteditems) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (getRecieverName() == null) {
                }
                for(SyncSocket socket: connectedSockets) {
                    socket.sendTotalMessagesSize(size, selecteditems);
                }
            }
        });
        t.start();
    }

    /**
     * Sends a NumberOfCallLogs record; like sendMessagesSize, it is not part of sendAllSizes.
     */
    public synchronized void sendCallLogsSize(final long size, final int selecteditems) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (getRecieverName() == null) {
                }
                for(SyncSocket socket: connectedSockets) {
                    socket.sendTotalCallLogsSize(size, selecteditems);
                }
            }
        });
        t.start();
    }

    public synchronized void sendCalenderSize(final long size, final int selecteditems) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (getRecieverName() == null) {
                }
                for(SyncSocket socket: connectedSockets) {
                    socket.sendTotalCalenderSize(size, selecteditems);
                }
            }
        });
        t.start();
    }

    public synchronized void sendDocsSize(final long size, final int selecteditems) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (getRecieverName() == null) {
                }
                for(SyncSocket socket: connectedSockets) {
                    socket.sendTotalDocSize(size, selecteditems);
                }
            }
        });
        t.start();
    }

    /**
     * The count goes out as the record's int field, after the long byte size.
     */
    public synchronized void sendImagesSize(final long size, final int itemsSelected) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (getRecieverName() == null) {
                }
                for(SyncSocket socket: connectedSockets) {
                    socket.sendTotalPhotosSize(size, itemsSelected);
                }
            }
        });
        t.start();
    }

    public synchronized void sendAudiosSize(final long size, final int itemsSelected) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (getRecieverName() == null) {
                }
                for(SyncSocket socket: connectedSockets) {
                    socket.sendTotalAudioSize(size, itemsSelected);
                }
            }
        });
        t.start();
    }

    public synchronized void sendVideosSize(final long size, final int selecteditems) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (getRecieverName() == null) {
                }
                for(SyncSocket socket: connectedSockets) {
                    socket.sendTotalVideoSize(size, selecteditems);
                }
            }
        });
        t.start();
    }

    public synchronized void sendAppsSize(final long size, final int length) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (getRecieverName() == null) {
                }
                for(SyncSocket socket: connectedSockets) {
                    socket.sendTotalAppsSize(size, length);
                }
            }
        });
        t.start();
    }

    /**
     * Sends a TotalDataSize record whose int field is always 0.
     */
    public synchronized void sendTotalSize(final long size) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (getRecieverName() == null) {
                }
                for(SyncSocket socket: connectedSockets) {
                    socket.sendTotalSize(size);
                }
            }
        });
        t.start();
    }




    /**
     * Unlike the send*Size methods this writes on the caller's thread and does not wait for a
     * client; with none connected it does nothing.
     */
    public void makeFileReciver() {
        for(SyncSocket socket: connectedSockets) {
            socket.makeFileReciver();
        }
    }





    // Each message is a command ordinal, a long value and an int value.
    class SyncSocket {
        /**
         * Written only while holding lock.
         */
        DataOutputStream dos;
        DataInputStream dis;
        Socket socket;
        /**
         * Stays null when the handshake read fails; the accept loop uses that to drop the
         * connection.
         */
        String clientNick;
        /**
         * Per-socket lock that keeps each 16-byte record (4-byte int, 8-byte long, 4-byte int)
         * contiguous when several sender threads write to this socket at once.
         */
        Lock lock;

        /**
         * Blocks on readUTF, a two-byte length followed by modified UTF-8, until the nickname
         * arrives; on failure it closes itself and leaves clientNick null.
         */
        public SyncSocket(Socket s) {
            socket = s;
            lock = new ReentrantLock();
            try {
                dos = new DataOutputStream(socket.getOutputStream());
                dis = new DataInputStream(socket.getInputStream());
                // The outer devName also takes the nickname, so it holds the most recent
                // successful handshake's value.
                devName = clientNick = dis.readUTF();
            } catch (IOException e) {
                Log.e("SYNC_SOCK", e.toString());
                close();
            }
        }

        /**
         * Writes a StartReciever record with both payload fields zero, the same bytes
         * makeFileReciver sends.
         */
        public void startReciever(long size) {
            if(socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.StartReciever.ordinal());
                    dos.writeLong(0);
                    dos.writeInt(0);
                } catch (Exception e) {
                    Log.e("SYNC_SOCK", e.toString());
                    // Clearing socket marks the connection dead; the next send takes the else
                    // branch and closes it. The unlock sits after the catch, so a failed write
                    // still releases the lock.
                    socket = null;
                }
                lock.unlock();
            } else {
                // Closing also removes this entry from connectedSockets, so later send loops skip
                // it.
                close();
            }
        }

        /**
         * For size 2048 and count 3 this writes the NumberOfDocuments ordinal, then the long 2048,
         * then the int 3.
         */
        public void sendTotalDocSize(long size, int count) {
            if(socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.NumberOfDocuments.ordinal());
                    dos.writeLong(size);
                    dos.writeInt(count);
                } catch (Exception e) {
                    Log.e("SYNC_SOCK", e.toString());
                    socket = null;
                }
                lock.unlock();
            } else {
                close();
            }
        }

        public void sendTotalAppsSize(long size, int count) {
            if(socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.NumberOfApplications.ordinal());
                    dos.writeLong(size);
                    dos.writeInt(count);
                } catch (Exception e) {
                    Log.e("SYNC_SOCK", e.toString());
                    socket = null;
                }
                lock.unlock();
            } else {
                close();
            }
        }

        public void sendTotalContactsSize(long size, int count) {
            if(socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.NumberOfContacts.ordinal());
                    dos.writeLong(size);
                    dos.writeInt(count);
                } catch (Exception e) {
                    Log.e("SYNC_SOCK", e.toString());
                    socket = null;
                }
                lock.unlock();
            } else {
                close();
            }
        }

        public void sendTotalMessagesSize(long size, int count) {
            if(socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.NumberOfMessages.ordinal());
                    dos.writeLong(size);
                    dos.writeInt(count);
                } catch (Exception e) {
                    Log.e("SYNC_SOCK", e.toString());
                    socket = null;
                }
                lock.unlock();
            } else {
                close();
            }
        }

        public void sendTotalCallLogsSize(long size, int count) {
            if(socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.NumberOfCallLogs.ordinal());
                    dos.writeLong(size);
                    dos.writeInt(count);
                } catch (Exception e) {
                    Log.e("SYNC_SOCK", e.toString());
                    socket = null;
                }
                lock.unlock();
            } else {
                close();
            }
        }

        public void sendTotalCalenderSize(long size, int count) {
            if(socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.NumberOfCalenderEvents.ordinal());
                    dos.writeLong(size);
                    dos.writeInt(count);
                } catch (Exception e) {
                    Log.e("SYNC_SOCK", e.toString());
                    socket = null;
                }
                lock.unlock();
            } else {
                close();
            }
        }

        public void sendTotalVideoSize(long size, int count) {
            if(socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.VideosSize.ordinal());
                    dos.writeLong(size);
                    dos.writeInt(count);
                } catch (Exception e) {
                    Log.e("SYNC_SOCK", e.toString());
                    socket = null;
                }
                lock.unlock();
            } else {
                close();
            }
        }

        public void sendTotalAudioSize(long size, int count) {
            if(socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.AudiosSize.ordinal());
                    dos.writeLong(size);
                    dos.writeInt(count);
                } catch (Exception e) {
                    Log.e("SYNC_SOCK", e.toString());
                    socket = null;
                }
                lock.unlock();
            } else {
                close();
            }
        }

        public void sendTotalPhotosSize(long size, int count) {
            if(socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.ImagesSize.ordinal());
                    dos.writeLong(size);
                    dos.writeInt(count);
                } catch (Exception e) {
                    Log.e("SYNC_SOCK", e.toString());
                    socket = null;
                }
                lock.unlock();
            } else {
                close();
            }
        }


        public void makeFileReciver() {
            if(socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.StartReciever.ordinal());
                    dos.writeLong(0);
                    dos.writeInt(0);
                } catch (IOException e) {
                    Log.e("SYNC_SOCK", e.toString());
                    socket = null;
                }
                lock.unlock();
            } else {
                close();
            }
        }

        /**
         * Only the null check runs on the caller's thread; the write and close are queued on exec,
         * so the caller never blocks on the network.
         */
        public void SendingComplete() {
            if(socket != null && dos != null) {
                exec.execute(new Runnable() {
                    @Override
                    public void run() {
                        lock.lock();
                        try {
                            dos.writeInt(Commands.SendingComplete.ordinal());
                            dos.writeLong(0);
                            dos.writeInt(0);
                            // Closes while still holding lock, which is reentrant; this record is
                            // the last one the client gets on this connection.
                            close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        lock.unlock();
                    }
                });
            }
        }

        public void sendTotalSize(long size) {
            if(socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.TotalDataSize.ordinal());
                    dos.writeLong(size);
                    dos.writeInt(0);
                } catch (Exception e) {
                    Log.e("SYNC_SOCK", e.toString());
                    socket = null;
                }
                lock.unlock();
            } else {
                close();
            }
        }

        /**
         * True after a failed write cleared socket; its output stream stays open until close()
         * runs.
         */
        public boolean isNull() {
            return socket == null;
        }

        public void close() {
                try {
                    // Removed first, so send loops that start afterwards skip this client even if
                    // closing below throws.
                    MessageSender.this.connectedSockets.remove(this);
                    if (socket != null) {
                        socket.close();
                    } else {
                        // a failed write dropped the socket; closing its stream closes it
                        dos.close();
                    }
                } catch (Exception e) {
                    Log.e("SYNC_SOCK", e.toString());
                }
                // while the server still accepts clients, it stays the one that holds its port
                if (instance == MessageSender.this && !running.get()) {
                    instance = null;
                }
        }

    }


    /**
     * Closes the clients and the server socket when the object is finalized without an explicit
     * close().
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    /**
     * Closing serv makes the blocked accept() throw, which sets running false and ends the
     * listening thread.
     */
    public void close() {
        // SyncSocket.close() removes itself from connectedSockets, so iterate over a copy
        for(SyncSocket socket: new ArrayList<>(connectedSockets)) {
            socket.close();
        }
        try {
            // If binding failed in the constructor, serv is null and the resulting exception is
            // caught and logged here.
            serv.close();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // an older server, closed again by finalize, leaves the current one in place
        if (instance == this) {
            instance = null;
        }
    }

}

/*
 * Runs a TCP server on port 3020 that accepts peers and pushes them fixed-size control messages
 * over each connection. A background thread accepts each connection and wraps it in a SyncSocket,
 * which first reads the peer's nickname. Only then is the peer added to connectedSockets,
 * listeners are told, and a transfer-rate test is scheduled. Every message is an int command
 * ordinal, a long and an int (16 bytes), written under the socket's own lock so messages from
 * different threads never interleave. The send*Size methods each start a thread that waits until
 * some peer has named itself and then writes to every connected peer.
 */
package com.qualenor.production.switchphone.utils.updateutilites;

import android.os.Environment;
import android.util.Log;

import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.listeners.MessageRecieverConnectionListener;
import com.qualenor.production.switchphone.listeners.TransferRate;
import com.qualenor.production.switchphone.utils.Commands;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MessageSender {

    private String TAG = "MessageSender";
    /**
     * Guarded only by the synchronized add and notify methods, so registering and notifying never
     * overlap.
     */
    private List<MessageRecieverConnectionListener> listeners = new ArrayList<>();
    private List<TransferRate> transferRatesListeners = new ArrayList<>();
    /**
     * Held by getInstance and cleared by either close method once this server stops serving.
     */
    private static MessageSender instance;
    private ServerSocket serv;
    // the sender threads walk it while peers join and leave
    private List<SyncSocket> connectedSockets;
    /**
     * Starts false and is set true in the SyncSocket constructor after a nickname arrives; nothing
     * here sets it back to false, so once any peer has named itself every later send thread passes
     * its wait at once.
     */
    private AtomicBoolean isReceiverConnected;
    /**
     * Set false only when accept or the nickname read throws, which ends the accept loop for good.
     */
    private AtomicBoolean running;
    /**
     * A single worker, so SendingComplete tasks run one at a time in the order they were queued.
     */
    private ExecutorService exec;
    private Thread listeningThread;
    /**
     * Overwritten with each new peer's nickname, so it holds the most recent one.
     */
    String devName;


    Lock main_lock = new ReentrantLock();
    private Thread runningThread;


    /**
     * Binds the port and starts accepting at once, so listeners registered after construction miss
     * any peer that connects before they are added.
     */
    public MessageSender() {
        try {
            // If binding fails, the error is only logged and the rest of the constructor still
            // runs with serv left unset: nothing is accepted, and close() has no server to close.
            serv = new ServerSocket(3020);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        connectedSockets = new CopyOnWriteArrayList<>();
        exec = Executors.newSingleThreadExecutor();
        isReceiverConnected = new AtomicBoolean(false);
        running = new AtomicBoolean(true);
        listeningThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked only between accepts; a thread blocked in accept wakes when serv is
                // closed, and that exception ends the loop.
                while (running.get() && serv != null) {
                    try {
                        // The SyncSocket constructor blocks on reading the nickname on this
                        // thread, so the next peer is not accepted until the current one has sent
                        // it.
                        Socket sock = serv.accept();
                        SyncSocket syncSocket = new SyncSocket(sock);
                        // a peer that left before its nickname is already closed: nobody connected
                        if (syncSocket.clientNick == null) {
                            continue;
                        }
                        connectedSockets.add(syncSocket);
                        // Listeners get the last nickname in the list, which is the peer just
                        // added.
                        connectionInitiated();
                        // Each new peer triggers a rate test on every connected peer, including
                        // ones tested before.
                        calTransferTime();
                    } catch (IOException ex) {
                        // Closing serv in close() lands here, which lets SyncSocket.close clear
                        // the singleton afterwards.
                        running.set(false);
                        Log.e(TAG, ex.toString());
                    }
                }
            }
        });
        listeningThread.start();
    }


    /**
     * Lazily created. close() resets instance to null, so the next call builds a new server that
     * binds port 3020 again.
     */
    public static MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender();
        }
        return instance;
    }

    public synchronized void setConnectionListener(MessageRecieverConnectionListener listener) {
        listeners.add(listener);
    }

    /**
     * Runs on the accept thread; listener callbacks are not moved to the UI thread.
     */
    synchronized void connectionInitiated() {
        for (MessageRecieverConnectionListener listener : listeners) {
            listener.onMessageRecieverConnected(getRecieverName());
        }
    }

    public synchronized void addTranferRateListener(TransferRate transferRate) {
        transferRatesListeners.add(transferRate);
    }

    /**
     * Called from calTransTime while that socket's lock is held, so a listener that blocks holds
     * up that peer's writes.
     */
    synchronized void invokeOnTransferRateAvailable(float transfRate) {
        for (TransferRate transferRate : transferRatesListeners) {
            transferRate.onTransferRateAvailable(transfRate);
        }
    }


    public void kick(String nickname) {
        for (SyncSocket sock : connectedSockets) {
            String clientNick = sock.clientNick;
        }
    }

    /**
     * Walks the whole list and keeps the last nickname, so with peers A then B it returns B; with
     * no peers it returns null.
     */
    public synchronized String getRecieverName() {
        String name = null;
        for (SyncSocket socket : connectedSockets) {
            name = socket.clientNick;
        }
        return name;
    }


    /**
     * Each send below starts its own thread, so the order in which categories reach the peer is
     * not fixed. Messages and call logs are not part of this batch.
     */
    public synchronized void sendAllSizes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Spins on this thread until SelectionActivity reports every list as ready.
                while (!SelectionActivity.areAllListsReady()) {
                }

                // Contacts and calendars send their entry count; the media, app and document
                // categories send the number of selected files.
                sendContactsSize(SelectionActivity.contactsFiles.getSize(), SelectionActivity.contactsFiles.getNumberOfEntries());
                sendCalenderSize(SelectionActivity.calendarsFiles.getSize(), SelectionActivity.calendarsFiles.getNumberOfEntries());
                sendVideosSize(SelectionActivity.videoFiles.getSize(), SelectionActivity.videoFiles.getNumOfSelecFile());
                sendAudiosSize(SelectionActivity.audioFiles.getSize(), SelectionActivity.audioFiles.getNumOfSelecFile());
                sendImagesSize(SelectionActivity.imageFiles.getSize(), SelectionActivity.imageFiles.getNumOfSelecFile());
                sendAppsSize(SelectionActivity.appFiles.getSize(), SelectionActivity.appFiles.getNumOfSelecFile());
                sendDocsSize(SelectionActivity.docFiles.getSize(), SelectionActivity.docFiles.getNumOfSelecFile());
            }
        }).start();
    }

    /**
     * Returns at once. The started thread waits for a named peer and then writes one
     * NumberOfContacts message to each peer in connectedSockets.
     */
    public synchronized void sendContactsSize(final long size, final int selecteditems) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isReceiverConnected.get()) ;
                // The CopyOnWriteArrayList iterator works on a snapshot, so peers that join or are
                // removed during the loop do not disturb it.
                for (SyncSocket sock : connectedSockets) {
                    sock.sendTotalContactsSize(size, selecteditems);
                }
            }
        }).start();

    }

    public synchronized void sendMessagesSize(final long size, final int selecteditems) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isReceiverConnected.get()) ;
                for (SyncSocket sock : connectedSockets) {
                    sock.sendTotalMessagesSize(size, selecteditems);
                }
            }
        }).start();
    }

    public synchronized void sendCallLogsSize(final long size, final int selecteditems) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isReceiverConnected.get()) ;
                for (SyncSocket sock : connectedSockets) {
                    sock.sendTotalCallLogsSize(size, selecteditems);
                }
            }
        }).start();
    }

    public synchronized void sendCalenderSize(final long size, final int selecteditems) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isReceiverConnected.get()) ;
                for (SyncSocket sock : connectedSockets) {
                    sock.sendTotalCalenderSize(size, selecteditems);
                }
            }
        }).start();
    }

    public synchronized void sendDocsSize(final long size, final int selecteditems) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isReceiverConnected.get()) ;
                for (SyncSocket sock : connectedSockets) {
                    sock.sendTotalDocSize(size, selecteditems);
                }
            }
        }).start();
    }

    public synchronized void sendImagesSize(final long size, final int itemsSelected) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isReceiverConnected.get()) ;
                for (SyncSocket sock : connectedSockets) {
                    sock.sendTotalPhotosSize(size, itemsSelected);
                }
            }
        }).start();
    }

    public synchronized void sendAudiosSize(final long size, final int itemsSelected) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isReceiverConnected.get()) ;
                for (SyncSocket sock : connectedSockets) {
                    sock.sendTotalAudioSize(size, itemsSelected);
                }
            }
        }).start();
    }

    public synchronized void sendVideosSize(final long size, final int selecteditems) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isReceiverConnected.get()) ;
                for (SyncSocket sock : connectedSockets) {
                    sock.sendTotalVideoSize(size, selecteditems);
                }
            }
        }).start();
    }

    public synchronized void sendAppsSize(final long sz, final int count) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isReceiverConnected.get()) ;
                for (SyncSocket sock : connectedSockets) {
                    sock.sendTotalAppsSize(sz, count);
                }
            }
        }).start();
    }


    /**
     * Same pattern as the category sends, but with no count: the trailing int written is always 0.
     */
    public synchronized void sendTotalSize(final long size) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isReceiverConnected.get()) ;
                for (SyncSocket sock : connectedSockets) {
                    sock.sendTotalSize(size);
                }
            }
        }).start();

    }

    /**
     * The three-second pause happens on a new thread, so the accept loop goes straight back to
     * accepting.
     */
    public synchronized void calTransferTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs the test one peer after another; each calTransTime blocks until that peer
                // answers.
                for (SyncSocket sock : connectedSockets) {
                    sock.calTransTime();
                }
            }
        }).start();

    }

    /**
     * Writes on the caller's thread and blocks until every peer's message is written.
     */
    public void makeFileReciver() {
        for (SyncSocket sock : connectedSockets) {
            sock.makeFileReciver();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    public void close() {
        // iterate over a copy because SyncSocket.close() removes itself from the list
        for (SyncSocket sock : new ArrayList<>(connectedSockets)) {
            sock.close();
        }

        try {
            if (serv != null) {
                serv.close();
            }
        } catch (IOException ex) {
            Log.e(TAG, ex.toString());
        }
        // Stops the SendingComplete worker so it no longer takes new tasks.
        exec.shutdown();
        // Clearing the singleton lets getInstance create a fresh server after a close. An older
        // server, closed again by finalize, leaves the current one in place.
        if (instance == this) {
            instance = null;
        }
    }


    /**
     * One connection to a peer. Its lock serialises the 16-byte messages, and a null socket marks
     * a write that failed.
     */
    class SyncSocket {
        Socket socket;
        Lock lock;
        DataInputStream dis;
        DataOutputStream dos;
        String clientNick;

        /**
         * Reads the peer's nickname before returning, so construction blocks until the peer sends
         * it or the read fails.
         */
        public SyncSocket(Socket sock) {
            socket = sock;
            lock = new ReentrantLock();
            try {
                dos = new DataOutputStream(socket.getOutputStream());

                dis = new DataInputStream(socket.getInputStream());
                // On failure clientNick stays null and close() runs, which is how the accept loop
                // knows to skip this peer.
                clientNick = dis.readUTF();
                devName = clientNick;
                // Releases every send thread waiting in the outer class.
                isReceiverConnected.set(true);
            } catch (IOException ex) {
                Log.e("SYNC_SOCK", ex.toString());
                close();
            }
        }

        /**
         * Writes the same StartReciever message as makeFileReciver, with 0 and 0 after the
         * command.
         */
        public void startReciever(long sz) {
            if (socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.StartReciever.ordinal());
                    dos.writeLong(0);
                    dos.writeInt(0);
                } catch (IOException ex) {
                    Log.e("SYNC_SOCK", ex.toString());
                    // Marks the connection failed. The next send sees the null socket and closes
                    // this peer in its else branch.
                    socket = null;
                }
                lock.unlock();
            } else close();
        }

        /**
         * For example, sz 5000 and count 3 write the NumberOfDocuments ordinal, then 5000 as a
         * long, then 3 as an int.
         */
        public void sendTotalDocSize(long sz, int count) {
            if (socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.NumberOfDocuments.ordinal());
                    dos.writeLong(sz);
                    dos.writeInt(count);
                } catch (IOException ex) {
                    Log.e("SYNC_SOCK", ex.toString());
                    socket = null;
                }
                lock.unlock();
            } else close();
        }

        public void sendTotalAppsSize(long sz, int count) {
            if (socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.NumberOfApplications.ordinal());
                    dos.writeLong(sz);
                    dos.writeInt(count);
                } catch (IOException ex) {
                    Log.e("SYNC_SOCK", ex.toString());
                    socket = null;
                }
                lock.unlock();
            } else close();
        }

        public void sendTotalContactsSize(long sz, int count) {
            if (socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.NumberOfContacts.ordinal());
                    dos.writeLong(sz);
                    dos.writeInt(count);
                } catch (IOException ex) {
                    Log.e("SYNC_SOCK", ex.toString());
                    socket = null;
                }
                lock.unlock();
            } else close();
        }

        public void sendTotalMessagesSize(long sz, int count) {
            if (socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.NumberOfMessages.ordinal());
                    dos.writeLong(sz);
                    dos.writeInt(count);
                } catch (IOException ex) {
                    Log.e("SYNC_SOCK", ex.toString());
                    socket = null;
                }
                lock.unlock();
            } else close();
        }

        public void sendTotalCallLogsSize(long sz, int count) {
            if (socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.NumberOfCallLogs.ordinal());
                    dos.writeLong(sz);
                    dos.writeInt(count);
                } catch (IOException ex) {
                    Log.e("SYNC_SOCK", ex.toString());
                    socket = null;
                }
                lock.unlock();
            } else close();
        }

        public void sendTotalCalenderSize(long sz, int count) {
            if (socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.NumberOfCalenderEvents.ordinal());
                    dos.writeLong(sz);
                    dos.writeInt(count);
                } catch (IOException ex) {
                    Log.e("SYNC_SOCK", ex.toString());
                    socket = null;
                }
                lock.unlock();
            } else close();
        }

        public void sendTotalVideoSize(long sz, int count) {
            if (socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.VideosSize.ordinal());
                    dos.writeLong(sz);
                    dos.writeInt(count);
                } catch (IOException ex) {
                    Log.e("SYNC_SOCK", ex.toString());
                    socket = null;
                }
                lock.unlock();
            } else close();
        }

        public void sendTotalAudioSize(long sz, int count) {
            if (socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.AudiosSize.ordinal());
                    dos.writeLong(sz);
                    dos.writeInt(count);
                } catch (IOException ex) {
                    Log.e("SYNC_SOCK", ex.toString());
                    socket = null;
                }
                lock.unlock();
            } else close();
        }

        public void sendTotalPhotosSize(long sz, int count) {
            if (socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.ImagesSize.ordinal());
                    dos.writeLong(sz);
                    dos.writeInt(count);
                } catch (IOException ex) {
                    Log.e("SYNC_SOCK", ex.toString());
                    socket = null;
                }
                lock.unlock();
            } else close();
        }

        /**
         * Same bytes as startReciever; the outer makeFileReciver calls this one for each peer.
         */
        public void makeFileReciver() {
            if (socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.StartReciever.ordinal());
                    dos.writeLong(0);
                    dos.writeInt(0);
                } catch (IOException ex) {
                    Log.e("SYNC_SOCK", ex.toString());
                    socket = null;
                }
                lock.unlock();
            } else close();
        }

        /**
         * Queued on the single worker, so it runs after any completion messages queued earlier for
         * other peers. With no socket, nothing is sent and the peer stays in the list.
         */
        public void SendingComplete() {
            if (socket != null && dos != null) {
                exec.execute(new Runnable() {
                    @Override
                    public void run() {
                        lock.lock();
                        try {
                            dos.writeInt(Commands.SendingComplete.ordinal());
                            dos.writeLong(0);
                            dos.writeInt(0);
                            // Closes this peer while still holding its lock, so no other write can
                            // slip in between the completion message and the close.
                            close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        lock.unlock();
                    }
                });
            }
        }


        public void sendTotalSize(long sz) {
            if (socket != null && dos != null) {
                lock.lock();
                try {
                    dos.writeInt(Commands.TotalDataSize.ordinal());
                    dos.writeLong(sz);
                    dos.writeInt(0);
                } catch (IOException ex) {
                    Log.e("SYNC_SOCK", ex.toString());
                    socket = null;
                }
                lock.unlock();
            } else close();
        }

        /**
         * Holds the lock for the whole exchange so no other message lands between the command and
         * the timing values.
         */
        public void calTransTime() {
            if (socket != null && dos != null) {
                lock.lock();
                // The sample file lives in the root of external storage and is reused on later
                // tests.
                File sampleFile = new File(Environment.getExternalStorageDirectory() + File.separator + "test.tst");
                try {
                    dos.writeInt(Commands.CalculateTransfferTime.ordinal());
                    dos.writeLong(0);
                    dos.writeInt(0);
                } catch (IOException ex) {
                    Log.e("SYNC_SOCK", ex.toString());
                    socket = null;
                }

                // a 1 MiB test file, made the first time
                try (RandomAccessFile testFile = new RandomAccessFile(sampleFile, "rw")) {
                    if (testFile.length() == 0) {
                        testFile.setLength(1024 * 1024);
                    }
                } catch (IOException e) {
                    Log.e("SYNC_SOCK", e.toString());
                }
                new TestFileSender(null, sampleFile);
                try {


                    // The peer's reply is read straight after, and only a long is expected back.
                    dos.writeLong(System.currentTimeMillis());
                    // Blocks under the lock until the peer answers. The time taken is local now
                    // minus the long the peer returned.
                    long startTime = dis.readLong();
                    long reciveTime = System.currentTimeMillis();
                    long timeTaken = reciveTime - startTime;

                    // In MiB per second: a 1048576-byte file with timeTaken 500 gives 1 / 0.5 =
                    // 2.0.
                    float transf_rate = (sampleFile.length() / (1024f * 1024f)) / ((timeTaken) / 1000f);
                    // The peer is sent the rate that local listeners receive next.
                    dos.writeFloat(transf_rate);
                    invokeOnTransferRateAvailable(transf_rate);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.unlock();
            } else close();
        }

        /**
         * True after a failed write or a close with an open socket, but not after a failed
         * nickname read.
         */
        public boolean isNull() {
            return socket == null;
        }

        /**
         * Removes this peer from connectedSockets and closes it. The singleton is cleared only
         * when this server no longer accepts peers; while it does, it stays the one that holds
         * port 3020. Any exception is only logged.
         */
        public void close() {
            try {
                connectedSockets.remove(this);
                if (socket != null) {
                    socket.close();
                } else {
                    // a failed write dropped the socket; closing its stream closes it
                    dos.close();
                }

            } catch (Exception ex) {
                Log.e("SYNC_SOCK", ex.toString());

            }
            if (instance == MessageSender.this && !running.get()) {
                instance = null;
            }
        }
    }
}

package com.qualenor.production.switchphone.datatransfer;

import static com.qualenor.production.switchphone.Phones.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.qualenor.production.switchphone.Phones;
import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.RecieverActivity;
import com.qualenor.production.switchphone.utils.Consts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileReceiverTest {
    private final Phones phones = new Phones();

    @After
    public void close() {
        phones.close();
    }

    /**
     * The old phone's side of the file protocol, serving these paths with these contents.
     */
    private Thread serve(String[] paths, byte[][] contents) throws Exception {
        ServerSocket list = new ServerSocket(3078), files = new ServerSocket(3030);
        Thread sender = new Thread(() -> {
            try (Socket socket = list.accept()) {
                DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                new DataInputStream(socket.getInputStream()).readBoolean();
                dos.writeInt(paths.length);
                for (String path : paths) {
                    dos.writeUTF(new File(path).getName());
                    dos.writeUTF(path);
                    dos.writeUTF(Consts.pictures);
                }
                for (byte[] content : contents) {
                    dos.writeLong(content.length);
                }
                for (byte[] content : contents) {
                    dos.writeBoolean(true);
                    try (Socket file = files.accept()) {
                        file.getOutputStream().write(content);
                    }
                }
                list.close();
                files.close();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        sender.start();
        return sender;
    }

    @Test
    public void withOriginalFoldersAFileKeepsItsFolderUnlessItCameFromOutsideTheStorage() throws Exception {
        String inStorage = new File(phones.root, "DCIM/Trip/day1.jpg").getPath();
        String outside = "/mnt/card/DCIM/day2.jpg";
        byte[][] contents = {"first photo".getBytes(), "second photo".getBytes()};
        Thread sender = serve(new String[]{inStorage, outside}, contents);
        RecieverActivity receiver = phones.open(RecieverActivity.class, null).get();
        FileReceiver.getInstance(receiver, InetAddress.getLoopbackAddress().getHostAddress(), 3078);
        sender.join(10_000);

        waitFor("both photos counted", () -> ((TextView) receiver.findViewById(R.id.rcv_photos)).getText().toString().endsWith("2/0"));
        assertArrayEquals(contents[0], Files.readAllBytes(new File(inStorage).toPath()));
        assertArrayEquals(contents[1], Files.readAllBytes(new File(phones.root, "PhoneCloneSdCardMedia/day2.jpg").toPath()));
        assertEquals(false, new File(outside).exists());
    }
}

/*
 * Tests FileReceiver against a fake old phone. The list socket on port 3078 and the file socket on
 * port 3030 play the sender's side of the protocol. The receiver saves each file either under its
 * original folder or under a Cloner folder, depending on SharedPrefs, and it reports any failure
 * through its transfer callback. One receive covers a single list: getInstance starts it, and the
 * thread t ends it.
 */
package com.qualenor.production.switchphone.datatransfer;

import static com.qualenor.production.switchphone.Phones.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.qualenor.production.switchphone.Phones;
import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.RecieverActivity;
import com.qualenor.production.switchphone.utils.Consts;
import com.qualenor.production.switchphone.utils.SharedPrefs;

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
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileReceiverTest {
    private final Phones phones = new Phones();

    @After
    public void close() {
        phones.close();
    }

    private Thread serve(String[] paths, byte[][] contents) throws Exception {
        // This overload announces each content's real length.
        long[] lengths = new long[contents.length];
        for (int i = 0; i < contents.length; i++) {
            lengths[i] = contents[i].length;
        }
        return serve(paths, contents, lengths);
    }

    /**
     * The old phone's side of the file protocol, announcing these lengths and serving these
     * contents; a null content refuses its connection.
     */
    private Thread serve(String[] paths, byte[][] contents, long[] lengths) throws Exception {
        ServerSocket list = new ServerSocket(3078), files = new ServerSocket(3030);
        Thread sender = new Thread(() -> {
            try (Socket socket = list.accept()) {
                DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                // The receiver first sends one boolean, and the fake sender waits for it before
                // sending the list.
                new DataInputStream(socket.getInputStream()).readBoolean();
                // The list is a count, then the name, full path and category of each file, then
                // all the lengths. After that, each file gets a true flag and its own connection
                // on port 3030 that carries the raw bytes.
                dos.writeInt(paths.length);
                for (String path : paths) {
                    dos.writeUTF(new File(path).getName());
                    dos.writeUTF(path);
                    dos.writeUTF(Consts.pictures);
                }
                for (long length : lengths) {
                    dos.writeLong(length);
                }
                for (byte[] content : contents) {
                    dos.writeBoolean(true);
                    if (content == null) {
                        // Closing the file server makes the receiver's next connection fail, so it
                        // gets nothing for this entry.
                        files.close();
                        continue;
                    }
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
        // A path outside the storage root cannot keep its folder, so only its name is kept, under
        // PhoneCloneSdCardMedia.
        String outside = "/mnt/card/DCIM/day2.jpg";
        byte[][] contents = {"first photo".getBytes(), "second photo".getBytes()};
        Thread sender = serve(new String[]{inStorage, outside}, contents);
        RecieverActivity receiver = phones.open(RecieverActivity.class, null).get();
        FileReceiver.getInstance(receiver, InetAddress.getLoopbackAddress().getHostAddress(), 3078);
        sender.join(10_000);

        // "2/0" means two photos received and none announced, since this fake sender never
        // announces sizes.
        waitFor("both photos counted", () -> ((TextView) receiver.findViewById(R.id.rcv_photos)).getText().toString().endsWith("2/0"));
        assertArrayEquals(contents[0], Files.readAllBytes(new File(inStorage).toPath()));
        assertArrayEquals(contents[1], Files.readAllBytes(new File(phones.root, "PhoneCloneSdCardMedia/day2.jpg").toPath()));
        assertEquals(false, new File(outside).exists());
    }

    /**
     * Receives from the fake sender until the receiver is done, and returns what it reported.
     */
    private List<String> receive(RecieverActivity receiver, Thread sender) throws Exception {
        List<String> reported = new ArrayList<>();
        // Collects every report from the transfer callback, then waits up to 10 s each for the
        // receiver's thread and the fake sender's thread.
        FileReceiver fileReceiver = FileReceiver.getInstance(receiver, InetAddress.getLoopbackAddress().getHostAddress(), 3078);
        fileReceiver.addTransCallback(reported::add);
        fileReceiver.t.join(10_000);
        if (sender != null) {
            sender.join(10_000);
        }
        return reported;
    }

    @Test
    public void anEmptyFileIsKeptAndASecondTransferHasAReceiverOfItsOwn() throws Exception {
        // With original paths turned off, every picture is saved by name under ClonerMedia.
        new SharedPrefs(phones.context).setSaveToOriginalPath(false);
        RecieverActivity receiver = phones.open(RecieverActivity.class, null).get();
        byte[][] contents = {new byte[0], "a photo".getBytes()};
        // An empty list of reports means no failure. The zero-length file must still be created.
        assertEquals(List.of(), receive(receiver, serve(new String[]{"/DCIM/empty.jpg", "/DCIM/one.jpg"}, contents)));
        File media = new File(phones.root, "ClonerMedia");
        assertArrayEquals(contents[0], Files.readAllBytes(new File(media, "empty.jpg").toPath()));
        assertArrayEquals(contents[1], Files.readAllBytes(new File(media, "one.jpg").toPath()));

        // A second getInstance call must run a new transfer, not reuse the finished one.
        assertEquals(List.of(), receive(receiver, serve(new String[]{"/DCIM/two.jpg"}, new byte[][]{"another".getBytes()})));
        assertArrayEquals("another".getBytes(), Files.readAllBytes(new File(media, "two.jpg").toPath()));
    }

    @Test
    public void aTransferThatBreaksIsReportedAndLeavesNoPartOfAFile() throws Exception {
        new SharedPrefs(phones.context).setSaveToOriginalPath(false);
        RecieverActivity receiver = phones.open(RecieverActivity.class, null).get();
        // With no sender listening, the connection fails and exactly one failure is reported.
        assertEquals(1, receive(receiver, null).size());

        byte[][] cut = {"half of it".getBytes()};
        // "half of it" is 10 bytes, but 100 are announced. The short file is reported once and its
        // partial copy is removed.
        assertEquals(1, receive(receiver, serve(new String[]{"/DCIM/cut.jpg"}, cut, new long[]{100})).size());
        assertFalse(new File(phones.root, "ClonerMedia/cut.jpg").exists());

        // The file connection is refused, so one failure is reported and no file is left behind.
        assertEquals(1, receive(receiver, serve(new String[]{"/DCIM/none.jpg"}, new byte[][]{null}, new long[]{100})).size());
        assertFalse(new File(phones.root, "ClonerMedia/none.jpg").exists());
    }
}

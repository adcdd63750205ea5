/*
 * Drives SelectionActivity's category screens under Robolectric. Each test fills the old phone
 * through Phones and opens the activity. It then clicks rows, checkboxes and thumbnails in their
 * RecyclerViews and presses back. Finally it checks the fragment in R.id.my_placeholder, the row
 * texts, the viewer intents and the selection kept in SelectionActivity's static lists. shown()
 * idles the main looper before each lookup, list() waits until a recycler has laid-out rows, and
 * text() reads one view inside a row.
 */
package com.qualenor.production.switchphone.fragments;

import static com.qualenor.production.switchphone.Phones.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qualenor.production.switchphone.Phones;
import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.utils.HelperClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The 1000dp-high screen leaves room to lay out rows, since findViewHolderForAdapterPosition gives
 * null for a row that is not laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FilesFragmentsTest {
    private final Phones phones = new Phones();
    private SelectionActivity selection;

    @After
    public void close() {
        phones.close();
    }

    private Fragment shown() {
        // Idling first runs pending fragment transactions, so the lookup sees the fragment that a
        // click or back has just put in place.
        shadowOf(Looper.getMainLooper()).idle();
        return selection.getSupportFragmentManager().findFragmentById(R.id.my_placeholder);
    }

    private RecyclerView list(int id) {
        // The lambda gives null until the recycler has an adapter and at least one laid-out row;
        // that is the condition handed to waitFor.
        return waitFor("the list", () -> {
            RecyclerView list = shown().getView().findViewById(id);
            return list != null && list.getAdapter() != null && list.getChildCount() > 0 ? list : null;
        });
    }

    private static String text(RecyclerView list, int position, int view) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(view)).getText().toString();
    }

    /**
     * A long press on the file's thumbnail opens a viewer, which may read the file.
     */
    private void assertViewerReads(RecyclerView list, int thumb, String type, File file) {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(thumb).performLongClick();
        // getNextStartedActivity returns the intent that the long press started, and the checks
        // below read its type, flags and data.
        Intent viewer = shadowOf(selection).getNextStartedActivity();
        assertEquals(type, viewer.getType());
        // Without the read grant the viewer could not open the content URI.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor shared = selection.getContentResolver().query(viewer.getData(), null, null, null, null)) {
            shared.moveToFirst();
            // Name and length are joined so that one assertion compares columns 0 and 1 of the
            // first row against the file on disk.
            assertEquals(file.getName() + " " + file.length(), shared.getString(0) + " " + shared.getLong(1));
        }
    }

    private void back() {
        selection.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aFolderOpensItsFilesWhoseTicksChangeTheFolderCount() throws Exception {
        phones.fillOldPhone();
        selection = phones.openSelection();
        selection.createPicturesFrag();
        list(R.id.files_recycler).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(shown() instanceof Photos);
        assertViewerReads(list(R.id.photos_recycler), R.id.photo_thumb, "image/*", phones.photo);
        selection.createMusicFrag();
        list(R.id.files_recycler).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(shown() instanceof Musics);

        selection.createVideoFrag();
        RecyclerView folders = list(R.id.files_recycler);
        assertEquals("Movies", text(folders, 0, R.id.item_name));
        assertEquals("1", text(folders, 0, R.id.total_items));
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The folder reaches the videos fragment as its "path" argument, which must be the
        // directory holding phones.video.
        assertEquals(phones.video.getParent(), shown().getArguments().getString("path"));
        RecyclerView videos = list(R.id.videos_recycler);
        assertEquals("trip", text(videos, 0, R.id.video_info));
        assertViewerReads(videos, R.id.video_thumb, "video/*", phones.video);
        // The folder row counted 1; unticking the only video must leave it at 0, which is read
        // after going back.
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_checkbox).performClick();
        assertFalse(SelectionActivity.videoFiles.getFilesList().get(0).isSelected());

        back();
        assertTrue(shown() instanceof FilesVideoFrag);
        assertEquals("0", text(list(R.id.files_recycler), 0, R.id.total_items));
        back();
        assertTrue(shown() instanceof MainFragment);
    }

    @Test
    public void documentGroupsFilterByNameAndOpenTheirFiles() throws Exception {
        phones.fillOldPhone();
        selection = phones.openSelection();
        selection.createDocumentsFrag();
        RecyclerView groups = list(R.id.files_recycler);
        assertEquals(6, groups.getAdapter().getItemCount());
        ((EditText) shown().getView().findViewById(R.id.doc_search)).setText("pdf");
        // Lower-case "pdf" must leave only "PDF Files", so the filter is expected to ignore case;
        // waitFor covers a result that arrives later.
        waitFor("the filter", () -> groups.getAdapter().getItemCount() == 1);
        // The count can change before the rows are bound again, so the looper is idled before the
        // row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PDF Files", text(groups, 0, R.id.item_name));
        assertEquals("1", text(groups, 0, R.id.total_items));

        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(shown() instanceof Docs);
        RecyclerView files = list(R.id.files_recycler);
        assertEquals("report.pdf", text(files, 0, R.id.item_name));
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selection_checkbox).performClick();
        // Ticking its only file must leave the PDF group reading as not selected.
        assertFalse(SelectionActivity.docFiles.getDirWhereName("PDF Files").isDirectorySelected());
        back();
        assertTrue(shown() instanceof FilesDocFrag);
    }

    @Test
    public void appsAreListedWithIconNameAndSize() throws Exception {
        phones.fillOldPhone();
        selection = phones.openSelection();
        selection.createApplicationsFrag();
        RecyclerView apps = list(R.id.files_recycler);
        // App order is not fixed, so Notes is taken from row 0 if it is there, else from row 1.
        int notes = "Notes".equals(text(apps, 0, R.id.item_name)) ? 0 : 1;
        assertEquals("Notes", text(apps, notes, R.id.item_name));
        // The expected text uses the same HelperClass formatter on 6000 bytes, so no size format
        // is hard-coded.
        assertEquals(HelperClass.getFileSizeIntoProperString(6000), text(apps, notes, R.id.f_size));
        View row = apps.findViewHolderForAdapterPosition(notes).itemView;
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.item_icon)).getDrawable());
        row.findViewById(R.id.selection_checkbox).performClick();
        assertEquals(1, SelectionActivity.appFiles.getNumOfSelecFile());
        // Apps have no folder level, so one back reaches MainFragment.
        back();
        assertTrue(shown() instanceof MainFragment);
    }
}

/*
 * Runs the start screen's roles and settings under Robolectric. The send and receive buttons must
 * start QRReader and RecieverActivity, and the settings button must show the Preferences fragment.
 * The settings tests check three things. The save-to-original-path switch must write SharedPrefs
 * and show or hide the folder fields. Save must leave the fragment. Choosing a language must store
 * its code and change the strings, both in the running screen and in any context that
 * LocaleManager.setLocale prepares later.
 */
package com.qualenor.production.switchphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.updateactivities.QRReader;
import com.qualenor.production.switchphone.fragments.Preferences;
import com.qualenor.production.switchphone.localization.LocaleManager;
import com.qualenor.production.switchphone.utils.Constants;
import com.qualenor.production.switchphone.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoleActivityTest {

    /**
     * Clicks the button and pops the intent it started, returning the target's class name. If the
     * click starts nothing, getNextStartedActivity returns null and this throws.
     */
    private String nextStarted(RoleActivity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private Fragment openSettings(RoleActivity activity) {
        activity.findViewById(R.id.settings_btn).performClick();
        // The fragment transaction is committed on the main looper, so the looper must idle before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.role_container);
    }

    @Test
    public void roleButtonsOpenSenderReceiverAndSettings() {
        // setupActivity creates, starts and resumes the screen.
        RoleActivity activity = Robolectric.setupActivity(RoleActivity.class);
        assertEquals(QRReader.class.getName(), nextStarted(activity, R.id.send_btn));
        assertEquals(RecieverActivity.class.getName(), nextStarted(activity, R.id.receive_btn));
        assertTrue(openSettings(activity) instanceof Preferences);
    }

    @Test
    public void switchStoresItsValueAndShowsTheFoldersWithRootShortened() {
        // Stored before the screen opens, so the settings fragment finds it when it builds its
        // view.
        new SharedPrefs(RuntimeEnvironment.getApplication()).setMediaFolderPath(Constants.ROOT + "/Movies");
        RoleActivity activity = Robolectric.setupActivity(RoleActivity.class);
        View settings = openSettings(activity).getView();
        Switch toOriginal = settings.findViewById(R.id.switch_path);
        View folders = settings.findViewById(R.id.folder_paths);
        // Checked means saving to the original path, so the folder fields are hidden.
        assertTrue(toOriginal.isChecked());
        assertEquals(View.GONE, folders.getVisibility());

        // setChecked fires the switch's listener, which writes the preference at once.
        toOriginal.setChecked(false);
        assertFalse(new SharedPrefs(activity).getSaveToOriginalPath());
        assertEquals(View.VISIBLE, folders.getVisibility());
        // Constants.ROOT is shown as "root", so ROOT + "/Movies" reads root/Movies.
        assertEquals("root/Movies", ((TextView) settings.findViewById(R.id.media_path_et)).getText().toString());

        toOriginal.setChecked(true);
        assertTrue(new SharedPrefs(activity).getSaveToOriginalPath());
        assertEquals(View.GONE, folders.getVisibility());
    }

    @Test
    public void saveLeavesTheSettings() {
        RoleActivity activity = Robolectric.setupActivity(RoleActivity.class);
        openSettings(activity).getView().findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Save removes the fragment, so the container holds none.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.role_container));
    }

    @Test
    public void choosingFrenchStoresItAndTheCategoryLabelsComeUpInFrench() {
        RoleActivity activity = Robolectric.setupActivity(RoleActivity.class);
        Spinner languages = openSettings(activity).getView().findViewById(R.id.spinner);
        // the spinner's restored selection (English) changes nothing
        assertEquals(3, languages.getSelectedItemPosition());
        assertEquals("en", new SharedPrefs(activity).getLanguage());

        // The listener is called directly with position 4, which is "fr" in SUPPORTED_LOCALES, as
        // a user's choice would call it.
        languages.getOnItemSelectedListener().onItemSelected(languages, null, 4, 4);
        assertEquals("fr", new SharedPrefs(activity).getLanguage());
        // The running screen's resources were rewritten in place, so its strings are French at
        // once.
        assertEquals("Vidéos", activity.getString(R.string.videos));
        // as the app and every screen apply it when they start again
        assertEquals("Données du calendrier", LocaleManager.setLocale(RuntimeEnvironment.getApplication()).getString(R.string.calendar));
    }
}

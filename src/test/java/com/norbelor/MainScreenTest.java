package com.norbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.norbelor.OutputSetting.OutputSettingActivity;
import com.norbelor.Timedelay.TimedelayCarActivity;
import com.norbelor.ble.R;
import com.norbelor.demo.App;
import com.norbelor.demo.DebugActivity;
import com.norbelor.standin.Amplifier;
import com.norbelor.util.EditFavoriteActivity;
import com.norbelor.util.FileListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Tears down whatever Launcher.launch started, so the main screen left over from one test does
     * not react to the next test's events.
     */
    @After
    public void close() {
        Launcher.close();
    }

    /**
     * The App singleton holds the values that every screen reads and writes. Tests set its fields
     * directly to stage a state, and read them to see what a screen stored.
     */
    private static App app() {
        return App.getInstance();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Types into the input field of the latest dialog and presses OK, then runs the main looper so
     * that work posted by the click has run before the test asserts. When input is refused, the
     * dialog stays the latest one, so calling this again retries in the same dialog.
     */
    private static void enter(String text) {
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText(text);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_title_main)).getText().toString();
    }

    /**
     * Opens the save prompt and answers it. The file lands as name.CLH in DebugActivity.mPathDir,
     * as the save test reads back.
     */
    private static void saveToPhone(Activity main, String name) {
        main.findViewById(R.id.btn_savetophone).performClick();
        enter(name);
    }

    /**
     * Writes a preset file by hand in US-ASCII, with the .CLH extension that saved presets carry,
     * so that tests can offer the list headers and lengths that the app never writes itself.
     */
    private static void preset(String name, String content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(DebugActivity.mPathDir, name + ".CLH"))) {
            out.write(content.getBytes(StandardCharsets.US_ASCII));
        }
    }

    /**
     * Robolectric records the intent from the Load button but does not start the activity, so the
     * test checks that the intent targets FileListActivity and then builds that screen from the
     * same intent.
     */
    private static FileListActivity openPresets(Activity main) {
        main.findViewById(R.id.btn_Load).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), list.getComponent().getClassName());
        return Robolectric.buildActivity(FileListActivity.class, list).setup().get();
    }

    /**
     * The screen is built directly rather than through Launcher.launch, so no permission is
     * granted beforehand and the folder cannot exist until the storage request is answered.
     */
    @Test
    public void presetFolderIsMadeOnceStorageIsGranted() throws Exception {
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DebugActivity main = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertFalse(new File(DebugActivity.mPathDir).exists());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Answers the screen's pending request as the system would, with request code 2 and every
        // requested permission granted.
        main.onRequestPermissionsResult(2, asked, granted);
        assertTrue(new File(DebugActivity.mPathDir).isDirectory());
        main.finish();
    }

    /**
     * The first answer, an empty name, is refused with a toast. The dialog stays open, so the next
     * enter in the same dialog saves as "road".
     */
    @Test
    public void saveToPhoneRefusesAnEmptyNameAndAsksTwiceBeforeOverwriting() throws Exception {
        Activity main = Launcher.launch();
        saveToPhone(main, "");
        assertEquals("Please Enter", ShadowToast.getTextOfLatestToast());
        enter("road");
        assertEquals("Save success", ShadowToast.getTextOfLatestToast());
        File file = new File(DebugActivity.mPathDir, "road.CLH");
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
        assertTrue(saved.startsWith("MDA410SEG31##"));
        // The header "MDA410SEG31##" is 13 characters long, and the settings that follow it fill
        // 9036 more, so the whole file is 9049 characters.
        assertEquals(13 + 9036, saved.length());

        // Changes one value, so that a real overwrite can be told apart from a file that was left
        // alone.
        app()._noise = -40;
        saveToPhone(main, "road");
        assertEquals("File name already exists.Click OK again to cover", ShadowToast.getTextOfLatestToast());
        // The first OK on a name that already exists only warns. The file must be byte-for-byte
        // unchanged until OK is pressed again.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).equals(saved));
        enter("road");
        assertEquals("Save success", ShadowToast.getTextOfLatestToast());
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).equals(saved));
    }

    /**
     * Spreads distinct values over every stored table, saves them, and then zeroes several of
     * them, so that each assertion after the load can only pass if that value came back from the
     * file.
     */
    @Test
    public void aSavedPresetLoadsBackTheSameValuesAndIsReplayedToTheAmplifier() throws Exception {
        Activity main = BleLinkTest.connected();
        app()._boosts[2][3] = 4;
        app()._f0s[4][1] = 31;
        app()._qs[0][30] = 0.7;
        app()._basses[3] = 6;
        app()._tdls[1] = 55;
        app()._settings[0][2] = -10;
        app()._settings[1][4] = 1;
        app()._filters[3] = new int[]{12, 80, 5000, 24};
        app()._noise = -40;
        app().combineState_EQ = 1;
        saveToPhone(main, "road");
        // A second file with the right header gives the list two rows, which the search must
        // narrow to one.
        preset("city", "MDA410SEG31##AA00010000000000BB");
        app()._boosts[2][3] = 0;
        app()._tdls[1] = 0;
        app()._filters[3] = new int[]{0, 20, 20, 0};
        app()._noise = 0;

        FileListActivity list = openPresets(main);
        ListView files = list.findViewById(R.id.lv_file);
        assertEquals(2, files.getAdapter().getCount());
        ((SearchView) list.findViewById(R.id.sv_file)).setQuery("ro", false);
        // The search does not cut the list down at once, so the test keeps running the looper
        // until one row is left.
        Launcher.until(() -> files.getAdapter().getCount() == 1);
        assertEquals("road", ((TextView) files.getAdapter().getView(0, null, files)).getText().toString());
        files.performItemClick(null, 0, 0);
        // The main screen's title changes to the preset name once the load is done. That is the
        // signal to start checking the values.
        Launcher.until(() -> "road".equals(title(main)));
        assertEquals(4, app()._boosts[2][3]);
        assertEquals(31.0, app()._f0s[4][1], 0);
        assertEquals(0.7, app()._qs[0][30], 0);
        assertEquals(6, app()._basses[3]);
        assertEquals(55, app()._tdls[1]);
        assertEquals(-10.0, app()._settings[0][2], 0);
        assertEquals(1.0, app()._settings[1][4], 0);
        assertEquals(12, app()._filters[3][0]);
        assertEquals(80, app()._filters[3][1]);
        assertEquals(5000, app()._filters[3][2]);
        assertEquals(24, app()._filters[3][3]);
        assertEquals(-40, app()._noise);
        assertEquals(1, app().combineState_EQ);
        assertTrue(Amplifier.get().written().contains("AA03050488130000BB"));
        assertEquals(4, Amplifier.get().table.dump().get(2 * 31 + 3)[4]);
    }

    /**
     * The header "MDA410SEG10##" is refused outright with a toast. A SEG31 header on content that
     * is too short loads nothing: the boost stays 0 and the title keeps "Favorite".
     */
    @Test
    public void presetsOfAnotherFormatOrLengthAreNotLoaded() throws Exception {
        Activity main = Launcher.launch();
        preset("other", "MDA410SEG10##AA00010000000000BB");
        FileListActivity list = openPresets(main);
        ((ListView) list.findViewById(R.id.lv_file)).performItemClick(null, 0, 0);
        assertEquals("File Wrong.", ShadowToast.getTextOfLatestToast());

        preset("short", "MDA410SEG31##AA02010305000000BB");
        // Removing the other file leaves "short" as the only row, so clicking position 0 picks it.
        new File(DebugActivity.mPathDir, "other.CLH").delete();
        list = openPresets(main);
        ((ListView) list.findViewById(R.id.lv_file)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app()._boosts[2][3]);
        assertEquals("Favorite", title(main));
    }

    /**
     * Choosing item 1 in the chooser must store source 1, show "Optical", confirm with a toast,
     * and reach the amplifier as a frame, which is sent later and so is awaited.
     */
    @Test
    public void signalSourceChooserSendsAndShowsTheSource() throws Exception {
        Activity main = BleLinkTest.connected();
        main.findViewById(R.id.tvSingalSource).performClick();
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(1, app().singalSource);
        assertEquals("Optical", ((TextView) main.findViewById(R.id.tvSingalSource)).getText().toString());
        assertEquals("Set Optical", ShadowToast.getTextOfLatestToast());
        Launcher.until(() -> Amplifier.get().written().contains("AA00120001000000BB"));
    }

    /**
     * The first nine taps contain the corners, but never as 1, 2, 3, 4 in a row, and the password
     * stays hidden. Only the exact sequence 1, 2, 3, 4 shows "8888".
     */
    @Test
    public void tappingTheFourCornersInOrderShowsThePasswordForAMoment() throws Exception {
        Activity main = Launcher.launch();
        final TextView shown = main.findViewById(R.id.tv_password_show);
        for (int id : new int[]{R.id.tv_1, R.id.tv_3, R.id.tv_2, R.id.tv_4, R.id.tv_1, R.id.tv_2, R.id.tv_4, R.id.tv_3, R.id.tv_4}) {
            main.findViewById(id).performClick();
        }
        assertEquals(View.INVISIBLE, shown.getVisibility());
        for (int id : new int[]{R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4}) {
            main.findViewById(id).performClick();
        }
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("8888", shown.getText().toString());
        // The password hides itself after a delay. Launcher.until moves the looper clock on 10 ms
        // at a time until the hide runs.
        Launcher.until(() -> shown.getVisibility() == View.INVISIBLE);
    }

    /**
     * An empty entry and a wrong one each leave the dialog open with their own toast, and start no
     * screen. Only "8888" opens the output settings.
     */
    @Test
    public void protectedScreensOpenOnlyWithThePassword() throws Exception {
        Activity main = Launcher.launch();
        main.findViewById(R.id.btn_outputsetting).performClick();
        enter("");
        assertEquals("can not empty", ShadowToast.getTextOfLatestToast());
        enter("1234");
        assertEquals("Wrong password.Try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        enter("8888");
        assertEquals(OutputSettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The password dialog from the crossover button links to a change prompt. That prompt asks for
     * the old password, "8888", before it takes a new one.
     */
    @Test
    public void thePasswordCanBeChangedWithTheOldOne() throws Exception {
        Activity main = Launcher.launch();
        main.findViewById(R.id.btn_crossover).performClick();
        dialog().findViewById(R.id.tv_setting_psw).performClick();
        enter("1111");
        assertEquals("Wrong password.Try again.", ShadowToast.getTextOfLatestToast());
        enter("8888");
        enter("4321");
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // Changing the password must not open the crossover screen. Afterwards a different
        // protected button accepts the new password.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.btn_timedelay).performClick();
        enter("4321");
        assertEquals(TimedelayCarActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The edit screen is built by hand next to the launched main screen. Renaming favorite 2 to
     * "Bass" must reach both the popup list and the "favorite" preferences under "fav2".
     */
    @Test
    public void favoriteNamesAreRenamedResetAndShownOnTheMainScreen() throws Exception {
        Activity main = Launcher.launch();
        EditFavoriteActivity edit = Robolectric.buildActivity(EditFavoriteActivity.class).setup().get();
        TextView second = edit.findViewById(R.id.tv_fav2_right);
        second.performClick();
        enter("");
        assertEquals("can not empty", ShadowToast.getTextOfLatestToast());
        enter("Bass");
        assertEquals("Bass", second.getText().toString());
        edit.findViewById(R.id.btn_favEditOK).performClick();
        // Pausing and resuming the main screen is what makes it reread the names, as after
        // returning from the editor.
        Launcher.backToMain();
        main.findViewById(R.id.btnPopup).performClick();
        assertEquals("Bass", shadowOf(dialog()).getItems()[1].toString());

        edit = Robolectric.buildActivity(EditFavoriteActivity.class).setup().get();
        edit.findViewById(R.id.tv_fav_reset).performClick();
        assertEquals("Favorite 2", ((TextView) edit.findViewById(R.id.tv_fav2_left)).getText().toString());
        // Reset only changes the screen. Cancel must leave the stored "Bass" in place, while reset
        // followed by OK stores the default "Favorite 2".
        edit.findViewById(R.id.btn_favEditCancel).performClick();
        assertEquals("Bass", RuntimeEnvironment.getApplication()
                .getSharedPreferences("favorite", Context.MODE_PRIVATE).getString("fav2", ""));
        edit = Robolectric.buildActivity(EditFavoriteActivity.class).setup().get();
        edit.findViewById(R.id.tv_fav_reset).performClick();
        edit.findViewById(R.id.btn_favEditOK).performClick();
        assertEquals("Favorite 2", RuntimeEnvironment.getApplication()
                .getSharedPreferences("favorite", Context.MODE_PRIVATE).getString("fav2", ""));
    }

    /**
     * The back key shows a quit prompt, and its negative button must close the prompt without
     * finishing the screen.
     */
    @Test
    public void backOffersToQuitAndNoKeepsTheApp() throws Exception {
        Activity main = Launcher.launch();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog prompt = dialog();
        assertEquals("Do you want to quit this app?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertFalse(main.isFinishing());
    }
}

/*
 * Drives DebugActivity, RouteSettingActivity and DeviceActivity under Robolectric against the
 * Amplifier object, whose written() lists each frame the app wrote as upper-case hex in Buffer's
 * layout. Frames given to amp.table.take before connecting show up in what the app loads, so tests
 * set those first, connect through connected(), then act and wait with Launcher.until for the
 * screen or App's arrays to change. The last tests skip the link and hand hex text to
 * DebugActivity's private addMessage to check how a settings dump is cut into 18-character
 * records.
 */
package com.norbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbelor.RouteSetting.RouteSettingActivity;
import com.norbelor.Send.Buffer;
import com.norbelor.ble.R;
import com.norbelor.blelib.BroadcastEvent;
import com.norbelor.bt20lib.BT20Manager;
import com.norbelor.demo.App;
import com.norbelor.demo.DebugActivity;
import com.norbelor.demo.DeviceActivity;
import com.norbelor.standin.AmpTable;
import com.norbelor.standin.Amplifier;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {

    @After
    public void close() {
        Launcher.close();
    }

    private final Amplifier amp = Amplifier.get();

    /**
     * Package-visible so other tests can reuse it; the tests below treat a title of "Favorite "
     * plus a number as the sign that connecting and loading have finished.
     */
    static Activity connected() throws Exception {
        final Activity main = Launcher.launch();
        main.findViewById(R.id.btn_connect).performClick();
        final TextView title = main.findViewById(R.id.tv_title_main);
        Launcher.until(() -> title.getText().toString().startsWith("Favorite "));
        return main;
    }

    private static App app() {
        return App.getInstance();
    }

    /**
     * Opens the list dialog behind a button and clicks a row by index, so row 2 is the third
     * entry, which the favorite tests expect to mean favorite 3.
     */
    private void chooseFavorite(Activity main, int button, int row) throws Exception {
        main.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
    }

    @Test
    public void connectLoadsTheAmplifiersSettingsIntoApp() throws Exception {
        // This frame, group 1, command 0x01, channel 7, value 5, comes back below as _boosts[1][7]
        // == 5.
        amp.table.take(AmpTable.frame(1, 0x01, 7, 5));
        amp.table.take(AmpTable.frame(0, 0x12, 0, 2));
        Activity main = connected();
        assertEquals("Favorite 1", ((TextView) main.findViewById(R.id.tv_title_main)).getText().toString());
        assertEquals("Connected", ((Button) main.findViewById(R.id.btn_connect)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The first write after connecting is group 0, command 0x0B with every other byte 0.
        assertEquals("AA000B0000000000BB", amp.written().get(0));
        assertEquals(5, app()._boosts[1][7]);
        assertEquals(20000, app()._filters[0][2]);
        assertEquals(1.0, app()._settings[2][4], 0);
        assertEquals(-96, app()._noise);
        assertEquals("Coaxial", ((TextView) main.findViewById(R.id.tvSingalSource)).getText().toString());
    }

    /**
     * With amp.quick set, connecting must still finish; a load failure posted by hand on EventBus,
     * once the looper runs, toasts "Load failed", and a favorite load after it must still end in
     * "Load finished", so the failure does not block the next load.
     */
    @Test
    public void aQuickReplyIsNotLostAndALoadAfterAFailureReportsSuccess() throws Exception {
        amp.quick = true;
        Activity main = connected();
        EventBus.getDefault().post(new BroadcastEvent(main, new Intent(BT20Manager.ACTION_LOAD_FAIL)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Load failed", ShadowToast.getTextOfLatestToast());
        chooseFavorite(main, R.id.btnPopup, 0);
        Launcher.until(() -> "Load finished".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The take calls set command 0x01 on group 0 channel 0 to 7, save that as favorite 3, then set
     * it to 0; connecting reads 0, and loading favorite 3 from the popup must bring back 7.
     */
    @Test
    public void popupLoadsAFavoriteFromTheAmplifier() throws Exception {
        amp.table.take(AmpTable.frame(0, 0x01, 0, 7));
        amp.table.take(Buffer.buffer_favorite_save(3, 0, 0));
        amp.table.take(AmpTable.frame(0, 0x01, 0, 0));
        final Activity main = connected();
        assertEquals(0, app()._boosts[0][0]);
        chooseFavorite(main, R.id.btnPopup, 2);
        Launcher.until(() -> app()._boosts[0][0] == 7 && !ShadowDialog.getLatestDialog().isShowing());
        // Row 2 sends command 0x10 with 03 in the channel byte, and the screen then sets _config
        // to 3 and shows "Favorite 3".
        assertTrue(amp.written().contains("AA00100300000000BB"));
        assertEquals(3, app()._config);
        assertEquals("Favorite 3", ((TextView) main.findViewById(R.id.tv_title_main)).getText().toString());
    }

    /**
     * Saving to row 1 writes command 0x11 for favorite 2 with both link bytes 0.
     */
    @Test
    public void savedFavoriteComesBackAfterAChange() throws Exception {
        Activity main = connected();
        chooseFavorite(main, R.id.btn_savetoamp, 1);
        assertTrue(amp.written().contains("AA00110200000000BB"));
        // Both the amplifier and App's copy now hold 9, so seeing 0 again can only come from
        // loading favorite 2.
        DebugActivity.writeData(Buffer.buffer_eq_gain_output(9, 0, 0));
        app()._boosts[0][0] = 9;
        chooseFavorite(main, R.id.btnPopup, 1);
        Launcher.until(() -> app()._boosts[0][0] == 0 && app()._config == 2);
    }

    /**
     * Without pressing Connect, choosing a favorite toasts "No Connect", writes nothing and leaves
     * the list dialog open.
     */
    @Test
    public void popupWithoutALinkToastsAndSendsNothing() throws Exception {
        Activity main = Launcher.launch();
        chooseFavorite(main, R.id.btnPopup, 0);
        assertEquals("No Connect", ShadowToast.getTextOfLatestToast());
        assertTrue(amp.written().isEmpty());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Touches channel 3's output field, then picks position 4 on sp_sound and 1 on sp_frequency;
     * the routing test expects the field to read "FL-High" afterwards, then presses OK.
     */
    private static void chooseRoute(Activity route) {
        EditText field = route.findViewById(R.id.et_ch3_out);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((Spinner) route.findViewById(R.id.sp_sound)).setSelection(4);
        ((Spinner) route.findViewById(R.id.sp_frequency)).setSelection(1);
        // Spinner selections are reported through posted callbacks, so the main looper must run
        // before OK is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        route.findViewById(R.id.btn_noise_ok).performClick();
    }

    @Test
    public void routingOkReachesTheAmplifierThroughTheLink() throws Exception {
        connected();
        Activity route = Robolectric.buildActivity(RouteSettingActivity.class).setup().get();
        chooseRoute(route);
        assertEquals("FL-High", ((EditText) route.findViewById(R.id.et_ch3_out)).getText().toString());
        // The routing frame is group 2, command 0x21 with 04 and 01 in the next two bytes, the two
        // spinner positions chosen.
        Launcher.until(() -> amp.written().contains("AA02210401000000BB"));
    }

    /**
     * The same routing steps without a link toast "No Connect" and write nothing.
     */
    @Test
    public void routingOkWithoutALinkToastsNoConnect() throws Exception {
        Launcher.launch();
        Activity route = Robolectric.buildActivity(RouteSettingActivity.class).setup().get();
        chooseRoute(route);
        assertEquals("No Connect", ShadowToast.getTextOfLatestToast());
        assertTrue(amp.written().isEmpty());
    }

    /**
     * The list shows two rows in no fixed order, so mdaRow finds the one named MDA; clicking the
     * other toasts "No Match" and keeps the screen open, while clicking MDA finishes with
     * RESULT_OK and the device under EXTRA_DEVICE.
     */
    @Test
    public void deviceListReturnsTheMdaDeviceAndRefusesAnother() throws Exception {
        Launcher.launch();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice mda = adapter.getRemoteDevice("00:11:22:33:4D:DA");
        shadowOf(mda).setName("MDA");
        // The shadow scanner hands this result, with no scan record, to a scan once it starts.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(mda, null, -60, 0L));
        DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        ListView list = devices.findViewById(R.id.new_devices);
        assertEquals(2, list.getAdapter().getCount());
        int mdaRow = "MDA".equals(((BluetoothDevice) list.getAdapter().getItem(0)).getName()) ? 0 : 1;
        list.performItemClick(null, 1 - mdaRow, 0);
        assertEquals("No Match", ShadowToast.getTextOfLatestToast());
        assertFalse(devices.isFinishing());
        list.performItemClick(null, mdaRow, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
        Intent result = shadowOf(devices).getResultIntent();
        assertEquals(mda.getAddress(), ((BluetoothDevice) result.getParcelableExtra(DeviceActivity.EXTRA_DEVICE)).getAddress());
    }

    /**
     * After devices.saomiao(), Exit must still finish with RESULT_CANCELED and no result intent.
     */
    @Test
    public void deviceListExitReturnsNothing() throws Exception {
        Launcher.launch();
        DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        devices.saomiao();
        devices.findViewById(R.id.button_exit).performClick();
        assertTrue(devices.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(devices).getResultCode());
        assertNull(shadowOf(devices).getResultIntent());
    }

    /**
     * Passes hex text straight to DebugActivity's private addMessage by reflection, with no link
     * involved.
     */
    private static void feed(Activity main, String data) throws Exception {
        Method addMessage = DebugActivity.class.getDeclaredMethod("addMessage", String.class);
        addMessage.setAccessible(true);
        addMessage.invoke(main, data);
    }

    /**
     * Builds one full dump: the given records, then filler records of group 0, command 0x01, value
     * 0 until the text is 9018 characters, then one closing record, 9036 characters or 502 records
     * of 18 in all. With five given records (90 characters), 496 fillers reach 9018.
     */
    private static String records(String... records) {
        StringBuilder sb = new StringBuilder();
        for (String r : records) {
            sb.append(r);
        }
        while (sb.length() < 9036 - 18) {
            sb.append("AA00010000000000BB");
        }
        // The closing record is group 0, command 0x0E, channel 1; both dump tests wait for _config
        // to become 1 after it.
        return sb.append("AA000E0100000000BB").toString();
    }

    /**
     * Group 9, channel 0x20 and channel 9 of command 0x21 fall outside the tables and are dropped,
     * and _routeSettingNames[0] reads "OFF"; group 3 channel 2 value 5 lands in _boosts[3][2], and
     * group 2, command 0x21, bytes 04 03 set _routeSettingNames[2] to "FL-Low".
     */
    @Test
    public void dumpRecordsOutsideTheTablesAreDroppedAndTheRestParsed() throws Exception {
        Activity main = Launcher.launch();
        Field waiting = DebugActivity.class.getDeclaredField("waitingDialog");
        waiting.setAccessible(true);
        // Nothing was connected, so the dump is fed with a ProgressDialog already set in
        // waitingDialog by reflection.
        waiting.set(main, new android.app.ProgressDialog(main));
        feed(main, records("AA09010300050000BB", "AA0001200005000000BB".substring(0, 18), "AA03010205000000BB",
                "AA00210900000000BB", "AA02210403000000BB"));
        Launcher.until(() -> app()._config == 1);
        assertEquals(5, app()._boosts[3][2]);
        assertEquals("OFF", app()._routeSettingNames[0]);
        assertEquals("FL-Low", app()._routeSettingNames[2]);
    }

    /**
     * 9000 characters plus three 18-character records make 9054, past the 9036 of a full dump; the
     * gathered text in myAMPData must then be empty, and a fresh full dump fed afterwards must
     * still parse.
     */
    @Test
    public void moreThanAFullDumpResetsTheGathering() throws Exception {
        Activity main = Launcher.launch();
        feed(main, records().substring(0, 9000));
        feed(main, "AA03010205000000BB" + "AA03010205000000BB" + "AA03010205000000BB");
        Field gathered = DebugActivity.class.getDeclaredField("myAMPData");
        gathered.setAccessible(true);
        assertEquals("", gathered.get(main));
        feed(main, records("AA03010205000000BB"));
        Launcher.until(() -> app()._config == 1);
        assertEquals(5, app()._boosts[3][2]);
    }
}

/*
 * Exercises the classic Bluetooth path through App.bt20Manager using a ClassicAmplifier, built
 * bonded or not, whose found(main) makes the app find it and whose answer field selects how it
 * replies. Each test waits with Launcher.until on the title, a toast, the connect button's label
 * or the quit prompt. Cases cover a full load, the two error frames, a dump arriving in pieces,
 * the amplifier hanging up, a dropped link followed by a reconnect, and pairing with the PIN
 * "1234".
 */
package com.norbelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norbelor.ble.R;
import com.norbelor.demo.App;
import com.norbelor.standin.AmpTable;
import com.norbelor.standin.ClassicAmplifier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassicLinkTest {

    @After
    public void close() {
        Launcher.close();
    }

    /**
     * True only when the latest alert dialog is showing and carries the quit question; a closed or
     * different dialog does not count.
     */
    private static boolean quitPromptShown() {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        return prompt != null && prompt.isShowing()
                && "Do you want to quit this app?".equals(shadowOf(prompt).getMessage().toString());
    }

    @Test
    public void discoveryConnectsRequestsAndLoadsTheDump() throws Exception {
        Activity main = Launcher.launch();
        ClassicAmplifier amp = new ClassicAmplifier(true);
        // Group 2, command 0x06, channel 2, value 135 comes back below as _tdls[2] == 135 after
        // the dump loads.
        amp.table.take(AmpTable.frame(2, 0x06, 2, 135));
        amp.found(main);
        final TextView title = main.findViewById(R.id.tv_title_main);
        Launcher.until(() -> "Favorite 1".equals(title.getText().toString()));
        App app = App.getInstance();
        assertTrue(app.bt20Manager.isconnect);
        assertEquals(135, app._tdls[2]);
        assertEquals(1.0, app._settings[2][0], 0);
        assertEquals("FL-Full", app._routeSettingNames[0]);
        assertEquals("OFF", app._routeSettingNames[6]);
        assertEquals("RL-High", app._routeSettingNames[2]);
        assertEquals("SUB-Low", app._routeSettingNames[4]);
        assertEquals("L+R-Sub", app._routeSettingNames[7]);
        assertEquals("Load finished", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A WRONG_FRAME answer must end in the "Error 0x01:disconnect" toast.
     */
    @Test
    public void aWrongFrameToastsError01() throws Exception {
        Activity main = Launcher.launch();
        ClassicAmplifier amp = new ClassicAmplifier(true);
        amp.answer = ClassicAmplifier.Answer.WRONG_FRAME;
        amp.found(main);
        Launcher.until(() -> "Error 0x01:disconnect".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * An AMP_OFF answer must toast "Error 0x02" and leave the quit prompt showing.
     */
    @Test
    public void theAmpOffFrameToastsError02AndOffersToQuit() throws Exception {
        Activity main = Launcher.launch();
        ClassicAmplifier amp = new ClassicAmplifier(true);
        amp.answer = ClassicAmplifier.Answer.AMP_OFF;
        amp.found(main);
        Launcher.until(() -> "Error 0x02".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(quitPromptShown());
    }

    @Test
    public void aRecordArrivingInPiecesIsReadWhole() throws Exception {
        Activity main = Launcher.launch();
        ClassicAmplifier amp = new ClassicAmplifier(true);
        // SPLIT_DUMP sends the dump in pieces; _tdls[2] reading 135 shows a record cut across
        // pieces was joined before it was parsed.
        amp.answer = ClassicAmplifier.Answer.SPLIT_DUMP;
        amp.table.take(AmpTable.frame(2, 0x06, 2, 135));
        amp.found(main);
        final TextView title = main.findViewById(R.id.tv_title_main);
        Launcher.until(() -> "Favorite 1".equals(title.getText().toString()));
        assertEquals(135, App.getInstance()._tdls[2]);
    }

    @Test
    public void theAmplifierHangingUpDropsTheLink() throws Exception {
        Activity main = Launcher.launch();
        ClassicAmplifier amp = new ClassicAmplifier(true);
        amp.answer = ClassicAmplifier.Answer.HANG_UP;
        amp.found(main);
        final TextView connect = main.findViewById(R.id.btn_connect);
        // The two waits run in order, so the link must first reach "Connected" and only then fall
        // back to "Connect" with the quit prompt after the hang-up.
        Launcher.until(() -> "Connected".equals(connect.getText().toString()));
        Launcher.until(() -> "Connect".equals(connect.getText().toString()) && quitPromptShown());
        assertFalse(App.getInstance().bt20Manager.isconnect);
    }

    @Test
    public void anUnbondedAmplifierIsBondedAndItsPairingConfirmedWithThePin() throws Exception {
        Activity main = Launcher.launch();
        ClassicAmplifier amp = new ClassicAmplifier(false);
        amp.found(main);
        // The amplifier starts unbonded here, so the app must bond it before any pairing request.
        Launcher.until(() -> amp.device().getBondState() == BluetoothDevice.BOND_BONDED);
        BluetoothDevice nameless = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:0C:BF:4D:DA:02");
        BluetoothDevice lookalike = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:0C:BF:4D:DA:03");
        shadowOf(lookalike).setName("MDA Speaker");
        // Pairing requests for a device with no name and for one named "MDA Speaker" at another
        // address must get neither a PIN nor a confirmation.
        for (BluetoothDevice other : new BluetoothDevice[]{nameless, lookalike}) {
            main.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, other), null);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(other).getPin());
            assertNull(shadowOf(other).getPairingConfirmation());
        }
        main.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, amp.device()), null);
        Launcher.until(() -> shadowOf(amp.device()).getPin() != null);
        // For the amplifier itself the PIN arrives as the bytes of "1234" and the pairing is
        // confirmed.
        assertArrayEquals("1234".getBytes(), shadowOf(amp.device()).getPin());
        assertEquals(Boolean.TRUE, shadowOf(amp.device()).getPairingConfirmation());
    }

    @Test
    public void aDroppedLinkResetsConnectAndOffersToQuit() throws Exception {
        Activity main = Launcher.launch();
        ClassicAmplifier amp = new ClassicAmplifier(true);
        amp.found(main);
        final TextView connect = main.findViewById(R.id.btn_connect);
        // Waiting for both Connected and a ProgressDialog makes the disconnect arrive while
        // loading is under way.
        Launcher.until(() -> "Connected".equals(connect.getText().toString())
                && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, amp.device()));
        Launcher.until(() -> "Connect".equals(connect.getText().toString()));
        assertTrue(quitPromptShown());
        // The negative button keeps the app open and closes the prompt; the app then reaches
        // "Favorite 1" again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(!main.isFinishing());
        Launcher.until(() -> !quitPromptShown());

        final TextView title = main.findViewById(R.id.tv_title_main);
        Launcher.until(() -> "Favorite 1".equals(title.getText().toString()));
        // A new 0x06 value of 77 and a second found call must load again with the waiting dialog
        // closed, so the link can be rebuilt after a drop.
        amp.table.take(AmpTable.frame(2, 0x06, 2, 77));
        amp.found(main);
        Launcher.until(() -> App.getInstance()._tdls[2] == 77 && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

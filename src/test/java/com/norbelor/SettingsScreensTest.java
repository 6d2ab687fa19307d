package com.norbelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbelor.Filter.FilterActivity;
import com.norbelor.OutputSetting.OutputSettingActivity;
import com.norbelor.RouteSetting.RouteSettingActivity;
import com.norbelor.Timedelay.TimedelayCarActivity;
import com.norbelor.Send.Buffer;
import com.norbelor.ble.R;
import com.norbelor.blelib.TransUtils;
import com.norbelor.controls.VerticalSeekBar;
import com.norbelor.demo.App;
import com.norbelor.standin.Amplifier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final Amplifier amp = Amplifier.get();

    @After
    public void close() {
        Launcher.close();
    }

    private static App app() {
        return App.getInstance();
    }

    /**
     * Builds a screen and takes it through setup, which makes it created, started and resumed. A
     * null intent gives the screen a default one.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Robolectric only records the intent that a screen starts. This builds the screen named in
     * that intent, with the intent itself, so it sees the same extras.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * Sends one touch event with zero times and no modifier keys. A down event followed by an up
     * event makes a tap, or a press held for as long as the looper is idled in between.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Moves the main looper clock forward by ms and runs each task that falls due. With 0 it runs
     * only the work that is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Types into the prompts dialog that is showing and presses OK. */
    private static AlertDialog enter(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(text);
        ok(dialog);
        return dialog;
    }

    /**
     * After OK, the looper runs so that stores, toasts and posted sends from the click handler
     * happen before the test asserts.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private void sent(String frame) throws Exception {
        Launcher.until(() -> amp.written().contains(frame));
    }

    /**
     * Opens the EQ screen from a connected main screen, picks the second button of the 31-band
     * row, and builds the screen that the button's intent names.
     */
    private Activity eq31() throws Exception {
        Activity main = BleLinkTest.connected();
        main.findViewById(R.id.btn_eq).performClick();
        ((ViewGroup) main.findViewById(R.id.layout_eqbtn_31_10)).getChildAt(1).performClick();
        return next(main);
    }

    /**
     * A positive height shows that layout has run, so a touch at y = 0 lands on the top of the
     * slider. The top gives progress 24, which stores a boost of 12. Switching to channel 2 must
     * reload the slider, which then shows 12 and not the dragged 24.
     */
    @Test
    public void eqBandSliderDraggedUpStoresAndSendsTheGain() throws Exception {
        Activity eq = eq31();
        VerticalSeekBar band = (VerticalSeekBar) ((ViewGroup) ((ViewGroup) ((ViewGroup) eq.findViewById(R.id.layout_vsb))
                .getChildAt(4)).getChildAt(0)).getChildAt(0);
        assertTrue(band.getHeight() > 0);
        touch(band, MotionEvent.ACTION_DOWN, 5, 0);
        touch(band, MotionEvent.ACTION_UP, 5, 0);
        assertEquals(24, band.getProgress());
        assertEquals(12, app()._boosts[0][4]);
        sent("AA0001040C000000BB");
        eq.findViewById(R.id.btn_ch2).performClick();
        assertEquals(12, band.getProgress());
    }

    /**
     * Each refused entry leaves the dialog open and the stored value unchanged, so the same dialog
     * is reused. The f0 range 20 to 20000 rejects 19 and 20001, and 32.0 stays stored.
     */
    @Test
    public void eqF0AndQDialogsRefuseBadInputAndStoreTheRest() throws Exception {
        Activity eq = eq31();
        TextView f0 = (TextView) ((ViewGroup) eq.findViewById(R.id.layout_f0)).getChildAt(2);
        f0.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        enter(dialog, "");
        assertEquals("Please Enter", ShadowToast.getTextOfLatestToast());
        enter(dialog, "19");
        assertEquals("Type in 20~20000", ShadowToast.getTextOfLatestToast());
        enter(dialog, "20001");
        assertEquals("Type in 20~20000", ShadowToast.getTextOfLatestToast());
        assertEquals(32.0, app()._f0s[0][2], 0);
        enter(dialog, "35");
        assertEquals(35.0, app()._f0s[0][2], 0);
        assertEquals("35", f0.getText().toString());
        sent("AA00020223000000BB");

        TextView q = (TextView) ((ViewGroup) eq.findViewById(R.id.layout_q)).getChildAt(2);
        q.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        enter(dialog, "0.29");
        assertEquals("Type in 0.3~9.9", ShadowToast.getTextOfLatestToast());
        enter(dialog, "10");
        assertEquals("Type in 0.3~9.9", ShadowToast.getTextOfLatestToast());
        assertEquals(2.0, app()._qs[0][2], 0);
        // "2.37" is cut to one decimal place, not rounded. The label shows "2.3", 2.3 is stored,
        // and the frame carries it.
        enter(dialog, "2.37");
        assertEquals("2.3", q.getText().toString());
        assertEquals(2.3, app()._qs[0][2], 0);
        sent("AA000302FC080000BB");
    }

    /**
     * Moving the bass slider to 5 stores 5 for channel 1 and sends it straight away.
     */
    @Test
    public void eqSubwooferBassResetAndLinking() throws Exception {
        Activity eq = eq31();
        ((SeekBar) eq.findViewById(R.id.sb_bass)).setProgress(5);
        assertEquals(5, app()._basses[0]);
        sent("AA00070005000000BB");

        // A long press on channel 1 offers "Cover FR" as its first item. Choosing it sends a link
        // frame and sets combineState_EQ to 1. A long press on channel 2, confirmed with OK,
        // brings the state back to 0.
        eq.findViewById(R.id.btn_ch1).performLongClick();
        AlertDialog cover = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cover FR", shadowOf(cover).getItems()[0].toString());
        shadowOf(cover).clickOnItem(0);
        sent("AA000C0100000000BB");
        assertEquals(1, app().combineState_EQ);
        eq.findViewById(R.id.btn_ch2).performLongClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, app().combineState_EQ);

        eq.findViewById(R.id.btn_ch1).performClick();
        // The boost is set behind the screen's back, so that the frame sent on reset and the value
        // cleared afterwards prove the reset cleared band 30.
        app()._boosts[0][30] = 6;
        eq.findViewById(R.id.tv_eq_reset).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        sent("AA00031ED0070000BB");
        assertEquals(0, app()._boosts[0][30]);

        // The subwoofer button shows the subwoofer view. There a slider progress of 15 stores a
        // boost of 3 in table 4, band 1.
        eq.findViewById(R.id.btn_subw_eq).performClick();
        assertEquals(View.VISIBLE, eq.findViewById(R.id.layout_subwView).getVisibility());
        ((SeekBar) eq.findViewById(R.id.vsb_eq2_subw)).setProgress(15);
        assertEquals(3, app()._boosts[4][1]);
        sent("AA04010103000000BB");
    }

    /**
     * Contrast work runs with the contrast button disabled, so waiting for the button to be
     * enabled again waits until the work is done.
     */
    private static void untilIdle(Activity eq) throws Exception {
        Launcher.until(() -> eq.findViewById(R.id.tv_eq_contrast).isEnabled());
    }

    /** Contrast on and off; returns the frames that leaving contrast sent. */
    private List<String> contrastOnAndOff(Activity eq) throws Exception {
        eq.findViewById(R.id.tv_eq_contrast).performClick();
        untilIdle(eq);
        int before = amp.written().size();
        eq.findViewById(R.id.tv_eq_contrast).performClick();
        untilIdle(eq);
        return amp.written().subList(before, amp.written().size());
    }

    private static String hex(byte[] frame) {
        return TransUtils.Bytes2Hex(frame, frame.length);
    }

    /**
     * The second item of the channel 1 link dialog links all channels, giving state 4. After that,
     * one bass change of 9 is copied to the first four channels.
     */
    @Test
    public void eqAllLinkedBassIsStoredRestoredAfterContrastAndReset() throws Exception {
        Activity eq = eq31();
        eq.findViewById(R.id.btn_ch1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(4, app().combineState_EQ);
        SeekBar bass = eq.findViewById(R.id.sb_bass);
        bass.setProgress(9);
        assertArrayEquals(new int[]{9, 9, 9, 9}, Arrays.copyOf(app()._basses, 4));

        List<String> restore = contrastOnAndOff(eq);
        // Leaving contrast first sends the bass frame that Buffer builds for 9 with 7 and 0, and
        // the slider is back at 9.
        assertEquals(hex(Buffer.buffer_eq_bass_output(9, 7, 0)), restore.get(0));
        assertEquals(9, bass.getProgress());

        // Contrast is switched on again before reset. The reset must still zero all four linked
        // bass values once the work finishes.
        eq.findViewById(R.id.tv_eq_contrast).performClick();
        untilIdle(eq);
        eq.findViewById(R.id.tv_eq_reset).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        untilIdle(eq);
        assertArrayEquals(new int[]{0, 0, 0, 0}, Arrays.copyOf(app()._basses, 4));
    }

    /**
     * Band 30 of table 2 is set to 7 before channel 3 is linked with its partner, which gives
     * state 2. Leaving contrast must restore that pair from channel 3's own values.
     */
    @Test
    public void eqRearPairIsRestoredWholeFromItsOwnChannelAfterContrast() throws Exception {
        Activity eq = eq31();
        app()._boosts[2][30] = 7;
        eq.findViewById(R.id.btn_ch3).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(2, app().combineState_EQ);

        List<String> restore = contrastOnAndOff(eq);
        // Leaving contrast with the rear pair linked sends exactly 1 + 31 * 3 = 94 frames. One of
        // them is Buffer's gain frame for 7 at band 30, and the band 30 label shows "7".
        assertEquals(1 + 31 * 3, restore.size());
        assertTrue(restore.contains(hex(Buffer.buffer_eq_gain_output(7, 6, 30))));
        assertEquals("7", ((TextView) ((ViewGroup) eq.findViewById(R.id.layout_eq)).getChildAt(30)).getText().toString());
    }

    /**
     * The FL high-pass starts at 20 Hz. An empty entry, 19 and 20001 are each refused, and the
     * stored 20 is kept. 80 is stored, shown as "80Hz" and sent.
     */
    @Test
    public void crossoverFrequencyAndSlopeAreStoredShownAndSent() throws Exception {
        BleLinkTest.connected();
        FilterActivity filter = open(FilterActivity.class, null);
        filter.findViewById(R.id.btn_fl_filter).performClick();
        TextView hpf = filter.findViewById(R.id.tv_hpf_f0);
        assertEquals("20Hz", hpf.getText().toString());
        hpf.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        enter(dialog, "");
        assertEquals("can not empty", ShadowToast.getTextOfLatestToast());
        enter(dialog, "19");
        assertEquals("Type in 20~20000", ShadowToast.getTextOfLatestToast());
        enter(dialog, "20001");
        assertEquals(20, app()._filters[0][1]);
        enter(dialog, "80");
        assertEquals("80Hz", hpf.getText().toString());
        assertEquals(80, app()._filters[0][1]);
        sent("AA00040050000000BB");

        // Picking slope item 2 and pressing OK stores 12 and shows "12dB/Oct". The frame that
        // follows carries the new slope along with the 80 Hz set earlier.
        filter.findViewById(R.id.tv_hpf_oct).performClick();
        AlertDialog slopes = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(slopes).clickOnItem(2);
        ok(slopes);
        assertEquals("12dB/Oct", ((TextView) filter.findViewById(R.id.tv_hpf_oct)).getText().toString());
        assertEquals(12, app()._filters[0][0]);
        sent("AA00040250000000BB");
    }

    /**
     * Each right-hand channel offers its left partner as the first cover item.
     */
    @Test
    public void crossoverLongPressOffersToCoverThePartner() throws Exception {
        Launcher.launch();
        FilterActivity filter = open(FilterActivity.class, null);
        filter.findViewById(R.id.btn_fr_filter).performLongClick();
        assertEquals("Cover FL", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        // The FR dialog is dismissed, so the next long press creates the latest dialog and the
        // item read afterwards is the RR one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        filter.findViewById(R.id.btn_rr_filter).performLongClick();
        assertEquals("Cover RL", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
    }

    /**
     * FL is linked first. A second long press on it opens a separate prompt, and cancelling that
     * prompt keeps the link. Linking RL on top of it gives state 3.
     */
    @Test
    public void crossoverLinksSurviveACancelledSeparationAndSeparatingAllClearsThem() throws Exception {
        Launcher.launch();
        FilterActivity filter = open(FilterActivity.class, null);
        filter.findViewById(R.id.btn_fl_filter).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        filter.findViewById(R.id.btn_fl_filter).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        filter.findViewById(R.id.btn_rl_filter).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(3, app().allData.combineState_Crossover);

        // Separating RL alone leaves FL's link as state 1. The second RL item links all, giving
        // state 4. After FL is separated, linking RL again gives state 2.
        filter.findViewById(R.id.btn_rl_filter).performLongClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, app().allData.combineState_Crossover);
        filter.findViewById(R.id.btn_rl_filter).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(4, app().allData.combineState_Crossover);
        filter.findViewById(R.id.btn_fl_filter).performLongClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        filter.findViewById(R.id.btn_rl_filter).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(2, app().allData.combineState_Crossover);
    }

    /**
     * Gain progress 101 stores 6 dB and shows "6dB", and progress 0 shows "OFF". Each change sends
     * its own frame.
     */
    @Test
    public void outputGainPhaseMuteAndNoiseGate() throws Exception {
        BleLinkTest.connected();
        OutputSettingActivity output = open(OutputSettingActivity.class, null);
        SeekBar gain = output.findViewById(R.id.sb_ch1_setting);
        gain.setProgress(101);
        assertEquals(6.0, app()._settings[0][0], 0.01);
        assertEquals("6dB", ((TextView) output.findViewById(R.id.tv_ch1_setting)).getText().toString());
        sent("AA00080006000000BB");
        gain.setProgress(0);
        assertEquals("OFF", ((TextView) output.findViewById(R.id.tv_ch1_setting)).getText().toString());
        sent("AA000800A0FFFFFFBB");

        // The channel 2 phase button stores 1 and shows "180°". The channel 5 mute button stores 0
        // at _settings[2][4] and shows "Mute".
        output.findViewById(R.id.btn_ch2_p).performClick();
        assertEquals("180°", ((TextView) output.findViewById(R.id.btn_ch2_p)).getText().toString());
        assertEquals(1.0, app()._settings[1][1], 0);
        sent("AA010A0001000000BB");
        output.findViewById(R.id.btn_ch5_m).performClick();
        assertEquals(0.0, app()._settings[2][4], 0);
        assertEquals("Mute", ((TextView) output.findViewById(R.id.btn_ch5_m)).getText().toString());
        sent("AA04090000000000BB");

        SeekBar noise = output.findViewById(R.id.sb_noise);
        // A positive width shows that layout has run. A tap at the last pixel sets the gate to 0
        // dB, and a tap at x = 0 turns it "OFF".
        assertTrue(noise.getWidth() > 0);
        touch(noise, MotionEvent.ACTION_DOWN, noise.getWidth() - 1, 5);
        touch(noise, MotionEvent.ACTION_UP, noise.getWidth() - 1, 5);
        assertEquals(0, app()._noise);
        assertEquals("0dB", ((TextView) output.findViewById(R.id.tv_noise)).getText().toString());
        sent("AA00180000000000BB");
        touch(noise, MotionEvent.ACTION_DOWN, 0, 5);
        touch(noise, MotionEvent.ACTION_UP, 0, 5);
        assertEquals("OFF", ((TextView) output.findViewById(R.id.tv_noise)).getText().toString());
        sent("AA001800A0FFFFFFBB");
    }

    /**
     * A 200 dp high screen leaves the first noise gate page partly out of view. toNoise must
     * scroll it into view until its visible height equals its full height.
     */
    @Test
    @Config(qualifiers = "w360dp-h200dp")
    public void outputNoisePageIsScrolledIntoView() throws Exception {
        Launcher.launch();
        OutputSettingActivity output = open(OutputSettingActivity.class, null);
        idle(0);
        View page = ((ViewGroup) output.findViewById(R.id.layout_noise_gate)).getChildAt(0);
        Rect shown = new Rect();
        assertFalse(page.getGlobalVisibleRect(shown) && shown.height() == page.getHeight());
        output.toNoise(null);
        idle(0);
        assertTrue(page.getGlobalVisibleRect(shown) && shown.height() == page.getHeight());
    }

    /**
     * Holding add for 350 ms and then running another 200 ms of the looper leaves a delay of 4,
     * shown as "4cm" and "115us". A single tap on subtract takes one step off, and reset returns
     * the channel to 0.
     */
    @Test
    public void timeDelayStepsWhileHeldAndSendsOnRelease() throws Exception {
        BleLinkTest.connected();
        TimedelayCarActivity delay = open(TimedelayCarActivity.class, null);
        View add = delay.findViewById(R.id.btn_fl_tdl_add);
        touch(add, MotionEvent.ACTION_DOWN, 1, 1);
        idle(350);
        touch(add, MotionEvent.ACTION_UP, 1, 1);
        idle(200);
        assertEquals(4, app()._tdls[0]);
        assertEquals("4cm", ((TextView) delay.findViewById(R.id.tv_flcm)).getText().toString());
        assertEquals("115us", ((TextView) delay.findViewById(R.id.tv_flus)).getText().toString());
        sent("AA00060004000000BB");
        View subtract = delay.findViewById(R.id.btn_fl_tdl_subtract);
        touch(subtract, MotionEvent.ACTION_DOWN, 1, 1);
        touch(subtract, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(3, app()._tdls[0]);
        assertEquals("3cm", ((TextView) delay.findViewById(R.id.tv_flcm)).getText().toString());
        sent("AA00060003000000BB");

        delay.findViewById(R.id.btn_reset_car).performClick();
        assertEquals(0, app()._tdls[0]);
        assertEquals("0cm", ((TextView) delay.findViewById(R.id.tv_flcm)).getText().toString());
        sent("AA04060000000000BB");
    }

    /**
     * FR starts at 420, and holding add leaves it at 420, shown as "12138us". RL starts at 0, and
     * holding subtract leaves it at 0, shown as "0cm".
     */
    @Test
    public void timeDelayStaysWithin0And420() throws Exception {
        Launcher.launch();
        app()._tdls[1] = 420;
        TimedelayCarActivity delay = open(TimedelayCarActivity.class, null);
        View add = delay.findViewById(R.id.btn_fr_tdl_add);
        touch(add, MotionEvent.ACTION_DOWN, 1, 1);
        idle(250);
        touch(add, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(420, app()._tdls[1]);
        assertEquals("12138us", ((TextView) delay.findViewById(R.id.tv_frus)).getText().toString());
        View subtract = delay.findViewById(R.id.btn_rl_tdl_subtract);
        touch(subtract, MotionEvent.ACTION_DOWN, 1, 1);
        idle(250);
        touch(subtract, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(0, app()._tdls[2]);
        assertEquals("0cm", ((TextView) delay.findViewById(R.id.tv_rlcm)).getText().toString());
    }

    /**
     * Touching a channel's field selects it for editing. The spinners are then set, and the looper
     * runs so their selection handlers fire before button is pressed.
     */
    private static void chooseRoute(Activity route, int field, int sound, int freq, int button) {
        route.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(0);
        ((Spinner) route.findViewById(R.id.sp_sound)).setSelection(sound);
        ((Spinner) route.findViewById(R.id.sp_frequency)).setSelection(freq);
        idle(0);
        route.findViewById(button).performClick();
    }

    /**
     * OK stores the chosen sound and frequency only for channel 3, at index 2, and leaves the
     * value staged at index 5 as it was. Return stores nothing, so channel 1 keeps {0, 0}.
     */
    @Test
    public void routingOkStoresOnlyItsChannelAndReturnNothing() throws Exception {
        Launcher.launch();
        app()._soundAndFreqs[5] = new int[]{6, 2};
        RouteSettingActivity route = open(RouteSettingActivity.class, null);
        chooseRoute(route, R.id.et_ch3_out, 4, 1, R.id.btn_noise_ok);
        assertArrayEquals(new int[]{4, 1}, app()._soundAndFreqs[2]);
        assertArrayEquals(new int[]{6, 2}, app()._soundAndFreqs[5]);
        chooseRoute(route, R.id.et_ch1_out, 7, 3, R.id.btn_noise_return);
        assertArrayEquals(new int[]{0, 0}, app()._soundAndFreqs[0]);
    }

    /**
     * The channel 2 route button opens the input mix. Opening it must keep the staged -50 and show
     * "-50dB". On the channel 3 slider, progress 0 stores -96, shown as "OFF", and progress 95
     * stores 0 dB. Each change sends its frame.
     */
    @Test
    public void routingChannelOpensTheInputMixWhoseSlidersSend() throws Exception {
        BleLinkTest.connected();
        app()._chIns[1][0] = -50;
        RouteSettingActivity route = open(RouteSettingActivity.class, null);
        route.findViewById(R.id.btn_ch2_outGo).performClick();
        Activity mix = next(route);
        assertEquals(-50, app()._chIns[1][0]);
        assertEquals("-50dB", ((TextView) mix.findViewById(R.id.tv_ch1_in)).getText().toString());
        ((SeekBar) mix.findViewById(R.id.sb_ch3_in)).setProgress(0);
        assertEquals(-96, app()._chIns[1][2]);
        assertEquals("OFF", ((TextView) mix.findViewById(R.id.tv_ch3_in)).getText().toString());
        sent("AA011202A0FFFFFFBB");
        ((SeekBar) mix.findViewById(R.id.sb_ch3_in)).setProgress(95);
        assertEquals(0, app()._chIns[1][2]);
        assertEquals("0dB", ((TextView) mix.findViewById(R.id.tv_ch3_in)).getText().toString());
        sent("AA01120200000000BB");
        assertFalse(mix.isFinishing());
    }
}

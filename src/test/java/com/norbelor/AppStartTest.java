/*
 * Launches the app through Launcher and checks that the first screen is a DebugActivity under the
 * App application, with the connect button reading "Connect" and eight feature buttons visible.
 * Clicking the EQ button must then show layout_eqbtn_31_10.
 */
package com.norbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.norbelor.ble.R;
import com.norbelor.demo.App;
import com.norbelor.demo.DebugActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void close() {
        // JUnit runs this after each test, so whatever Launcher opened is closed before the next
        // test launches.
        Launcher.close();
    }

    @Test
    public void appStartsToMainScreenWithItsControls() throws Exception {
        Activity main = Launcher.launch();
        assertTrue(main instanceof DebugActivity);
        assertTrue(main.getApplication() instanceof App);
        assertEquals("Connect", ((Button) main.findViewById(R.id.btn_connect)).getText().toString());
        for (int id : new int[]{R.id.btn_eq, R.id.btn_crossover, R.id.btn_outputsetting, R.id.btn_timedelay,
                R.id.btn_Load, R.id.btn_savetophone, R.id.btn_savetoamp, R.id.btnPopup}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // A click is needed here: visibility of the button alone does not show that it opens the
        // EQ controls.
        main.findViewById(R.id.btn_eq).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_eqbtn_31_10).getVisibility());
    }
}

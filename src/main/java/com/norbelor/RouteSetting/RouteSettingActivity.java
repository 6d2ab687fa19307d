/*
 * Lets the user pick a sound and a frequency for each of eight output channels, and opens a gain
 * screen for each channel. Touching a channel's read-only field does four things: it records the
 * channel in ch_routesetting, points editText at that field, restores the stored spinner positions
 * and shows the spinner panel. The spinner listeners keep orderSound, orderFreq and the display
 * strings current. OK writes the choice into the shared App state, updates the field and sends a
 * packet over BLE. Panel visibility acts as a mode: while it is shown only OK and Return act, and
 * while it is hidden only the channel fields and channel buttons do. Field texts are loaded from
 * App in onCreate and written back in onPause.
 */
package com.norbelor.RouteSetting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelor.RouteSoundChannel.RouteSoundChannelActivity;
import com.norbelor.ble.R;
import com.norbelor.blelib.CubicBLEDevice;
import com.norbelor.blelib.TransUtils;
import com.norbelor.demo.App;

import java.util.Arrays;

public class RouteSettingActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    private Context context = this;
    private App app;
    private EditText editText1, editText2, editText3, editText4, editText5, editText6, editText7, editText8;
    /**
     * Set only in onTouch, just before the panel is shown, and OK writes into it only while the
     * panel is shown, so it always names the field being edited.
     */
    private EditText editText;//用于把选择的sound+freq赋值给操作的Edittext
    private EditText[] editTexts;//用于修改edit text的点击事件
    private Button btnch1, btnch2, btnch3, btnch4, btnch5, btnch6, btnch7, btnch8;
    private Button btnOK, btnReturn;
    private RelativeLayout relativeLayout;
    private TextView tvName;
    private static final String LOG_TAG = "MY_LOG_TAG";
    /**
     * Index 0-7 of the channel being edited. The spinner listeners and OK index rows by it, and
     * MySendData puts it into the packet as one digit.
     */
    private int ch_routesetting;
    private String strSound = "";//编辑框显示字符串
    private String strFreq = "";//编辑框显示字符串
    /**
     * Kept apart from strFreq because OK clears strFreq when the sound is OFF. For any other
     * sound, OK restores strFreq from this copy.
     */
    private String lastStrFreq = "";//编辑框显示字符串
    /**
     * Latest spinner positions. OK stores them in App and MySendData sends them.
     */
    private int orderSound, orderFreq;//保存位置的变量
    private Spinner spinner_sound, spinner_freq;
    /**
     * Per-channel spinner positions, written by the listeners on every selection. OK stores
     * orderSound and orderFreq into app._soundAndFreqs, not this array.
     */
    private int[][] soundAndFreqs = new int[8][2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routesetting);
        app = App.getInstance();
        relativeLayout = (RelativeLayout) findViewById(R.id.layout_spinners_view);
        // Starting hidden puts the screen in channel-list mode, so the first touches and clicks go
        // to the channel fields and buttons.
        relativeLayout.setVisibility(View.INVISIBLE);
        // Touches on the panel reach onTouch, which only logs them while the panel is shown.
        relativeLayout.setOnTouchListener(this);

        editText1 = (EditText) findViewById(R.id.et_ch1_out);
        editText1.setInputType(InputType.TYPE_NULL); //禁止弹出软键盘
        // Touching the field opens the panel for channel 1 in onTouch. The same wiring follows for
        // the other seven fields.
        editText1.setOnTouchListener(this);

        editText2 = (EditText) findViewById(R.id.et_ch2_out);
        editText2.setInputType(InputType.TYPE_NULL); //禁止弹出软键盘
        editText2.setOnTouchListener(this);

        editText3 = (EditText) findViewById(R.id.et_ch3_out);
        editText3.setInputType(InputType.TYPE_NULL); //禁止弹出软键盘
        editText3.setOnTouchListener(this);

        editText4 = (EditText) findViewById(R.id.et_ch4_out);
        editText4.setInputType(InputType.TYPE_NULL); //禁止弹出软键盘
        editText4.setOnTouchListener(this);

        editText5 = (EditText) findViewById(R.id.et_ch5_out);
        editText5.setInputType(InputType.TYPE_NULL); //禁止弹出软键盘
        editText5.setOnTouchListener(this);

        editText6 = (EditText) findViewById(R.id.et_ch6_out);
        editText6.setInputType(InputType.TYPE_NULL); //禁止弹出软键盘
        editText6.setOnTouchListener(this);

        editText7 = (EditText) findViewById(R.id.et_ch7_out);
        editText7.setInputType(InputType.TYPE_NULL); //禁止弹出软键盘
        editText7.setOnTouchListener(this);

        editText8 = (EditText) findViewById(R.id.et_ch8_out);
        editText8.setInputType(InputType.TYPE_NULL); //禁止弹出软键盘
        editText8.setOnTouchListener(this);

        btnch1 = (Button) findViewById(R.id.btn_ch1_outGo);
        // Channel buttons act only while the panel is hidden (see onClick).
        btnch1.setOnClickListener(this);
        btnch2 = (Button) findViewById(R.id.btn_ch2_outGo);
        btnch2.setOnClickListener(this);
        btnch3 = (Button) findViewById(R.id.btn_ch3_outGo);
        btnch3.setOnClickListener(this);
        btnch4 = (Button) findViewById(R.id.btn_ch4_outGo);
        btnch4.setOnClickListener(this);
        btnch5 = (Button) findViewById(R.id.btn_ch5_outGo);
        btnch5.setOnClickListener(this);
        btnch6 = (Button) findViewById(R.id.btn_ch6_outGo);
        btnch6.setOnClickListener(this);
        btnch7 = (Button) findViewById(R.id.btn_ch7_outGo);
        btnch7.setOnClickListener(this);
        btnch8 = (Button) findViewById(R.id.btn_ch8_outGo);
        btnch8.setOnClickListener(this);


        // Array order matches channel index 0-7, which onPause relies on when it writes the texts
        // back to App.
        editTexts = new EditText[]{editText1, editText2, editText3, editText4, editText5, editText6, editText7, editText8};
        for (int i = 0; i < 8; i++) {
            editTexts[i].setText(app._routeSettingNames[i]);
        }

        tvName = (TextView) findViewById(R.id.tv_chname);
        btnReturn = (Button) findViewById(R.id.btn_noise_return);
        btnReturn.setOnClickListener(this);
        btnOK = (Button) findViewById(R.id.btn_noise_ok);
        btnOK.setOnClickListener(this);

        //sound下拉框
        spinner_sound = (Spinner) findViewById(R.id.sp_sound);
        spinner_sound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) {
                String[] mItems = getResources().getStringArray(R.array.sound);
                Log.d(LOG_TAG, "您点击了:" + pos);
                strSound = mItems[pos];
                orderSound = pos;
                // Writes the row of whichever channel ch_routesetting names, so the channel must
                // be set before the selection changes, as onTouch does before calling mySelection.
                soundAndFreqs[ch_routesetting][0] = pos;
                // Position 0 disables the frequency spinner. Its last selection stays in orderFreq
                // and lastStrFreq.
                if (pos == 0) {
                    spinner_freq.setEnabled(false);
                } else {
                    spinner_freq.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //freq下拉框
        spinner_freq = (Spinner) findViewById(R.id.sp_frequency);
        spinner_freq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) {
                String[] mItems = getResources().getStringArray(R.array.freq);
                strFreq = mItems[pos];
                lastStrFreq = mItems[pos];
                orderFreq = pos;
                // Same per-channel row as the sound listener, column 1.
                soundAndFreqs[ch_routesetting][1] = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }


    @Override
    public void onClick(View v) {
        // Visibility picks the mode: shown means a channel is being edited, hidden means the
        // channel list is active.
        switch (relativeLayout.getVisibility()) {
            case View.VISIBLE:
                switch (v.getId()) {
                    case R.id.btn_noise_ok:
                        // Only this channel's row is stored, from the spinner positions that are
                        // sent. Return stores nothing.
                        app._soundAndFreqs[ch_routesetting][0] = orderSound;
                        app._soundAndFreqs[ch_routesetting][1] = orderFreq;
                        // Example: sound "OFF" makes the field show just "OFF". Any other sound
                        // shows the sound string followed by the last chosen frequency string.
                        if (strSound.equals("OFF")) strFreq = "";
                        else strFreq = lastStrFreq;
                        editText.setText(strSound + strFreq);
                        // Runs after the App row and the field text are updated, and its outcome
                        // changes neither, so a send with no device still leaves the new choice
                        // stored.
                        MySendData();
                        relativeLayout.setVisibility(View.INVISIBLE);
                        break;
                    // Return hides the panel without storing anything. The next touch on a field
                    // reloads positions from App through mySelection.
                    case R.id.btn_noise_return:
                        relativeLayout.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                break;
            case View.INVISIBLE:
                switch (v.getId()) {
                    case R.id.btn_ch1_outGo:
                        // Passes the channel index as a two-character string, plus a title built
                        // from the field's current text, e.g. "CH1:OUT-" followed by the sound and
                        // frequency shown.
                        RouteSoundChannelActivity.actionStart(context, "00", "CH1:OUT-" + editText1.getText());
                        break;
                    case R.id.btn_ch2_outGo:
                        RouteSoundChannelActivity.actionStart(context, "01", "CH2:OUT-" + editText2.getText());
                        break;
                    case R.id.btn_ch3_outGo:
                        RouteSoundChannelActivity.actionStart(context, "02", "CH3:OUT-" + editText3.getText());
                        break;
                    case R.id.btn_ch4_outGo:
                        RouteSoundChannelActivity.actionStart(context, "03", "CH4:OUT-" + editText4.getText());
                        break;
                    case R.id.btn_ch5_outGo:
                        RouteSoundChannelActivity.actionStart(context, "04", "CH5:OUT-" + editText5.getText());
                        break;
                    case R.id.btn_ch6_outGo:
                        RouteSoundChannelActivity.actionStart(context, "05", "CH6:OUT-" + editText6.getText());
                        break;
                    case R.id.btn_ch7_outGo:
                        RouteSoundChannelActivity.actionStart(context, "06", "CH7:OUT-" + editText7.getText());
                        break;
                    case R.id.btn_ch8_outGo:
                        RouteSoundChannelActivity.actionStart(context, "07", "CH8:OUT-" + editText8.getText());
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    private void MySendData() {
        // Builds AA, 0 and the channel digit, 210, the sound position, 0, the frequency position,
        // 000000, then BB. Example: channel 2, sound 3, frequency 1 gives AA02210301000000BB,
        // which is nine bytes. Field widths stay fixed only while both positions are single
        // digits.
        sendData(TransUtils.hexStringToBytes("AA0" + ch_routesetting + "210"
                + orderSound + "0" + orderFreq + "000000" + "BB"));
    }

    private void sendData(byte[] data) {
        // Writes only to a connected device held by the shared manager. Otherwise it shows a toast
        // and the packet is not sent.
        CubicBLEDevice cubicBLEDevice = app.manager.cubicBLEDevice;
        if (null != cubicBLEDevice && cubicBLEDevice.isConnected()) {
            Log.v(LOG_TAG, "你要发送的数据为:" + Arrays.toString(data));
            cubicBLEDevice.writeValue(data);
        } else {
            Toast.makeText(RouteSettingActivity.this, "No Connect", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (relativeLayout.getVisibility()) {
            // While the panel is shown, touches on fields or on the panel are only logged.
            case View.VISIBLE:
                Log.d(LOG_TAG, Integer.valueOf("4E20", 16).toString());
                break;
            case View.INVISIBLE:
                switch (v.getId()) {
                    case R.id.et_ch1_out:
                        // The channel must be set before mySelection, because the spinner
                        // listeners write the row named by ch_routesetting.
                        ch_routesetting = 0;
                        tvName.setText("CH1");
                        editText = editText1;
                        mySelection(ch_routesetting);
                        relativeLayout.setVisibility(View.VISIBLE);
                        editText1.onTouchEvent(event);
                        break;
                    case R.id.et_ch2_out:
                        ch_routesetting = 1;
                        tvName.setText("CH2");
                        editText = editText2;
                        mySelection(ch_routesetting);
                        relativeLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.et_ch3_out:
                        ch_routesetting = 2;
                        tvName.setText("CH3");
                        editText = editText3;
                        mySelection(ch_routesetting);
                        relativeLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.et_ch4_out:
                        ch_routesetting = 3;
                        tvName.setText("CH4");
                        editText = editText4;
                        mySelection(ch_routesetting);
                        relativeLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.et_ch5_out:
                        ch_routesetting = 4;
                        tvName.setText("CH5");
                        editText = editText5;
                        mySelection(ch_routesetting);
                        relativeLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.et_ch6_out:
                        ch_routesetting = 5;
                        tvName.setText("CH6");
                        editText = editText6;
                        mySelection(ch_routesetting);
                        relativeLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.et_ch7_out:
                        ch_routesetting = 6;
                        tvName.setText("CH7");
                        editText = editText7;
                        mySelection(ch_routesetting);
                        relativeLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.et_ch8_out:
                        ch_routesetting = 7;
                        tvName.setText("CH8");
                        editText = editText8;
                        mySelection(ch_routesetting);
                        relativeLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                break;
        }
        // Returning false leaves the touch to the view's own handling as well.
        return false;

    }

    /**
     * 禁用某一个组件onTouch/onClick/
     *
     * @param views
     * @param dis
     */
    private void cancelOnTouch(EditText[] views, final boolean dis) {
        // Replaces each of the first eight fields' touch listeners with one that returns dis: true
        // consumes touches, false passes them on. Either way, onTouch here stops seeing them. The
        // array needs at least eight elements.
        for (int i = 0; i < 8; i++) {
            views[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return dis;
                }
            });
        }
    }

    /**
     * 将之前保存的数据赋值spinner的选择投对应的地方
     */
    private void mySelection(int num) {
        // Positions come from app._soundAndFreqs, which OK updates. The item-selected listeners,
        // not this method, set orderSound, orderFreq and the strings.
        spinner_sound.setSelection(app._soundAndFreqs[num][0], true);
        spinner_freq.setSelection(app._soundAndFreqs[num][1], true);
    }

    @Override
    protected void onPause() {
        for (int i = 0; i < 8; i++) {
            // Saves every field's text into App so that onCreate can show it again the next time
            // the screen is created.
            app._routeSettingNames[i] = editTexts[i].getText().toString();
        }
        super.onPause();
    }

}

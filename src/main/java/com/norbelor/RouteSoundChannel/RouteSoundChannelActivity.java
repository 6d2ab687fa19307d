/*
 * Edits the six input gains mixed into one output channel and sends each change over BLE. onCreate
 * maps the ch_out extra to a row of app._chIns, seeds the sliders through an exponential curve,
 * labels them from the stored gains, and then clears sendcan. After that, onProgressChanged turns
 * a slider position back into a gain through the inverse logarithm. It stores the gain in the row,
 * relabels the slider and sends a packet carrying ch_out, the input index and the gain.
 * actionStart supplies both extras.
 */
package com.norbelor.RouteSoundChannel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norbelor.ble.R;
import com.norbelor.blelib.CubicBLEDevice;
import com.norbelor.blelib.TransUtils;
import com.norbelor.demo.App;

public class RouteSoundChannelActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    private App app;
    private SeekBar sb_ch1_in, sb_ch2_in, sb_ch3_in, sb_ch4_in, sb_ch5_in, sb_ch6_in;
    private TextView tv_ch1_in, tv_ch2_in, tv_ch3_in, tv_ch4_in, tv_ch5_in, tv_ch6_in;
    private int chout_int;
    /**
     * 1 while onCreate seeds the sliders. onProgressChanged then stores, shows and sends nothing,
     * because a seeded position is only the nearest step to the stored gain.
     */
    private int sendcan = 1;
    private static final String LOG_TAG = "MY_LOG_TAG";
    /**
     * Two-character string sent unchanged in every packet.
     */
    private String ch_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routesoundchannel);


        app = App.getInstance();
        Intent intent = getIntent();
        String ch_name = intent.getStringExtra("ch_name");
        setTitle(ch_name);
        ch_out = intent.getStringExtra("ch_out");
        // Maps "00" to "07" onto rows 0-7. Any other value leaves chout_int at 0, while ch_out is
        // still sent as given.
        switch (ch_out) {
            case "00":
                chout_int = 0;
                break;
            case "01":
                chout_int = 1;
                break;
            case "02":
                chout_int = 2;
                break;
            case "03":
                chout_int = 3;
                break;
            case "04":
                chout_int = 4;
                break;
            case "05":
                chout_int = 5;
                break;
            case "06":
                chout_int = 6;
                break;
            case "07":
                chout_int = 7;
                break;
            default:
                break;
        }
        // 获取组件
        tv_ch1_in = (TextView) findViewById(R.id.tv_ch1_in);
        tv_ch2_in = (TextView) findViewById(R.id.tv_ch2_in);
        tv_ch3_in = (TextView) findViewById(R.id.tv_ch3_in);
        tv_ch4_in = (TextView) findViewById(R.id.tv_ch4_in);
        tv_ch5_in = (TextView) findViewById(R.id.tv_ch5_in);
        tv_ch6_in = (TextView) findViewById(R.id.tv_ch6_in);

        sb_ch1_in = (SeekBar) findViewById(R.id.sb_ch1_in);
        sb_ch2_in = (SeekBar) findViewById(R.id.sb_ch2_in);
        sb_ch3_in = (SeekBar) findViewById(R.id.sb_ch3_in);
        sb_ch4_in = (SeekBar) findViewById(R.id.sb_ch4_in);
        sb_ch5_in = (SeekBar) findViewById(R.id.sb_ch5_in);
        sb_ch6_in = (SeekBar) findViewById(R.id.sb_ch6_in);

        //修改SeekBar的值
        sb_ch1_in.setOnSeekBarChangeListener(this);
        sb_ch2_in.setOnSeekBarChangeListener(this);
        sb_ch3_in.setOnSeekBarChangeListener(this);
        sb_ch4_in.setOnSeekBarChangeListener(this);
        sb_ch5_in.setOnSeekBarChangeListener(this);
        sb_ch6_in.setOnSeekBarChangeListener(this);


        //设定SeekBar的初始值
        sb_ch1_in.setProgress((int) (Math.pow(2.718281828, (app._chIns[chout_int][0] + 96) / 21.0) - 1));
        sb_ch2_in.setProgress((int) (Math.pow(2.718281828, (app._chIns[chout_int][1] + 96) / 21.0) - 1));
        sb_ch3_in.setProgress((int) (Math.pow(2.718281828, (app._chIns[chout_int][2] + 96) / 21.0) - 1));
        sb_ch4_in.setProgress((int) (Math.pow(2.718281828, (app._chIns[chout_int][3] + 96) / 21.0) - 1));
        sb_ch5_in.setProgress((int) (Math.pow(2.718281828, (app._chIns[chout_int][4] + 96) / 21.0) - 1));
        sb_ch6_in.setProgress((int) (Math.pow(2.718281828, (app._chIns[chout_int][5] + 96) / 21.0) - 1));


        // Labels come from the stored gains, not from the seeded positions, so they show the exact
        // saved value.
        checkProgress(tv_ch1_in, app._chIns[chout_int][0]);
        checkProgress(tv_ch2_in, app._chIns[chout_int][1]);
        checkProgress(tv_ch3_in, app._chIns[chout_int][2]);
        checkProgress(tv_ch4_in, app._chIns[chout_int][3]);
        checkProgress(tv_ch5_in, app._chIns[chout_int][4]);
        checkProgress(tv_ch6_in, app._chIns[chout_int][5]);

        //加载数据时不发送指令
        sendcan = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Inverse of the seeding curve: gain = ln(progress + 1) * 21 - 96. Example: 0 gives -96
        // (OFF). 1 gives about -81.4, cast to -81. 95 gives about -0.15, cast toward zero to 0, so
        // gain 0 survives the round trip.
        double mProgress_in = Math.log(progress + 1) * 21.0 - 96.0;
        if (sendcan == 1) {
            return;
        }
        // Sliders 1-6 map to row columns 0-5 and to order codes "00" to "05".
        switch (seekBar.getId()) {
            case R.id.sb_ch1_in:
                app._chIns[chout_int][0] = (int) mProgress_in;
                checkProgress(tv_ch1_in, app._chIns[chout_int][0]);
                MySeekBarChange("00", app._chIns[chout_int][0]);
                break;
            case R.id.sb_ch2_in:
                app._chIns[chout_int][1] = (int) mProgress_in;
                checkProgress(tv_ch2_in, app._chIns[chout_int][1]);
                MySeekBarChange("01", app._chIns[chout_int][1]);
                break;
            case R.id.sb_ch3_in:
                app._chIns[chout_int][2] = (int) mProgress_in;
                checkProgress(tv_ch3_in, app._chIns[chout_int][2]);
                MySeekBarChange("02", app._chIns[chout_int][2]);
                break;
            case R.id.sb_ch4_in:
                app._chIns[chout_int][3] = (int) mProgress_in;
                checkProgress(tv_ch4_in, app._chIns[chout_int][3]);
                MySeekBarChange("03", app._chIns[chout_int][3]);
                break;
            case R.id.sb_ch5_in:
                app._chIns[chout_int][4] = (int) mProgress_in;
                checkProgress(tv_ch5_in, app._chIns[chout_int][4]);
                MySeekBarChange("04", app._chIns[chout_int][4]);
                break;
            case R.id.sb_ch6_in:
                app._chIns[chout_int][5] = (int) mProgress_in;
                checkProgress(tv_ch6_in, app._chIns[chout_int][5]);
                MySeekBarChange("05", app._chIns[chout_int][5]);
                break;
        }
    }

    private void checkProgress(TextView v, int num) {
        // Only exactly -96 reads OFF in red. Any other gain shows in white, e.g. "-81dB".
        if (num == -96) {
            v.setText("OFF");
            v.setTextColor(v.getResources().getColor(R.color.red));
        } else {
            v.setText(String.valueOf(num) + "dB");
            v.setTextColor(v.getResources().getColor(R.color.white));
        }
    }

    private void checkProgressLoad(TextView v, int num) {
        // Marks the label OFF in red only for 0. Any other value leaves the label unchanged.
        if (num == 0) {
            v.setText("OFF");
            v.setTextColor(v.getResources().getColor(R.color.red));
        }
    }

    private void MySeekBarChange(String order, int v) {
        // Second check on sendcan, so a call made during seeding sends nothing.
        if (sendcan == 1) {
            Log.v(LOG_TAG, "sendcan==1");
            return;
        } else {
            Log.v(LOG_TAG, "sendcan==0");
            byte[] bytes = new byte[4];
            // Packs the gain as a 32-bit two's complement value, low byte first. Example: -81
            // gives AF FF FF FF.
            bytes[0] = (byte) (v & 0xFF);
            bytes[1] = (byte) ((v >> 8) & 0xFF);
            bytes[2] = (byte) ((v >> 16) & 0xFF);
            bytes[3] = (byte) ((v >> 24) & 0xFF);

            // Packet: AA, ch_out, 12, the order code, the four gain bytes as rendered by
            // Bytes2Hex, then BB.
            sendData(TransUtils.hexStringToBytes("AA" + ch_out + "12" + order + TransUtils.Bytes2Hex(bytes, 4) + "BB"));
        }
    }

    private void sendData(byte[] data) {
        CubicBLEDevice cubicBLEDevice = app.manager.cubicBLEDevice;
        // Without a connected device, the packet is dropped and no message is shown.
        if (null != cubicBLEDevice && cubicBLEDevice.isConnected()) {
            Log.v(LOG_TAG, "你要发送的数据为:" + data);
            cubicBLEDevice.writeValue(data);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public static void actionStart(Context context, String ch_out, String ch_name) {
        // ch_out selects the App row only when it is "00" to "07", and ch_name becomes the screen
        // title.
        Intent intent = new Intent(context, RouteSoundChannelActivity.class);
        intent.putExtra("ch_out", ch_out);
        intent.putExtra("ch_name", ch_name);
        context.startActivity(intent);
    }
}

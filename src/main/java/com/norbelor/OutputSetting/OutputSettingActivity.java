/*
 * An activity with five output channels, each with a level slider, a phase toggle and a mute
 * toggle, plus the embedded noise-reduction panel. All state lives in App._settings: row 0 holds
 * levels in dB, row 1 holds phase flags (0 or 1), and row 2 holds mute flags (0 means muted).
 * onCreate restores the controls from those rows while sendcan is 1, so the resulting slider
 * callbacks neither store nor send anything. Every later change is stored and sent as a frame
 * built by MySeekBarChange, using the command code that the caller has just put in the shared
 * field order.
 */
package com.norbelor.OutputSetting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbelor.NoiseReduction.NoiseReductionActivity;
import com.norbelor.ble.R;
import com.norbelor.blelib.TransUtils;
import com.norbelor.demo.App;
import com.norbelor.demo.DebugActivity;
import com.norbelor.demo.ToastUtils;

public class OutputSettingActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private SeekBar sb_ch1, sb_ch2, sb_ch3, sb_ch4, sb_ch5;
    private TextView tv_ch1, tv_ch2, tv_ch3, tv_ch4, tv_ch5;
    private Button btn_ch1_p, btn_ch2_p, btn_ch3_p, btn_ch4_p, btn_ch5_p, btn_ch1_m, btn_ch2_m, btn_ch3_m, btn_ch4_m, btn_ch5_m;
    /**
     * Kept so that toNoise can scroll this panel into view.
     */
    private NoiseReductionActivity noiseReductionActivity;
    private App app;

    private TextView[] textViews;
    private Button[] buttons_p, buttons_m;
    String tProvince, tCity;
    /**
     * Command code placed in each frame: "08" for level, "09" for mute, "0A" for phase. Each
     * caller sets it just before calling MySeekBarChange.
     */
    private String order;
    /**
     * Two-digit channel id ("00" to "04"), set in onClick before checkPhase or checkMute reads it.
     */
    private String ch_setting;

    /**
     * 1 while onCreate restores the sliders and 0 afterwards. While it is 1, slider callbacks skip
     * storing, labelling and sending.
     */
    private int sendcan = 1;

    private String lastBtnname;
    private static final String LOG_TAG = "MY_LOG_TAG";

    Spinner province, city;

    //////////////////////////Objects//////////////////////////
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隱藏標題欄
        setContentView(R.layout.activity_outputsetting);
        app = App.getInstance();

        // Noise reduction
        RelativeLayout layout_noise = (RelativeLayout) findViewById(R.id.layout_noise_gate);
        // The panel's constructor inflates its own layout and sets up its slider, so nothing more
        // is needed here.
        layout_noise.addView(noiseReductionActivity = new NoiseReductionActivity(this));

        // Channel setting
        sb_ch1 = (SeekBar) findViewById(R.id.sb_ch1_setting);
        sb_ch1.setOnSeekBarChangeListener(this);
        sb_ch2 = (SeekBar) findViewById(R.id.sb_ch2_setting);
        sb_ch2.setOnSeekBarChangeListener(this);
        sb_ch3 = (SeekBar) findViewById(R.id.sb_ch3_setting);
        sb_ch3.setOnSeekBarChangeListener(this);
        sb_ch4 = (SeekBar) findViewById(R.id.sb_ch4_setting);
        sb_ch4.setOnSeekBarChangeListener(this);
        sb_ch5 = (SeekBar) findViewById(R.id.sb_ch5_setting);
        sb_ch5.setOnSeekBarChangeListener(this);

        tv_ch1 = (TextView) findViewById(R.id.tv_ch1_setting);
        tv_ch2 = (TextView) findViewById(R.id.tv_ch2_setting);
        tv_ch3 = (TextView) findViewById(R.id.tv_ch3_setting);
        tv_ch4 = (TextView) findViewById(R.id.tv_ch4_setting);
        tv_ch5 = (TextView) findViewById(R.id.tv_ch5_setting);

        // Channel Mute or not && phase setting ///////////////////////////////////////////////////////////////////////////////////////
        // 引入相位 左喇叭
        btn_ch1_p = (Button) findViewById(R.id.btn_ch1_p);
        btn_ch1_p.setOnClickListener(this);
        // 引入相位 右喇叭
        btn_ch2_p = (Button) findViewById(R.id.btn_ch2_p);
        btn_ch2_p.setOnClickListener(this);
        // 引入相位 左環繞
        btn_ch3_p = (Button) findViewById(R.id.btn_ch3_p);
        btn_ch3_p.setOnClickListener(this);
        // 引入相位 右環繞
        btn_ch4_p = (Button) findViewById(R.id.btn_ch4_p);
        btn_ch4_p.setOnClickListener(this);
        // 引入相位 重低音
        btn_ch5_p = (Button) findViewById(R.id.btn_ch5_p);
        btn_ch5_p.setOnClickListener(this);

        // Mute 左喇叭
        btn_ch1_m = (Button) findViewById(R.id.btn_ch1_m);
        btn_ch1_m.setOnClickListener(this);
        // Mute 右喇叭
        btn_ch2_m = (Button) findViewById(R.id.btn_ch2_m);
        btn_ch2_m.setOnClickListener(this);
        // Mute 左環繞
        btn_ch3_m = (Button) findViewById(R.id.btn_ch3_m);
        btn_ch3_m.setOnClickListener(this);
        // Mute 右環繞
        btn_ch4_m = (Button) findViewById(R.id.btn_ch4_m);
        btn_ch4_m.setOnClickListener(this);
        // Mute 重低音
        btn_ch5_m = (Button) findViewById(R.id.btn_ch5_m);
        btn_ch5_m.setOnClickListener(this);

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        // 變數賦值
        textViews = new TextView[]{tv_ch1, tv_ch2, tv_ch3, tv_ch4, tv_ch5};

        for (int i = 0; i < textViews.length; i++) {
            // Makes all five labels white; checkProgress below then recolours each one red or
            // black.
            textViews[i].setTextColor(Color.WHITE);
        }

        checkProgress(tv_ch1, app._settings[0][0]);
        checkProgress(tv_ch2, app._settings[0][1]);
        checkProgress(tv_ch3, app._settings[0][2]);
        checkProgress(tv_ch4, app._settings[0][3]);
        checkProgress(tv_ch5, app._settings[0][4]);

        Log.d(LOG_TAG,"提取的數據前:"+app._settings[0][0]);
        // Maps the stored dB to a slider position as exp((dB - 5) / 20) * 102, truncated. Example:
        // 5 dB gives 102, and -96 gives exp(-5.05) * 102 ≈ 0.65, which becomes 0. Because sendcan
        // is still 1, the callback this triggers leaves the stored value alone.
        sb_ch1.setProgress((int) (Math.exp((app._settings[0][0] - 5) / 20) * 102));
        Log.d(LOG_TAG,"提取的數據後:"+app._settings[0][0]);
        sb_ch2.setProgress((int) (Math.exp((app._settings[0][1] - 5) / 20) * 102));
        sb_ch3.setProgress((int) (Math.exp((app._settings[0][2] - 5) / 20) * 102));
        sb_ch4.setProgress((int) (Math.exp((app._settings[0][3] - 5) / 20) * 102));
        sb_ch5.setProgress((int) (Math.exp((app._settings[0][4] - 5) / 20) * 102));


        buttons_p = new Button[]{btn_ch1_p, btn_ch2_p, btn_ch3_p, btn_ch4_p, btn_ch5_p};
        buttons_m = new Button[]{btn_ch1_m, btn_ch2_m, btn_ch3_m, btn_ch4_m, btn_ch5_m};

        /////取得儲存的資料
        for (int i = 0; i < app._settings[1].length; i++) {
            if (app._settings[1][i] == 0) {
                buttons_p[i].setText("0°");
            } else {
                buttons_p[i].setText("180°");
            }
            buttons_p[i].setTextColor(Color.WHITE);
            buttons_p[i].setBackground(getResources().getDrawable(R.drawable.btn_style_alert_dialog_button, null));
        }
        for (int i = 0; i < app._settings[2].length; i++) {
            // A flag of 0 means muted, shown as red "Mute". Otherwise only the colour is set and
            // the button keeps the text it already has.
            if(app._settings[2][i] ==0){
                buttons_m[i].setText("Mute");
                buttons_m[i].setTextColor(buttons_m[i].getResources().getColor(R.color.red));
            }else {
                buttons_m[i].setTextColor(buttons_m[i].getResources().getColor(R.color.white));
            }
            buttons_m[i].setBackground(getResources().getDrawable(R.drawable.btn_style_alert_dialog_button, null));
        }
        // From here on, slider moves and button presses are stored in App._settings and sent.
        sendcan = 0;
    }

    /**
     * Casting to int truncates toward zero, so any value above -97 and up to -96 (for example
     * -96.4) shows as "OFF". Other values are rounded by %.0f, so -20.4 shows as "-20dB".
     */
    private void checkProgress(TextView tv, double progress) {
        if ((int) (progress) == -96) {
            tv.setText("OFF");
            tv.setTextColor(tv.getResources().getColor(R.color.red));
        } else {
            tv.setText(String.format("%.0f", progress) + "dB");
            tv.setTextColor(tv.getResources().getColor(R.color.black));
        }
    }

    private void checkProgressLoad(TextView tv, int progress) {
        if (progress == -96) {
            tv.setText("OFF");
            tv.setTextColor(tv.getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reset on every move, because a phase or mute press may have left order at "0A" or "09".
        order = "08";
        // 以對數曲線將滑桿位置換算為 dB
        double dB = (Math.log(progress + 1) / 4.624969959259033 * 102 - 96);
        switch (seekBar.getId()) {
            case R.id.sb_ch1_setting:
                // Storing and relabelling happen only after the restore in onCreate; during the
                // restore the stored value is not overwritten.
                if (sendcan == 0) {
                    app._settings[0][0] = dB;
                }
                Log.d(LOG_TAG,"保存的數據:"+app._settings[0][0]);
                if (sendcan == 0) {
                    checkProgress(tv_ch1, dB);
                }
                // The dB is truncated toward zero before sending, so -20.7 is sent as -20.
                MySeekBarChange("00", (int) (dB));
                break;
            case R.id.sb_ch2_setting:
                if (sendcan == 0) {
                    app._settings[0][1] = dB;
                }
                if (sendcan == 0) {
                    checkProgress(tv_ch2, dB);
                }
                MySeekBarChange("01", (int) (dB));
                break;
            case R.id.sb_ch3_setting:
                if (sendcan == 0) {
                    app._settings[0][2] = dB;
                }
                if (sendcan == 0) {
                    checkProgress(tv_ch3, dB);
                }
                MySeekBarChange("02", (int) (dB));
                break;
            case R.id.sb_ch4_setting:
                if (sendcan == 0) {
                    app._settings[0][3] = dB;
                }
                if (sendcan == 0) {
                    checkProgress(tv_ch4, dB);
                }
                MySeekBarChange("03", (int) (dB));
                break;
            case R.id.sb_ch5_setting:
                if (sendcan == 0) {
                    app._settings[0][4] = dB;
                }
                if (sendcan == 0) {
                    checkProgress(tv_ch5, dB);
                }
                MySeekBarChange("04", (int) (dB));
                break;
            default:
                break;
        }
    }

    private void MySeekBarChange(String id, int dB) {
        // While sendcan is 1, which is only during onCreate, nothing is sent; the call only logs.
        if (sendcan == 1) {
            Log.v(LOG_TAG,"sendcan==1");
        } else {
            Log.v(LOG_TAG,"sendcan==0");
            // Packs the int into four bytes, low byte first. Negative values use two's complement,
            // so -20 becomes EC FF FF FF.
            byte[] val = {(byte) (dB & 0xff), (byte) (dB >> 8 & 0xff), (byte) (dB >> 16 & 0xff), (byte) (dB >> 24 & 0xff)};
            // The frame is assembled as "AA", then the channel id, the command code, "00", the
            // four value bytes and "BB". It is converted with hexStringToBytes and written through
            // DebugActivity.writeData.
            sendData(TransUtils.hexStringToBytes("AA" + id + order + "00" + TransUtils.Bytes2Hex(val, 4) + "BB"));
        }
    }

    private void sendData(byte[] hex) {
        DebugActivity.writeData(hex);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {
        // Each case sets ch_setting first, because checkPhase and checkMute send with whatever
        // channel id it holds.
        switch (view.getId()) {
            case R.id.btn_ch1_p: {
                ch_setting = "00";
                checkPhase(0, btn_ch1_p);
                break;
            }
            case R.id.btn_ch2_p: {
                ch_setting = "01";
                checkPhase(1, btn_ch2_p);
                break;
            }
            case R.id.btn_ch3_p: {
                ch_setting = "02";
                checkPhase(2, btn_ch3_p);
                break;
            }
            case R.id.btn_ch4_p: {
                ch_setting = "03";
                checkPhase(3, btn_ch4_p);
                break;
            }
            case R.id.btn_ch5_p: {
                ch_setting = "04";
                checkPhase(4, btn_ch5_p);
                break;
            }
            case R.id.btn_ch1_m: {
                ch_setting = "00";
                checkMute(0, btn_ch1_m, "FL");
                break;
            }
            case R.id.btn_ch2_m: {
                ch_setting = "01";
                checkMute(1, btn_ch2_m, "FR");
                break;
            }
            case R.id.btn_ch3_m: {
                ch_setting = "02";
                checkMute(2, btn_ch3_m, "RL");
                break;
            }
            case R.id.btn_ch4_m: {
                ch_setting = "03";
                checkMute(3, btn_ch4_m, "RR");
                break;
            }
            case R.id.btn_ch5_m: {
                ch_setting = "04";
                checkMute(4, btn_ch5_m, "SubW");
                break;
            }

            default:
                break;
        }
    }

    /**
     * Flips the channel's phase flag between 0 and 1, relabels the button to match, and sends the
     * new flag as the value with command "0A".
     */
    private void checkPhase(int i, Button btn) {
        order = "0A";
        if (app._settings[1][i] == 0) {
            btn.setText("180°");
            app._settings[1][i] = 1;
            MySeekBarChange(ch_setting, 1);
        } else {
            btn.setText("0°");
            app._settings[1][i] = 0;
            MySeekBarChange(ch_setting, 0);
        }
    }

    /**
     * Flag 0 means muted. Pressing a muted channel sets the flag to 1, shows the channel name ms
     * in white and sends 1. Otherwise it sets the flag to 0, shows red "Mute" and sends 0, using
     * command "09" in both cases.
     */
    private void checkMute(int i, Button btn, String ms) {
        order = "09";
        if (app._settings[2][i] == 0) {
            btn.setText(ms);
            btn.setTextColor(btn.getResources().getColor(R.color.white));
            app._settings[2][i] = 1;
            MySeekBarChange(ch_setting, 1);
        } else {
            btn.setText("Mute");
            btn.setTextColor(btn.getResources().getColor(R.color.red));
            app._settings[2][i] = 0;
            MySeekBarChange(ch_setting, 0);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles Back here by finishing the activity and returning true, so the default key
        // handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 结束此页面
            Log.d(LOG_TAG,"终结此页面");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toastRunOnUi(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getApplicationContext(), text);
            }
        });
    }

    /**
     * The noise reduction page is the panel at the foot of this screen, so it is scrolled into view.
     *
     * @param view 開啟降噪頁面
     */
    public void toNoise(View view) {
        // The rectangle covers the whole panel in its own coordinates, and true asks the parents
        // to scroll at once instead of animating.
        noiseReductionActivity.requestRectangleOnScreen(
                new Rect(0, 0, noiseReductionActivity.getWidth(), noiseReductionActivity.getHeight()), true);
    }

}

/*
 * Drives an equaliser screen for four output channels plus a subwoofer. Slider moves and typed
 * centre-frequency or Q values become packets sent through DebugActivity.writeData, and the same
 * values are mirrored in per-channel tables on the App singleton (_boosts, _f0s, _qs, _basses).
 * ch_eq is the id being addressed: 0–3 a single channel, 4 the subwoofer, 5 the front pair, 6 the
 * rear pair, 7 all four. A channel click promotes it to a group id according to combineState_EQ.
 * Contrast and reset run on worker threads that pace packets and post redraws through mHandler.
 * Redraws raise sendcan so that slider callbacks fired by setProgress send nothing.
 */
package com.norbelor.EQ;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelor.Send.Buffer;
import com.norbelor.ble.R;
import com.norbelor.blelib.TransUtils;
import com.norbelor.controls.VerticalSeekBar;
import com.norbelor.demo.App;
import com.norbelor.demo.DebugActivity;
import com.norbelor.demo.ToastUtils;
import com.norbelor.util.GetViewIndex;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Besides the views, the state that changes what is sent is ch_eq (the packet address), contrast
 * (whether edits reach the App tables), sendcan (whether sendData writes at all) and last_ch_eq
 * (the address that contrast must restore).
 */
public class EQActivity extends Activity {
    private Button selectedBtn;
    /**
     * A field initializer may use this, so the activity itself serves as the Context for the
     * dialogs and the views built in code.
     */
    private Context context = this;
    private App app;
    private ProgressBar progressBarWait;

    /**
     * Index i in these four arrays is band i, from 0 to 30. fc[i] is that band's default
     * frequency, and the band's rows in the App tables use the same index.
     */
    private VerticalSeekBar[] vsb_eqs = new VerticalSeekBar[31];
    private TextView[] tv_eqs = new TextView[31];
    private TextView[] tv_f0s = new TextView[31];
    private TextView[] tv_qs = new TextView[31];
    private ImageView imgAll, imgFront, imgRear;
    private TextView tv_joint;
    /**
     * Entries 0–3 are the channels that ch_eq 0–3 select. Entries 4–7 get a click listener but
     * have no case in onClickListener, so clicking them only logs the link state.
     */
    private Button[] btn_chs = new Button[8];
    private RelativeLayout relativeLayout;
    private LinearLayout linearLayout_subw;
    /**
     * sb_bass sends a bass packet for ch_eq and stores it per physical channel. sb_limit sends the
     * same kind of packet but stores into _basses[4].
     */
    private SeekBar sb_bass, sb_limit;
    private TextView tv_bass, tv_eq1_subw, tv_eq2_subw, tv_eq3_subw, tv_eq4_subw, tv_eq5_subw, tv_limit,
            tv_f01_subw, tv_f02_subw, tv_f03_subw, tv_f04_subw, tv_f05_subw,
            tv_q1_subw, tv_q2_subw, tv_q3_subw, tv_q4_subw, tv_q5_subw;
    private VerticalSeekBar vsb_eq1_subw, vsb_eq2_subw, vsb_eq3_subw, vsb_eq4_subw, vsb_eq5_subw;
    private Button btn_subw_eq;

    /**
     * Gate for the link dialog in alertWindow(String, int, byte). It stays false until onCreate
     * has finished building the screen.
     */
    private boolean SENDCAN = false;
    /**
     * Packet address for every send. Channel clicks set it to 0–3, and updateBtnStyle may raise it
     * to 5, 6 or 7. The subwoofer button sets 4. judgeCHToUpdateArray and update map it to App
     * table rows.
     */
    private byte ch_eq;
    /**
     * The physical channel whose tables are read when a linked front pair (slot 0) or rear pair
     * (slot 1) is restored after contrast: linking makes both channels of a pair equal.
     */
    private int[] ch_index_joint = {0, 2, 0, 0};

    private static final String LOG_TAG = "MY_LOG_TAG";
    /**
     * what codes for mHandler. Worker threads send these so that view changes run on the UI
     * thread.
     */
    private static final int CHANNEL_RESET = 0, CHANNEL_RESET_SUBW = 1, CHANNEL_CONTRAST = 2, CHANNEL_UNCONTRAST = 3, CHANNEL_SUBW_CONTRAST = 4, CHANNEL_UN_SUBW_CONTRAST = 5, CHANNEL_CONTRAST_TRUE = 6, CHANNEL_CONTRAST_FALSE = 7, CHANNEL_UNCONTRAST_FRONT = 8, CHANNEL_UNCONTRAST_REAR = 9, CANCEL_WAIT_PROGRESS = 11, UPDATE_BUTTON_CH = 10;
    TextView tvContrast;
    private byte last_ch_eq;//记录对比前调节的通道，取消对比时按此恢复
    /**
     * Set to "02" for a frequency edit or "03" for a Q edit just before MyF0AndQSend, which picks
     * the packet type from it.
     */
    private String order;
    /**
     * The long-pressed channel, 0–3. It is set before a dialog opens and read when that dialog's
     * buttons are clicked.
     */
    private byte temCH;
    /**
     * Holds the link dialog so that its item and button callbacks can dismiss it. alertWindow(int)
     * and alertWindow() use locals of the same name instead.
     */
    private AlertDialog alertDialog;

    /**
     * Created in a field initializer during activity construction, so the no-arg Handler is bound
     * to the main thread's Looper. Messages from the contrast and reset threads are therefore
     * handled on the UI thread, in the order they were sent.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANNEL_RESET:
                    // The tables were just zeroed by resetCH, so this redraw shows the defaults.
                    // Hiding the spinner and re-enabling tvContrast ends the busy state that
                    // resetCH started.
                    showEQProgress(ch_eq);
                    progressBarWait.setVisibility(View.INVISIBLE);
                    tvContrast.setEnabled(true);
                    break;
                case CHANNEL_RESET_SUBW:
                    showEQProgressWithLimit(ch_eq);
                    progressBarWait.setVisibility(View.INVISIBLE);
                    tvContrast.setEnabled(true);
                    break;
                case CHANNEL_CONTRAST:
                    showContrastEQProgress(ch_eq);
                    progressBarWait.setVisibility(View.INVISIBLE);
                    tvContrast.setEnabled(true);
                    break;
                // This case leaves the spinner up. contrastCH follows it with
                // CANCEL_WAIT_PROGRESS, which releases the spinner.
                case CHANNEL_UNCONTRAST:
                    showEQProgress(ch_eq);
                    break;
                case CHANNEL_SUBW_CONTRAST:
                    showContrastEQProgressWithLimit(ch_eq);
                    progressBarWait.setVisibility(View.INVISIBLE);
                    tvContrast.setEnabled(true);
                    break;
                case CHANNEL_UN_SUBW_CONTRAST:
                    showEQProgressWithLimit(ch_eq);
                    progressBarWait.setVisibility(View.INVISIBLE);
                    tvContrast.setEnabled(true);
                    break;
                case CHANNEL_CONTRAST_TRUE:
                    // Red marks that contrast is on, meaning flat EQ was sent and edits are not
                    // being stored.
                    tvContrast.setTextColor(Color.RED);
                    break;
                case CHANNEL_CONTRAST_FALSE:
                    tvContrast.setTextColor(Color.WHITE);
                    break;
                case CHANNEL_UNCONTRAST_FRONT:
                    // The front pair's tables are equal once linked, so showing the physical
                    // channel in ch_index_joint[0] shows the pair.
                    showEQProgress(ch_index_joint[0]);
                    break;
                case CHANNEL_UNCONTRAST_REAR:
                    showEQProgress(ch_index_joint[1]);
                    break;
                case CANCEL_WAIT_PROGRESS:
                    progressBarWait.setVisibility(View.INVISIBLE);
                    tvContrast.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(LOG_TAG, "onStart:");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(LOG_TAG, "onResume:");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView. The framework rejects the
        // request once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eq);

        // App is shared across activity instances, so the tables, link state and last selected
        // button survive leaving and reopening this screen.
        app = App.getInstance();
        initControls();

        // From here on, long-presses may open the link dialog.
        SENDCAN = true;
        app.eqLoadbtn = 0;
        // Opens sendData. Any slider callback fired while the views were being built is dropped
        // because sendcan starts at 1.
        sendcan = 0;
    }

    /**
     * Order matters. addSeekbar must fill the band arrays before initEvent attaches listeners to
     * them. The bass and limit views must exist before initBtn replays a channel click, because
     * that click's redraw sets their progress.
     */
    private void initControls() {
        selectedBtn = new Button(context);
        progressBarWait = (ProgressBar) findViewById(R.id.pb_wait);
        progressBarWait.setVisibility(View.INVISIBLE);
        addSeekbar();
        initJointBtn();
        initBassView();
        initLimitView();
        initEvent();
        initBtn();

        // With line_control set, the bass and limit sliders cannot be dragged. They are still
        // updated by redraws.
        if (app.line_control) {
            sb_bass.setEnabled(false);
            sb_limit.setEnabled(false);
        } else {
            sb_bass.setEnabled(true);
            sb_limit.setEnabled(true);
        }
    }

    private void initJointBtn() {
        // tv_joint is routed to onClickListener, but that listener has no case for its id, so a
        // click only logs.
        tv_joint = (TextView) findViewById(R.id.tv_joint_eq);
        tv_joint.setOnClickListener(onClickListener);
        imgAll = (ImageView) findViewById(R.id.img_combine_all);
        imgFront = (ImageView) findViewById(R.id.img_combine_front);
        imgRear = (ImageView) findViewById(R.id.img_combine_rear);
    }

    // 动态低降滑块
    private void initBassView() {
        // Moves send a bass packet for ch_eq through seekBarChangeListener. The stored progress
        // goes to _basses, keyed by the channels that ch_eq covers.
        sb_bass = (SeekBar) findViewById(R.id.sb_bass);
        sb_bass.setOnSeekBarChangeListener(seekBarChangeListener);
        tv_bass = (TextView) findViewById(R.id.tv_bass_sb);
    }

    // 重低音
    private void initLimitView() {
        // relativeLayout holds the 31-band view and linearLayout_subw the five-band subwoofer
        // view. showSubWView and hiddenSubWView swap which of the two is visible.
        relativeLayout = (RelativeLayout) findViewById(R.id.layout_bassView);
        linearLayout_subw = (LinearLayout) findViewById(R.id.layout_subwView);

        // The five subwoofer sliders share seekBarChangeListener. It tells them apart by view id
        // and maps them to bands 0–4 of ch_eq.
        vsb_eq1_subw = (VerticalSeekBar) findViewById(R.id.vsb_eq1_subw);
        vsb_eq1_subw.setOnSeekBarChangeListener(seekBarChangeListener);
        vsb_eq2_subw = (VerticalSeekBar) findViewById(R.id.vsb_eq2_subw);
        vsb_eq2_subw.setOnSeekBarChangeListener(seekBarChangeListener);
        vsb_eq3_subw = (VerticalSeekBar) findViewById(R.id.vsb_eq3_subw);
        vsb_eq3_subw.setOnSeekBarChangeListener(seekBarChangeListener);
        vsb_eq4_subw = (VerticalSeekBar) findViewById(R.id.vsb_eq4_subw);
        vsb_eq4_subw.setOnSeekBarChangeListener(seekBarChangeListener);
        vsb_eq5_subw = (VerticalSeekBar) findViewById(R.id.vsb_eq5_subw);
        vsb_eq5_subw.setOnSeekBarChangeListener(seekBarChangeListener);

        sb_limit = (SeekBar) findViewById(R.id.sb_limit);
        sb_limit.setOnSeekBarChangeListener(seekBarChangeListener);

        tv_eq1_subw = (TextView) findViewById(R.id.tv_eq1_subw);
        tv_eq2_subw = (TextView) findViewById(R.id.tv_eq2_subw);
        tv_eq3_subw = (TextView) findViewById(R.id.tv_eq3_subw);
        tv_eq4_subw = (TextView) findViewById(R.id.tv_eq4_subw);
        tv_eq5_subw = (TextView) findViewById(R.id.tv_eq5_subw);
        tv_limit = (TextView) findViewById(R.id.tv_limit_sb);

        // Tapping a subwoofer frequency or Q label opens alertEditText for band 0–4.
        // onClickListener maps each id to that band.
        tv_f01_subw = (TextView) findViewById(R.id.tv_f01_subw);
        tv_f01_subw.setOnClickListener(onClickListener);
        tv_f02_subw = (TextView) findViewById(R.id.tv_f02_subw);
        tv_f02_subw.setOnClickListener(onClickListener);
        tv_f03_subw = (TextView) findViewById(R.id.tv_f03_subw);
        tv_f03_subw.setOnClickListener(onClickListener);
        tv_f04_subw = (TextView) findViewById(R.id.tv_f04_subw);
        tv_f04_subw.setOnClickListener(onClickListener);
        tv_f05_subw = (TextView) findViewById(R.id.tv_f05_subw);
        tv_f05_subw.setOnClickListener(onClickListener);

        tv_q1_subw = (TextView) findViewById(R.id.tv_q1_subw);
        tv_q1_subw.setOnClickListener(onClickListener);
        tv_q2_subw = (TextView) findViewById(R.id.tv_q2_subw);
        tv_q2_subw.setOnClickListener(onClickListener);
        tv_q3_subw = (TextView) findViewById(R.id.tv_q3_subw);
        tv_q3_subw.setOnClickListener(onClickListener);
        tv_q4_subw = (TextView) findViewById(R.id.tv_q4_subw);
        tv_q4_subw.setOnClickListener(onClickListener);
        tv_q5_subw = (TextView) findViewById(R.id.tv_q5_subw);
        tv_q5_subw.setOnClickListener(onClickListener);
    }

    /**
     * Wires the reset, contrast, channel and subwoofer buttons, then selects a channel by
     * replaying a click. That replay performs the first redraw.
     */
    private void initBtn() {
        TextView tv_reset = (TextView) findViewById(R.id.tv_eq_reset);
        tv_reset.setOnClickListener(onClickListener);

        tvContrast = (TextView) findViewById(R.id.tv_eq_contrast);
        tvContrast.setOnClickListener(onClickListener);
        // The contrast control starts hidden. Its listener is still attached, so contrastCH runs
        // if it is shown and clicked.
        tvContrast.setVisibility(View.INVISIBLE);

        // 声道
        btn_chs[0] = (Button) findViewById(R.id.btn_ch1);
        btn_chs[0].setOnClickListener(onClickListener);
        btn_chs[0].setOnLongClickListener(onLongClickListener);
        btn_chs[1] = (Button) findViewById(R.id.btn_ch2);
        btn_chs[1].setOnClickListener(onClickListener);
        btn_chs[1].setOnLongClickListener(onLongClickListener);
        btn_chs[2] = (Button) findViewById(R.id.btn_ch3);
        btn_chs[2].setOnClickListener(onClickListener);
        btn_chs[2].setOnLongClickListener(onLongClickListener);
        btn_chs[3] = (Button) findViewById(R.id.btn_ch4);
        btn_chs[3].setOnClickListener(onClickListener);
        btn_chs[3].setOnLongClickListener(onLongClickListener);
        btn_chs[4] = (Button) findViewById(R.id.btn_ch5);
        btn_chs[4].setOnClickListener(onClickListener);
        btn_chs[5] = (Button) findViewById(R.id.btn_ch6);
        btn_chs[5].setOnClickListener(onClickListener);
        btn_chs[6] = (Button) findViewById(R.id.btn_ch7);
        btn_chs[6].setOnClickListener(onClickListener);
        btn_chs[7] = (Button) findViewById(R.id.btn_ch8);
        btn_chs[7].setOnClickListener(onClickListener);

        // 动态低降
        btn_subw_eq = (Button) findViewById(R.id.btn_subw_eq);
        btn_subw_eq.setOnClickListener(onClickListener);

        // Gives the channel buttons to the shared style helper. Its setBtnSelectedBGImg and
        // setBtnNormalBGImg calls take indexes into this array.
        app.btnOnclickStyle.btns = btn_chs;
        for (int i = 0; i < 8; i++) {
            btn_chs[i].setTextColor(btn_chs[i].getResources().getColor(R.color.white));
        }
        // Relies on addSeekbar having already created all 31 labels of each kind. Otherwise these
        // entries would be null.
        for (int i = 0; i < tv_eqs.length; i++) {
            tv_eqs[i].setTextColor(Color.BLACK);
            tv_f0s[i].setTextColor(Color.BLACK);
            tv_qs[i].setTextColor(Color.BLACK);
        }
        
        // onClickListener dispatches on getId(). A button kept from an earlier instance of this
        // screen therefore selects the channel or subwoofer with the same id here.
        if(app.lastBtn_eq != null){
            onClickListener.onClick(app.lastBtn_eq);
        }else{
            // A placeholder so lastBtn_eq is not null. The click on channel 1 that follows
            // replaces it with btn_chs[0].
            app.lastBtn_eq = new Button(this);
            onClickListener.onClick(btn_chs[0]);
        }
    }

    /**
     * Attaches one listener per band slider and per frequency or Q label. Each listener captures
     * its own view and looks up its band index from the arrays.
     */
    private void initEvent() {
        for (final VerticalSeekBar vsb_eq : vsb_eqs) {
            vsb_eq.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0–24 maps to gain −12 to +12. For example, progress 15 gives +3.
                    int value = progress - 12;
                    // The band index for this slider, found by GetViewIndex in vsb_eqs. It is also
                    // used as the packet's band number.
                    byte seg = GetViewIndex.getVerticalSeekBarIndex(vsb_eqs, vsb_eq);
                    // This callback also fires when a redraw calls setProgress. sendData drops the
                    // packet then, because the redraw holds sendcan at 1.
                    sendData(Buffer.buffer_eq_gain_output(value, ch_eq, seg));
                    // Builds the same packet a second time, only for the hex log of its first 9
                    // bytes.
                    Log.e(LOG_TAG, "setOnSeekBarChangeListener" + TransUtils.Bytes2Hex(Buffer.buffer_eq_gain_output(value, ch_eq, seg), 9));
                    tv_eqs[seg].setText(String.valueOf(value));
                    // Stores the gain for every physical channel that ch_eq covers, unless
                    // contrast is on. During a redraw this writes back the value just read from
                    // the tables.
                    judgeCHToUpdateArray(seg, value);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        // A tap on a band's frequency label opens the editor in frequency mode (0) for that band.
        for (final TextView textView : tv_f0s) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    byte seg = GetViewIndex.getTextviewIndex(tv_f0s, textView);
                    alertEditText(textView, 0, seg);
                }
            });
        }

        // A tap on a band's Q label opens the editor in Q mode (1), where decimals are accepted.
        for (final TextView view : tv_qs) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    byte seg = GetViewIndex.getTextviewIndex(tv_qs, view);
                    alertEditText(view, 1, seg);
                }
            });
        }
    }

    /**
     * Builds all 31 band columns in code: a number label, a vertical slider, and gain, frequency
     * and Q labels. With app.IS31SEG false, only every third band is attached to the layout.
     */
    private void addSeekbar() {
        LinearLayout layout_vsb = (LinearLayout) findViewById(R.id.layout_vsb);
        LinearLayout layout_seg_num = (LinearLayout) findViewById(R.id.layout_seg_num);
        LinearLayout layout_eq = (LinearLayout) findViewById(R.id.layout_eq);
        LinearLayout layout_f0 = (LinearLayout) findViewById(R.id.layout_f0);
        LinearLayout layout_q = (LinearLayout) findViewById(R.id.layout_q);
        // Each column is 150 px wide and fills the row's height, centred. The slider itself wraps
        // its width.
        RelativeLayout.LayoutParams vsb_params = new RelativeLayout.LayoutParams(150,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        vsb_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams sb_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        sb_params.addRule(RelativeLayout.CENTER_IN_PARENT);

        int index = 0;
        // The update step sets index to the new i, and the body adds 1, so the label for band i
        // reads i+1. For example, i = 0 gives "1".
        for (int i = 0; i < vsb_eqs.length; i++, index = i) {
            TextView textView = new TextView(this);
            index += 1;
            textView.setText(String.valueOf(index));
            textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            textView.setHeight(60);
            textView.setWidth(150);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(12.0f);

            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(vsb_params);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(vsb_params);
            relativeLayout.setGravity(Gravity.CENTER);

            VerticalSeekBar vsb = new VerticalSeekBar(context);
            // Range 0–24, with 12 as the 0 dB centre. The arithmetic is progress − 12 when sending
            // and gain + 12 when redrawing.
            vsb.setMax(24);
            // Starts at progress 0. initBtn's replayed click then moves it to the stored gain +
            // 12.
            vsb.setProgress(12 - 12);
            vsb.setLayoutParams(sb_params);
            if(i % 2 == 0){
                vsb.setBackground(getResources().getDrawable(R.drawable.slider_bg_double, null));
            }else{
                vsb.setBackground(getResources().getDrawable(R.drawable.slider_bg_double, null));
            }
            vsb.setThumb(getResources().getDrawable(R.drawable.thumb, null));

            Log.e(LOG_TAG,"SeekBar高:" + vsb.getLayoutParams().height +",寬:" + vsb.getLayoutParams().width);

            // Every band's slider and labels go into the arrays whether or not they are attached.
            // Redraws and contrast still walk all 31.
            vsb_eqs[i] = vsb;

            TextView label_eq = new TextView(this);
            label_eq.setGravity(Gravity.CENTER);
            label_eq.setHeight(60);
            label_eq.setWidth(150);
            label_eq.setTextColor(Color.BLACK);
            label_eq.setTextSize(12.0f);
            tv_eqs[i] = label_eq;

            TextView label_f0 = new TextView(this);
            label_f0.setGravity(Gravity.CENTER);
            label_f0.setHeight(60);
            label_f0.setWidth(150);
            label_f0.setTextColor(Color.BLACK);
            label_f0.setTextSize(12.0f);
            tv_f0s[i] = label_f0;

            TextView label_q = new TextView(this);
            label_q.setGravity(Gravity.CENTER);
            label_q.setHeight(60);
            label_q.setWidth(150);
            label_q.setTextColor(Color.BLACK);
            label_q.setTextSize(12.0f);
            tv_qs[i] = label_q;
            // 31-band mode attaches every column and every band number.
            if(app.IS31SEG){
                layout_seg_num.addView(textView);
                layout_vsb.addView(frameLayout);
                relativeLayout.addView(vsb);
                frameLayout.addView(relativeLayout);
                layout_eq.addView(label_eq);
                layout_f0.addView(label_f0);
                layout_q.addView(label_q);
            }else{
                // Ten-band mode attaches only bands 2, 5, 8, …, 29, which are every third band.
                // The other 21 columns exist but are never added to the layout.
                if( i == 2 ||  i == 5 || i == 8 || i == 11 || i == 14 || i == 17 || i == 20 || i == 23 || i == 26 || i == 29){
                    layout_vsb.addView(frameLayout);
                    relativeLayout.addView(vsb);
                    frameLayout.addView(relativeLayout);
                    layout_eq.addView(label_eq);
                    layout_f0.addView(label_f0);
                    layout_q.addView(label_q);
                }
                // In ten-band mode the number labels come from the first ten iterations, so "1" to
                // "10" count the visible columns in order rather than naming their band.
                if(i < 10){
                    textView.setText(String.valueOf(index));
                    layout_seg_num.addView(textView);
                }
            }
        }
    }

    /**
     * Shared by the bass slider, the limit slider and the five subwoofer band sliders. Each is
     * identified by view id.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int value;
            double pro_log = 0.0;
            // Only the subwoofer band cases use value. The bass and limit cases send the raw
            // progress.
            value = progress - 12;
            pro_log = Math.log(progress + 1);

            switch (seekBar.getId()) {
                case R.id.sb_bass:
                    Log.d(LOG_TAG, "BASS");
                    // Sent before the tables are updated. During a redraw this send is dropped,
                    // but the store below still runs.
                    sendData(Buffer.buffer_eq_bass_output(progress, ch_eq, 0));
                    tv_bass.setText(String.valueOf(progress));
                    // Bass is stored per physical channel, for both channels of a linked pair, or
                    // for all four. The subwoofer id keeps nothing here.
                    switch (ch_eq) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            // While contrast is on, the bass sent is temporary and is not kept.
                            // contrastCH later restores from _basses.
                            if (!contrast) {
                                app._basses[ch_eq] = progress;
                            }
                            break;
                        // The subwoofer's value lives in _basses[4], which is written by the limit
                        // slider.
                        case 4:
                            Log.v(LOG_TAG,"动态低音滑块：低音声场");
                            break;
                        case 5:
                            if (contrast) {
                                break;
                            }
                            app._basses[0] = progress;
                            app._basses[1] = progress;
                            break;
                        case 6:
                            if (contrast) {
                                break;
                            }
                            app._basses[2] = progress;
                            app._basses[3] = progress;
                            break;
                        case 7:
                            if (contrast) {
                                break;
                            }
                            app._basses[0] = progress;
                            app._basses[1] = progress;
                            app._basses[2] = progress;
                            app._basses[3] = progress;
                            break;
                    }
                    break;
                // The limit slider is shown only in the subwoofer view, where ch_eq is 4, so slot
                // 4 matches the table that showEQProgressWithLimit reads.
                case R.id.sb_limit:
                    Log.d(LOG_TAG, "限幅器");
                    if (!contrast) {
                        app._basses[4] = progress;
                    }
                    tv_limit.setText(String.valueOf(progress));
                    // The limit value uses the same bass packet builder, addressed to ch_eq.
                    sendData(Buffer.buffer_eq_bass_output(progress, ch_eq, 0));
                    break;
                // Subwoofer band sliders map to bands 0–4 of ch_eq. They use the same −12..+12
                // gain scale as the 31 main bands.
                case R.id.vsb_eq1_subw:
                    sendData(Buffer.buffer_eq_gain_output(value, ch_eq, 0));
                    tv_eq1_subw.setText(String.valueOf(value));
                    judgeCHToUpdateArray(0, value);
                    break;
                case R.id.vsb_eq2_subw:
                    sendData(Buffer.buffer_eq_gain_output(value, ch_eq, 1));
                    tv_eq2_subw.setText(String.valueOf(value));
                    judgeCHToUpdateArray(1, value);
                    break;
                case R.id.vsb_eq3_subw:
                    sendData(Buffer.buffer_eq_gain_output(value, ch_eq, 2));
                    tv_eq3_subw.setText(String.valueOf(value));
                    judgeCHToUpdateArray(2, value);
                    break;
                case R.id.vsb_eq4_subw:
                    sendData(Buffer.buffer_eq_gain_output(value, ch_eq, 3));
                    tv_eq4_subw.setText(String.valueOf(value));
                    judgeCHToUpdateArray(3, value);
                    break;
                case R.id.vsb_eq5_subw:
                    sendData(Buffer.buffer_eq_gain_output(value, ch_eq, 4));
                    tv_eq5_subw.setText(String.valueOf(value));
                    judgeCHToUpdateArray(4, value);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Maps the current address to the physical rows of app._boosts. 0–4 write their own row, 5
     * writes rows 0–1, 6 writes rows 2–3, and 7 writes rows 0–3. For example, with ch_eq 6 and seg
     * 4, rows 2 and 3 get the value at index 4. Nothing is stored while contrast is on.
     */
    private void judgeCHToUpdateArray(int seg, int p) {
        switch (ch_eq) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (!contrast) {
                    app._boosts[ch_eq][seg] = p;
                }
                break;
            case 5:
                if (contrast) {
                    break;
                }
                app._boosts[0][seg] = p;
                app._boosts[1][seg] = p;
                break;
            case 6:
                if (contrast) {
                    break;
                }
                app._boosts[2][seg] = p;
                app._boosts[3][seg] = p;
                break;
            case 7:
                if (contrast) {
                    break;
                }
                app._boosts[0][seg] = p;
                app._boosts[1][seg] = p;
                app._boosts[2][seg] = p;
                app._boosts[3][seg] = p;
                break;
        }
    }

    /**
     * Every packet goes through here. Redraws set sendcan to 1 around setProgress calls, so
     * listener-triggered sends during a redraw never reach writeData.
     */
    private void sendData(byte[] data) {
        if (sendcan == 0) {
            DebugActivity.writeData(data);
        }
    }

    /**
     * 长按
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Only channels 1–4 have this listener. Each branch records the pressed channel in
            // temCH, then either unlinks or offers to link it with its partner.
            switch (v.getId()) {
                case R.id.btn_ch1:
                    // Saved in the field because the dialog callbacks run later and read temCH to
                    // know which channel started them.
                    temCH = 0;
                    // State 4 means all four are linked. Pressing any of them offers to unlink
                    // everything.
                    if (app.combineState_EQ == 4) {
                        Log.d(LOG_TAG, "聲道1：解除全聯調。");
                        alertWindow();
                    } else if (app.combineState_EQ == 1 || app.combineState_EQ == 3) {
                        Log.d(LOG_TAG, "聲道1：解除前聯調。");
                        alertWindow(temCH);
                    } else {
                        Log.d(LOG_TAG, "聲道1：準備聯調。");
                        // The pair is not linked, so this offers to copy channel 1 over its
                        // partner, channel 2. Group id 5 is what the front pair is addressed as
                        // once linked.
                        alertWindow(btn_chs[1].getText().toString(), 1, (byte) 5);
                    }
                    break;
                case R.id.btn_ch2:
                    temCH = 1;
                    if (app.combineState_EQ == 4) {
                        alertWindow();
                    } else if (app.combineState_EQ == 1 || app.combineState_EQ == 3) {
                        Log.d(LOG_TAG, "聲道2：解除前聯調。");
                        alertWindow(temCH);
                    } else {
                        alertWindow(btn_chs[0].getText().toString(), 0, (byte) 5);
                    }
                    break;
                case R.id.btn_ch3:
                    temCH = 2;
                    if (app.combineState_EQ == 4) {
                        alertWindow();
                    } else if (app.combineState_EQ == 2 || app.combineState_EQ == 3) {
                        Log.d(LOG_TAG, "聲道3：解除后聯調。");
                        alertWindow(temCH);
                    } else {
                        alertWindow(btn_chs[3].getText().toString(), 3, (byte) 6);
                    }
                    break;
                case R.id.btn_ch4:
                    temCH = 3;
                    if (app.combineState_EQ == 4) {
                        alertWindow();
                    } else if (app.combineState_EQ == 2 || app.combineState_EQ == 3) {
                        Log.d(LOG_TAG, "聲道4：解除后聯調。");
                        alertWindow(temCH);
                    } else {
                        alertWindow(btn_chs[2].getText().toString(), 2, (byte) 6);
                    }
                    break;
            }
            // Returning false reports the long press as not consumed.
            return false;
        }
    };

    /**
     * contrast is true while flat EQ is on the device. Slider and editor changes are then sent but
     * not stored, so turning contrast off resends the stored values and discards those edits.
     */
    boolean g_touch = false, contrast = false;
    /**
     * Default centre frequency in Hz for each of the 31 bands, from 20 at index 0 to 20000 at
     * index 30. Reset stores these values, contrast sends them, and bands 0–4 also serve the
     * subwoofer.
     */
    double[] fc = {20.0, 25.0, 32.0, 40.0, 50.0, 63.0, 80.0, 100.0, 125.0, 160.0, 200.0, 250.0, 315.0, 400.0, 500.0,
            630, 800.0, 1000.0, 1250.0, 1600.0, 2000.0, 2500.0, 3150.0, 4000.0, 5000.0, 6300.0, 8000.0, 10000.0, 12500.0,
            16000.0, 20000.0};
    /**
     * Pause in milliseconds after each packet in the contrast and reset loops. With 31 bands that
     * is 1 + 31 × 3 = 94 packets, or about 1.9 s.
     */
    int SENDDELAY = 20;

    /**
     * 点击
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs for every click, including replayed ones, so the log shows the link state each
            // channel selection is resolved against.
            Log.d(LOG_TAG, "當前聯調狀態：" + app.combineState_EQ +
                    ",前後聯調狀態：" + Arrays.toString(app.combineState_EQ_front_rear));
            switch (v.getId()) {
                case R.id.tv_eq_reset:
                    resetCH();
                    break;
                case R.id.tv_eq_contrast:
                    contrastCH();
                    break;
                case R.id.btn_ch1:
                    // Set to the single channel first. btnTextColor below may raise it to 5, 6 or
                    // 7 when that channel is in a linked group.
                    ch_eq = 0;
                    // Remembered on App so that initBtn can reselect this channel the next time
                    // the screen opens.
                    app.lastBtn_eq = btn_chs[ch_eq];
                    // Must run before btnTextColor. The redraw reads the tables at index ch_eq,
                    // which are valid only while ch_eq is still 0–3; the promotion to a group id
                    // comes after.
                    showEQProgress(ch_eq);
                    btnTextColor(btn_chs[ch_eq]);
                    hiddenSubWView();
                    break;
                case R.id.btn_ch2:
                    ch_eq = 1;
                    app.lastBtn_eq = btn_chs[ch_eq];
                    showEQProgress(ch_eq);
                    btnTextColor(btn_chs[ch_eq]);
                    hiddenSubWView();
                    break;
                case R.id.btn_ch3:
                    ch_eq = 2;
                    app.lastBtn_eq = btn_chs[ch_eq];
                    showEQProgress(ch_eq);
                    btnTextColor(btn_chs[ch_eq]);
                    hiddenSubWView();
                    break;
                case R.id.btn_ch4:
                    ch_eq = 3;
                    app.lastBtn_eq = btn_chs[ch_eq];
                    showEQProgress(ch_eq);
                    btnTextColor(btn_chs[ch_eq]);
                    hiddenSubWView();
                    break;
                case R.id.btn_subw_eq:
                    // The subwoofer is never linked, so ch_eq stays 4 and no link state is
                    // consulted.
                    ch_eq = 4;
                    showEQProgressWithLimit(ch_eq);
                    // With ch_eq at 4, no channel button matches in updatedbtnStyle_1, so all four
                    // become normal. That method also resets the subwoofer button, so the selected
                    // background has to be set after it.
                    updatedbtnStyle_1();
                    btn_subw_eq.setBackground(getResources().getDrawable(
                            R.drawable.eq_btn_selected, null));

                    showSubWView();
                    app.lastBtn_eq = btn_subw_eq;
                    break;
                // The five subwoofer frequency labels are bands 0–4 in frequency mode (0). The Q
                // labels below use mode 1.
                case R.id.tv_f01_subw:
                    alertEditText(tv_f01_subw, 0, (byte) 0);
                    break;
                case R.id.tv_f02_subw:
                    alertEditText(tv_f02_subw, 0, (byte) 1);
                    break;
                case R.id.tv_f03_subw:
                    alertEditText(tv_f03_subw, 0, (byte) 2);
                    break;
                case R.id.tv_f04_subw:
                    alertEditText(tv_f04_subw, 0, (byte) 3);
                    break;
                case R.id.tv_f05_subw:
                    alertEditText(tv_f05_subw, 0, (byte) 4);
                    break;
                case R.id.tv_q1_subw:
                    alertEditText(tv_q1_subw, 1, (byte) 0);
                    break;
                case R.id.tv_q2_subw:
                    alertEditText(tv_q2_subw, 1, (byte) 1);
                    break;
                case R.id.tv_q3_subw:
                    alertEditText(tv_q3_subw, 1, (byte) 2);
                    break;
                case R.id.tv_q4_subw:
                    alertEditText(tv_q4_subw, 1, (byte) 3);
                    break;
                case R.id.tv_q5_subw:
                    alertEditText(tv_q5_subw, 1, (byte) 4);
                    break;
                default:
                    break;
            }
        }

        // Clicks tvContrast only when contrast is on. That runs contrastCH, which turns contrast
        // off.
        void resetContrastBtn() {
            if (contrast)
                this.onClick(tvContrast);
        }

        // Shows the five-band subwoofer view in place of the 31-band view.
        private void showSubWView() {
            linearLayout_subw.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.INVISIBLE);
        }

        // Shows the 31-band view in place of the subwoofer view.
        private void hiddenSubWView() {
            linearLayout_subw.setVisibility(View.INVISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
        }
    };

    //处理按键 更改按键颜色
    public void btnTextColor(Button btn) {
        // The button argument is not used. Every button's background is rebuilt from
        // combineState_EQ and ch_eq.
        updateBtnStyle();
    }

    private void updateBtnStyle() {
        // Sets the button backgrounds for the link state and promotes ch_eq to the group id. For
        // example, state 1 with ch_eq 1 highlights both front buttons and sets ch_eq to 5. State 1
        // with ch_eq 2 falls back to single-channel styling and keeps 2.
        switch (app.combineState_EQ) {
            case 0:
                updatedbtnStyle_1();
                break;
            case 1:
                switch (ch_eq) {
                    case 0:
                    case 1:
                        btn_chs[0].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_fl_btn_selected, null));
                        btn_chs[1].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_fr_btn_selected, null));
                        btn_chs[2].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_rl_btn, null));
                        btn_chs[3].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_rr_btn, null));
                        btn_subw_eq.setBackground(this.getResources().getDrawable(
                                R.drawable.btn_style_alert_dialog_button, null));
                        // From here, sends go to the front group and stores go to rows 0 and 1.
                        ch_eq = 5;
                        break;
                    case 2:
                    case 3:
                        updatedbtnStyle_1();
                        break;
                }
                break;
            // State 2 means only the rear pair is linked. Front channels stay single, and rear
            // channels become group 6.
            case 2:
                switch (ch_eq) {
                    case 0:
                    case 1:
                        updatedbtnStyle_1();
                        break;
                    case 2:
                    case 3:
                        btn_subw_eq.setBackground(this.getResources().getDrawable(
                                R.drawable.btn_style_alert_dialog_button, null));
                        btn_chs[0].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_fl_btn, null));
                        btn_chs[1].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_fr_btn, null));
                        btn_chs[2].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_rl_btn_selected, null));
                        btn_chs[3].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_rr_btn_selected, null));
                        // From here, sends go to the rear group and stores go to rows 2 and 3.
                        ch_eq = 6;
                        break;
                }
                break;
            // State 3 means both pairs are linked, so a channel resolves to its own pair's group,
            // 5 or 6.
            case 3:
                switch (ch_eq) {
                    case 0:
                    case 1:
                        btn_chs[0].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_fl_btn_selected, null));
                        btn_chs[1].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_fr_btn_selected, null));
                        btn_chs[2].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_rl_btn, null));
                        btn_chs[3].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_rr_btn, null));
                        btn_subw_eq.setBackground(this.getResources().getDrawable(
                                R.drawable.btn_style_alert_dialog_button, null));
                        ch_eq = 5;
                        break;
                    case 2:
                    case 3:
                        btn_subw_eq.setBackground(this.getResources().getDrawable(
                                R.drawable.btn_style_alert_dialog_button, null));
                        btn_chs[0].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_fl_btn, null));
                        btn_chs[1].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_fr_btn, null));
                        btn_chs[2].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_rl_btn_selected, null));
                        btn_chs[3].setBackground(this.getResources().getDrawable(
                                R.drawable.eq_rr_btn_selected, null));
                        ch_eq = 6;
                        break;
                }
                break;
            // State 4 ignores which channel was clicked. All four are highlighted and addressed
            // together as 7.
            case 4:
                btn_chs[0].setBackground(this.getResources().getDrawable(
                        R.drawable.eq_fl_btn_selected, null));
                btn_chs[1].setBackground(this.getResources().getDrawable(
                        R.drawable.eq_fr_btn_selected, null));
                btn_chs[2].setBackground(this.getResources().getDrawable(
                        R.drawable.eq_rl_btn_selected, null));
                btn_chs[3].setBackground(this.getResources().getDrawable(
                        R.drawable.eq_rr_btn_selected, null));
                btn_subw_eq.setBackground(this.getResources().getDrawable(
                        R.drawable.btn_style_alert_dialog_button, null));
                ch_eq = 7;
                break;
        }
        // Keeps the link indicator images in step with the state just styled.
        judgeCombineImg();
    }

    /**
     * Single-channel styling. The button at ch_eq gets the selected image and the other three the
     * normal image; when ch_eq is 4 or higher, none of the four are selected.
     */
    private void updatedbtnStyle_1() {
        Log.d(LOG_TAG, "updatedbtnStyle_1");
        for (int j = 0; j < 4; j++) {
            if (j == ch_eq) {
                app.btnOnclickStyle.setBtnSelectedBGImg(ch_eq);
            } else {
                app.btnOnclickStyle.setBtnNormalBGImg(j);
            }
        }
        btn_subw_eq.setBackground(this.getResources().getDrawable(
                R.drawable.btn_style_alert_dialog_button, null));
        judgeCombineImg();
    }


    /**
     * Each state shows at most one image combination: front, rear, both pair images for state 3,
     * or the all image for state 4.
     */
    private void judgeCombineImg() {
        switch (app.combineState_EQ) {
            case 0:
                imgFront.setVisibility(View.INVISIBLE);
                imgRear.setVisibility(View.INVISIBLE);
                imgAll.setVisibility(View.INVISIBLE);
                break;
            case 1:
                imgFront.setVisibility(View.VISIBLE);
                imgRear.setVisibility(View.INVISIBLE);
                imgAll.setVisibility(View.INVISIBLE);
                break;
            case 2:
                imgFront.setVisibility(View.INVISIBLE);
                imgRear.setVisibility(View.VISIBLE);
                imgAll.setVisibility(View.INVISIBLE);
                break;
            case 3:
                imgFront.setVisibility(View.VISIBLE);
                imgRear.setVisibility(View.VISIBLE);
                imgAll.setVisibility(View.INVISIBLE);
                break;
            case 4:
                imgFront.setVisibility(View.INVISIBLE);
                imgRear.setVisibility(View.INVISIBLE);
                imgAll.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * On OK, combineState_EQ is rebuilt from the two pair flags: neither gives 0, front gives 1,
     * rear gives 2, both give 3, after the flag of the pair of channel ch is cleared. Cancel leaves
     * the pair linked. The replayed click then redraws and recomputes ch_eq for the new state.
     */
    private void alertWindow(int ch) {
        // This local shadows the alertDialog field. The OK and Cancel buttons close the dialog
        // without it.
        AlertDialog alertDialog = new AlertDialog.Builder(EQActivity.this)
                .setTitle("Separate EQ")
                .setMessage("Press OK to Separate")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // ch / 2 maps channels 0–1 to the front flag and 2–3 to the rear flag. For
                        // example, in state 3 a long-press on channel 2 clears flag 1, the flags
                        // become [true, false], and the state becomes 1; the replayed click then
                        // selects channel 2 alone.
                        app.combineState_EQ_front_rear[ch / 2] = false;
                        if (app.combineState_EQ_front_rear[0] == false && app.combineState_EQ_front_rear[1] == false) {
                            app.combineState_EQ = 0;
                        }
                        if (app.combineState_EQ_front_rear[0] == true && app.combineState_EQ_front_rear[1] == false) {
                            app.combineState_EQ = 1;
                        }
                        if (app.combineState_EQ_front_rear[0] == false && app.combineState_EQ_front_rear[1] == true) {
                            app.combineState_EQ = 2;
                        }
                        if (app.combineState_EQ_front_rear[0] == true && app.combineState_EQ_front_rear[1] == true) {
                            app.combineState_EQ = 3;
                        }
                        //按前后联调标志恢复联调状态 或者 解除联调
                        onClickListener.onClick(btn_chs[ch]);
                        return;
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        // Only the two buttons can close the dialog, so a stray tap outside neither unlinks nor
        // dismisses it by accident.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * On OK, combineState_EQ and both pair flags drop to unlinked and the long-pressed channel is
     * selected again as a single channel.
     */
    private void alertWindow() {
        AlertDialog alertDialog = new AlertDialog.Builder(EQActivity.this)
                .setTitle("Separate EQ")
                .setMessage("Press OK to Separate")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The pair flags are cleared along with the state. A later link of one
                        // pair then starts from nothing linked rather than from a stale flag.
                        app.combineState_EQ = 0;
                        app.combineState_EQ_front_rear[0] = false;
                        app.combineState_EQ_front_rear[1] = false;
                        onClickListener.onClick(btn_chs[temCH]);
                        return;
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    //切换对比：发送平直EQ，或恢复已保存的EQ
    private void contrastCH() {
        // Shows the spinner and disables the toggle before the worker starts. The handler messages
        // re-enable it when the packets are done, so a second toggle cannot start while one is
        // running.
        progressBarWait.setVisibility(View.VISIBLE);
        tvContrast.setEnabled(false);
        // The packets are paced with sleeps, so they run off the UI thread. View updates go back
        // through mHandler.
        new Thread() {
            public void run() {
                try {
                    if (!contrast) {
                        // Set before any packet or redraw. The redraw of flat values then runs
                        // with contrast on, so the listeners leave the App tables untouched.
                        contrast = true;
                        mHandler.sendEmptyMessage(CHANNEL_CONTRAST_TRUE);
                        // Flat EQ means bass 0, and for each band a gain of 0, the default
                        // frequency, and Q 1000. The Q packet carries Q × 1000, so 1000 is Q 1.0,
                        // matching what showContrastEQProgress displays.
                        sendData(Buffer.buffer_eq_bass_output(0, ch_eq, 0));
                        Thread.sleep(SENDDELAY);
                        // The subwoofer has five bands, 0–4, and takes its default frequencies
                        // from fc[0]–fc[4]. Every other address, group ids included, has 31.
                        if (ch_eq != 4) {
                            for (int f0 = 0; f0 < 31; f0++) {
                                sendData(Buffer.buffer_eq_gain_output(0, ch_eq, f0));
                                Thread.sleep(SENDDELAY);
                                sendData(Buffer.buffer_eq_f0_output((int) fc[f0], ch_eq, f0));
                                Thread.sleep(SENDDELAY);
                                sendData(Buffer.buffer_eq_q_output(1000, ch_eq, f0));
                                Thread.sleep(SENDDELAY);
                            }
                            // Sent only after the last packet, so the flat redraw cannot
                            // interleave with the sends.
                            mHandler.sendEmptyMessage(CHANNEL_CONTRAST);
                            // Remembers the address that was flattened. The off branch restores to
                            // this address even if the user has switched channel in between.
                            last_ch_eq = ch_eq;
                        } else {
                            for (int f0 = 0; f0 < 5; f0++) {
                                sendData(Buffer.buffer_eq_gain_output(0, ch_eq, f0));
                                Thread.sleep(SENDDELAY);
                                sendData(Buffer.buffer_eq_f0_output((int) fc[f0], ch_eq, f0));
                                Thread.sleep(SENDDELAY);
                                sendData(Buffer.buffer_eq_q_output(1000, ch_eq, f0));
                                Thread.sleep(SENDDELAY);
                            }
                            mHandler.sendEmptyMessage(CHANNEL_SUBW_CONTRAST);
                            last_ch_eq = ch_eq;
                        }
                    } else {
                        contrast = false;
                        // The tables are per physical channel: a linked pair reads the channel in
                        // ch_index_joint, and all four linked read the front one.
                        int mCH = last_ch_eq == 5 || last_ch_eq == 7 ? ch_index_joint[0]
                                : last_ch_eq == 6 ? ch_index_joint[1] : last_ch_eq;
                        Log.e(LOG_TAG, "聲場：" + mCH);
                        mHandler.sendEmptyMessage(CHANNEL_CONTRAST_FALSE);
                        // The restore reads row mCH but addresses last_ch_eq. For example, when
                        // last_ch_eq is 6, mCH is ch_index_joint[1] = 2, so the bass in _basses[2]
                        // is sent to group 6.
                        sendData(Buffer.buffer_eq_bass_output(app._basses[mCH], last_ch_eq, 0));
                        Thread.sleep(SENDDELAY);
                        if (mCH != 4) {
                            // For a linked group, the stored tables are read from the physical
                            // channel mCH, while the packets keep addressing the group id, and the
                            // redraw shows that channel.
                            int redraw = CHANNEL_UNCONTRAST;
                            if (last_ch_eq == 5 || last_ch_eq == 7) {
                                redraw = CHANNEL_UNCONTRAST_FRONT;
                            } else if (last_ch_eq == 6) {
                                redraw = CHANNEL_UNCONTRAST_REAR;
                            }
                            for (int f0 = 0; f0 < 31; f0++) {
                                // Gains come back from the stored table. Any slider moves made
                                // during contrast were sent but never stored, so they are
                                // overwritten here.
                                sendData(Buffer.buffer_eq_gain_output(app._boosts[mCH][f0], last_ch_eq, f0));
                                Thread.sleep(SENDDELAY);
                                sendData(Buffer.buffer_eq_f0_output((int) app._f0s[mCH][f0], last_ch_eq, f0));
                                Thread.sleep(SENDDELAY);
                                // Stored Q is a plain number and the packet carries Q × 1000, so a
                                // stored 2.0 is sent as 2000.
                                sendData(Buffer.buffer_eq_q_output((int) (app._qs[mCH][f0] * 1000), last_ch_eq, f0));
                                Thread.sleep(SENDDELAY);
                            }
                            // The redraw only comes after the last packet, because sendData drops
                            // packets while it moves the sliders. The spinner and tvContrast are
                            // released by CANCEL_WAIT_PROGRESS after it.
                            mHandler.sendEmptyMessage(redraw);
                            mHandler.sendEmptyMessage(CANCEL_WAIT_PROGRESS);
                            // Brings last_ch_eq up to date with the current address for the next
                            // toggle.
                            last_ch_eq = ch_eq;
                        } else {
                            for (int f0 = 0; f0 < 5; f0++) {
                                // For the subwoofer, mCH is 4, and both the tables and the packet
                                // address use it.
                                sendData(Buffer.buffer_eq_gain_output(app._boosts[mCH][f0], mCH, f0));
                                Thread.sleep(SENDDELAY);
                                sendData(Buffer.buffer_eq_f0_output((int) app._f0s[mCH][f0], mCH, f0));
                                Thread.sleep(SENDDELAY);
                                sendData(Buffer.buffer_eq_q_output((int) (app._qs[mCH][f0] * 1000), mCH, f0));
                                Thread.sleep(SENDDELAY);
                            }
                            mHandler.sendEmptyMessage(CHANNEL_UN_SUBW_CONTRAST);
                            last_ch_eq = ch_eq;
                        }
                    }

                } catch (InterruptedException e) {
                    // An interrupt only prints the trace. No further packet or handler message is
                    // sent for this run.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //重置通道
    private void resetCH() {
        // Asks for confirmation. Only the Reset button does anything, and the stored tables are
        // cleared on the worker thread as each band is sent.
        new AlertDialog.Builder(context)
                .setTitle("Warm Prompt")
                .setMessage("Reset this Channel?")
                .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        progressBarWait.setVisibility(View.VISIBLE);
                        tvContrast.setEnabled(false);

                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // Zeroes the bass for ch_eq as an index. Group ids also have
                                    // their pair rows zeroed by resetCH5 and resetCH6.
                                    app._basses[ch_eq] = 0;
                                    sendData(Buffer.buffer_eq_bass_output(0, ch_eq, 0));
                                    Thread.sleep(SENDDELAY);
                                    if (ch_eq != 4) {
                                        for (int i = 0; i < 31; i++) {
                                            // A group reset clears the rows of every channel the
                                            // group covers, using the same mapping as
                                            // judgeCHToUpdateArray. Group 7 covers both pairs.
                                            if (ch_eq == 5) {
                                                resetCH5(i);
                                            } else if (ch_eq == 6) {
                                                resetCH6(i);
                                            } else if (ch_eq == 7) {
                                                resetCH5(i);
                                                resetCH6(i);
                                            } else {
                                                // Defaults for a single channel: gain 0, the band's
                                                // frequency from fc, and Q 2.0.
                                                app._boosts[ch_eq][i] = 0;
                                                app._f0s[ch_eq][i] = fc[i];
                                                app._qs[ch_eq][i] = 2.0;
                                            }

                                            // The packets go to ch_eq itself, so a group id resets
                                            // every channel in that group on the device with one
                                            // set of packets.
                                            sendData(Buffer.buffer_eq_gain_output(0, ch_eq, i));
                                            Thread.sleep(SENDDELAY);
                                            sendData(Buffer.buffer_eq_f0_output((int) fc[i], ch_eq, i));
                                            Thread.sleep(SENDDELAY);
                                            // Q 2.0 × 1000 = 2000, matching the 2.0 stored above.
                                            sendData(Buffer.buffer_eq_q_output(2000, ch_eq, i));
                                            Thread.sleep(SENDDELAY);
                                        }
                                        // CHANNEL_RESET redraws from the now-cleared tables and
                                        // releases the spinner.
                                        mHandler.sendEmptyMessage(CHANNEL_RESET);
                                    } else {
                                        // The subwoofer reset covers only bands 0–4 of row 4.
                                        for (int i = 0; i < 5; i++) {
                                            app._boosts[ch_eq][i] = 0;
                                            app._f0s[ch_eq][i] = fc[i];
                                            app._qs[ch_eq][i] = 2.0;
                                            sendData(Buffer.buffer_eq_gain_output(0, ch_eq, i));
                                            Thread.sleep(SENDDELAY);
                                            sendData(Buffer.buffer_eq_f0_output((int) fc[i], ch_eq, i));
                                            Thread.sleep(SENDDELAY);
                                            sendData(Buffer.buffer_eq_q_output(2000, ch_eq, i));
                                            Thread.sleep(SENDDELAY);
                                        }
                                        mHandler.sendEmptyMessage(CHANNEL_RESET_SUBW);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Defaults for the front rows 0 and 1 at band i. The bass is rewritten
                            // on each of the 31 calls with the same value.
                            private void resetCH5(int i) {
                                app._basses[0] = 0;
                                app._basses[1] = 0;
                                app._boosts[0][i] = 0;
                                app._boosts[1][i] = 0;

                                app._f0s[0][i] = fc[i];
                                app._f0s[1][i] = fc[i];

                                app._qs[0][i] = 2.0;
                                app._qs[1][i] = 2.0;
                            }

                            // Same as resetCH5, for the rear rows 2 and 3.
                            private void resetCH6(int i) {
                                app._basses[2] = 0;
                                app._basses[3] = 0;
                                app._boosts[2][i] = 0;
                                app._boosts[3][i] = 0;

                                app._f0s[2][i] = fc[i];
                                app._f0s[3][i] = fc[i];

                                app._qs[2][i] = 2.0;
                                app._qs[3][i] = 2.0;
                            }
                        }.start();
                    }
                })
                .create()
                .show();
    }

    /**
     * Loads the 31-band view from row ch. Callers pass a physical row, 0–3, or a linked pair's row
     * from ch_index_joint.
     */
    private void showEQProgress(int ch) {
        // Moving sliders fires their listeners. Raising sendcan stops those callbacks from
        // resending values that are already on the device.
        sendcan = 1;
        sb_bass.setProgress(app._basses[ch]);
        tv_bass.setText(String.valueOf(app._basses[ch]));
        for (int i = 0; i < tv_eqs.length; i++) {
            // Stored gain −12..+12 becomes progress 0–24. For example, −3 becomes 9.
            vsb_eqs[i].setProgress(app._boosts[ch][i] + 12);
            tv_eqs[i].setText(String.valueOf(app._boosts[ch][i]));
            tv_f0s[i].setText(String.valueOf((int) (app._f0s[ch][i])));
            // Q shows as stored, so 2.0 reads "2.0". Frequencies above are cut to whole Hz.
            tv_qs[i].setText(String.valueOf(app._qs[ch][i]));
        }
        // Reopens sending only after every slider has settled.
        sendcan = 0;
    }

    /**
     * Shows the flat values that contrastCH sends. The ch argument is not read. Only labels and
     * sliders change, and the listeners leave the tables alone because contrast is already true.
     */
    private void showContrastEQProgress(int ch) {
        sendcan = 1;
        sb_bass.setProgress(0);
        tv_bass.setText(String.valueOf(0));
        for (int i = 0; i < tv_eqs.length; i++) {
            // Progress 12 is 0 dB on the −12..+12 scale.
            vsb_eqs[i].setProgress(12);
            tv_eqs[i].setText(String.valueOf(0));
            tv_f0s[i].setText(String.valueOf((int) fc[i]));
            // Q 1.0 corresponds to the 1000 sent in the contrast packets.
            tv_qs[i].setText(String.valueOf(1.0));
        }
        sendcan = 0;
    }

    //为1时不下发数据，刷新界面时避免滑块回调触发发送
    int sendcan = 1;

    // 重低音
    private void showEQProgressWithLimit(int ch) {
        // Loads the subwoofer view from row ch, with sendcan raised for the same reason as in
        // showEQProgress.
        sendcan = 1;
        vsb_eq1_subw.setProgress(app._boosts[ch][0] + 12);
        vsb_eq2_subw.setProgress(app._boosts[ch][1] + 12);
        vsb_eq3_subw.setProgress(app._boosts[ch][2] + 12);
        vsb_eq4_subw.setProgress(app._boosts[ch][3] + 12);
        vsb_eq5_subw.setProgress(app._boosts[ch][4] + 12);
        tv_eq1_subw.setText(String.valueOf(app._boosts[ch][0]));
        tv_eq2_subw.setText(String.valueOf(app._boosts[ch][1]));
        tv_eq3_subw.setText(String.valueOf(app._boosts[ch][2]));
        tv_eq4_subw.setText(String.valueOf(app._boosts[ch][3]));
        tv_eq5_subw.setText(String.valueOf(app._boosts[ch][4]));

        // For the subwoofer row, _basses[4] is the limit value that sb_limit stores.
        sb_limit.setProgress(app._basses[ch]);
        tv_limit.setText(String.valueOf(app._basses[ch]));

        tv_f01_subw.setText(String.valueOf((int) app._f0s[ch][0]));
        tv_f02_subw.setText(String.valueOf((int) (app._f0s[ch][1])));
        tv_f03_subw.setText(String.valueOf((int) (app._f0s[ch][2])));
        tv_f04_subw.setText(String.valueOf((int) (app._f0s[ch][3])));
        tv_f05_subw.setText(String.valueOf((int) (app._f0s[ch][4])));

        tv_q1_subw.setText(String.valueOf(app._qs[ch][0]));
        tv_q2_subw.setText(String.valueOf(app._qs[ch][1]));
        tv_q3_subw.setText(String.valueOf(app._qs[ch][2]));
        tv_q4_subw.setText(String.valueOf(app._qs[ch][3]));
        tv_q5_subw.setText(String.valueOf(app._qs[ch][4]));
        sendcan = 0;
    }


    /**
     * The flat subwoofer view matches the five-band contrast packets: gain 0, limit 0,
     * fc[0]–fc[4], and Q 1.0.
     */
    private void showContrastEQProgressWithLimit(int ch) {
        sendcan = 1;
        vsb_eq1_subw.setProgress(12);
        vsb_eq2_subw.setProgress(12);
        vsb_eq3_subw.setProgress(12);
        vsb_eq4_subw.setProgress(12);
        vsb_eq5_subw.setProgress(12);
        tv_eq1_subw.setText(String.valueOf(0));
        tv_eq2_subw.setText(String.valueOf(0));
        tv_eq3_subw.setText(String.valueOf(0));
        tv_eq4_subw.setText(String.valueOf(0));
        tv_eq5_subw.setText(String.valueOf(0));

        sb_limit.setProgress(0);
        tv_limit.setText(String.valueOf(0));

        tv_f01_subw.setText(String.valueOf((int) fc[0]));
        tv_f02_subw.setText(String.valueOf((int) (fc[1])));
        tv_f03_subw.setText(String.valueOf((int) (fc[2])));
        tv_f04_subw.setText(String.valueOf((int) (fc[3])));
        tv_f05_subw.setText(String.valueOf((int) (fc[4])));

        tv_q1_subw.setText(String.valueOf(1.0));
        tv_q2_subw.setText(String.valueOf(1.0));
        tv_q3_subw.setText(String.valueOf(1.0));
        tv_q4_subw.setText(String.valueOf(1.0));
        tv_q5_subw.setText(String.valueOf(1.0));
        sendcan = 0;
    }

    //f0，取整数部分；大于20000或小于20时，弹出不合法提示。
    //q，保留一位小数，数值满足0.3~9.9则发送，否则弹出不合法提示。
    private void alertEditText(final TextView textView, final int f0_or_q, final byte seg) {
        // Opens an editor for one band's frequency (f0_or_q 0) or Q (1). The value is sent for
        // ch_eq, stored for the channels ch_eq covers, and shown on textView.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.prompts, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(dialogView);
        final EditText userInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
        // Prefills with the label's full current text and puts the cursor at the end.
        userInput.setText(textView.getText().toString().substring(0, textView.getText().toString().length()));
        userInput.setSelection(userInput.getText().length());
        // Frequency entry uses the number keyboard, so only whole numbers can be typed. Q keeps
        // the layout's input type so that decimals are allowed.
        if (f0_or_q == 0) {
            userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty entry keeps the dialog open with a prompt instead of closing.
                        if (TextUtils.isEmpty(userInput.getText())) {
                            toastRunOnUi("Please Enter");
                            canCloseDialog(dialog, false);
                            return;
                        }
                        switch (f0_or_q) {
                            case 0:
                                try {
                                    // A value that fails to parse only prints its trace. The
                                    // switch then exits and the dialog closes with nothing sent.
                                    double f0 = Double.valueOf(userInput.getText().toString());
                                    // Both ends are accepted. For example, 20 and 20000 pass,
                                    // while 19 and 20001 keep the dialog open.
                                    if (f0 > 20000 || f0 < 20) {
                                        toastRunOnUi("Type in 20~20000");
                                        canCloseDialog(dialog, false);
                                        return;
                                    }
                                    order = "02";
                                    // The table is updated before the packet goes out. While
                                    // contrast is on, update stores nothing, but the packet is
                                    // still sent.
                                    update(f0, app._f0s);
                                    MyF0AndQSend(f0);
                                    // The label shows whole Hz, matching the (int) cast in the
                                    // frequency packet.
                                    textView.setText(String.valueOf((int) f0));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                try {
                                    double r_q = Double.valueOf(userInput.getText().toString());
                                    // Formats to four decimals and then drops the last three
                                    // digits, keeping one. For example, 2.36 becomes "2.3600" and
                                    // then "2.3", and 0.25 becomes "0.2", which fails the lower
                                    // bound.
                                    DecimalFormat decimalFormat = new DecimalFormat("0.0000");
                                    String q_s = decimalFormat.format(r_q);
                                    q_s = q_s.substring(0, q_s.length() - 3);
                                    // Where the locale's decimal separator is a comma, the
                                    // formatted text reads like "2,3". Double.valueOf rejects
                                    // that, so it is turned into "2.3" first.
                                    if (q_s.contains(",")){
                                        q_s = q_s.replace(",",".");
                                    }
                                    double q = Double.valueOf(q_s);
                                    // The bounds apply after truncation. For example, 9.95 becomes
                                    // 9.9 and passes, while 0.29 becomes 0.2 and is refused.
                                    if (q > 9.9 || q < 0.3) {
                                        toastRunOnUi("Type in 0.3~9.9");
                                        canCloseDialog(dialog, false);
                                        return;
                                    }
                                    order = "03";
                                    update(q, app._qs);
                                    MyF0AndQSend(q);
                                    // Shows the one-decimal text rather than the raw entry, so the
                                    // label matches what was sent.
                                    textView.setText(q_s);
                                } catch (NumberFormatException e) {
                                    // Unparseable Q text keeps the dialog open with the range
                                    // hint.
                                    e.printStackTrace();
                                    toastRunOnUi("Type in 0.3~9.9");
                                    canCloseDialog(dialog, false);
                                    return;
                                }
                                break;
                        }
                        // Reached on success and on a frequency parse failure. It lets the
                        // positive button close the dialog again after any earlier refusal.
                        canCloseDialog(dialog, true);
                    }

                    // Q is sent as value × 1000 cast to int, and frequency as whole Hz, both
                    // addressed to ch_eq for band seg.
                    private void MyF0AndQSend(double value) {
                        if (order.equals("03")) {
                            sendData(Buffer.buffer_eq_q_output((int) (value * 1000), ch_eq, seg));
                        } else {
                            sendData(Buffer.buffer_eq_f0_output((int) value, ch_eq, seg));
                        }
                    }

                    // Writes the value to the tables of every physical channel the current id
                    // covers, using the same mapping as judgeCHToUpdateArray. While contrast is
                    // on nothing is stored, as with the gains.
                    private void update(double value, double[][] f0s_or_qs) {
                        if (contrast) {
                            return;
                        }
                        switch (ch_eq) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                updateF0OrQList(ch_eq, value, f0s_or_qs);
                                break;
                            case 5:
                                updateF0OrQList(0, value, f0s_or_qs);
                                updateF0OrQList(1, value, f0s_or_qs);
                                break;
                            case 6:
                                updateF0OrQList(2, value, f0s_or_qs);
                                updateF0OrQList(3, value, f0s_or_qs);
                                break;
                            case 7:
                                updateF0OrQList(0, value, f0s_or_qs);
                                updateF0OrQList(1, value, f0s_or_qs);
                                updateF0OrQList(2, value, f0s_or_qs);
                                updateF0OrQList(3, value, f0s_or_qs);
                                break;
                        }
                    }

                    private void updateF0OrQList(int ch, double value, double[][] f0s_or_qs) {
                        // The band index seg is captured from the enclosing alertEditText call.
                        f0s_or_qs[ch][seg] = value;
                    }

                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Restores the closable state as well, in case an earlier invalid entry
                        // had held the dialog open.
                        dialog.cancel();
                        canCloseDialog(dialog, true);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Writes the private field mShowing, looked up on the superclass of the dialog's class by
     * reflection. The callers above use false to keep the dialog up after a refused entry and true
     * to let it close. Any reflection failure is only printed.
     */
    private void canCloseDialog(DialogInterface dialogInterface, boolean close) {
        try {
            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            field.set(dialogInterface, close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to copy temCH over its partner to_ch and link the pair as refresh_ch (5 front, 6
     * rear), or to copy temCH over all four. The choice acts as soon as an item is tapped.
     */
    private void alertWindow(String ch_name, final int to_ch, final byte refresh_ch) {
        // Before onCreate has finished, long-presses open nothing.
        if (SENDCAN) {
            final String[] items = new String[]{"Cover " + ch_name, "Cover ALL"};
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("Integrate Channel");
            // 选中指定项 默认选中first
            dialog.setSingleChoiceItems(items, 0,
                    new DialogInterface.OnClickListener() {
                        // Runs when an item is tapped. Both choices first send datacover packets
                        // so the device copies temCH, then mirror that copy in the App tables and
                        // redraw.
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Toast.makeText(context, items[which],
                                    Toast.LENGTH_SHORT).show();
                            switch (which) {
                                case 0:
                                    // One datacover packet, from temCH to its partner.
                                    sendData(Buffer.buffer_eq_datacover(temCH, to_ch));
                                    updateBtnStyleAndData(refresh_ch);
                                    break;
                                case 1:
                                    // One datacover packet for each of the other three channels.
                                    for (int i = 0; i < 4; i++) {
                                        if (i != temCH) {
                                            sendData(Buffer.buffer_eq_datacover(temCH, i));
                                        }
                                    }
                                    coverALL();
                                    break;
                            }
                            // Uses the field, which holds the dialog built below.
                            alertDialog.dismiss();
                        }

                        // Copies the pressed channel's 31 bands and its bass onto its partner. For
                        // example, temCH 2 overwrites row 3 with row 2. The bass copy sits inside
                        // the band loop and repeats the same assignment.
                        private void updateData() {
                            switch (temCH) {
                                case 0:
                                    for (int i = 0; i < tv_eqs.length; i++) {
                                        app._boosts[1][i] = app._boosts[0][i];
                                        app._f0s[1][i] = app._f0s[0][i];
                                        app._qs[1][i] = app._qs[0][i];
                                        app._basses[1] = app._basses[0];
                                    }
                                    break;
                                case 1:
                                    for (int i = 0; i < tv_eqs.length; i++) {
                                        app._boosts[0][i] = app._boosts[1][i];
                                        app._f0s[0][i] = app._f0s[1][i];
                                        app._qs[0][i] = app._qs[1][i];
                                        app._basses[0] = app._basses[1];
                                    }
                                    break;
                                case 2:
                                    for (int i = 0; i < tv_eqs.length; i++) {
                                        app._boosts[3][i] = app._boosts[2][i];
                                        app._f0s[3][i] = app._f0s[2][i];
                                        app._qs[3][i] = app._qs[2][i];
                                        app._basses[3] = app._basses[2];
                                    }
                                    break;
                                case 3:
                                    for (int i = 0; i < tv_eqs.length; i++) {
                                        app._boosts[2][i] = app._boosts[3][i];
                                        app._f0s[2][i] = app._f0s[3][i];
                                        app._qs[2][i] = app._qs[3][i];
                                        app._basses[2] = app._basses[3];
                                    }
                                    break;
                            }
                        }

                        // Copies the tables, sets the pair's flag, and derives the state from both
                        // flags. The replayed click on temCH then redraws and promotes ch_eq to
                        // the pair's group id.
                        private void updateBtnStyleAndData(byte refresh_ch) {
                            updateData();
                            if (refresh_ch == 5) {
                                app.combineState_EQ_front_rear[0] = true;
                            }
                            if (refresh_ch == 6) {
                                app.combineState_EQ_front_rear[1] = true;
                            }
                            // One flag has just been set true, so equal flags can only mean both
                            // are true. For example, front already linked plus a rear link gives
                            // [true, true] and state 3.
                            if(app.combineState_EQ_front_rear[0] == true && app.combineState_EQ_front_rear[1] == false){
                                app.combineState_EQ = 1;
                            }
                            if(app.combineState_EQ_front_rear[0] == false && app.combineState_EQ_front_rear[1] == true){
                                app.combineState_EQ = 2;
                            }
                            if(app.combineState_EQ_front_rear[0] == app.combineState_EQ_front_rear[1]){
                                app.combineState_EQ = 3;
                            }
                            // Both channels of the new pair get the selected look at once.
                            // updateBtnStyle redraws them again during the replayed click.
                            app.btnOnclickStyle.setBtnSelectedBGImg(temCH);
                            app.btnOnclickStyle.setBtnSelectedBGImg(to_ch);
                            selectedBtn = btn_chs[to_ch];
                            ch_eq = refresh_ch;
                            
                            // onClick sets ch_eq back to temCH, redraws from its row (now equal to
                            // its partner's), and lets updateBtnStyle promote it to 5 or 6.
                            onClickListener.onClick(btn_chs[temCH]);
                        }

                        // Copies the pressed channel's 31 bands and its bass onto the other three
                        // rows, matching the datacover packets just sent, and highlights each of
                        // those buttons.
                        private void coverALL() {
                            for (int i = 0; i < 4; i++)
                                if (i != temCH) {
                                    for (int j = 0; j < tv_eqs.length; j++) {
                                        app._boosts[i][j] = app._boosts[temCH][j];
                                        app._f0s[i][j] = app._f0s[temCH][j];
                                        app._qs[i][j] = app._qs[temCH][j];

                                    }
                                    app._basses[i] = app._basses[temCH];
                                    app.btnOnclickStyle.setBtnSelectedBGImg(i);
                                }
                            ch_eq = 7;
                            // Once state is 4, the replayed click below turns any channel
                            // selection into address 7. Unlinking goes through alertWindow(),
                            // which also clears the pair flags.
                            app.combineState_EQ = 4;
                            onClickListener.onClick(btn_chs[temCH]);
                        }

                    }
            );
            // The positive button is labelled Cancel and only closes the dialog. Changes happen
            // only when an item is tapped.
            dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            // Kept in the field so the item callback above can dismiss it.
            alertDialog = dialog.create();
            alertDialog.show();
        }
    }

    // 按下键值，监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen directly. The App tables keep every stored value for the next
        // visit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(LOG_TAG, "终结此页面");
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Posts to the UI thread, so dialog callbacks or worker threads can show a toast through it.
     */
    private void toastRunOnUi(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getApplicationContext(), msg);
            }
        });
    }
}

/*
 * Edits a high-pass and a low-pass filter for each output channel, each with a slope in dB/Oct and
 * a corner frequency, and sends each confirmed edit as a framed hex command. Channel buttons pick
 * a row of app._filters, whose columns are HPF slope, HPF Hz, LPF Hz and LPF slope. updata copies
 * that row into the four text fields and the curve images. updateBtnStyle turns the shared combine
 * state into the write target ch_crossover: 0–4 for one channel, 5 for the front pair, 6 for the
 * rear pair, 7 for all four. Tapping a field opens a slope list or a frequency prompt that writes
 * the target's cells and then calls MyData, while long presses link or unlink channel pairs by
 * copying rows and updating app.allData.
 */
package com.norbelor.Filter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelor.Send.Buffer;
import com.norbelor.ble.R;
import com.norbelor.blelib.TransUtils;
import com.norbelor.demo.App;
import com.norbelor.demo.DebugActivity;
import com.norbelor.demo.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

// 濾波器
public class FilterActivity extends Activity {

    /**
     * The slope fields show "OFF" or "<n>dB/Oct" and the frequency fields show "<n>Hz"; judgeImg,
     * judgeItemSelectd, updateSlope and alertEditText all parse these exact strings, so the
     * formats must stay in step with updata.
     */
    private TextView tv_lpf_oct, tv_lpf_f0, tv_hpf_f0,tv_hpf_oct;
    private Button btn_fr_filter, btn_fl_filter, btn_rr_filter, btn_rl_filter, btn_subw_filter;

    /**
     * The activity itself, used to build the dialogs, toasts and the placeholder button in this
     * class.
     */
    private Context context = this;
    /**
     * Write target for slope and frequency edits, and the digit after "AA0" in each frame: 0 FL, 1
     * FR, 2 RL, 3 RR, 4 the subw button, 5 front pair, 6 rear pair, 7 all four. A channel click
     * first sets 0–4, and updateBtnStyle may then widen it to 5, 6 or 7.
     */
    private byte ch_crossover;
    /**
     * Kept as fields so the dialogs' own button handlers can dismiss them: alertDialog1 holds the
     * slope list and alertDialog holds the link dialog.
     */
    private AlertDialog alertDialog,alertDialog1;
    /**
     * Channel (0–3) whose button was long-pressed; the link and unlink dialogs read it later, when
     * their buttons run.
     */
    private byte temCH;
    private static final String LOG_TAG = "MY_LOG_TAG";

    /**
     * Only slots 0–3 are filled, indexed by channel number (FL, FR, RL, RR); the same array is
     * handed to app.btnOnclickStyle, which is later called with these indexes.
     */
    private Button[] buttons = new Button[8];
    /**
     * Shared state this screen reads and writes: the filter table _filters with one row per
     * channel, the link state in allData, the remembered button and the button styling helper.
     */
    private App app;
    private Button selectedBtn ;//當前已選定的按鈕
    private ImageView imgAll,imgFront,imgRear;//聯調顯示圖片
    private ImageView img_hpf,img_lpf,img_bg;
    /**
     * Preselected row of the slope list (0–4) and its label, both set by judgeItemSelectd just
     * before alertWindow(TextView, int) opens.
     */
    private int mItem;
    private String mOct;
    /**
     * Frequency carried in every frame MyData sends. updateF0 loads it before a slope edit, and a
     * frequency edit sets it to the entered value.
     */
    private int f0;
    /**
     * order picks the filter in the frame: "04" for high-pass and "05" for low-pass, set on each
     * field tap. slope is the two-digit code "00"–"04", covering OFF through 24dB/Oct.
     */
    private String order ,slope;
    /**
     * Stays false until onCreate has made its initial selections; only the link dialog checks it,
     * and it does nothing while the flag is false.
     */
    private boolean SENDCAN=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_filter);
        app = App.getInstance();
        selectedBtn = new Button(context);
        imgAll = (ImageView) findViewById(R.id.img_combine_all_filter);
        imgFront = (ImageView) findViewById(R.id.img_combine_front_filter);
        imgRear = (ImageView) findViewById(R.id.img_combine_rear_filter);
        img_hpf = (ImageView) findViewById(R.id.img_hpf);
        img_lpf = (ImageView) findViewById(R.id.img_lpf);
        img_bg = (ImageView) findViewById(R.id.img_bg);
        // The background is decoded at two bytes per pixel through compressRGB565, which also
        // overwrites the static btp.
        compressRGB565(R.drawable.filter_bg, img_bg);

        tv_hpf_f0=(TextView)findViewById(R.id.tv_hpf_f0);
        tv_hpf_f0.setOnClickListener(onClickListener);
        tv_hpf_oct = (TextView) findViewById(R.id.tv_hpf_oct);
        tv_hpf_oct.setOnClickListener(onClickListener);
        tv_lpf_f0=(TextView)findViewById(R.id.tv_lpf_f0);
        tv_lpf_f0.setOnClickListener(onClickListener);
        tv_lpf_oct = (TextView) findViewById(R.id.tv_lpf_oct);
        tv_lpf_oct.setOnClickListener(onClickListener);

        btn_fr_filter = (Button) findViewById(R.id.btn_fr_filter);
        btn_fr_filter.setOnClickListener(onClickListener);
        btn_fr_filter.setOnLongClickListener(onLongClickListener);
        btn_fl_filter = (Button) findViewById(R.id.btn_fl_filter);
        btn_fl_filter.setOnClickListener(onClickListener);
        btn_fl_filter.setOnLongClickListener(onLongClickListener);
        btn_rr_filter = (Button) findViewById(R.id.btn_rr_filter);
        btn_rr_filter.setOnClickListener(onClickListener);
        btn_rr_filter.setOnLongClickListener(onLongClickListener);
        btn_rl_filter = (Button) findViewById(R.id.btn_rl_filter);
        btn_rl_filter.setOnClickListener(onClickListener);
        btn_rl_filter.setOnLongClickListener(onLongClickListener);
        btn_subw_filter = (Button) findViewById(R.id.btn_subw_filter);
        btn_subw_filter.setOnClickListener(onClickListener);
        // Fills the fields from row 0 first; the programmatic clicks further down refill them for
        // the channel that is actually selected.
        if(app._filters[0][0]==0){
            tv_hpf_oct.setText("OFF");
        }else {
            tv_hpf_oct.setText(app._filters[0][0] + "dB/Oct");
        }
        tv_hpf_f0.setText(app._filters[0][1]+"Hz");
        tv_lpf_f0.setText(app._filters[0][2]+"Hz");
        if(app._filters[0][3]==0){
            tv_lpf_oct.setText("OFF");
        }else {
            tv_lpf_oct.setText(app._filters[0][3] + "dB/Oct");
        }

        // This order makes each index equal the channel number the click handler assigns; for
        // example, buttons[2] is RL and sets ch_crossover to 2.
        buttons[0] = btn_fl_filter;
        buttons[1] = btn_fr_filter;
        buttons[2] = btn_rl_filter;
        buttons[3] = btn_rr_filter;
        // From here on the setBtnSelectedBGImg and setBtnNormalBGImg calls on app.btnOnclickStyle
        // take indexes into this array.
        app.btnOnclickStyle.btns = buttons;

        // Only the four speaker buttons get white text; btn_subw_filter is not in the array.
        for (int i = 0; i < 4; i++) {
            buttons[i].setTextColor(buttons[i].getResources().getColor(R.color.white));
        }

        // filterLoadbtn == 1 forces FR as the starting channel. Otherwise the button remembered
        // from an earlier visit is replayed, and the click switch matches it by view id, not by
        // instance.
        if(app.filterLoadbtn==1){
            onClickListener.onClick(btn_fr_filter);
        }else {
            onClickListener.onClick(app.lastBtn_filter);
        }
        // From here on the link dialog may open. filterLoadbtn is cleared so the next start
        // replays the remembered button instead of forcing FR.
        SENDCAN=true;
        app.filterLoadbtn=0;
        // Replays the remembered channel once more so that the button styles and fields match the
        // shared link state.
        if (app.lastBtn_filter != null) {
            //UI同步
            onClickListener.onClick(app.lastBtn_filter);
        } else {
            //從未點過按鈕
            app.lastBtn_filter = new Button(this);
            // The placeholder stored above is replaced at once, because clicking FL stores
            // buttons[0] as the remembered button.
            onClickListener.onClick(buttons[0]);
        }
    }


    // 把保存的斜率序號替換成斜率值
    private void replaceSlope(int ch, int cell) {
        // Turns a stored slope index into dB/Oct in place: index n becomes n×6, so 3 becomes 18.
        // Values outside 0–4 are left as they are, so an already converted value (0, 6, 12, 18 or
        // 24) stays unchanged if run again.
        switch (app._filters[ch][cell]) {
            case 0:
                app._filters[ch][cell] = 0;
                break;
            case 1:
                app._filters[ch][cell] = 6;
                break;
            case 2:
                app._filters[ch][cell] = 12;
                break;
            case 3:
                app._filters[ch][cell] = 18;
                break;
            case 4:
                app._filters[ch][cell] = 24;
                break;
        }
    }

    /**
     * Dispatches by view id. A channel button stores itself as app.lastBtn_filter and loads that
     * channel's own row into the fields before restyling. A field tap sets order and loads the
     * value the frame will carry beside the edited one, then opens its dialog.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_fl_filter:
                    ch_crossover = 0;
                    app.lastBtn_filter = buttons[ch_crossover];
                    // updata must run while ch_crossover is still 0–3, because updateBtnStyle,
                    // called through btnColor, may replace it with 5, 6 or 7.
                    updata(ch_crossover);
                    btnColor(btn_fl_filter);
                    Log.d(LOG_TAG, "你的當前聲場：" + ch_crossover);
                    break;
                case R.id.btn_fr_filter:
                    ch_crossover = 1;
                    app.lastBtn_filter = buttons[ch_crossover];
                    updata(ch_crossover);
                    btnColor(btn_fr_filter);
                    Log.d(LOG_TAG, "你的當前聲場：" + ch_crossover);
                    break;
                case R.id.btn_rl_filter:
                    ch_crossover = 2;
                    app.lastBtn_filter = buttons[ch_crossover];
                    updata(ch_crossover);
                    btnColor(btn_rl_filter);
                    Log.d(LOG_TAG, "你的當前聲場：" + ch_crossover);
                    break;
                case R.id.btn_rr_filter:
                    ch_crossover = 3;
                    app.lastBtn_filter = buttons[ch_crossover];
                    updata(ch_crossover);
                    btnColor(btn_rr_filter);
                    Log.d(LOG_TAG, "你的當前聲場：" + ch_crossover);
                    break;
                case R.id.btn_subw_filter:
                    ch_crossover = 4;
                    app.lastBtn_filter = btn_subw_filter;
                    updata(ch_crossover);
                    // The subw channel is never linked. updatedbtnStyle_1 resets all four speaker
                    // buttons (none has index 4), then the subw background is overridden to
                    // selected, so this order matters.
                    updatedbtnStyle_1();
                    btn_subw_filter.setBackground(getResources().getDrawable(R.drawable.eq_btn_selected,null));
                    Log.d(LOG_TAG, "你的當前聲場：" + ch_crossover);
                    break;
                case R.id.tv_hpf_f0://高通濾波器
                    order ="04";
                    // Before the frequency prompt opens, slope gets the current HPF slope code, so
                    // the frame sent on OK repeats the unchanged slope with the new frequency.
                    updateSlope(tv_hpf_oct);
                    alertEditText(tv_hpf_f0,0);
                    break;
                case R.id.tv_hpf_oct:
                    order ="04";
                    // Before the slope list opens, f0 gets the target's stored HPF frequency so
                    // the frame repeats it beside the new slope; judgeItemSelectd then sets the
                    // preselected row.
                    updateHPF_F0();
                    judgeItemSelectd(tv_hpf_oct);
                    // Column 0 of the row is the HPF slope; the LPF case below passes 3.
                    alertWindow(tv_hpf_oct, 0);
                    break;
                case R.id.tv_lpf_f0://低通濾波器
                    order ="05";
                    updateSlope(tv_lpf_oct);
                    // hpf_or_lpf 1 makes the prompt write column 2, the LPF frequency.
                    alertEditText(tv_lpf_f0,1);
                    break;
                case R.id.tv_lpf_oct:
                    order ="05";
                    updateLPF_F0();
                    judgeItemSelectd(tv_lpf_oct);
                    alertWindow(tv_lpf_oct, 3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A long press on a speaker button chooses between unlinking and linking from
     * combineState_Crossover. State 4 always offers to unlink everything. For FL/FR, states 1 or 3
     * mean the front pair is linked; for RL/RR, states 2 or 3 mean the rear pair is linked.
     * Otherwise it offers to copy this channel onto its partner. Every path returns false, so the
     * long press is reported as not consumed.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.btn_fl_filter:
                    temCH = 0;

                    if (app.allData.combineState_Crossover == 4) {
                        Log.d(LOG_TAG, "聲道1：解除全聯調。");
                        alertWindow();
                        return false;
                    }
                    if (app.allData.combineState_Crossover == 1 ||
                            app.allData.combineState_Crossover == 3) {
                        Log.d(LOG_TAG, "聲道1：解除前聯調。");
                        // OK clears the front flag and recomputes the combine state from both
                        // flags; Cancel leaves the pair linked.
                        alertWindow(temCH);
                    } else {
                        Log.d(LOG_TAG, "聲道1：準備聯調。");
                        // The partner is FR (index 1) and 5 marks the front pair. For example,
                        // long-pressing FL in state 2 lands here, because only the rear pair is
                        // linked.
                        alertWindow(btn_fr_filter.getText().toString(), 1, (byte) 5); //1爲btn_fr
                    }
                    break;
                case R.id.btn_fr_filter:
                    temCH = 1;
                    if (app.allData.combineState_Crossover == 4) {
                        alertWindow();
                        return false;
                    }
                    if (app.allData.combineState_Crossover == 1 ||
                            app.allData.combineState_Crossover == 3) {
                        Log.d(LOG_TAG, "聲道2：解除前聯調。");
                        alertWindow(temCH);
                        return false;
                    } else {
                        // Mirror of the FL case: the partner is FL (index 0) and the pair code is
                        // 5.
                        alertWindow(btn_fl_filter.getText().toString(), 0, (byte) 5);
                    }
                    break;
                case R.id.btn_rl_filter:
                    temCH = 2;
                    if (app.allData.combineState_Crossover == 4) {
                        alertWindow();
                        return false;
                    }
                    if (app.allData.combineState_Crossover == 2 ||
                            app.allData.combineState_Crossover == 3) {
                        Log.d(LOG_TAG, "聲道3：解除后聯調。");
                        alertWindow(temCH);
                        return false;
                    } else {
                        // The partner is RR (index 3) and 6 marks the rear pair.
                        alertWindow(btn_rr_filter.getText().toString(), 3, (byte) 6);
                    }
                    break;
                case R.id.btn_rr_filter:
                    temCH = 3;
                    if (app.allData.combineState_Crossover == 4) {
                        alertWindow();
                        return false;
                    }
                    if (app.allData.combineState_Crossover == 2 ||
                            app.allData.combineState_Crossover == 3) {
                        Log.d(LOG_TAG, "聲道4：解除后聯調。");
                        alertWindow(temCH);
                        return false;
                    } else {
                        // The partner is RL (index 2) and the pair code is 6.
                        alertWindow(btn_rl_filter.getText().toString(), 2, (byte) 6);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Holds the bitmap last decoded by getBitmapForImgResourse_ or compressRGB565; being static,
     * it is shared by every instance of this screen.
     */
    public static Bitmap btp;

    //根据Id取出图片
    public static void getBitmapForImgResourse_(Context context, int imgResId, ImageView imageView) throws IOException {
        // Decodes the raw resource stream at full size (inSampleSize 1) in RGB_565, shows it and
        // keeps it in btp. For example, a 1000×500 image takes 1,000,000 bytes instead of
        // 2,000,000.
        InputStream is = context.getResources().openRawResource(imgResId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;   //565两个字节，  8888四个字节

        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = 1;
        btp = BitmapFactory.decodeStream(is, null, options);
        imageView.setImageBitmap(btp);
        is.close();
    }

    /**
     * Decodes a drawable resource in RGB_565, shows it in imageView and overwrites the static btp;
     * every curve-image change on this screen goes through here.
     */
    private void compressRGB565(int drawableId, ImageView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        btp = BitmapFactory.decodeResource(getResources(), drawableId, options);
        imageView.setImageBitmap(btp);
    }

    //根据id读取图片
    public static Bitmap readBitMap(Context context, int resId) {
        // Same decode settings as getBitmapForImgResourse_, but the bitmap is returned rather than
        // shown and btp is left alone; an IOException on close is only printed.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Chooses the HPF and LPF curve images from the texts updata just wrote; a text outside the
     * five known labels leaves that image as it was.
     */
    private void judgeImg() throws IOException {
        switch (tv_hpf_oct.getText().toString()) {
            case "6dB/Oct":
                compressRGB565(R.drawable.h6, img_hpf);
                break;
            case "12dB/Oct":
                compressRGB565(R.drawable.h12, img_hpf);
                break;
            case "18dB/Oct":
                compressRGB565(R.drawable.h18, img_hpf);
                break;
            case "24dB/Oct":
                compressRGB565(R.drawable.h24, img_hpf);
                break;
            case "OFF":
                compressRGB565(R.drawable.hzt, img_hpf);
                break;
        }

        switch (tv_lpf_oct.getText().toString()) {
            case "6dB/Oct":
                compressRGB565(R.drawable.l6, img_lpf);
                break;
            case "12dB/Oct":
                compressRGB565(R.drawable.l12, img_lpf);
                break;
            case "18dB/Oct":
                compressRGB565(R.drawable.l18, img_lpf);
                break;
            case "24dB/Oct":
                compressRGB565(R.drawable.l24, img_lpf);
                break;
            case "OFF":
                compressRGB565(R.drawable.lzt, img_lpf);
                break;
        }
    }

    /**
     * Styling is derived by updateBtnStyle from the combine state and ch_crossover.
     */
    private void btnColor(Button b) {
        updateBtnStyle();
    }

    /**
     * Copies row chx into the four fields, showing slope 0 as "OFF", then refreshes the curve
     * images. For example, row {12, 80, 5000, 0} gives "12dB/Oct", "80Hz", "5000Hz" and "OFF",
     * with images h12 and lzt.
     */
    private void updata(int chx) {
        if(app._filters[chx][0]==0){
            tv_hpf_oct.setText("OFF");
        }else {
            tv_hpf_oct.setText(app._filters[chx][0] + "dB/Oct");
        }
        tv_hpf_f0.setText(app._filters[chx][1]+"Hz");
        tv_lpf_f0.setText(app._filters[chx][2]+"Hz");
        if(app._filters[chx][3]==0){
            tv_lpf_oct.setText("OFF");
        }else {
            tv_lpf_oct.setText(app._filters[chx][3] + "dB/Oct");
        }
        try {
            judgeImg();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //更新UI界面
    private void updateBtnStyle() {
        // Turns the combine state plus the clicked channel into button backgrounds and the write
        // target. A clicked channel whose pair is linked highlights both pair buttons and sets
        // ch_crossover to 5 (front) or 6 (rear). State 4 highlights all four and sets 7 whichever
        // channel was clicked. An unlinked channel keeps its 0–3 value with the single-selection
        // style; for example, state 3 with RL (2) clicked gives 6.
        switch (app.allData.combineState_Crossover) {
            case 0://全移除
                updatedbtnStyle_1();
                break;
            case 1://前聯调
                switch (ch_crossover) {
                    case 0:
                    case 1:
                        buttons[0].setBackground(getResources().getDrawable(R.drawable.eq_fl_btn_selected, null));
                        buttons[1].setBackground(getResources().getDrawable(R.drawable.eq_fr_btn_selected, null));
                        buttons[2].setBackground(getResources().getDrawable(R.drawable.eq_rl_btn, null));
                        buttons[3].setBackground(getResources().getDrawable(R.drawable.eq_rr_btn, null));
                        btn_subw_filter.setBackground(getResources().getDrawable(R.drawable.btn_style_alert_dialog_button, null));
                        // From now on, slope and frequency writes go to rows 0 and 1 together.
                        ch_crossover = 5;
                        break;
                    case 2:
                    case 3:
                        updatedbtnStyle_1();
                        break;
                }
                break;
            case 2://后联调
                switch (ch_crossover) {
                    case 0:
                    case 1:
                        updatedbtnStyle_1();
                        break;
                    case 2:
                    case 3:
                        btn_subw_filter.setBackground(getResources().getDrawable(R.drawable.btn_style_alert_dialog_button, null));
                        buttons[0].setBackground(getResources().getDrawable(R.drawable.eq_fl_btn, null));
                        buttons[1].setBackground(getResources().getDrawable(R.drawable.eq_fr_btn, null));
                        buttons[2].setBackground(getResources().getDrawable(R.drawable.eq_rl_btn_selected, null));
                        buttons[3].setBackground(getResources().getDrawable(R.drawable.eq_rr_btn_selected, null));
                        ch_crossover = 6;
                        break;

                }
                break;
            case 3://前后调
                switch (ch_crossover) {
                    case 0:
                    case 1:
                        buttons[0].setBackground(getResources().getDrawable(R.drawable.eq_fl_btn_selected, null));
                        buttons[1].setBackground(getResources().getDrawable(R.drawable.eq_fr_btn_selected, null));
                        buttons[2].setBackground(getResources().getDrawable(R.drawable.eq_rl_btn, null));
                        buttons[3].setBackground(getResources().getDrawable(R.drawable.eq_rr_btn, null));
                        btn_subw_filter.setBackground(getResources().getDrawable(R.drawable.btn_style_alert_dialog_button, null));
                        ch_crossover = 5;
                        break;
                    case 2:
                    case 3:
                        btn_subw_filter.setBackground(getResources().getDrawable(R.drawable.btn_style_alert_dialog_button, null));
                        buttons[0].setBackground(getResources().getDrawable(R.drawable.eq_fl_btn, null));
                        buttons[1].setBackground(getResources().getDrawable(R.drawable.eq_fr_btn, null));
                        buttons[2].setBackground(getResources().getDrawable(R.drawable.eq_rl_btn_selected, null));
                        buttons[3].setBackground(getResources().getDrawable(R.drawable.eq_rr_btn_selected, null));
                        ch_crossover = 6;
                        break;
                }
                break;
            case 4://全联调
                buttons[0].setBackground(getResources().getDrawable(R.drawable.eq_fl_btn_selected, null));
                buttons[1].setBackground(getResources().getDrawable(R.drawable.eq_fr_btn_selected, null));
                buttons[2].setBackground(getResources().getDrawable(R.drawable.eq_rl_btn_selected, null));
                buttons[3].setBackground(getResources().getDrawable(R.drawable.eq_rr_btn_selected, null));
                btn_subw_filter.setBackground(getResources().getDrawable(R.drawable.btn_style_alert_dialog_button, null));
                ch_crossover = 7;
                break;
        }

        judgeCombineImg();
    }


    /**
     * Highlights only buttons[ch_crossover] through app.btnOnclickStyle and resets the other
     * speaker buttons; with ch_crossover 4 none of the four matches, so all are reset. The link
     * overlays are refreshed too.
     */
    private void updatedbtnStyle_1() {
        Log.d(LOG_TAG, "updatedbtnStyle_1");
        for (int i = 0; i < 4; i++) {
            if (i == ch_crossover) {
                app.btnOnclickStyle.setBtnSelectedBGImg(ch_crossover);
            } else {
                app.btnOnclickStyle.setBtnNormalBGImg(i);
            }
        }
        btn_subw_filter.setBackground(getResources().getDrawable(R.drawable.btn_style_alert_dialog_button, null));
        judgeCombineImg();
    }

    /**
     * Shows one link overlay per combine state: front for 1, rear for 2, front and rear for 3, the
     * all-channels image for 4 and none for 0; any other value leaves visibility unchanged.
     */
    private void judgeCombineImg() {
        switch (app.allData.combineState_Crossover) {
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

    //初始化item
    private void judgeItemSelectd(TextView textView) {
        // Maps the current slope text to a list row and label, so "18dB/Oct" gives 3; unknown text
        // keeps the values from the previous call.
        switch (textView.getText().toString()) {
            case "OFF":
                mItem = 0;
                mOct = "OFF";
                break;
            case "6dB/Oct":
                mItem = 1;
                mOct = "6dB/Oct";
                break;
            case "12dB/Oct":
                mItem = 2;
                mOct = "12dB/Oct";
                break;
            case "18dB/Oct":
                mItem = 3;
                mOct = "18dB/Oct";
                break;
            case "24dB/Oct":
                mItem = 4;
                mOct = "24dB/Oct";
                break;
        }
    }

    /**
     * Single-choice slope list for column octindex (0 for HPF slope, 3 for LPF slope). Picking a
     * row only updates the pending label, dB value and slope code. OK writes the text, the curve
     * image and the target's cells, then sends a frame with the f0 loaded before the dialog
     * opened.
     */
    private void alertWindow(final TextView tv, final int octindex) {

        // One-element arrays let the anonymous listeners below change these values. They start at
        // the preselected row (mItem 3 gives 18), so OK without a new pick stores the current
        // slope again.
        final String[] s = {mOct};
        // 選項序號每級對應 6dB/Oct
        final int[] intslope = {mItem * 6};
        // Sets slope from the current text so that a frame sent without a new pick carries the
        // unchanged code.
        updateSlope(tv);
        final String[] items = {"OFF", "6dB/Oct", "12dB/Oct", "18dB/Oct", "24dB/Oct"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select");

        builder.setSingleChoiceItems(items, mItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Toast.makeText(context, items[item], Toast.LENGTH_SHORT).show();
                // Each pick sets all three pending values: the label for the field, the dB value
                // for the table and the two-digit code for the frame; for example, "12dB/Oct"
                // gives 12 and "02".
                s[0] =items[item];
                switch (s[0]) {
                    case "OFF":
                        intslope[0] =0;
                        slope="00";
                        break;
                    case "6dB/Oct":
                        intslope[0] =6;
                        slope="01";
                        break;
                    case "12dB/Oct":
                        intslope[0] =12;
                        slope="02";
                        break;
                    case "18dB/Oct":
                        intslope[0] =18;
                        slope="03";
                        break;
                    case "24dB/Oct":
                        intslope[0] =24;
                        slope="04";
                        break;
                }
            }

        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv.setText(s[0]);
                // octindex selects the image: 0 the HPF curve, 3 the LPF curve; any other value
                // changes no image.
                switch (octindex){
                    case 0:
                        switch (s[0]) {
                            case "OFF":
                                compressRGB565(R.drawable.hzt, img_hpf);
                                break;
                            case "6dB/Oct":
                                compressRGB565(R.drawable.h6, img_hpf);
                                break;
                            case "12dB/Oct":
                                compressRGB565(R.drawable.h12, img_hpf);
                                break;
                            case "18dB/Oct":
                                compressRGB565(R.drawable.h18, img_hpf);
                                break;
                            case "24dB/Oct":
                                compressRGB565(R.drawable.h24, img_hpf);
                                break;
                        }
                        break;
                    case 3:
                        switch (s[0]) {
                            case "OFF":
                                compressRGB565(R.drawable.lzt, img_lpf);
                                break;
                            case "6dB/Oct":
                                compressRGB565(R.drawable.l6, img_lpf);
                                break;
                            case "12dB/Oct":
                                compressRGB565(R.drawable.l12, img_lpf);
                                break;
                            case "18dB/Oct":
                                compressRGB565(R.drawable.l18, img_lpf);
                                break;
                            case "24dB/Oct":
                                compressRGB565(R.drawable.l24, img_lpf);
                                break;
                        }
                        break;
                }

                // Writes the chosen dB value to every row in the target: 5 covers FL and FR, 6
                // covers RL and RR, 7 covers all four, and the subw row (4) is only ever written
                // alone.
                switch (ch_crossover){
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        app._filters[ch_crossover][octindex]=intslope[0];
                        break;
                    case 5://1 2
                        app._filters[0][octindex]=intslope[0];
                        app._filters[1][octindex]=intslope[0];
                        break;
                    case 6://3 4
                        app._filters[2][octindex]=intslope[0];
                        app._filters[3][octindex]=intslope[0];
                        break;
                    case 7://全聯
                        app._filters[0][octindex]=intslope[0];
                        app._filters[1][octindex]=intslope[0];
                        app._filters[2][octindex]=intslope[0];
                        app._filters[3][octindex]=intslope[0];
                        break;
                }

                // f0 was loaded by updateHPF_F0 or updateLPF_F0 when the field was tapped, so the
                // frame carries the unchanged frequency beside the new slope.
                MyData(f0);
                alertDialog1.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog1.dismiss();
            }
        });
        alertDialog1 = builder.create();
        alertDialog1.show();
    }


    /**
     * Clears the flag of the pair of channel nowBtn, recomputes the combine state from the two pair
     * flags (neither 0, front only 1, rear only 2, both 3), then reselects channel nowBtn to refresh
     * the screen.
     */
    private void alertWindow(int nowBtn) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Separate EQ")
                .setMessage("Press OK to Separate")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nowBtn / 2 picks the pair flag: 0 and 1 clear the front flag, 2 and 3
                        // the rear flag; for example, RR (3) clears index 1.
                        app.allData.combineState_Crossover_front_rear[nowBtn / 2] = false;
                        // Exactly one of the four checks matches any pair of flag values, so the
                        // combine state is rebuilt from them; with only the rear flag still set
                        // the result is 2.
                        if (!app.allData.combineState_Crossover_front_rear[0] &&
                                !app.allData.combineState_Crossover_front_rear[1]) {//都为false
                            app.allData.combineState_Crossover = 0;
                        }
                        if (app.allData.combineState_Crossover_front_rear[0] &&
                                !app.allData.combineState_Crossover_front_rear[1]) {
                            app.allData.combineState_Crossover = 1;
                        }
                        if (!app.allData.combineState_Crossover_front_rear[0] &&
                                app.allData.combineState_Crossover_front_rear[1]) {
                            app.allData.combineState_Crossover = 2;
                        }
                        if (app.allData.combineState_Crossover_front_rear[0] &&
                                app.allData.combineState_Crossover_front_rear[1]) {
                            app.allData.combineState_Crossover = 3;
                        }
                        // Reselecting the pressed channel restyles the buttons and recomputes
                        // ch_crossover under the new state.
                        onClickListener.onClick(buttons[nowBtn]);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);//外界不可点击
        alertDialog.show();
    }


    /**
     * Drops from the all-linked state straight to no linking, pair flags included, then reselects
     * temCH.
     */
    private void alertWindow() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Separate EQ")
                .setMessage("Press OK to Separate")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pair flags are cleared as well. Linking or unlinking one pair later
                        // rebuilds the state from both flags, so a stale true flag would bring its
                        // pair back as linked.
                        app.allData.combineState_Crossover = 0;
                        app.allData.combineState_Crossover_front_rear[0] = false;
                        app.allData.combineState_Crossover_front_rear[1] = false;
                        onClickListener.onClick(buttons[temCH]);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);//外界不可点击
        alertDialog.show();
    }


    /**
     * Column 1 holds the HPF frequency; updateLPF_F0 reads column 2.
     */
    private void updateHPF_F0() {
        updateF0(1);
    }
    private void updateLPF_F0() {updateF0(2);
    }


    /**
     * Loads f0 from column ix of the write target. A group reads its first row (0 for 5 and 7, 2
     * for 6), which matches its partners because linking copies rows and writes cover the whole
     * group. For example, ch_crossover 6 with ix 2 reads app._filters[2][2].
     */
    private void updateF0(int ix){
        switch (ch_crossover) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                f0=app._filters[ch_crossover][ix];
                break;
            case 5://1 2
                f0=app._filters[0][ix];
                break;
            case 6://3 4
                f0=app._filters[2][ix];
                break;
            case 7:
                f0=app._filters[0][ix];
                break;
        }
    }

    /**
     * Maps the slope text to the frame's two-digit code, "OFF" giving "00" up to "24dB/Oct" giving
     * "04", which is the list row padded to two digits; unknown text keeps the previous code.
     */
    private void updateSlope(TextView textView) {
        switch (textView.getText().toString()) {
            case "OFF":
                slope="00";
                break;
            case "6dB/Oct":
                slope="01";
                break;
            case "12dB/Oct":
                slope="02";
                break;
            case "18dB/Oct":
                slope="03";
                break;
            case "24dB/Oct":
                slope="04";
                break;
        }
    }



    /**
     * Number prompt for a corner frequency, prefilled from the field; hpf_or_lpf 0 writes column 1
     * (HPF) and 1 writes column 2 (LPF). The dialog is not cancelable, and canCloseDialog keeps it
     * open on empty or out-of-range input.
     */
    private void alertEditText(final TextView textView,final int hpf_or_lpf){
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.prompts, null);
        // 实例化AlertDialog建造器
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // 设置AlertDialog建造器的视图
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        // Drops the two-character "Hz" suffix, so "80Hz" becomes "80", and the cursor is then
        // moved to the end.
        userInput.setText(textView.getText().toString().substring(0,textView.getText().toString().length()-2));
        userInput.setSelection(userInput.getText().length());
        // Digits only, so no sign or decimal point can be typed.
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        alertDialogBuilder.setCancelable(false).
                setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Empty input shows a hint and keeps the dialog open by setting
                                // its showing flag to false.
                                if (TextUtils.isEmpty(userInput.getText())) {
                                    toastRunOnUi("can not empty");
                                    canCloseDialog(dialog, false);
                                    return;
                                } else {
                                    try {
                                        double v = Double.valueOf(userInput.getText().toString());
                                        // Accepts 20 to 20000 inclusive; for example, 19 or 20001
                                        // shows a hint and keeps the dialog open.
                                        if (v > 20000 || v < 20) {
                                            toastRunOnUi("Type in 20~20000");
                                            canCloseDialog(dialog, false);
                                            return;
                                        } else {
                                            switch (hpf_or_lpf){
                                                case 0:
                                                    update(1,(int)v);
                                                    break;
                                                case 1:
                                                    update(2,(int)v);
                                                    break;
                                            }
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The field shows the text as typed: "0080" stays "0080Hz" while
                                // the table holds 80.
                                textView.setText(userInput.getText()+"Hz");
                                // Sends the frame with the new f0 and the slope code that
                                // updateSlope loaded when the field was tapped.
                                MyData(f0);
                                canCloseDialog(dialog, true);
                            }

                            // Writes v to column ix for the target (one row, a pair or all four)
                            // and makes it the f0 of the next frame.
                            private void update(int ix, int v) {
                                switch (ch_crossover) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                        app._filters[ch_crossover][ix] = v;
                                        break;
                                    case 5://1 2
                                        app._filters[0][ix] = v;
                                        app._filters[1][ix] = v;
                                        break;
                                    case 6://3 4
                                        app._filters[2][ix] = v;
                                        app._filters[3][ix] = v;
                                        break;
                                    case 7://全聯
                                        app._filters[0][ix] = v;
                                        app._filters[1][ix] = v;
                                        app._filters[2][ix] = v;
                                        app._filters[3][ix] = v;
                                        break;
                                }
                                f0 = v;
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Sets the showing flag back to true, undoing a false flag left by
                                // an earlier rejected OK so the dialog can close.
                                canCloseDialog(dialog, true);
                            }
                        });
        // 创建AlertDialog并显示
        alertDialogBuilder.create().show();
    }

    /**
     * Writes, by reflection, the mShowing field declared by the dialog's superclass (Dialog for an
     * AlertDialog). With false, the dismiss that the button click triggers afterwards returns
     * without closing; with true, the dialog closes normally. If the field is absent or
     * inaccessible, the exception is only printed and the dialog closes as usual.
     */
    private void canCloseDialog(DialogInterface dialog, boolean shouldClose) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            field.set(dialog, shouldClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the frame text "AA0", the ch_crossover digit, order, slope, the four bytes of hz
     * through TransUtils.Bytes2Hex and "BB", then converts it with TransUtils.hexStringToBytes.
     * The bytes go least significant first: hz 1000 (0x3E8) gives E8, 03, 00, 00. ch_crossover is
     * a single decimal digit 0–7, so it and the "0" before it form a two-character field.
     */
    private void MyData(int hz) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((hz >> 0) & 0xFF);
        bytes[1] = (byte) ((hz >> 8) & 0xFF);
        bytes[2] = (byte) ((hz >> 16) & 0xFF);
        bytes[3] = (byte) ((hz >> 24) & 0xFF);
        sendData(TransUtils.hexStringToBytes("AA0" + ch_crossover + order +slope+
                TransUtils.Bytes2Hex(bytes, 4) + "BB"));
    }

    /**
     * Every frame from this screen goes through DebugActivity.writeData.
     */
    private void sendData(byte[] data) {
        DebugActivity.writeData(data);
    }

    /**
     * Link dialog for the long-pressed channel temCH. "Cover <partner>" copies temCH's row to
     * to_ch, sends one cover frame and marks the pair by refresh_ch (5 front, 6 rear). "Cover ALL"
     * copies the row to the other three speaker channels, sends one frame each and sets state 4. A
     * pick acts and closes at once.
     */
    private void alertWindow(final String text,final int to_ch,final byte refresh_ch) {
        if(!SENDCAN){
            return;
        }
        final String[] items = new String[]{
                "Cover "+text,
                "Cover ALL",
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Integrate Channel");

        /*下面这段代码就是设置单选的内容*/
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context, items[which], Toast.LENGTH_SHORT).show();
                        switch (which) {
                            case 0:
                                // Buffer.buffer_crossover_datacover gets source temCH and
                                // destination to_ch, the same direction as the row copy updateData
                                // does next.
                                sendData(Buffer.buffer_crossover_datacover(temCH, to_ch));//1,2
                                updateBtnStyleAndData(refresh_ch);
                                break;
                            case 1:
                                // Three frames, one for each other speaker channel; the subw
                                // channel (4) is not included.
                                for (int i = 0; i < 4; i++) {
                                    if (i != temCH) {
                                        sendData(Buffer.buffer_crossover_datacover(temCH, i));
                                    }
                                }
                                coverALL();
                                break;
                        }
                        // alertDialog is assigned after builder.create below, but before any pick
                        // can run.
                        alertDialog.dismiss();
                    }


                    // Copies all four cells from temCH to its partner (0 and 1, or 2 and 3), in
                    // the direction set by which button was pressed.
                    private void updateData() {
                        switch (temCH) {
                            case 0:
                                app._filters[1][0] = app._filters[0][0];
                                app._filters[1][1] = app._filters[0][1];
                                app._filters[1][2] = app._filters[0][2];
                                app._filters[1][3] = app._filters[0][3];
                                break;
                            case 1:
                                app._filters[0][0] = app._filters[1][0];
                                app._filters[0][1] = app._filters[1][1];
                                app._filters[0][2] = app._filters[1][2];
                                app._filters[0][3] = app._filters[1][3];
                                break;
                            case 2:
                                app._filters[3][0] = app._filters[2][0];
                                app._filters[3][1] = app._filters[2][1];
                                app._filters[3][2] = app._filters[2][2];
                                app._filters[3][3] = app._filters[2][3];
                                break;
                            case 3:
                                app._filters[2][0] = app._filters[3][0];
                                app._filters[2][1] = app._filters[3][1];
                                app._filters[2][2] = app._filters[3][2];
                                app._filters[2][3] = app._filters[3][3];
                                break;
                        }
                    }

                    private void updateBtnStyleAndData(byte refresh_ch) {
                        updateData();
                        final Button button;
                        button = buttons[to_ch];
                        selectedBtn = button;
                        // refresh_ch sets one pair flag and the state is then rebuilt from both
                        // flags. With 5 or 6 passed, one flag is true by this point, so the
                        // equality check below can only mean both are set.
                        if (refresh_ch == 5) {
                            app.allData.combineState_Crossover_front_rear[0] = true;
                        }
                        if (refresh_ch == 6) {
                            app.allData.combineState_Crossover_front_rear[1] = true;
                        }
                        if (app.allData.combineState_Crossover_front_rear[0] &&
                                !app.allData.combineState_Crossover_front_rear[1]) {
                            app.allData.combineState_Crossover = 1;
                        }
                        if (!app.allData.combineState_Crossover_front_rear[0] &&
                                app.allData.combineState_Crossover_front_rear[1]) {
                            app.allData.combineState_Crossover = 2;
                        }
                        if (app.allData.combineState_Crossover_front_rear[0] ==
                                app.allData.combineState_Crossover_front_rear[1]) {
                            app.allData.combineState_Crossover = 3;
                        }
                        app.btnOnclickStyle.setBtnSelectedBGImg(temCH);//联调状态下，设置UI
                        app.btnOnclickStyle.setBtnSelectedBGImg(to_ch);
                        // The click on temCH that follows resets ch_crossover to temCH, and
                        // updateBtnStyle derives 5 or 6 again from the new state.
                        ch_crossover = refresh_ch;
                        onClickListener.onClick(buttons[temCH]);
                    }

                    // Copies temCH's row to the other three speaker rows, marks their buttons
                    // selected and sets state 4; the pair flags are left as they were.
                    private void coverALL() {
                        for (int i = 0; i < 4; i++) {
                            if (i == temCH) {
                                continue;
                            }
                            app._filters[i][0] = app._filters[temCH][0];
                            app._filters[i][1] = app._filters[temCH][1];
                            app._filters[i][2] = app._filters[temCH][2];
                            app._filters[i][3] = app._filters[temCH][3];
                            app.btnOnclickStyle.setBtnSelectedBGImg(i);//联调状态下，设置UI
                        }
                        // Set here and again by the closing click, since state 4 makes
                        // updateBtnStyle choose 7.
                        ch_crossover = 7;
                        app.allData.combineState_Crossover = 4;
                        onClickListener.onClick(buttons[temCH]);
                    }
                }

        );
        // The Cancel button sits in the positive slot and only closes the dialog.
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();

        alertDialog.show();
    }

    //Toast 在子线程中运行，必须放在run()；
    private void toastRunOnUi(final String msg) {
        // runOnUiThread runs the Runnable at once when already on the UI thread, as from the
        // dialog handlers here, and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getApplicationContext(), msg);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen and consumes the key; all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(LOG_TAG, "终结此页面");

            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

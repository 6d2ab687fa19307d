/*
 * Edits five delay values kept in app._tdls, indexes 0 to 4 for the fl, fr, rl, rr and subw
 * channels. Each value is held between 0 and TDLVALUE and shown both in cm and as a derived us
 * figure. Each channel has an add and a subtract LongTouchBtn: the long-touch callback steps the
 * stored value and relabels that channel, while the shared touch listener, on release, steps once
 * more, sends the value and redraws every label through load(). send() frames the value with the
 * channel address "00" to "04" and hands the bytes to DebugActivity.writeData. The reset button
 * zeroes all five channels on the device and in app._tdls, and the back key or the tv_toMain label
 * closes the screen.
 */
package com.norbelor.Timedelay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.ble.R;
import com.norbelor.blelib.TransUtils;
import com.norbelor.demo.App;
import com.norbelor.demo.DebugActivity;
import com.norbelor.util.LongTouchBtn;

public class TimedelayCarActivity extends Activity {

    private static final String LOG_TAG = "MY_LOG_TAG";

    /**
     * Shared App object whose _tdls array holds the five channel values. The values live in App
     * rather than in this activity, so every handler below reads and writes that array directly
     * instead of a local copy.
     */
    private App app;
    private TextView tv_toSlide;
    /**
     * One cm label and one us label per channel. The us text is always derived from the cm value
     * by dividing by 0.0346 and flooring, so the pair is rewritten together wherever a value
     * changes.
     */
    private TextView tv_fl_cm_car_tdl, tv_fl_us_car_tdl, tv_fr_cm_car_tdl, tv_fr_us_car_tdl, tv_rl_cm_car_tdl, tv_rl_us_car_tdl, tv_rr_cm_car_tdl,
            tv_rr_us_car_tdl, tv_subw_cm_car_tdl, tv_subw_us_car_tdl;
    /**
     * Add and subtract buttons for each of the five channels. Each one gets a click listener, the
     * shared touch listener and its own long-touch callback in onCreate.
     */
    private LongTouchBtn btn_fl_tdl_add, btn_fl_tdl_subtract, btn_fr_tdl_add, btn_fr_tdl_subtract, btn_rl_tdl_add, btn_rl_tdl_subtract,
            btn_rr_tdl_add, btn_rr_tdl_subtract, btn_subw_tdl_add, btn_subw_tdl_subtract;
    private Button btn_reset_tdl_car;
    private boolean touch_up = false;
    /**
     * Images for the four corner channels only; the subw channel has no image, so its handlers
     * change labels and values but no picture.
     */
    private ImageView imageView_fl, imageView_fr, imageView_rl, imageView_rr;
    private int btnID;

    private Context context = this;
    /**
     * Upper limit for every channel value, applied by the long-touch callbacks, the release
     * handlers and send(). At 420 cm the us label reads floor(420 / 0.0346) = 12138.
     */
    private static int TDLVALUE = 420;
    /**
     * Passed as the second argument of every setOnLongTouchListener call in onCreate.
     */
    private static int SLEEPTIME = 100;

    /**
     * Looks up the four corner images and switches any channel whose stored value is above 0 to
     * its _3 image. A channel at 0 keeps the image set by the layout.
     */
    private void initImageView() {
        imageView_fl = (ImageView) findViewById(R.id.img_tdl_fl);
        imageView_fr = (ImageView) findViewById(R.id.img_tdl_fr);
        imageView_rl = (ImageView) findViewById(R.id.img_tdl_rl);
        imageView_rr = (ImageView) findViewById(R.id.img_tdl_rr);

        // Index 0 is fl, 1 is fr, 2 is rl and 3 is rr; the same order is used for the send
        // addresses "00" to "03".
        if (app._tdls[0] > 0)
            imageView_fl.setImageResource(R.drawable.ta_fl_3);
        if (app._tdls[1] > 0)
            imageView_fr.setImageResource(R.drawable.ta_fr_3);
        if (app._tdls[2] > 0)
            imageView_rl.setImageResource(R.drawable.ta_rl_3);
        if (app._tdls[3] > 0)
            imageView_rr.setImageResource(R.drawable.ta_rr_3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Must come before setContentView, because a window feature cannot be requested once the
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_timedelay_car);

        // Assigned before initImageView, which reads app._tdls and would fail on a null app.
        app = App.getInstance();

        initImageView();


        tv_toSlide = (TextView) this.findViewById(R.id.tv_toMain);
        // Tapping this label closes the activity, the same as the back key.
        tv_toSlide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        tv_fl_cm_car_tdl = (TextView) this.findViewById(R.id.tv_flcm);
        tv_fl_us_car_tdl = (TextView) this.findViewById(R.id.tv_flus);
        tv_fr_cm_car_tdl = (TextView) this.findViewById(R.id.tv_frcm);
        tv_fr_us_car_tdl = (TextView) this.findViewById(R.id.tv_frus);
        tv_rl_cm_car_tdl = (TextView) this.findViewById(R.id.tv_rlcm);
        tv_rl_us_car_tdl = (TextView) this.findViewById(R.id.tv_rlus);
        tv_rr_cm_car_tdl = (TextView) this.findViewById(R.id.tv_rrcm);
        tv_rr_us_car_tdl = (TextView) this.findViewById(R.id.tv_rrus);
        tv_subw_cm_car_tdl = (TextView) this.findViewById(R.id.tv_subwcm);
        tv_subw_us_car_tdl = (TextView) this.findViewById(R.id.tv_subwus);
        // Each add or subtract button is wired the same way: the click listener (which only acts
        // for the reset id), the touch listener that sends on release, and a long-touch callback
        // that only changes the value and labels.
        btn_fl_tdl_add = (LongTouchBtn) this.findViewById(R.id.btn_fl_tdl_add);
        btn_fl_tdl_add.setOnClickListener(onClickListener);
        btn_fl_tdl_add.setOnTouchListener(onTouchListener);


        // Steps channel 0 up by one per callback. For example, holding add from 10 until the
        // callback has run 15 times leaves 25 stored and shown; the release that follows in
        // onTouchListener makes it 26 and sends 26.
        btn_fl_tdl_add.setOnLongTouchListener(new LongTouchBtn.LongTouchListener() {
            public void onLongTouch() {
                Log.d(LOG_TAG, "setOnLongTouchListener");
                app._tdls[0]++;
                // At 420 a further callback gives 421, which is pulled back to 420, so the labels
                // keep showing 420cm and 12138us.
                if (app._tdls[0] > TDLVALUE) {
                    app._tdls[0] = TDLVALUE;

                    tv_fl_cm_car_tdl.setText(app._tdls[0] + "cm");
                    // Floor of cm / 0.0346, cast to int. For example 100 cm gives 2890.17, shown
                    // as 2890us.
                    tv_fl_us_car_tdl.setText((int) Math.floor(app._tdls[0] / 0.0346) + "us");

                } else {
                    tv_fl_cm_car_tdl.setText(app._tdls[0] + "cm");
                    tv_fl_us_car_tdl.setText((int) Math.floor(app._tdls[0] / 0.0346) + "us");
                }

            }
        }, SLEEPTIME);

        btn_fl_tdl_subtract = (LongTouchBtn) this.findViewById(R.id.btn_fl_tdl_subtract);
        btn_fl_tdl_subtract.setOnClickListener(onClickListener);
        btn_fl_tdl_subtract.setOnTouchListener(onTouchListener);

        // Steps channel 0 down by one per callback, with the labels rewritten after every step.
        btn_fl_tdl_subtract.setOnLongTouchListener(new LongTouchBtn.LongTouchListener() {
            public void onLongTouch() {
                app._tdls[0]--;

                // At 0 a further callback gives -1, which is reset to 0 so the stored value never
                // goes negative.
                if (app._tdls[0] < 0) {
                    app._tdls[0] = 0;
                    tv_fl_cm_car_tdl.setText(app._tdls[0] + "cm");
                    tv_fl_us_car_tdl.setText((int) Math.floor(app._tdls[0] / 0.0346) + "us");

                } else {

                    tv_fl_cm_car_tdl.setText(app._tdls[0] + "cm");
                    tv_fl_us_car_tdl.setText((int) Math.floor(app._tdls[0] / 0.0346) + "us");

                }

            }
        }, SLEEPTIME);

        btn_fr_tdl_add = (LongTouchBtn) this.findViewById(R.id.btn_fr_tdl_add);
        btn_fr_tdl_add.setOnClickListener(onClickListener);
        btn_fr_tdl_add.setOnTouchListener(onTouchListener);


        // Same pattern as the fl add callback, applied to index 1 and the fr labels.
        btn_fr_tdl_add.setOnLongTouchListener(new LongTouchBtn.LongTouchListener() {
            public void onLongTouch() {

                app._tdls[1]++;

                if (app._tdls[1] > TDLVALUE) {

                    app._tdls[1] = TDLVALUE;
                    tv_fr_cm_car_tdl.setText(app._tdls[1] + "cm");
                    tv_fr_us_car_tdl.setText((int) Math.floor(app._tdls[1] / 0.0346) + "us");


                } else {

                    tv_fr_cm_car_tdl.setText(app._tdls[1] + "cm");
                    tv_fr_us_car_tdl.setText((int) Math.floor(app._tdls[1] / 0.0346) + "us");


                }

            }
        }, SLEEPTIME);

        btn_fr_tdl_subtract = (LongTouchBtn) this.findViewById(R.id.btn_fr_tdl_subtract);
        btn_fr_tdl_subtract.setOnClickListener(onClickListener);
        btn_fr_tdl_subtract.setOnTouchListener(onTouchListener);

        // Lowers index 1 and clamps it at 0, keeping the fr labels in step.
        btn_fr_tdl_subtract.setOnLongTouchListener(new LongTouchBtn.LongTouchListener() {
            public void onLongTouch() {
                app._tdls[1]--;
                if (app._tdls[1] < 0) {
                    app._tdls[1] = 0;

                    tv_fr_cm_car_tdl.setText(app._tdls[1] + "cm");
                    tv_fr_us_car_tdl.setText((int) Math.floor(app._tdls[1] / 0.0346) + "us");


                } else {

                    tv_fr_cm_car_tdl.setText(app._tdls[1] + "cm");
                    tv_fr_us_car_tdl.setText((int) Math.floor(app._tdls[1] / 0.0346) + "us");

                }
            }
        }, SLEEPTIME);

        btn_rl_tdl_add = (LongTouchBtn) this.findViewById(R.id.btn_rl_tdl_add);
        btn_rl_tdl_add.setOnClickListener(onClickListener);
        btn_rl_tdl_add.setOnTouchListener(onTouchListener);

        // Raises index 2, the rl channel, capped at TDLVALUE.
        btn_rl_tdl_add.setOnLongTouchListener(new LongTouchBtn.LongTouchListener() {
            public void onLongTouch() {
                app._tdls[2]++;
                if (app._tdls[2] > TDLVALUE) {
                    app._tdls[2] = TDLVALUE;
                    tv_rl_cm_car_tdl.setText(app._tdls[2] + "cm");
                    tv_rl_us_car_tdl.setText((int) Math.floor(app._tdls[2] / 0.0346) + "us");
                } else {
                    tv_rl_cm_car_tdl.setText(app._tdls[2] + "cm");
                    tv_rl_us_car_tdl.setText((int) Math.floor(app._tdls[2] / 0.0346) + "us");
                }

            }
        }, SLEEPTIME);

        btn_rl_tdl_subtract = (LongTouchBtn) this.findViewById(R.id.btn_rl_tdl_subtract);
        btn_rl_tdl_subtract.setOnClickListener(onClickListener);
        btn_rl_tdl_subtract.setOnTouchListener(onTouchListener);

        // Lowers index 2, the rl channel, with a floor of 0.
        btn_rl_tdl_subtract.setOnLongTouchListener(new LongTouchBtn.LongTouchListener() {
            public void onLongTouch() {
                app._tdls[2]--;
                if (app._tdls[2] < 0) {
                    app._tdls[2] = 0;
                    tv_rl_cm_car_tdl.setText(app._tdls[2] + "cm");
                    tv_rl_us_car_tdl.setText((int) Math.floor(app._tdls[2] / 0.0346) + "us");
                } else {
                    tv_rl_cm_car_tdl.setText(app._tdls[2] + "cm");
                    tv_rl_us_car_tdl.setText((int) Math.floor(app._tdls[2] / 0.0346) + "us");
                }
            }
        }, SLEEPTIME);

        btn_rr_tdl_add = (LongTouchBtn) this.findViewById(R.id.btn_rr_tdl_add);
        btn_rr_tdl_add.setOnClickListener(onClickListener);
        btn_rr_tdl_add.setOnTouchListener(onTouchListener);

        // Raises index 3, the rr channel, capped at TDLVALUE.
        btn_rr_tdl_add.setOnLongTouchListener(new LongTouchBtn.LongTouchListener() {
            public void onLongTouch() {
                app._tdls[3]++;
                if (app._tdls[3] > TDLVALUE) {
                    app._tdls[3] = TDLVALUE;
                    tv_rr_cm_car_tdl.setText(app._tdls[3] + "cm");
                    tv_rr_us_car_tdl.setText((int) Math.floor(app._tdls[3] / 0.0346) + "us");
                } else {
                    tv_rr_cm_car_tdl.setText(app._tdls[3] + "cm");
                    tv_rr_us_car_tdl.setText((int) Math.floor(app._tdls[3] / 0.0346) + "us");
                }

            }
        }, SLEEPTIME);

        btn_rr_tdl_subtract = (LongTouchBtn) this.findViewById(R.id.btn_rr_tdl_subtract);
        btn_rr_tdl_subtract.setOnClickListener(onClickListener);
        btn_rr_tdl_subtract.setOnTouchListener(onTouchListener);

        // Lowers index 3, the rr channel, with a floor of 0.
        btn_rr_tdl_subtract.setOnLongTouchListener(new LongTouchBtn.LongTouchListener() {
            public void onLongTouch() {
                app._tdls[3]--;
                if (app._tdls[3] < 0) {
                    app._tdls[3] = 0;
                    tv_rr_cm_car_tdl.setText(app._tdls[3] + "cm");
                    tv_rr_us_car_tdl.setText((int) Math.floor(app._tdls[3] / 0.0346) + "us");
                } else {
                    tv_rr_cm_car_tdl.setText(app._tdls[3] + "cm");
                    tv_rr_us_car_tdl.setText((int) Math.floor(app._tdls[3] / 0.0346) + "us");
                }
            }
        }, SLEEPTIME);

        btn_subw_tdl_add = (LongTouchBtn) this.findViewById(R.id.btn_subw_tdl_add);
        btn_subw_tdl_add.setOnClickListener(onClickListener);
        btn_subw_tdl_add.setOnTouchListener(onTouchListener);

        // Raises index 4, the subw channel, capped at TDLVALUE.
        btn_subw_tdl_add.setOnLongTouchListener(new LongTouchBtn.LongTouchListener() {
            public void onLongTouch() {
                app._tdls[4]++;
                if (app._tdls[4] > TDLVALUE) {
                    app._tdls[4] = TDLVALUE;
                    tv_subw_cm_car_tdl.setText(app._tdls[4] + "cm");
                    tv_subw_us_car_tdl.setText((int) Math.floor(app._tdls[4] / 0.0346) + "us");
                } else {
                    tv_subw_cm_car_tdl.setText(app._tdls[4] + "cm");
                    tv_subw_us_car_tdl.setText((int) Math.floor(app._tdls[4] / 0.0346) + "us");
                }

            }
        }, SLEEPTIME);

        btn_subw_tdl_subtract = (LongTouchBtn) this.findViewById(R.id.btn_subw_tdl_subtract);
        btn_subw_tdl_subtract.setOnClickListener(onClickListener);
        btn_subw_tdl_subtract.setOnTouchListener(onTouchListener);

        // Lowers index 4, the subw channel, with a floor of 0.
        btn_subw_tdl_subtract.setOnLongTouchListener(new LongTouchBtn.LongTouchListener() {
            public void onLongTouch() {

                app._tdls[4]--;

                if (app._tdls[4] < 0) {
                    app._tdls[4] = 0;

                    tv_subw_cm_car_tdl.setText(app._tdls[4] + "cm");
                    tv_subw_us_car_tdl.setText((int) Math.floor(app._tdls[4] / 0.0346) + "us");
                } else {

                    tv_subw_cm_car_tdl.setText(app._tdls[4] + "cm");
                    tv_subw_us_car_tdl.setText((int) Math.floor(app._tdls[4] / 0.0346) + "us");
                }

            }
        }, SLEEPTIME);



        // The reset button gets only the click listener; it has no touch or long-touch handling.
        btn_reset_tdl_car = (Button) this.findViewById(R.id.btn_reset_car);

        btn_reset_tdl_car.setOnClickListener(onClickListener);

        // Called last because load() writes to all ten labels, which are only found above.
        load();
    }

    /**
     * Shared by the reset button and all ten add and subtract buttons, but the switch only matches
     * the reset id, so clicks on the other buttons do nothing here.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btn_reset_car:


                    // Counts how many of the five channels are already 0. For example, {5, 0, 0,
                    // 0, 0} gives n = 4.
                    int n = 0;
                    for (int i = 0; i < 5; i++) {

                        if (app._tdls[i] == 0) {
                            n++;
                        }
                    }
                    // When all five are 0 the reset sends nothing. Otherwise every channel,
                    // including ones already at 0, is sent 0, so {5, 0, 0, 0, 0} produces five
                    // frames.
                    if (n != 5) {

                        for (int i = 0; i < 5; i++) {
                            // Builds the two-character address "00" to "04" from the loop index,
                            // matching the addresses used by the release handlers.
                            send("0" + i, 0);
                            app._tdls[i] = 0;
                            imageView_fl.setImageResource(R.drawable.ta_fl_1);
                            imageView_fr.setImageResource(R.drawable.ta_fr_1);
                            imageView_rl.setImageResource(R.drawable.ta_rl_1);
                            imageView_rr.setImageResource(R.drawable.ta_rr_1);

                        }

                        // Redraws all labels from the now zeroed array.
                        load();
                    }

                    break;
            }
        }
    };

    private void mLongTouch(int value, String adr, TextView cm, TextView us) {

        switch (btnID) {

            case 0:
                value++;
                break;

            case 1:
                value--;
                break;
        }

        if (value > TDLVALUE) {

            send(adr, TDLVALUE);
            cm.setText(TDLVALUE + "cm");
            us.setText((int) Math.floor(TDLVALUE / 0.0346) + "us");
        } else {

            send(adr, value);

            cm.setText(value + "cm");
            us.setText((int) Math.floor(value / 0.0346) + "us");
        }

    }

    /**
     * Only the release of a button sends to the device. The long-touch callbacks change _tdls and
     * the labels but never call send. On release the button takes one more step, kept within 0 and
     * TDLVALUE, stored, shown and sent, so a tap moves one step and the device ends on the shown
     * value.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Picks the channel from the view id and acts only on ACTION_DOWN and ACTION_UP. A press
        // changes only the corner image. A release updates app._tdls, sends the new value and
        // redraws every label.
        public boolean onTouch(View v, MotionEvent event) {

            switch (v.getId()) {


                case R.id.btn_fl_tdl_add:


                    // The order is store, send, redraw, then image: send() reads the clamped value
                    // just stored, and load() then shows the same value that was sent.
                    if (event.getAction() == MotionEvent.ACTION_UP) {


                        // Math.min keeps the step within the limit. For example, 419 becomes 420,
                        // and 420 stays 420.
                        app._tdls[0] = Math.min(app._tdls[0] + 1, TDLVALUE);
                        send("00", app._tdls[0]);
                        load();

                        imageView_fl.setImageResource(R.drawable.ta_fl_3);
                    }
                    // While an add button is held, its corner shows the _2 image; release switches
                    // it to _3.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        imageView_fl.setImageResource(R.drawable.ta_fl_2);
                    }
                    break;

                case R.id.btn_fl_tdl_subtract:


                    if (event.getAction() == MotionEvent.ACTION_UP) {



                        // Math.max keeps the step at or above 0. For example, 1 becomes 0, and 0
                        // stays 0.
                        app._tdls[0] = Math.max(app._tdls[0] - 1, 0);
                        send("00", app._tdls[0]);
                        load();

                        // The image is picked from the value just stored and sent. At 0 it shows
                        // the idle image, otherwise the active one.
                        if (app._tdls[0] <= 0) {
                            imageView_fl.setImageResource(R.drawable.ta_fl_1);

                        } else {

                            imageView_fl.setImageResource(R.drawable.ta_fl_3);
                        }
                    }

                    // While a subtract button is held, its corner shows the _4 image; release
                    // picks _1 or _3 from the stored value.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        imageView_fl.setImageResource(R.drawable.ta_fl_4);

                    }


                    break;

                // Same press and release handling as fl add, for index 1 and address "01".
                case R.id.btn_fr_tdl_add:


                    if (event.getAction() == MotionEvent.ACTION_UP) {


                        app._tdls[1] = Math.min(app._tdls[1] + 1, TDLVALUE);
                        send("01", app._tdls[1]);
                        load();
                        imageView_fr.setImageResource(R.drawable.ta_fr_3);
                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        imageView_fr.setImageResource(R.drawable.ta_fr_2);
                    }


                    break;

                // Same handling as fl subtract, for index 1 and address "01".
                case R.id.btn_fr_tdl_subtract:


                    if (event.getAction() == MotionEvent.ACTION_UP) {


                        app._tdls[1] = Math.max(app._tdls[1] - 1, 0);
                        send("01", app._tdls[1]);
                        load();

                        if (app._tdls[1] <= 0) {

                            imageView_fr.setImageResource(R.drawable.ta_fr_1);
                        } else {

                            imageView_fr.setImageResource(R.drawable.ta_fr_3);
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        imageView_fr.setImageResource(R.drawable.ta_fr_4);

                    }


                    break;

                // Same handling as fl add, for index 2 and address "02".
                case R.id.btn_rl_tdl_add:


                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        app._tdls[2] = Math.min(app._tdls[2] + 1, TDLVALUE);
                        send("02", app._tdls[2]);
                        load();
                        imageView_rl.setImageResource(R.drawable.ta_rl_3);
                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        imageView_rl.setImageResource(R.drawable.ta_rl_2);
                    }

                    break;

                // Same handling as fl subtract, for index 2 and address "02".
                case R.id.btn_rl_tdl_subtract:


                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        app._tdls[2] = Math.max(app._tdls[2] - 1, 0);
                        send("02", app._tdls[2]);
                        load();
                        if (app._tdls[2] <= 0) {
                            imageView_rl.setImageResource(R.drawable.ta_rl_1);
                        } else {
                            imageView_rl.setImageResource(R.drawable.ta_rl_3);
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        imageView_rl.setImageResource(R.drawable.ta_rl_4);
                    }

                    break;

                // Same handling as fl add, for index 3 and address "03".
                case R.id.btn_rr_tdl_add:


                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        app._tdls[3] = Math.min(app._tdls[3] + 1, TDLVALUE);
                        send("03", app._tdls[3]);
                        load();
                        imageView_rr.setImageResource(R.drawable.ta_rr_3);
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        imageView_rr.setImageResource(R.drawable.ta_rr_2);
                    }

                    break;

                // Same handling as fl subtract, for index 3 and address "03".
                case R.id.btn_rr_tdl_subtract:


                    if (event.getAction() == MotionEvent.ACTION_UP) {


                        app._tdls[3] = Math.max(app._tdls[3] - 1, 0);
                        send("03", app._tdls[3]);
                        load();
                        if (app._tdls[3] <= 0) {
                            imageView_rr.setImageResource(R.drawable.ta_rr_1);
                        } else {
                            imageView_rr.setImageResource(R.drawable.ta_rr_3);
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        imageView_rr.setImageResource(R.drawable.ta_rr_4);
                    }


                    break;

                // The subw channel steps, sends and redraws like the others but changes no image,
                // and it ignores ACTION_DOWN.
                case R.id.btn_subw_tdl_add:


                    if (event.getAction() == MotionEvent.ACTION_UP) {


                        app._tdls[4] = Math.min(app._tdls[4] + 1, TDLVALUE);
                        send("04", app._tdls[4]);
                        load();
                    }


                    break;

                case R.id.btn_subw_tdl_subtract:


                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        app._tdls[4] = Math.max(app._tdls[4] - 1, 0);
                        send("04", app._tdls[4]);
                        load();
                    }
                    break;
            }

            // Returning false leaves the event unconsumed, so the view's own onTouchEvent still
            // runs and the button's click and touch handling still see the press and release.
            return false;
        }
    };

    LongTouchBtn.LongTouchListener longTouchListener = new LongTouchBtn.LongTouchListener() {
        @Override
        public void onLongTouch() {

        }
    };

    /**
     * Rewrites all ten labels from app._tdls in channel order. It is used after every release,
     * after a reset and at the end of onCreate, so it requires the labels to have been found
     * first.
     */
    private void load() {


        tv_fl_cm_car_tdl.setText(app._tdls[0] + "cm");
        tv_fl_us_car_tdl.setText((int) Math.floor(app._tdls[0] / 0.0346) + "us");

        tv_fr_cm_car_tdl.setText(app._tdls[1] + "cm");
        tv_fr_us_car_tdl.setText((int) Math.floor(app._tdls[1] / 0.0346) + "us");

        tv_rl_cm_car_tdl.setText(app._tdls[2] + "cm");
        tv_rl_us_car_tdl.setText((int) Math.floor(app._tdls[2] / 0.0346) + "us");

        tv_rr_cm_car_tdl.setText(app._tdls[3] + "cm");
        tv_rr_us_car_tdl.setText((int) Math.floor(app._tdls[3] / 0.0346) + "us");

        tv_subw_cm_car_tdl.setText(app._tdls[4] + "cm");
        // For example, a subw value of 420 gives "420cm" and "12138us".
        tv_subw_us_car_tdl.setText((int) Math.floor(app._tdls[4] / 0.0346) + "us");
    }

    /**
     * Clamps the value to 0..TDLVALUE and sends it as a 4-byte little-endian int between the "AA"
     * + address + "0600" prefix and the "BB" suffix. For example, 300 (0x012C) gives the bytes
     * 0x2C, 0x01, 0x00, 0x00 in that order. Out-of-range values are clamped, never rejected.
     */
    private void send(String address, int value) {

        if (value <= 0)
            value = 0;
        if (value >= TDLVALUE)
            value = TDLVALUE;

        byte[] valueBytes = new byte[4];
        // Each byte is the value shifted right by 8, 16 or 24 bits and masked with 0xff, lowest
        // byte first. Since the value is at most 420 (0x01A4), the top two bytes are always 0x00,
        // and 420 gives 0xA4, 0x01, 0x00, 0x00.
        valueBytes[0] = (byte) (value & 0xff);
        valueBytes[1] = (byte) ((value >> 8) & 0xff);
        valueBytes[2] = (byte) ((value >> 16) & 0xff);
        valueBytes[3] = (byte) ((value >> 24) & 0xff);
        String valueHex = TransUtils.Bytes2Hex(valueBytes, valueBytes.length);

        sendData(TransUtils.hexStringToBytes("AA" + address + "0600" + valueHex + "BB"));
    }

    /**
     * Every outgoing frame passes through here, so this is the one place that hands bytes to
     * DebugActivity.writeData.
     */
    private void sendData(byte[] value) {

        DebugActivity.writeData(value);
    }


    /**
     * The back key closes the activity and returns true so the event stops here; every other key
     * goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                Log.d(LOG_TAG, "终结此页面");
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}

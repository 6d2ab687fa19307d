/*
 * A LinearLayout panel that inflates its own layout and ties one seek bar to the shared noise
 * level App._noise. Slider progress maps to the level by subtracting 96, so progress 0 means -96,
 * which is shown as red "OFF"; any other level is shown in black as, for example, "-20dB".
 * Dragging only updates the stored level and the label. The level is sent through
 * Buffer.buffer_noise and DebugActivity.writeData only when the finger is released.
 */
package com.norbelor.NoiseReduction;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norbelor.Send.Buffer;
import com.norbelor.ble.R;
import com.norbelor.demo.App;
import com.norbelor.demo.DebugActivity;

public class NoiseReductionActivity extends LinearLayout {

    private App app;
    private TextView tv_noise;

    public NoiseReductionActivity(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.activity_noisereduction, this, true);
        // Must run after inflate, because the findViewById calls need the inflated children.
        mOnCreate();

    }

    protected void mOnCreate() {

        app = App.getInstance();

        tv_noise = (TextView)findViewById(R.id.tv_noise);
        ///////////////////////////////////////////////////////////////////////////////////////////////////noise_control
        SeekBar sb_noise = (SeekBar) findViewById(R.id.sb_noise);
        // Example: a stored level of -20 gives progress 76. The listener is attached only after
        // this line, so this call does not change the stored level.
        sb_noise.setProgress(app._noise+96);
        sb_noise.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                DebugActivity.writeData(Buffer.buffer_noise(app._noise));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                app._noise = (progress - 96);
                updateTXT();
            }
        });

        // Needed for the initial label, because the setProgress call above ran before any listener
        // was attached.
        updateTXT();

    }

    private void updateTXT() {
        if (app._noise == -96) {
            tv_noise.setText("OFF");
            tv_noise.setTextColor(tv_noise.getResources().getColor(R.color.red));
        }else {
            tv_noise.setText(String.valueOf(app._noise) + "dB");
            tv_noise.setTextColor(tv_noise.getResources().getColor(R.color.black));
        }
    }

}

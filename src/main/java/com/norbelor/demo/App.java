/*
 * Holds app-wide state for the process: per-channel EQ tables of 8 rows by 31 bands, filter rows,
 * routing names and flags, plus the two Bluetooth managers. onCreate first fills the defaults,
 * then publishes the instance through getInstance, then builds the managers and registers the
 * BT20Manager receiver for discovery, pairing, disconnect and adapter-state broadcasts. Other code
 * reaches these public fields through getInstance, as DeviceActivity does for manager, so every
 * caller shares one copy.
 */
package com.norbelor.demo;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.widget.Button;

import com.norbelor.blelib.AppManager;
import com.norbelor.bt20lib.BT20Manager;
import com.norbelor.dao.AllData;
import com.norbelor.util.BtnOnclickStyle;

import java.util.LinkedList;
import java.util.List;

public class App extends Application {
	public static App mInstance;

	/**
	 * Created in onCreate, before any screen opens; DeviceActivity and the routing screens use it.
	 */
	public AppManager manager = null;
	public BT20Manager bt20Manager = null;
	/**
	 * Built during field initialization with this App as its context, before onCreate runs.
	 */
	public BtnOnclickStyle btnOnclickStyle = new BtnOnclickStyle(this);

	/**
	 * Row i is a channel and column j is a band; _f0s[i][j] holds graphiceqfreqarray[j], so the
	 * boost and Q at [i][j] belong to that frequency.
	 */
	public int _boosts[][] = new int[8][31];
	public double _f0s[][] = new double[8][31];
	public double _qs[][] = new double[8][31];
	public int _basses[] = new int[8];
	public  int _tdls[] = new int[5];
	public  double _settings[][] = new double[3][5];
	public int _filters[][] = new int[8][4];
	public  AllData allData = new AllData();
	public int _noise = 0;

    public  String[] _routeSettingNames = new String[8];
    public int singalSource;
    public  int[][] _soundAndFreqs = new int[8][2];
    public int _config;
    public  int[][] _chIns = new int[8][6];
    public Button lastBtn_eq;
    public Button lastBtn_filter;
    public String rFileName;
	public int eqLoadbtn = 1;
	public int filterLoadbtn = 1;
	public List<String> stringList = new LinkedList<String>();
	public byte combineState_EQ;
	public boolean[] combineState_EQ_front_rear = { false, false };
	public boolean IS31SEG = false;
    public boolean line_control = false;

	public void onCreate() {
		super.onCreate();

		for (int i = 0; i < 8; i++) {
			_routeSettingNames[i] = "OFF";
		}

		// Every one of the 8 filter rows starts as {0, 20, 20, 0}.
		for (int i = 0; i < 8; i++) {
			_filters[i][0] = 0;
			_filters[i][1] = 20;
			_filters[i][2] = 20;
			_filters[i][3] = 0;
		}

		// The 31 one-third-octave centre frequencies from 20 Hz to 20 kHz, one for each column of
		// the EQ tables.
		double graphiceqfreqarray[] = new double[] { 20.0, 25.0, 32.0, 40.0,
				50.0, 63.0, 80.0, 100.0, 125.0, 160.0, 200.0, 250.0, 315.0,
				400.0, 500.0, 630.0, 800.0, 1000.0, 1250.0, 1600.0, 2000.0,
				2500.0, 3150.0, 4000.0, 5000.0, 6300.0, 8000.0, 10000.0,
				12500.0, 16000.0, 20000.0 };
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 31; j++) {
				_boosts[i][j] = 0;
				_f0s[i][j] = graphiceqfreqarray[j];
				// Every band starts flat with boost 0 and Q 2.0, e.g. _f0s[3][17] becomes 1000.0.
				_qs[i][j] = 2.0;
			}
		}

		// Until this line runs, getInstance returns null.
		mInstance = this;

		manager = new AppManager();

		// Must exist before registerBroadcastReceiver runs, because that method reads its
		// mReceiver.
		bt20Manager = new BT20Manager(getApplicationContext());
		registerBroadcastReceiver();
	}

	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		// Registered on the Application rather than on an Activity, so delivery does not depend on
		// any screen being open.
		registerReceiver(bt20Manager.mReceiver, filter);
	}

	public static App getInstance() {
		return mInstance;
	}

}

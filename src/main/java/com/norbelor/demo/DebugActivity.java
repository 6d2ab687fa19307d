/*
 * Connects over Bluetooth LE to the device the code calls the AMP, receives its full settings dump
 * and decodes it into the shared App state, and also saves, loads and replays those settings as
 * hex records. Device notifications arrive as bytes and pass through mHandler to addMessage on the
 * main thread. Once 9036 hex chars have built up, a worker thread cuts them into 18-char records
 * that analysisData and analysisData2 decode into App arrays. saveToPhone walks the same arrays in
 * the other direction, and returnMyPhoneData replays a stored string record by record through both
 * analysisData and writeData. Worker threads reach the views through mHandler and toastRunOnUi,
 * and password-gated dialogs lead to the other setting screens.
 */
package com.norbelor.demo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelor.EQ.EQActivity;
import com.norbelor.Filter.FilterActivity;
import com.norbelor.OutputSetting.OutputSettingActivity;
import com.norbelor.Send.Buffer;
import com.norbelor.Timedelay.TimedelayCarActivity;
import com.norbelor.bean.FavoriteBean;
import com.norbelor.ble.R;
import com.norbelor.blelib.BroadcastEvent;
import com.norbelor.blelib.CubicBLEDevice;
import com.norbelor.blelib.TransUtils;
import com.norbelor.util.FileListActivity;
import com.norbelor.util.SaveData;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves as the one click listener for every button and text view wired in initViewData, and
 * onClick tells them apart by view id.
 */
public class DebugActivity extends Activity implements View.OnClickListener {

    // Debugging
    private static final String LOG_TAG = "MY_LOG_TAG";

    // Tag for Intent
    private static final String ACTION_LOAD_FILE = "ACTION_LOAD_FILE";

    // Handler message types
    private static final int MESSAGE_WRITE = 3;
    private static final int MESSAGE_READ = 4;


    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Tags the enable-Bluetooth prompt started in onStart; onActivityResult only forwards to
     * super, so the user's answer is not acted on here.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Both of these close waitingDialog. The first follows a device dump or a favorite load, and
     * the second follows a file replay and carries the file name in obj.
     */
    private static final int CANCEL_WATTING = 5;
    private static final int CANCEL_File_WATTING = 10;
    /**
     * These three are not handler messages: alertPasswordEditText receives one of them and opens
     * the matching settings screen once the password is accepted.
     */
    private static final int TOGAINPHASE = 6;
    private static final int TOCROSSOVER = 7;
    private static final int TOTIMEALIGNMENT = 8;
    /**
     * Posted one second after the hidden tap sequence reveals the stored password, so the main
     * thread hides it again.
     */
    private static final int HIDDENSHOWPSW = 9;
    private static final int ISDISCONNECT = 14;
    private static final int ISCONNECT = 15;
    private static final int ISCONNECTFAIL = 16;
    private static final int ISREQUESTDATA = 17;
    private static final int ISPAIRING = 18;
    private static final int COMM_WRONG = 20;
    private static final int NO_DEVICE = 19;
    private static final int AMP_CLOSE = 21;
    private static final int SINGALSOURCE = 22;
    /**
     * Set by onEventMainThread from the load-fail and load-success events and cleared after a
     * parsed dump; CANCEL_WATTING reads it to choose between the failure and success toast. Being
     * static, it outlives this activity instance.
     */
    private static boolean LOAD_FAIL = false;
    // Name of the connected device
    private String mConnectedDeviceName = null;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Running count of bytes received, raised by arg1 for each MESSAGE_READ.
     */
    private long rx = 0;
    private long tx = 0;

    private List<BluetoothDevice> devices;
    private DeviceAdapter deviceAdapter;
    // UI widgets
    private Button btn_eq;
    private Button btn_outputsetting;
    private Button btn_timedelay;
    private Button btn_crossover;
    private Button btn_loadfile;
    private Button btn_savetoamp;
    private Button btn_savetophone;
    private Button btn_connect;
    private Button btnPopup;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tvshowPsw;
    private TextView tv_title;
    private TextView tvPopup;
    private TextView tvSingalSource;

    private AlertDialog alertDialog;
    /**
     * Folder for saved .CLH files, set by checkBuildVERSION according to the Android version; the
     * Load scan and the save dialog both read it.
     */
    public static String mPathDir;
    /**
     * Subfolder that checkBuildVERSION appends to the chosen storage root.
     */
    public static String filePath = "/CLH_FS/MDA410_31SEG";
    private ProgressDialog waitingDialog;
    /**
     * Gate for bt20: while it is 0 a classic discovery may start. The disconnect, amplifier-close,
     * no-device and pairing messages set it back to 0 so the user can try again.
     */
    private int clickCount;
    private App app;
    /**
     * Hex text of the dump being received; showWaitingDialog empties it and addMessage appends
     * each chunk.
     */
    private String myAMPData = "";
    /**
     * String read from a saved file by returnMyPhoneData and cut into records by its worker
     * thread.
     */
    private String myPhoneData = "";
    /**
     * The single 18-char record that analysisData and analysisData2 decode. Worker threads assign
     * it right before each analysisData call, so the assignment must come first.
     */
    private String ret = "";
    private boolean sendOrder = true;
    private String ble_name;
    /**
     * Device from the last successful connection. It is static because writeData is static and
     * writes to it, and connBle and alertWindow check it before use.
     */
    static BleDevice mBleDevice;
    private SharedPreferences sharedPreferences;//参数存放
    private FavoriteBean favoriteBean;//参数存放
    /**
     * The activity itself, captured at construction for use in dialogs and intents.
     */
    private Context context = this;
    /**
     * Progress through the hidden tv_1 to tv_4 tap sequence that reveals the stored password: 0
     * means none, 1 to 3 count the correct taps so far.
     */
    private int showPsw = 0;
    private String[] datas = {"Favorite", "Load", "Save to AMP", "Save to Phone"};
    private String[] to_tdls = {"Press", "Slide"};
    /**
     * 0 until an OK in the save dialog meets an existing file name, then 1 so that the next OK
     * overwrites it; reset after a save attempt or on Cancel.
     */
    int fileexists;
    /**
     * Last name saved successfully, put back into the save dialog as its starting text.
     */
    String lastEnterFileName;
    LinearLayout layout_btn_31_10;
    private String strFreq;
    private String strSound;

    /**
     * Created on the main thread, so handleMessage runs there; worker threads and the notify
     * callback reach the views through this handler.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_READ:
                    // The bytes come from setNotify. They are turned into hex text and appended to
                    // the dump buffer, and rx grows by the byte count in arg1.
                    byte[] readBuf = (byte[]) msg.obj;
                    String readMessage = TransUtils.Bytes2Hex(readBuf, msg.arg1);
                    addMessage(readMessage);
                    rx += msg.arg1;
                    break;

                case CANCEL_WATTING:
                    //取消等待
                    waitingDialog.cancel();
                    // Arrives after a favorite load or a parsed dump, and waitingDialog must
                    // already exist from showWaitingDialog. On success the title shows the current
                    // slot number from app._config.
                    if (LOAD_FAIL == true) {
                        toastRunOnUi(getString(R.string.load_fail));
                    } else {
                        tv_title.setText("Favorite " + app._config);
                        toastRunOnUi(getString(R.string.OKandExitorFinish));
                    }
                    break;
                case CANCEL_File_WATTING:
                    //取消等待
                    waitingDialog.cancel();
                    String fileName = String.valueOf(msg.obj);
                    // Drops the last four characters, so a name such as Car.CLH is shown as Car;
                    // the name is expected to be at least four characters long.
                    fileName = fileName.substring(0, fileName.length() - 4);
                    tv_title.setText(fileName);
                    break;
                case HIDDENSHOWPSW:
                    tvshowPsw.setVisibility(View.INVISIBLE);
                    break;
                case ISDISCONNECT:
                    // Resets the connect gate and the button, then asks the user whether to quit.
                    clickCount = 0;
                    btn_connect.setText(getString(R.string.connect));
                    btn_connect.setBackground(getResources().getDrawable(R.drawable.btn_connect, null));
                    ExitApp();
                    break;
                case COMM_WRONG:
                    //取消等待
                    waitingDialog.cancel();
                    toastRunOnUi("Error 0x01:disconnect");
                    Log.e(LOG_TAG, "Error 0x01");
                    break;
                // Same reset as a disconnect, plus an error toast, before the quit prompt.
                case AMP_CLOSE:
                    toastRunOnUi("Error 0x02");
                    Log.e(LOG_TAG, "Error 0x02");
                    clickCount = 0;
                    btn_connect.setText(getString(R.string.connect));
                    btn_connect.setBackground(getResources().getDrawable(R.drawable.btn_connect, null));
                    ExitApp();
                    break;
                case ISCONNECT:
                    toastRunOnUi(getString(R.string.connect) + " " + getString(R.string.success));
                    btn_connect.setText(getString(R.string.connected));
                    btn_connect.setBackground(getResources().getDrawable(R.drawable.btn_connected, null));
                    break;
                case NO_DEVICE:
                    clickCount = 0;
                    break;
                case ISPAIRING:
                    toastRunOnUi(getString(R.string.is_pairing));
                    clickCount = 0;
                    break;
                case ISCONNECTFAIL:
                    break;
                case ISREQUESTDATA:
                    // Opens the waiting dialog, which also empties myAMPData so the dump that
                    // follows starts from nothing.
                    showAndCancelWaitingDialog();//开始等待
                    break;
                case SINGALSOURCE:
                    tvSingalSource.setText(String.valueOf(msg.obj));
                    break;
            }
        }
    };

    /**
     * Checked by getPermissions: storage for the .CLH folder, and location, which Android requires
     * for Bluetooth scanning.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    //存放描写叙述所请求的权限列表
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Code 1 has a branch in onRequestPermissionsResult, but getPermissions sends only code 2.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE_LOCATION = 2;

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views and preferences come first, checkBuildVERSION then sets
        // mPathDir before any folder is made, and BleManager is set up last so connBle can scan
        // with its rule.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        app = App.getInstance();

        // Registered here and unregistered in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        initViewData();
        checkBuildVERSION();//沙盒还是公共目录
        //初始化蓝牙
        app.bt20Manager.initBT();
        // Two Bluetooth paths are prepared: app.bt20Manager for classic Bluetooth and BleManager
        // for the LE link that connBle and writeData use.
        initBle();
    }

    //创建文件夹2
    private void createFolder2() {
        //生成路径
        String path = mPathDir;
        // mkdirs also creates any missing parent folders on the way to mPathDir.
        File file = new File(path);
        //保存的路径不存在，则新建文件夹
        if (!file.exists()) {
            file.mkdirs();
            Log.d(LOG_TAG, filePath + "不存在，创建：" + file);
        }
    }

    //版本判别
    private void checkBuildVERSION() {
        //版本11以下
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Below Android 11 the folder sits under the shared external storage root; from
            // Android 11 on it sits in the app's private data directory, in both cases with
            // filePath appended. Below Android 6 no permission check runs, and createFolder2 is
            // not called from here.
            mPathDir = Environment.getExternalStorageDirectory().getPath() + filePath;
        } else {
            mPathDir = getDataDir().getPath() + filePath;
        }

        //版本6以上动态权限向系统申请
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            /** * 第 1 步: 检查是否有相应的权限 */
            getPermissions();//动态请求权限
        }

    }

    //动态申请权限
    public void getPermissions() {
        // Rebuilds the list of missing permissions on each call. If none are missing the folder is
        // made at once; otherwise all missing ones are requested together, and
        // onRequestPermissionsResult makes the folder when storage is granted.
        mPermissionList.clear();//清空申请不成功的列表

        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }

        //申请权限
        if (mPermissionList.isEmpty()) {//权限都已经有了
            /** * 第 2 步: 已经有了，去执行相应的权限对应的功能代码 */
            Log.d(LOG_TAG, "已经授权");
            createFolder2();

        } else {//请求权限方法
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            ActivityCompat.requestPermissions(DebugActivity.this, permissions, MY_PERMISSIONS_REQUEST_STORAGE_LOCATION);
        }
    }


    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 请求权限结果,对应onRequestPermissions( )
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The code-1 branch looks only at the first result.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showToast("Permission has been applied");
                Log.d(LOG_TAG, "权限已申请");
            } else {
                showToast("Permission denied");
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE_LOCATION) {
            Log.d(LOG_TAG, "MY_PERMISSIONS_REQUEST_STORAGE_LOCATION");

            // For code 2 each result is handled on its own. A granted entry toasts, and a granted
            // WRITE_EXTERNAL_STORAGE also creates the folder. A denied entry toasts only when the
            // system says a rationale should be shown.
            for (int i = 0; i < grantResults.length; i++) {
                //该权限没有授予
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        showToast("Permission not applied");

                    }
                } else {
                    showToast("Permissions has been applied");
                    Log.d(LOG_TAG, "多个权限已申请");
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        createFolder2();
                    }
                }
            }
        }
    }


    private void initViewData() {
        // Finds the views and wires them to onClick, then loads the favorite names, seeding
        // preferences on the first run.
        layout_btn_31_10 = (LinearLayout) this.findViewById(R.id.layout_eqbtn_31_10);

        btn_eq = (Button) findViewById(R.id.btn_eq);
        btn_eq.setOnClickListener(this);
        btn_outputsetting = (Button) findViewById(R.id.btn_outputsetting);
        btn_outputsetting.setOnClickListener(this);
        btn_timedelay = (Button) findViewById(R.id.btn_timedelay);
        btn_timedelay.setOnClickListener(this);
        btn_crossover = (Button) findViewById(R.id.btn_crossover);
        btn_crossover.setOnClickListener(this);
        btn_loadfile = (Button) findViewById(R.id.btn_Load);
        btn_loadfile.setOnClickListener(this);
        btn_savetophone = (Button) findViewById(R.id.btn_savetophone);
        btn_savetophone.setOnClickListener(this);
        btn_savetoamp = (Button) findViewById(R.id.btn_savetoamp);
        btn_savetoamp.setOnClickListener(this);

        devices = new ArrayList<>();
        deviceAdapter = new DeviceAdapter(this, devices);


        //连接
        btn_connect = (Button) findViewById(R.id.btn_connect);
        btn_connect.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title_main);
        tvPopup = (TextView) findViewById(R.id.tvPopup);
        tvPopup.setOnClickListener(this);
        tvSingalSource = (TextView) findViewById(R.id.tvSingalSource);
        tvSingalSource.setOnClickListener(this);

        btnPopup = (Button) findViewById(R.id.btnPopup);
        btnPopup.setOnClickListener(this);


        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            // Without an adapter the activity finishes, and the rest of this method, including
            // preferences and the password views, is skipped.
            ToastUtils.showToast(this, R.string.not_support);
            finish();
            return;
        }

        //存储参数
        sharedPreferences = getSharedPreferences("favorite", Activity.MODE_PRIVATE);
        favoriteBean = new FavoriteBean();

        // On the first run, five default favorite names and a default password are written and the
        // flag is cleared; apply saves in the background. Later runs read the names back, with
        // empty strings as defaults.
        boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isFirstRun) {
            Log.d(LOG_TAG, "第一次运行");
            favoriteBean.favorite1 = "Favorite 1";
            favoriteBean.favorite2 = "Favorite 2";
            favoriteBean.favorite3 = "Favorite 3";
            favoriteBean.favorite4 = "Favorite 4";
            favoriteBean.favorite5 = "Favorite 5";
            editor.putString("fav1", favoriteBean.favorite1);
            editor.putString("fav2", favoriteBean.favorite2);
            editor.putString("fav3", favoriteBean.favorite3);
            editor.putString("fav4", favoriteBean.favorite4);
            editor.putString("fav5", favoriteBean.favorite5);
            editor.putString("password", "8888");
            editor.putBoolean("isFirstRun", false);
            editor.apply();
        } else {
            favoriteBean.favorite1 = sharedPreferences.getString("fav1", "");
            favoriteBean.favorite2 = sharedPreferences.getString("fav2", "");
            favoriteBean.favorite3 = sharedPreferences.getString("fav3", "");
            favoriteBean.favorite4 = sharedPreferences.getString("fav4", "");
            favoriteBean.favorite5 = sharedPreferences.getString("fav5", "");
            Log.d(LOG_TAG, "不是第一次运行");
        }

        //密码
        tv1 = (TextView) findViewById(R.id.tv_1);
        // These four views take the hidden tap sequence handled in onClick, and tvshowPsw shows
        // the password when that sequence completes.
        tv1.setOnClickListener(this);
        tv2 = (TextView) findViewById(R.id.tv_2);
        tv2.setOnClickListener(this);
        tv3 = (TextView) findViewById(R.id.tv_3);
        tv3.setOnClickListener(this);
        tv4 = (TextView) findViewById(R.id.tv_4);
        tv4.setOnClickListener(this);
        tvshowPsw = (TextView) findViewById(R.id.tv_password_show);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onStart() {
        super.onStart();
        //蓝牙未开启时请求开启
        if (!mBluetoothAdapter.isEnabled()) {
            // Because the enable prompt starts on every onStart, it appears again whenever
            // Bluetooth is still off when the screen returns.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "回来调用？");
        // Re-reads the favorite names so that names changed while another screen was open appear
        // in the favorites dialog, and shows the connected state if the classic link reports one.
        favoriteBean.favorite1 = sharedPreferences.getString("fav1", "");
        favoriteBean.favorite2 = sharedPreferences.getString("fav2", "");
        favoriteBean.favorite3 = sharedPreferences.getString("fav3", "");
        favoriteBean.favorite4 = sharedPreferences.getString("fav4", "");
        favoriteBean.favorite5 = sharedPreferences.getString("fav5", "");

        if (app.bt20Manager.isconnect == true) {
            btn_connect.setText(getString(R.string.connected));
            btn_connect.setBackground(getResources().getDrawable(R.drawable.btn_connected, null));
        }
    }

    /**
     * 发送
     */
    private void sendData(byte[] bytes) {
        // Thin alias for writeData, so everything sent through here goes to mBleDevice.
        writeData(bytes);
    }

    private void bt20() {
        //判断蓝牙是否在连接中
        if (app.bt20Manager.isconnect == true) {
            toastRunOnUi(getResources().getString(R.string.connected));
            return;
        }
        //搜索蓝牙广播
        if (clickCount == 0) {
            // Starts at most one classic discovery until a handler message resets clickCount; a
            // second press only shows a please-wait toast.
            connectBT20();
            toastRunOnUi(getString(R.string.connecting_please_wait));//正在连接,请稍后
            clickCount++;
        } else {
            toastRunOnUi(getString(R.string.is_connect_wait));
        }

    }


    private void connectBT20() {
        // A discovery that is already running is cancelled first, so startDiscovery begins a fresh
        // scan.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        //蓝牙搜索
        mBluetoothAdapter.startDiscovery();
    }

    @Override
    public void onClick(View v) {
        // btn_eq only reveals the 10/31-band chooser. The output, time-delay and crossover buttons
        // go through the password dialog with a target code, and btn_connect takes the LE path in
        // connBle.
        switch (v.getId()) {
            case R.id.btn_eq:
                layout_btn_31_10.setVisibility(View.VISIBLE);

                break;
            case R.id.btn_outputsetting:
                alertPasswordEditText(TOGAINPHASE);
                break;
            case R.id.btn_timedelay:
                alertPasswordEditText(TOTIMEALIGNMENT);
                break;
            case R.id.btn_crossover:
                alertPasswordEditText(TOCROSSOVER);
                break;
            case R.id.btn_Load:
                // Scans mPathDir for .CLH names into app.stringList before FileListActivity opens.
                getFiles(mPathDir);
                Intent i_load = new Intent(context, FileListActivity.class);
                startActivity(i_load);
                break;
            case R.id.btn_savetophone:
                //保存到手机
                alertEditText();
                break;
            case R.id.btn_savetoamp:
                //保存到AMP
                alertWindow(1, "Please choose");
                break;
            case R.id.btn_connect:
                connBle();
                break;
            case R.id.tvPopup:
            case R.id.btnPopup:
                // Mode 0 loads a favorite slot from the device; Save to AMP above uses mode 1 to
                // store into a slot.
                alertWindow(0, "Please choose");
                break;
            case R.id.tvSingalSource:
                alertSingalSource();
                break;
            case R.id.tv_1:
                // tv_1 always restarts the sequence, while tv_2 and tv_3 advance only from the
                // step before and otherwise reset to 0. For example, 1,2,3,4 reveals the password,
                // and 1,3 returns to 0.
                showPsw = 1;
                Log.d(LOG_TAG, "1");
                break;
            case R.id.tv_2:
                if (showPsw == 1) {
                    showPsw = 2;
                    Log.d(LOG_TAG, "2");
                } else {
                    showPsw = 0;
                }
                break;
            case R.id.tv_3:
                if (showPsw == 2) {
                    showPsw = 3;
                    Log.d(LOG_TAG, "3");
                } else {
                    showPsw = 0;
                }
                break;
            case R.id.tv_4:
                if (showPsw == 3) {
                    showPsw = 0;
                    // Shows the stored password, then a thread sleeps one second and posts
                    // HIDDENSHOWPSW so the main thread hides it.
                    tvshowPsw.setVisibility(View.VISIBLE);
                    tvshowPsw.setText(sharedPreferences.getString("password", ""));
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(1000);
                                Message message = mHandler.obtainMessage();
                                message.what = HIDDENSHOWPSW;
                                mHandler.sendMessage(message);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                } else {
                    showPsw = 0;
                }
                break;
        }
    }


    public void to10SegClick(View view) {
        // The App flag is set before EQActivity starts, to false here and to true in the 31-band
        // handler below. Both handlers hide the chooser that btn_eq showed.
        app.IS31SEG = false;
        Intent i = new Intent(this, EQActivity.class);
        startActivity(i);
        layout_btn_31_10.setVisibility(View.INVISIBLE);
    }

    public void to31SegClick(View view) {
        app.IS31SEG = true;
        Intent i = new Intent(this, EQActivity.class);
        startActivity(i);
        layout_btn_31_10.setVisibility(View.INVISIBLE);
    }

    /************读出系统指定目录内的所有文件**********/
    private void getFiles(String filePath) {
        // Walks the tree depth first, recursing into each folder, and appends the bare names of
        // files ending in .CLH to app.stringList. A folder that listFiles cannot read returns null
        // and ends that branch. Nothing here clears the list, so each scan appends again.
        File root = new File(filePath);
        File[] files = root.listFiles();        //保存root目录下的所有文件和目录名字
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {                   //判断是文件还是文件夹
                getFiles(file.getAbsolutePath());     //获取根目录下的所有目录名字
                Log.d(LOG_TAG, "显示" + filePath + "下所有子目录及其文件" + file.getAbsolutePath());
            } else {
                Log.d(LOG_TAG, "文件：" + file.getName());
                if (file.getName().endsWith(".CLH")) {
                    app.stringList.add(file.getName());
                }
            }
        }
    }

    /**
     * 文档启动
     */
    public static void actionStart(Context context, String fileName, boolean loadBoolean) {
        // Opens this activity with a file name and a load flag, which getIntentLoadFile reads
        // back.
        Intent intent = new Intent(context, DebugActivity.class);
        intent.putExtra("filename", fileName);
        intent.putExtra("loadBoolean", loadBoolean);
        context.startActivity(intent);
    }

    /**
     * 其他页面返回读取文档
     */
    public void getIntentLoadFile() {
        Intent intent = getIntent();
        String fileName = intent.getStringExtra("filename");
        // The flag defaults to true when absent. After a load it is set to false on the same
        // intent, so a second call does not replay the file.
        boolean getfilename = intent.getBooleanExtra("loadBoolean", true);
        if (getfilename && fileName != null) {
            returnMyPhoneData(fileName);
            Log.d(LOG_TAG, "你读取了：" + fileName);
            intent.putExtra("loadBoolean", false);
        }
    }

    private void loadFile() {
        // app.rFileName is set outside this class; this runs when the load-file event arrives.
        if (app.rFileName != null) {
            //接收数据
            returnMyPhoneData(app.rFileName);
            Log.d(LOG_TAG, "你读取了：" + app.rFileName);
        }
    }

    private void showAndCancelWaitingDialog() {
        //显示等待框
        showWaitingDialog();
    }


    private void showWaitingDialog() {
        // Emptying myAMPData here gives each wait a fresh dump, so chunks left from an earlier
        // partial transfer are not counted.
        myAMPData = "";
        waitingDialog = ProgressDialog.show(context, "Please Wait", "Loading...");
    }

    private void cancelWaitingDialog() {
        // Posted instead of called directly, so the dialog closes on the main thread.
        mHandler.sendEmptyMessage(CANCEL_WATTING);
    }


    private void returnMyPhoneData(String fileName) {
        // The file map must hold a FLAG equal to the save header and mydata of exactly 9036 chars,
        // that is 502 records of 18; any other length leaves state and the dialog untouched. A
        // worker decodes each record into App and writes all but the last to the device. In a file
        // from saveToPhone the last record is the 0E state record, so it updates App without being
        // sent.
        Map<String, String> map = SaveData.getFile(fileName);
        if (map != null) {
            String flag = map.get("FLAG");
            if (flag.equals("MDA410SEG31")) {
                myPhoneData = map.get("mydata");
                Log.d(LOG_TAG, "myPhoneData:" + myPhoneData);
                Log.d(LOG_TAG, "长度:" + myPhoneData.length());
                if (myPhoneData.length() == 9036) {
                    showWaitingDialog();
                    //开启线程
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                //分割接收的数据
                                for (int i = 0; i < myPhoneData.length() / 18; i++) {
                                    ret = myPhoneData.substring(i * 18, (i + 1) * 18);
                                    //解析02，查看指令是EQ还是路由
                                    analysisData();
                                    //除去最后一项不输出
                                    if (i != myPhoneData.length() / 18 - 1) {
                                        sendData(TransUtils.hexStringToBytes(ret));
                                    }
                                    Log.d(LOG_TAG, "截取:" + i + "-" + ret);
                                    // The 10 ms pause spaces out successive writes to the device.
                                    Thread.sleep(10);
                                }
                                toastRunOnUi("Success");
                                Message message = mHandler.obtainMessage();
                                message.what = CANCEL_File_WATTING;
                                // The file name goes in obj so the handler can show it as the
                                // title.
                                message.obj = fileName;
                                mHandler.sendMessage(message);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            } else {
                toastRunOnUi("File Wrong.");
            }
        }
    }

    //保存到手机
    private void alertEditText() {
        // Save dialog: OK with an empty name keeps it open, and an existing name warns once and
        // needs a second OK. Otherwise the current App state from saveToPhone is written under the
        // entered name.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.prompts, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(promptView);
        /* 获取文件名输入框 */
        final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
        userInput.setInputType(InputType.TYPE_CLASS_TEXT);
        /* 显示上次的文件名，光标移到末尾 */
        userInput.setText(lastEnterFileName);
        // Places the cursor after the remembered name.
        userInput.setSelection(userInput.getText().length());
        TextView textView = (TextView) promptView.findViewById(R.id.tv_prompts);
        textView.setText("File Name : ");

        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int i) {
                        // canCloseDialog(false) keeps the dialog on screen after this press.
                        if (TextUtils.isEmpty(userInput.getText())) {
                            toastRunOnUi("Please Enter");
                            canCloseDialog(dialog, false);
                        } else {
                            //判断是否重复文件名
                            String filePath = mPathDir;
                            boolean setCancel = true;
                            // Checks for the entered name plus .CLH in mPathDir; for example,
                            // typing Car checks mPathDir/Car.CLH.
                            File file = new File(filePath, userInput.getText().toString() + ".CLH");
                            if (file.exists() == true) {
                                if (fileexists == 0) {
                                    toastRunOnUi("File name already exists.Click OK again to cover");
                                    fileexists = 1;
                                    canCloseDialog(dialog, false);
                                    setCancel = false;
                                } else {
                                    toastRunOnUi("Old file has been overwritten.");
                                }
                            }
                            if (setCancel == true) {
                                // Whatever the result, fileexists goes back to 0 and the dialog is
                                // allowed to close.
                                if (SaveData.saveToPhone(userInput.getText().toString(), saveToPhone())) {
                                    toastRunOnUi("Save success");
                                    lastEnterFileName = userInput.getText().toString();
                                    fileexists = 0;
                                } else {
                                    toastRunOnUi("Save failed");
                                    fileexists = 0;
                                }
                                canCloseDialog(dialog, true);
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Cancel clears the pending-overwrite state.
                        fileexists = 0;
                        dialog.cancel();
                        canCloseDialog(dialog, true);
                    }
                });
        // create and show the alert dialog
        AlertDialog alertDialog2 = builder.create();
        alertDialog2.show();

    }

    //输入或修改密码
    private void alertPasswordEditText(final int togo) {

        // The tv_setting_psw label doubles as a mode flag. In Setting mode, OK checks the password
        // and opens the screen chosen by togo. In Enter mode, OK checks the old password and, if
        // it is right, blanks the label. With a blank label, OK saves the typed text as the new
        // password. Tapping the label switches between Setting and Enter and clears the input.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.prompts, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(promptView);

        final EditText userInput =
                (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
        userInput.setInputType(InputType.TYPE_CLASS_TEXT);

        final TextView textView = (TextView) promptView.findViewById(R.id.tv_prompts);
        textView.setText("Enter your password:");

        final TextView tv_settingpsw = (TextView) promptView.findViewById(R.id.tv_setting_psw);
        tv_settingpsw.setText("Setting");

        tv_settingpsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_settingpsw.getText().toString().equals("Setting")) {
                    textView.setText("Old password");
                    tv_settingpsw.setText("Enter");
                    userInput.setText("");
                } else {
                    textView.setText("Enter your password:");
                    tv_settingpsw.setText("Setting");
                    userInput.setText("");
                }
            }
        });

        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Empty input is refused in every mode and the dialog stays open.
                        if (TextUtils.isEmpty(userInput.getText())) {
                            toastRunOnUi("can not empty");
                            canCloseDialog(dialog, false);
                        } else {
                            if (tv_settingpsw.getText().toString().equals("Setting")) {
                                String pass = sharedPreferences.getString("password", "");
                                if (!userInput.getText().toString().equals(pass)) {
                                    toastRunOnUi("Wrong password.Try again.");
                                    canCloseDialog(dialog, false);
                                } else {
                                    Intent intent;
                                    // A togo value other than the three targets opens nothing but
                                    // still closes the dialog.
                                    switch (togo) {
                                        case TOGAINPHASE:
                                            intent = new Intent(context,
                                                    OutputSettingActivity.class);
                                            DebugActivity.this.startActivity(intent);
                                            break;
                                        case TOCROSSOVER:
                                            intent = new Intent(context,
                                                    FilterActivity.class);
                                            DebugActivity.this.startActivity(intent);
                                            break;
                                        case TOTIMEALIGNMENT:
                                            intent = new Intent(context, TimedelayCarActivity.class);
                                            DebugActivity.this.startActivity(intent);
                                            break;
                                    }

                                    canCloseDialog(dialog, true);
                                }
                            } else if (tv_settingpsw.getText().toString().equals("Enter")) {
                                String pass = sharedPreferences.getString("password", "");
                                if (!userInput.getText().toString().equals(pass)) {
                                    toastRunOnUi("Wrong password.Try again.");
                                    canCloseDialog(dialog, false);
                                } else {
                                    textView.setText("New password");
                                    userInput.setText("");
                                    // An empty label marks the new-password step, which the third
                                    // branch handles.
                                    tv_settingpsw.setText("");
                                    canCloseDialog(dialog, false);
                                }
                            } else if (tv_settingpsw.getText().toString().equals("")) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // Stores whatever was typed; the only check is the non-empty test
                                // above.
                                editor.putString("password", userInput.getText().toString());
                                editor.apply();
                                toastRunOnUi("Success");
                                canCloseDialog(dialog, true);
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                        canCloseDialog(dialog, true);
                    }
                });

        // create and show the alert dialog
        AlertDialog alertDialog2 = builder.create();
        alertDialog2.show();

    }


    // 通过反射修改 mShowing，控制点击按钮后对话框是否关闭
    private void canCloseDialog(DialogInterface dialog, boolean can) {
        try {
            // Reads mShowing from the dialog class's direct superclass, which for
            // android.app.AlertDialog is Dialog. With false, the dismiss that follows a button
            // press finds the dialog not showing and leaves it open; true lets it close. If the
            // field cannot be reached, the exception is printed and the dialog closes as usual.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, can);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds one string of 18-char records in a fixed order: gains, centre frequencies and Q
     * values for five groups, then bass, time delay, the three settings rows, both filter sets,
     * noise and a final state record. The result is prefixed with the header string and ##.
     */
    private String saveToPhone() {
        String myData = "";
        String myData2 = "";
        //通道增益
        for (int group = 0; group < 5; group++) {
            // Buffer builds each record, and its first 9 bytes become hex. When the record is read
            // back, the group and channel pair decides where analysisData2 stores it.
            for (int channel = 0; channel < app._boosts[group].length; channel++) {
                String boost = TransUtils.Bytes2Hex(Buffer.buffer_eq_gain_output(
                        app._boosts[group][channel],
                        group,
                        channel), 9);
                myData += boost;
            }
        }
        //频率
        for (int group = 0; group < 5; group++) {
            for (int channel = 0; channel < app._f0s[group].length; channel++) {
                String boost = TransUtils.Bytes2Hex(Buffer.buffer_eq_f0_output(
                        (int) (app._f0s[group][channel]),
                        group,
                        channel), 9);
                myData += boost;
            }
        }

        //Q值
        for (int group = 0; group < 5; group++) {
            for (int channel = 0; channel < app._qs[group].length; channel++) {
                String boost = TransUtils.Bytes2Hex(Buffer.buffer_eq_q_output(
                        (int) (app._qs[group][channel] * 1000),
                        group,
                        channel), 9);
                myData += boost;
            }
        }

        //低音增强
        for (int i = 0; i < 5; i++) {
            // These records are built by hand: AA, 0 plus the index, the command, 0 plus the
            // index, the value as little-endian hex from my_toHEX, then BB. With a single-digit
            // index this is 18 chars; for example, i = 2 gives AA 02 07 02, the eight value chars,
            // then BB.
            myData += "AA0" + i + "070" + i + my_toHEX(app._basses[i]) + "BB";
        }

        //时延
        for (int i = 0; i < app._tdls.length; i++) {
            myData += "AA0" + i + "060" + i + my_toHEX(app._tdls[i]) + "BB";
        }

        //Settings
        for (int j = 0; j < app._settings[0].length; j++) {
            // The settings rows use commands 08, 0A and 09 for rows 0, 1 and 2, matching
            // analysisData2, and the column index j goes in the group field.
            myData += "AA0" + j + "080" + j + my_toHEX((int) app._settings[0][j]) + "BB";
        }
        //Delay
        for (int j = 0; j < app._settings[1].length; j++) {
            myData += "AA0" + j + "0A0" + j + my_toHEX((int) app._settings[1][j]) + "BB";
        }
        //Phase
        for (int j = 0; j < app._settings[2].length; j++) {
            myData += "AA0" + j + "090" + j + my_toHEX((int) app._settings[2][j]) + "BB";
        }
        //滤波器（斜率、频率），指令04
        int intSlope = 0;
        // The slope is sent as a code from 0 to 4 in the channel field: slopes 0, 6, 12, 18 and 24
        // map to 0, 1, 2, 3 and 4, and analysisData2 maps them back. intSlope lives outside the
        // loops, so any other slope reuses the previous filter's code, or 0 for the first filter.
        for (int i = 0; i < 5; i++) {
            int slope = app._filters[i][0];
            switch (slope) {
                case 0:
                    intSlope = 0;
                    break;
                case 6:
                    intSlope = 1;
                    break;
                case 12:
                    intSlope = 2;
                    break;
                case 18:
                    intSlope = 3;
                    break;
                case 24:
                    intSlope = 4;
                    break;
            }
            // Command 04 carries _filters[i][0] as the slope code and [1] as the value; command 05
            // below carries [3] as the slope code and [2] as the value.
            myData += "AA0" + i + "040" + intSlope + my_toHEX(app._filters[i][1]) + "BB";
        }
        //滤波器（斜率、频率），指令05
        for (int i = 0; i < 5; i++) {
            int slope = app._filters[i][3];
            switch (slope) {
                case 0:
                    intSlope = 0;
                    break;
                case 6:
                    intSlope = 1;
                    break;
                case 12:
                    intSlope = 2;
                    break;
                case 18:
                    intSlope = 3;
                    break;
                case 24:
                    intSlope = 4;
                    break;
            }
            myData += "AA0" + i + "050" + intSlope + my_toHEX(app._filters[i][2]) + "BB";
        }
        //降噪
        myData += "AA001800" + my_toHEX(app._noise) + "BB";
        //eq、crossover状态
        myData += "AA000E000" + app.combineState_EQ + "0" + app.allData.combineState_Crossover + "0000BB";

        //数据总和
        String myData_all = "MDA410SEG31" + "##" + myData;
        // The last record added is the 0E state record. When it is read back with single-digit
        // states, chars 8-9 give the EQ state and 10-11 the crossover state, while chars 6-7 and
        // 12-13 are 00, so a replay sets app._config and app.singalSource to 0.
        Log.d(LOG_TAG, "myData数据：" + myData_all);
        Log.d(LOG_TAG, "myData总长：" + myData_all.length());
        Log.d(LOG_TAG, "myData2数据：" + myData2);
        Log.d(LOG_TAG, "myData2总长：" + myData2.length());
        Log.d(LOG_TAG, "全部总长：" + (myData_all.length() + myData2.length()));
        return myData_all;
    }

    private static String my_toHEX(int s) {
        // Splits s into four bytes, least significant first: 1000 (0x03E8) becomes E8, 03, 00, 00,
        // and -1 becomes four FF bytes. analysisData2 reads back only the first two, so the round
        // trip keeps 16 bits.
        byte b[] = new byte[4];
        b[0] = (byte) (s & 0xFF);
        b[1] = (byte) ((s >> 8) & 0xFF);
        b[2] = (byte) ((s >> 16) & 0xFF);
        b[3] = (byte) ((s >> 24) & 0xFF);
        return TransUtils.Bytes2Hex(b, b.length);
    }

    /* 建立AlterDialog提示选择
     *type
     * 0:读取所选Favorite
     * 1:保存到所选Favorite
     */

    private void alertWindow(final int type, String title) {
        // The five favorite names label the slots. app._config, a slot number from 1 to 5,
        // preselects item _config - 1, so a value of 0 selects none. Picking an item while not
        // connected only shows a toast and leaves the list open.
        final String items[] = {favoriteBean.favorite1, favoriteBean.favorite2, favoriteBean.favorite3, favoriteBean.favorite4, favoriteBean.favorite5};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, app._config - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!BleManager.getInstance().isConnected(mBleDevice)) {
                    toastRunOnUi("No Connect");
                    return;
                }
                switch (type) {
                    case 0:
                        showWaitingDialog();//开始等待

                        // Asks the device for slot which + 1; for example, the third item sends
                        // AA00100300000000BB. The waiting dialog then gathers the dump sent in
                        // reply, while the title and app._config change at once.
                        String hex = "AA00100" + (which + 1) + "00000000BB";
                        sendData(TransUtils.hexStringToBytes(hex));
                        tv_title.setText(items[which]);
                        app._config = which + 1;
                        break;
                    case 1:

                        // Stores the current EQ and crossover state in slot which + 1 through
                        // Buffer.
                        sendData(Buffer.buffer_favorite_save((which + 1), app.combineState_EQ, app.allData.combineState_Crossover));
                        toastRunOnUi("Saved");
                        break;
                }

                // alertDialog is the field holding whichever list dialog was created last, which
                // at this point is this one.
                alertDialog.dismiss();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // create and show the alert dialog
        alertDialog = builder.create();
        alertDialog.show();
    }

    //收到数据
    private void addMessage(String mcg) {
        // Runs on the main thread from MESSAGE_READ. Chunks are appended until exactly 9036 hex
        // chars, or 502 records, are held. Anything past that empties the buffer and drops the
        // partial dump. At exactly 9036, a worker decodes the copy with a 2 ms pause per record.
        Log.d(LOG_TAG, "收到数据：" + mcg);
        Log.d(LOG_TAG, "收到数据长度：" + mcg.length());
        myAMPData = myAMPData + mcg;
        Log.d(LOG_TAG, "累积收到数据长度：" + myAMPData.length());
        //设备传输错误，传输数据不符合规定
        if (myAMPData.length() > 9036) {
            myAMPData = "";
        }
        //开启线程
        if (myAMPData.length() == 9036) {
            // The worker parses its own copy, so chunks that arrive meanwhile start the next dump.
            final String dump = myAMPData;
            myAMPData = "";
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        //分割接收的数据
                        Log.d(LOG_TAG, "接收完毕");
                        // A full dump gives 502 passes, one per 18-char record.
                        for (int i = 0; i < dump.length() / 18; i++) {
                            ret = dump.substring(i * 18, (i + 1) * 18);
                            //解析02，查看指令是EQ还是路由
                            analysisData();
                            Log.d(LOG_TAG, "截取:" + i + "-" + ret);
                            Thread.sleep(2);
                        }
                        // CANCEL_WATTING reports using LOAD_FAIL, so a parsed dump clears a failure
                        // left by an earlier load.
                        LOAD_FAIL = false;
                        mHandler.sendEmptyMessage(CANCEL_WATTING);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }


    /***********************解析收到的数据*******************************************************/
    private void analysisData() {

        // Chars 2-3 are read as a hex byte. The values E1 and E2 turn app.line_control off and on,
        // and every record, these included, then goes on to analysisData2.
        int group = Integer.valueOf(ret.substring(2, 4), 16);

        if (group == 0xe1) {

            //线控断开
            app.line_control = false;

        } else if (group == 0xe2) {

            //线控连接
            app.line_control = true;
        }

        analysisData2(group);
    }

    /**
     * Last slope decoded from a 04 or 05 record. It keeps its value between records, so a channel
     * code outside 0 to 4 reuses the previous slope.
     */
    int slope = 0;

    /**
     * True when index is a valid position in an array of that length; for example, inBounds(5, 5)
     * is false.
     */
    private static boolean inBounds(int index, int length) {
        return index >= 0 && index < length;
    }

    /**
     * Decodes one 18-hex-char record held in ret. Chars 0-1 and 16-17 are the frame ends, 2-3
     * the group index, 4-5 the command code, 6-7 a channel or sub-code,
     * and 8-15 the value that my_toHEX wrote least significant byte first. Array writes are
     * bounds-checked, so a record naming a group or channel outside the current arrays is dropped
     * instead of throwing.
     */
    private void analysisData2(int group) {
        // channel and command are single bytes. boost and value come from the same four chars with
        // the two bytes swapped back: chars 8-11 FFFF give value 65535 and boost -1, and E803
        // gives 1000 for both. Non-hex characters make Integer.valueOf throw
        // NumberFormatException.
        int channel = Integer.valueOf(ret.substring(6, 8), 16);
        short boost = Integer.valueOf(ret.substring(10, 12) + ret.substring(8, 10), 16).shortValue();
        int value = Integer.valueOf(ret.substring(10, 12) + ret.substring(8, 10), 16);
        int command = Integer.valueOf(ret.substring(4, 6), 16);

        switch (command) {
            // Each case writes one App field. The signed boost goes to gains, bass and the
            // settings rows; the unsigned value goes to frequencies, Q, filters and delays.
            case 0x01:
                //增益
                Log.d(LOG_TAG, "EQ");
                if (inBounds(group, app._boosts.length) && inBounds(channel, app._boosts[group].length)) {
                    app._boosts[group][channel] = boost;
                }
                break;
            case 0x02:
                //频率
                if (inBounds(group, app._f0s.length) && inBounds(channel, app._f0s[group].length)) {
                    app._f0s[group][channel] = value;
                }
                break;
            case 0x03:
                //Q值
                double q = value / 1000.0;
                if (inBounds(group, app._qs.length) && inBounds(channel, app._qs[group].length)) {
                    app._qs[group][channel] = q;
                }
                break;

            case 0x04:
                //滤波器：斜率和频率
                switch (channel) {
                    // Channel codes 0 to 4 become slopes 0, 6, 12, 18 and 24, the inverse of the
                    // mapping in saveToPhone.
                    case 0:
                        slope = 0;
                        break;
                    case 1:
                        slope = 6;
                        break;
                    case 2:
                        slope = 12;
                        break;
                    case 3:
                        slope = 18;
                        break;
                    case 4:
                        slope = 24;
                        break;
                }
                if (inBounds(group, app._filters.length)) {
                    // Only the row index is checked; columns 0 and 1 here and 2 and 3 in case 05
                    // are used as fixed positions.
                    app._filters[group][0] = slope;
                    app._filters[group][1] = value;
                }
                break;
            case 0x05:
                //滤波器：频率和斜率
                if (inBounds(group, app._filters.length)) {
                    app._filters[group][2] = value;
                }

                switch (channel) {
                    case 0:
                        slope = 0;
                        break;
                    case 1:
                        slope = 6;
                        break;
                    case 2:
                        slope = 12;
                        break;
                    case 3:
                        slope = 18;
                        break;
                    case 4:
                        slope = 24;
                        break;
                }
                if (inBounds(group, app._filters.length)) {
                    app._filters[group][3] = slope;
                }
                break;
            case 0x06:
                //时延

                if (inBounds(group, app._tdls.length)) {
                    app._tdls[group] = value;
                }
                break;
            case 0x07:
                //增强
                if (inBounds(group, app._basses.length)) {
                    app._basses[group] = boost;
                }
                break;
            case 0x08:
                // The command picks the settings row (08 for row 0, 0A for row 1, 09 for row 2),
                // and the group field picks the column.
                if (inBounds(group, app._settings[0].length)) {
                    app._settings[0][group] = boost;
                }
                break;
            case 0x09:
                if (inBounds(group, app._settings[2].length)) {
                    app._settings[2][group] = boost;
                }
                break;
            case 0x0A:
                if (inBounds(group, app._settings[1].length)) {
                    app._settings[1][group] = boost;
                }
                break;
            case 0x21:
                //路由配置名
                String[] sounds = getResources().getStringArray(R.array.sound);
                // The route name joins a sound label picked by channel and, unless channel is 0, a
                // frequency label picked by boost; for example, channel 2 with boost 3 gives
                // sounds[2] + freqs[3]. Any out-of-range index skips the record.
                String[] freqs = getResources().getStringArray(R.array.freq);
                Log.d(LOG_TAG, "//路由配+置名21H");
                if (!inBounds(group, app._soundAndFreqs.length)
                        || !inBounds(group, app._routeSettingNames.length)
                        || !inBounds(channel, sounds.length)
                        || (channel != 0 && !inBounds(boost, freqs.length))) {
                    break;
                }
                app._soundAndFreqs[group][0] = channel;
                app._soundAndFreqs[group][1] = boost;
                strSound = sounds[channel];
                if (channel == 0) {
                    strFreq = "";
                } else {
                    strFreq = freqs[boost];
                }
                app._routeSettingNames[group] = strSound + strFreq;
                break;
            case 0x12:
                //模拟路由电平
                Log.d(LOG_TAG, "//模拟路由电平12H:" + boost);
                if (inBounds(group, app._chIns.length) && inBounds(channel, app._chIns[group].length)) {
                    app._chIns[group][channel] = boost;
                }
                break;
            case 0x18:
                //降噪门
                Log.d(LOG_TAG, "//降噪门18H:" + boost);
                // A single value, so it is stored without an index check.
                app._noise = boost;
                break;
            case 0x0E:
                // The state record closes a dump. Chars 6-7 set the favorite slot, 8-9 the EQ
                // state, 10-11 the crossover state and 12-13 the signal source, which
                // updateSingalSource then shows.
                app._config = channel;   //路由指数
                app.combineState_EQ = (byte)Integer.valueOf(ret.substring(8, 10), 16).intValue();  //EQ
                app.allData.combineState_Crossover = (byte)Integer.valueOf(ret.substring(10, 12), 16).intValue();   //crossover
                app.bt20Manager.updateCombineState();
                app.singalSource = (byte)Integer.valueOf(ret.substring(12, 14), 16).intValue();  //singalSource
                updateSingalSource();
                Log.d(LOG_TAG, "数据传输结束");
                break;

        }

    }

    private void updateSingalSource() {
        // Called from the decoding worker, so the label text goes through mHandler instead of
        // touching the view directly. An index outside the three labels is ignored.
        if (!inBounds(app.singalSource, singalSourceItems.length)) {
            return;
        }
        String singalSourcestr = singalSourceItems[app.singalSource];
        Log.d(LOG_TAG, "updateSingalSource" + singalSourcestr + "," + app.singalSource);
        Message message = mHandler.obtainMessage();
        message.what = SINGALSOURCE;
        message.obj = singalSourcestr;
        mHandler.sendMessage(message);
    }

    /**
     * The index order matches the byte sent by alertSingalSource and the byte read from state
     * records.
     */
    String[] singalSourceItems = {"Bluetooth", "Optical", "Coaxial"};

    private void alertSingalSource() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("Choose");
        builder.setItems(singalSourceItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the chosen index in chars 8-9; for example, Optical (1) gives
                // AA00120001000000BB. app.singalSource and the label change at once, without
                // waiting for a reply.
                String hex = "AA0012000" + which + "000000BB";
                app.singalSource = which;

                DebugActivity.this.writeData(TransUtils.hexStringToBytes(hex));

                tvSingalSource.setText(singalSourceItems[which]);
                alertDialog.dismiss();
                toastRunOnUi("Set " + singalSourceItems[which]);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // create and show the alert dialog
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name. Each action
     * becomes a handler message, and the load results set LOAD_FAIL first so CANCEL_WATTING picks
     * the right toast.
     */
    public void onEventMainThread(BroadcastEvent event) {
        String action = event.getIntent().getAction();
        if (ACTION_LOAD_FILE.equals(action)) {
            Log.d(LOG_TAG, "读文档");
            loadFile();
        } else if ("ACTION_ISDISCONNECT".equals(action)) {
            Log.d(LOG_TAG, "连接异常，尝试退出程序");
            mHandler.sendEmptyMessage(ISDISCONNECT);
        } else if ("ACTION_ISCONNECTFAIL".equals(action)) {
            Log.d(LOG_TAG, "创建连接失败");
            mHandler.sendEmptyMessage(ISCONNECTFAIL);
        } else if ("ACTION_ISREQUESTDATA".equals(action)) {
            Log.d(LOG_TAG, "请求成功，开始加载");
            mHandler.sendEmptyMessage(ISREQUESTDATA);
        } else if ("ACTION_ISCONNECT".equals(action)) {
            Log.d(LOG_TAG, "连接成功，开始请求");
            mHandler.sendEmptyMessage(ISCONNECT);
        } else if ("ACTION_ISPAIRING".equals(action)) {
            Log.d(LOG_TAG, "正在配对");
            mHandler.sendEmptyMessage(ISPAIRING);
        } else if ("ACTION_LOAD_FAIL".equals(action)) {
            Log.d(LOG_TAG, "返回失败");
            LOAD_FAIL = true;
            mHandler.sendEmptyMessage(CANCEL_WATTING);
        } else if ("ACTION_COMM_WRONG".equals(action)) {
            Log.d(LOG_TAG, "指令不正确的错误数据");
            mHandler.sendEmptyMessage(COMM_WRONG);
        } else if ("ACTION_LOAD_SUCCESS".equals(action)) {
            Log.d(LOG_TAG, "返回成功");
            LOAD_FAIL = false;
            mHandler.sendEmptyMessage(CANCEL_WATTING);
        } else if ("ACTION_NO_DEVICE".equals(action)) {
            Log.d(LOG_TAG, "没有发现设备，请检查，然后重试");
            mHandler.sendEmptyMessage(NO_DEVICE);
        } else if ("ACTION_AMP_CLOSE".equals(action)) {
            Log.d(LOG_TAG, "主机关闭");
            mHandler.sendEmptyMessage(AMP_CLOSE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves directly: it always asks through ExitApp and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void ExitApp() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Prompt").setMessage("Do you want to quit this app?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish is followed by killing the process, so the whole app stops, not
                        // just this screen.
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).setNegativeButton("No", null).create();
        dialog.setCanceledOnTouchOutside(false); //点dialog以外不会消失
        dialog.show();
    }


    /**
     * Can be called from worker threads and callbacks, since the toast is posted to the UI thread.
     */
    private void toastRunOnUi(final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getApplicationContext(), string);
            }
        });
    }

    private void initBle() {
        // The scan rule limits scans to the service UUID that writeData and setNotify use and to
        // the fixed device name, and connBle relies on it being set first.
        BleManager.getInstance().init((Application) getApplicationContext());
        //初始化蓝牙，1、请求开启2、判断是否支持ble
        BleManager.getInstance().enableBluetooth();

        UUID[] serviceUuids = new UUID[]{UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")};
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(serviceUuids)
                .setDeviceName(true,"A542DSP")   //搜索指定名字设备
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);



    }

    private void connBle() {
        //判断蓝牙是否在连接中
        if (BleManager.getInstance().isConnected(mBleDevice)) {
            toastRunOnUi(getResources().getString(R.string.connected));//已连接
            return;
        }
        toastRunOnUi("Check Connect");
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                Log.d(LOG_TAG, "发现新设备");
            }

            @Override
            public void onScanning(BleDevice result) {
                Log.d(LOG_TAG, "扫描到：" + result.getName());
                if (result.getName().equals("A542DSP")) {
                    Log.d(LOG_TAG, "找到目标：" + result.getName() + "停止扫描");
                    BleManager.getInstance().cancelScan();
                    connectFastBle(result);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                //扫描结束
                Log.d(LOG_TAG, "开始扫描：" + scanResultList.size());
            }
        });
    }

    private void connectFastBle(BleDevice device) {

        BleManager.getInstance().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {

                Log.d(LOG_TAG, "开始连接");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.d(LOG_TAG, "连接失败");
            }

            // mBleDevice must be set before writeData, which is static and writes to that device.
            // Notifications are enabled before the dump request is sent, so no reply is missed, and
            // then the waiting dialog clears myAMPData before the queued replies are added.
            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.d(LOG_TAG, "连接成功：" + bleDevice.getName());
                toastRunOnUi("Connect Success");
                mBleDevice = bleDevice;
                app.manager.cubicBLEDevice = new CubicBLEDevice(bleDevice);
                //开始请求数据
                setNotify(bleDevice);
                writeData(TransUtils.hexStringToBytes("AA000B0000000000BB"));
                btn_connect.setText(getString(R.string.connected));
                btn_connect.setBackground(getResources().getDrawable(R.drawable.btn_connected, null));
                showWaitingDialog();

            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A drop only resets the button; mBleDevice and app.manager.cubicBLEDevice keep
                // their values.
                Log.d(LOG_TAG, "连接中断");
                btn_connect.setText(getString(R.string.connect));
                btn_connect.setBackground(getResources().getDrawable(R.drawable.btn_connect, null));
            }

        });
    }

    //向写入特征值发送
    public static void writeData(final byte[] data) {
        // Writes go to the same service and characteristic that setNotify listens on. The
        // callbacks only log, so a failed write does not reach the UI.
        final String serviceUuid = "0000ffe0-0000-1000-8000-00805f9b34fb";
        final String characteristicUuid = "0000ffe1-0000-1000-8000-00805f9b34fb";
        BleManager.getInstance().write(
                mBleDevice,
                serviceUuid,
                characteristicUuid,
                data,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // 发送数据到设备成功（分包发送的情况下，可以通过方法中返回的参数可以查看发送进度）
                        Log.d(LOG_TAG, "onWriteSuccess:" + TransUtils.Bytes2Hex(justWrite, justWrite.length));
                        Log.d(LOG_TAG, "发送成功");
                        Log.v(LOG_TAG, "长度:" + data.length + "，数据为:" + TransUtils.Bytes2Hex(data, data.length));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // 发送数据到设备失败
                        Log.d(LOG_TAG, "onWriteFailure" + TransUtils.Bytes2Hex(data, data.length));
                    }
                });
    }


    //接收
    private void setNotify(final BleDevice bleDevice) {
        String serviceUuid = "0000ffe0-0000-1000-8000-00805f9b34fb";
        String characteristicUuid = "0000ffe1-0000-1000-8000-00805f9b34fb";
        // Each notification is handed to mHandler as MESSAGE_READ with its byte count, which moves
        // the data to the main thread, where addMessage collects it.
        BleManager.getInstance().notify(bleDevice, serviceUuid, characteristicUuid, new BleNotifyCallback() {

            @Override
            public void onNotifySuccess() {
                //打开通知操作成功
                Log.d(LOG_TAG, "onNotifySuccess");
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                //打开通知操作失败
                Log.d(LOG_TAG, "onNotifyFailure");
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // 打开通知后，设备发过来的数据将在这里出现
                Log.d(LOG_TAG, "onCharacteristicChanged:" + TransUtils.Bytes2Hex(data, data.length));
                Message message = mHandler.obtainMessage();
                message.what = MESSAGE_READ;
                message.obj = data;
                message.arg1 = data.length;
                mHandler.sendMessage(message);
            }
        });


    }


    /**
     * True for 0-9, A-F and a-f, and false for any other character.
     */
    private static boolean isHexNumber(char _char) {
        return _char == '0' || _char == '1' || _char == '2' || _char == '3'
                || _char == '4' || _char == '5' || _char == '6' || _char == '7'
                || _char == '8' || _char == '9'

                || _char == 'A' || _char == 'B' || _char == 'C' || _char == 'D'
                || _char == 'E' || _char == 'F' || _char == 'a' || _char == 'b'
                || _char == 'c' || _char == 'c' || _char == 'd' || _char == 'e'
                || _char == 'f';

    }


}

/*
 * Drives a classic Bluetooth serial (SPP) link to a signal-processing module and copies the
 * settings it reports into the App singleton. The receiver handles discovery, pairing and adapter
 * events. A device named MDA or A590DSP has its address stored, and is then bonded if unpaired or
 * connected if already bonded. ConnectTask opens an RFCOMM socket off the main thread, keeps its
 * streams and calls sendReturnCommand, which writes a request frame and starts ReadThread.
 * ReadThread gathers 9-byte frames, and once 502 have arrived with a final 0E frame, analysisData
 * and analysisData2 decode each one into App fields. Status goes out as EventBus events through
 * broadcastUpdate, and initBT must run before any of this.
 */
package com.norbelor.bt20lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.norbelor.ble.R;
import com.norbelor.blelib.BroadcastEvent;
import com.norbelor.blelib.TransUtils;
import com.norbelor.demo.App;
import com.norbelor.demo.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 讯号处理模组服务程序 该程式控制整个讯号处理模组的蓝牙功能。包括邦定配对、发送接受资料等
 * <p/>
 * 注意：该类中的变量必须先初始化（调用{@link #initBT()}），才能进一步操作。
 */
public class BT20Manager extends Service {
    /**
     * Action strings carried by the Intent inside each BroadcastEvent that broadcastUpdate posts;
     * subscribers tell connection, pairing, request and load results apart by them.
     */
    public static final String ACTION_ISPAIRING = "ACTION_ISPAIRING";
    public static final String ACTION_ISCONNECT = "ACTION_ISCONNECT";
    public static final String ACTION_ISCONNECTFAIL = "ACTION_ISCONNECTFAIL";
    public static final String ACTION_ISDISCONNECT = "ACTION_ISDISCONNECT";
    public static final String ACTION_ISREQUESTDATA = "ACTION_ISREQUESTDATA";
    public static final String ACTION_COMM_WRONG = "ACTION_COMM_WRONG";
    public static final String ACTION_LOAD_FAIL = "ACTION_LOAD_FAIL";
    public static final String ACTION_AMP_CLOSE = "ACTION_AMP_CLOSE";
    public static final String ACTION_LOAD_SUCCESS = "ACTION_LOAD_SUCCESS";
    public static final String ACTION_NO_DEVICE = "ACTION_NO_DEVICE";
    private static final String LOG_TAG = "MY_LOG_TAG";
    /**
     * Only devices whose name equals this or BTName2 exactly are bonded, connected or confirmed
     * during pairing by mReceiver.
     */
    private static final String BTName = "MDA";// 蓝牙子串名称
    private static final String BTName2 = "A590DSP";// 蓝牙子串名称2
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Static, so every instance shares it; mReceiver overwrites it with the address of a matching
     * device, and ConnectTask, the pairing check and every posted event use whatever value it
     * holds at that moment.
     */
    private static String address = "DC:0D:30:08:0D:9F";// <== use the
    // address of your own
    // BT module
    int slope;
    /**
     * Hex text of the frame being handled, 18 characters for 9 bytes; ReadThread sets it before
     * each check and before each analysisData call, which reads this field rather than taking a
     * parameter.
     */
    public String ret = "";
    /**
     * Context given to the constructor; it is used for toasts, resource arrays and every posted
     * event in place of the service's own context.
     */
    private Context context = null;
    private final IBinder kBinder = new LocalBinder();// IBinder接口，传入连接操作ServiceConnection之中
    /**
     * Standard Serial Port Profile UUID; initBT parses it into uuid for the RFCOMM socket, and
     * broadcastUpdate sends the text form with each event.
     */
    private final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    private BluetoothAdapter mBluetoothAdapter;
    private UUID uuid;
    /**
     * Socket and streams are written by ConnectTask on its worker thread and closed or nulled by
     * ReadThread after a read failure; a null mmOutputStream makes the send methods reconnect or
     * do nothing.
     */
    private BluetoothSocket socket;
    private OutputStream mmOutputStream;
    private InputStream mmInputStream;
    /**
     * 取得本机所有蓝牙裝置，皆从ArrayList读取
     */
    private ArrayList<String> pairedDeviceArrayAdapter;// 已配對裝置
    /**
     * Filled only by mReceiver, with one "name newline address" entry per ACTION_FOUND event, so a
     * device reported twice is listed twice.
     */
    private ArrayList<String> newDeviceArrayAdapter; // 没配對裝置
    private ArrayList<String> mArrayAdapter;// 最近搜寻之所有裝置
    private String strSound;
    private String strFreq;
    private App app;
    /**
     * 该程序处理从蓝牙模组中传来的讯号
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Passed to ClsUtils.setPin when a pairing request from the target device arrives.
        String pin = "1234";// 此处为你要连接的蓝牙设备的初始密钥，一般为1234或0000

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();// 得到action
            Log.d(LOG_TAG, "action[onReceive]:" + action);
            // Set for device events; for adapter-state and discovery-finished actions the extra is
            // absent and btDevice goes unused.
            BluetoothDevice btDevice = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);// 创建蓝牙装置实体
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 找到设备
                Log.e(LOG_TAG, "ACTION_FOUND:" + action);

                // An unbonded target is bonded here, and the bonding later raises
                // ACTION_PAIRING_REQUEST, which is handled further down.
                if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    newDeviceArrayAdapter.add(btDevice.getName() + "\n"
                            + btDevice.getAddress());
                    Log.i(LOG_TAG, "未配对设备name:" + btDevice.getName()
                            + " address" + btDevice.getAddress());

                    // 接著就配对程序
                    if (btDevice != null) {
                        try {
                            // getName can return null for an unnamed device; the
                            // NullPointerException is caught below, so such a device is listed but
                            // not bonded.
                            if (btDevice.getName().equals(BTName)
                                    || btDevice.getName().equals(BTName2)) {
                                // The address is stored before bonding so that the
                                // ACTION_PAIRING_REQUEST branch can match this same device.
                                BT20Manager.address = btDevice.getAddress();
                                Log.d(LOG_TAG, "找到目标设备,更新地址：" + BT20Manager.address);
                                ClsUtils.createBond(btDevice.getClass(),
                                        btDevice);// 下一步進入PAIRING流程
                            } else {
                                Log.e(LOG_TAG, "发现其他设备，不配对");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(LOG_TAG, String.valueOf(e));
                        }
                    }
                } else if (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // 没配对的装置加入没配对ArrayAdapter，配对了的加入pairedDeviceArrayAdapter
                    if (btDevice != null) {
                        try {
                            pairedDeviceArrayAdapter.add(btDevice.getName()
                                    + "\n" + btDevice.getAddress());
                            Log.i(LOG_TAG, "已经配对过的设备name:"
                                    + btDevice.getName() + " address"
                                    + btDevice.getAddress());
                            // A bonded target needs no pairing, so the link is opened at once;
                            // createConnect does nothing if a stream exists and isconnect is
                            // already true.
                            if (btDevice.getName().equals(BTName)
                                    || btDevice.getName().equals(BTName2)) {
                                BT20Manager.address = btDevice.getAddress();
                                Log.d(LOG_TAG, "找到目标设备,更新地址：" + BT20Manager.address);
                                // 接著建立蓝牙連線
                                createConnect();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(LOG_TAG, String.valueOf(e));
                        }
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {// 断开连接时触发
                Log.i(LOG_TAG, "ACTION_ACL_DISCONNECTED！已經斷開");
                // Clearing the flag lets createConnect and the discovery-finished check treat the
                // link as gone.
                isconnect = false;
                broadcastUpdate(ACTION_ISDISCONNECT);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {// 状态变换时触发
                Log.i(LOG_TAG, "ACTION_STATE_CHANGED");
                // Only STATE_OFF posts an event, and the STATE_DISCONNECTED branch just logs; the
                // default of -1 matches neither constant.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    Log.i(LOG_TAG, "STATE_OFF！");
                    broadcastUpdate(ACTION_ISDISCONNECT);
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_DISCONNECTED) {
                    Log.i(LOG_TAG, "STATE_DISCONNECTED！");
                }
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED
                    .equals(action)) {// 连接状态改变时触发
                Log.i(LOG_TAG, "ACTION_CONNECTION_STATE_CHANGED");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {// 搜寻结束时触发
                Log.i(LOG_TAG, "search finish!");
                // A scan that ends while a connection attempt is still running, with isconnect
                // still false, also posts ACTION_NO_DEVICE.
                if (!isconnect) {
                    broadcastUpdate(ACTION_NO_DEVICE);
                }
            } else if (action
                    .equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                Log.e(LOG_TAG, action);
                // Only the amplifier found above, by its exact name and address, is paired here.
                if ((BTName.equals(btDevice.getName()) || BTName2.equals(btDevice.getName()))
                        && btDevice.getAddress().equals(BT20Manager.address)) {
                    Log.e(LOG_TAG, "OKOKOK，发送正在配对广播");
                    // ACTION_ISPAIRING is posted before confirmation and PIN are set, so
                    // subscribers get it even if those calls throw.
                    broadcastUpdate(ACTION_ISPAIRING);
                    try {
                        ClsUtils.setPairingConfirmation(btDevice.getClass(),
                                btDevice, true);

                        Log.i(LOG_TAG, "isOrderedBroadcast:"
                                + isOrderedBroadcast()
                                + ",isInitialStickyBroadcast:"
                                + isInitialStickyBroadcast());
                        // abortBroadcast only has effect during an ordered broadcast, which the
                        // log line above reports; then receivers of lower priority do not get this
                        // request.
                        abortBroadcast();

                        // Any exception from the ClsUtils calls is printed and the branch ends.
                        ClsUtils.setPin(btDevice.getClass(), btDevice, pin);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.e(LOG_TAG, "这个设备不是目标蓝牙设备");
                }
            }
        }
    };
    /**
     * 是否连接蓝牙表示
     */
    public boolean isconnect = false;
    public boolean isDisconnect = false;

    /**
     * Keeps the context and the App singleton whose arrays and flags analysisData2 writes; uuid,
     * the lists and the adapter are set only in initBT, so it must be called before discovery or
     * connecting.
     */
    public BT20Manager(Context context) {
        this.context = context;
        app = App.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Hands clients the LocalBinder, whose getService returns this instance.
        return kBinder;
    }

    /**
     * 重写父类Service的方法，方法，解除绑定Service时会调用这个方法
     */
    public boolean onUnbind(Intent intent) {
        // Only delegates to the default result, so no rebind is requested.
        return super.onUnbind(intent);
    }

    public void initBT() {
        /* 设置UUID */
        uuid = UUID.fromString(SPP_UUID);
        // New lists on every call, so calling initBT again drops earlier discovery results.
        newDeviceArrayAdapter = new ArrayList<String>();
        pairedDeviceArrayAdapter = new ArrayList<String>();
        mArrayAdapter = new ArrayList<String>();// 最近搜寻之所有裝置
        /* 藍芽初始化工作 */
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();// 藍牙初始化
        if (mBluetoothAdapter == null) { // 如果不支援藍芽
            ToastUtils.showToast(context, R.string.not_support);
            return;
        }
        registerBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
    }

    /**
     * 建立socket连线
     */
    void createConnect() {
        // A new ConnectTask starts when there is no output stream or the flag reads disconnected.
        // Two quick calls can each start a task, since isconnect is only set after connect()
        // returns.
        if (mmOutputStream == null || !isconnect) {
            new ConnectTask().execute(address);
            Log.d(LOG_TAG, "mmOutputStream 为空,创建连接");
        }
    }

    /**
     * 请求资料
     */
    void sendReturnCommand() {
        // Without a stream this only starts a connection; ConnectTask calls the method again once
        // the streams exist, and that second call sends the request.
        if (mmOutputStream == null) {
            new ConnectTask().execute(address);
            Log.d(LOG_TAG, "mmOutputStream 为空,创建连接");
        } else {
            try {
                Log.d(LOG_TAG, "mmOutputStream 不为空，发送请求成功广播");
                Log.d(LOG_TAG, String.valueOf(socket.isConnected()));
                // Hex text of the 9-byte request frame, framed by AA and BB like the replies, with
                // 0B in the position analysisData2 reads as the type.
                writeByteMessage("AA000B0000000000BB");
                broadcastUpdate(ACTION_ISREQUESTDATA);// 广播资料请求中
                // When reached from ConnectTask, this pause blocks the worker thread rather than
                // the UI thread.
                Thread.sleep(100);// 睡眠100毫秒
                // Each successful call starts one more ReadThread on the same input stream.
                createReadThread();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 建立Socket 连接,并接受从 MCU 传来的资料
     */
    class ConnectTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // params[0] is the address handed to execute, i.e. the static address as it was at
            // call time.
            BluetoothDevice device = mBluetoothAdapter
                    .getRemoteDevice(params[0]);// 根据蓝牙地址创建一个device对象，通过此对象创建Socket
            // A running scan slows a connection attempt, so it is stopped before connect().
            mBluetoothAdapter.cancelDiscovery();
            String msg;
            try {
                Log.d(LOG_TAG, "尝试创建连接");
                socket = device.createRfcommSocketToServiceRecord(uuid);// 创建Socket
                Log.d(LOG_TAG, "正在创建连接");
                int i = 0;
                // Up to five passes, but connect() runs only while isconnect is false and the loop
                // breaks after the first success; a failing connect() throws straight to the
                // catch, so a failure is not retried here.
                while (i < 5) {
                    i++;
                    Log.d(LOG_TAG, "循环连接" + i);
                    if (!isconnect) {
                        // Connect the device through the socket. This will block
                        // until it succeeds or throws an exception
                        socket.connect();
                        Log.d(LOG_TAG, "连接成功，发送连接成功广播");
                        broadcastUpdate(ACTION_ISCONNECT);
                        // The event is posted before the flag is set, so a subscriber acting at
                        // once can still read isconnect as false.
                        isconnect = true;

                        break;
                    }
                }
                Log.d(LOG_TAG,
                        "ON RESUME: BT connection established, data transfer link open.");
            } catch (IOException connectException) {
                // Unable to connect; close the socket and get out
                try {
                    // On failure the socket is closed and ACTION_ISCONNECTFAIL is posted; the
                    // stream fields keep their earlier values.
                    socket.close();
                    Log.d(LOG_TAG, "Socket 创建失败，发送创建连接失败广播");
                    broadcastUpdate(ACTION_ISCONNECTFAIL);
                    msg = "Socket 创建失败";
                    return msg;
                } catch (IOException closeException) {
                    Log.d(LOG_TAG,
                            "ON RESUME: Unable to close socket during connection failure",
                            closeException);
                    msg = "Socket 关闭失败";
                    return msg;
                }
            }
            try {// 建立Socket 输出串流，供发送数据用。
                // Streams are stored only after a connection, and once non-null they make later
                // sendReturnCommand calls write instead of reconnecting.
                mmOutputStream = socket.getOutputStream();
                Log.d(LOG_TAG, "mmOutputStream 创建成功");
                mmInputStream = socket.getInputStream();// 取得Socket输入串流物件
                Log.d(LOG_TAG, "mmInputStream 创建成功");
                // An interrupted pause is caught below and the task still returns the success
                // text.
                Thread.sleep(100);// 增加停顿
                // Runs on the worker thread; with mmOutputStream now set it sends the request
                // frame and starts ReadThread.
                sendReturnCommand();// 发送请求资料
            } catch (IOException e) {
                // if the stream is temporarily unavailable
                Log.d(LOG_TAG, "ON RESUME: Output stream creation failed.", e);
                msg = "Socket 流创建失败";
                return msg;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            msg = "蓝牙连接正常,Socket 创建成功";
            // 正常绑定连接,并且建立Socket
            return msg;
        }

        // AsyncTask当doInBackground方法完成时，系统将自动调用OnPostExecute
        @Override
        protected void onPostExecute(String result) {
            // Nothing is done with the result string beyond the default handling.
            super.onPostExecute(result);
        }
    }

    /**
     * 创建一个线程，用来监听数据的传递
     */
    public void createReadThread() {
        // Each call creates an independent reader on the shared mmInputStream.
        new ReadThread().start();
    }

    /**
     * 发送數值（十六进制串值String）.
     * @param msg 信息指令
     */
    public void writeByteMessage(String msg) {
        // String.valueOf on a byte array logs the array's identity, not its contents.
        Log.d(LOG_TAG, String.valueOf(msg.getBytes()));
        // A null output stream makes the call a logged no-op, and any exception from conversion or
        // write is caught and dropped, so callers get no sign of failure.
        try {
            if (mmOutputStream == null) {
                Log.d(LOG_TAG, "输出流为空");
                return;
            }
            byte[] send = TransUtils.hexStringToBytes(msg);// 将字符串转为byte[]
            mmOutputStream.write(send);// 输出
            Log.d(LOG_TAG, "成功发送数据");
        } catch (Exception e) {
        }
    }

    /**
     * 发送數值（十六进制byte）.
     */
    public void writeByteMessage(byte[] msg) {
        // Logged through TransUtils.Bytes2Hex with the frame length 9; the write below sends the
        // whole array and drops exceptions as the text overload does.
        Log.v(LOG_TAG, "你要发送的数据为:" + TransUtils.Bytes2Hex(msg, 9));
        try {
            if (mmOutputStream == null) {
                Log.d(LOG_TAG, "输出流为空");
                return;
            }
            mmOutputStream.write(msg);// 输出
            Log.d(LOG_TAG, "成功发送数据");
        } catch (Exception e) {
        }
    }

    /**
     * 分割数据，为对应的数据取值
     */
    public void analysisData() {

        // Reads ret, which must hold one 18-character frame. The fourth character, the low hex
        // digit of byte 1, picks group 0 to 7, and any other digit drops the frame; e.g.
        // AA010302E8030000BB gives group 1.
        switch (ret.substring(3, 4)) {
            case "0":
                analysisData2(0);
                break;
            case "1":
                analysisData2(1);
                break;
            case "2":
                analysisData2(2);
                break;
            case "3":
                analysisData2(3);
                break;
            case "4":
                analysisData2(4);
                break;
            case "5":
                analysisData2(5);
                break;
            case "6":
                analysisData2(6);
                break;
            case "7":
                analysisData2(7);
                break;

        }
    }


    private void analysisData2(int group) {
        // Frame layout in hex text: characters 0-1 are AA, 2-3 the group byte, 4-5 the type, 6-7
        // the channel, 8-11 a 16-bit value sent low byte first, and 16-17 BB.
        int channel = Integer.valueOf(ret.substring(6, 8), 16);
        // 数值为小端序：低字节在前
        short boost = Integer.valueOf(ret.substring(10, 12)
                + ret.substring(8, 10), 16).shortValue();
        // value is the unsigned form and boost the signed short of the same two bytes: E8 03 gives
        // 0x03E8 = 1000 for both, while 18 FC gives value 64536 and boost -1000.
        int value = Integer.valueOf(ret.substring(10, 12) + ret.substring(8, 10),
                16);
        // Q arrives in thousandths, so 1000 becomes 1.0.
        double q = value / 1000.0;
        // The type byte picks the target App field, and unlisted types are ignored. Indexed writes
        // are guarded by isIndex, so an out-of-range group or channel drops that one frame instead
        // of throwing.
        switch (Integer.valueOf(ret.substring(4, 6), 16)) {

            // Handled last, because ReadThread only parses a batch whose final frame is 0E; it
            // carries the config in the channel byte and the EQ and crossover combine codes in the
            // two value bytes.
            case 0xE:
                app._config = channel;
                app.combineState_EQ = Integer.valueOf(ret.substring(8, 10), 16)
                        .byteValue();
                app.allData.combineState_Crossover = Integer.valueOf(
                        ret.substring(10, 12), 16).byteValue();
                // Must follow the two assignments above, since it turns those raw codes into
                // front/rear flags.
                updateCombineState();// 设置组合状态
                broadcastUpdate(ACTION_LOAD_SUCCESS);
                Log.d(LOG_TAG, "数据传输结束");
                break;
            case 0x3:
                // E.g. AA010302E8030000BB stores 1.0 in _qs[1][2].
                if (isIndex(group, app._qs.length) && isIndex(channel, app._qs[group].length)) {
                    app._qs[group][channel] = q;
                }
                break;

            case 0x7:
                // Stored per group only; the channel byte is not used.
                if (isIndex(group, app._basses.length)) {
                    app._basses[group] = boost;
                }
                break;

            case 0x2:
                // Keeps the unsigned value, so the range is 0 to 65535.
                if (isIndex(group, app._f0s.length) && isIndex(channel, app._f0s[group].length)) {
                    app._f0s[group][channel] = value;
                }
                break;

            case 0x1:
                Log.d(LOG_TAG, "EQ");
                if (isIndex(group, app._boosts.length) && isIndex(channel, app._boosts[group].length)) {
                    app._boosts[group][channel] = boost;
                }
                break;
            case 0x8:
                // Types 08, 0A and 09 fill rows 0, 1 and 2 of _settings in that order, indexed by
                // group.
                if (isIndex(group, app._settings[0].length)) {
                    app._settings[0][group] = boost;
                }
                break;

            case 0x9:
                if (isIndex(group, app._settings[2].length)) {
                    app._settings[2][group] = boost;
                }
                break;

            case 0xA:
                if (isIndex(group, app._settings[1].length)) {
                    app._settings[1][group] = boost;
                }
                break;

            case 0x5:
                if (!isIndex(group, app._filters.length)) {
                    break;
                }
                // Type 05 stores the value in slot 2 and the slope in slot 3; type 04 fills slots
                // 0 and 1 the same way.
                app._filters[group][2] = value;
                // Channel codes 0 to 4 become slopes 0, 6, 12, 18 and 24; any other code leaves
                // slope at whatever the previous 04 or 05 frame set, since it is a field.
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
                app._filters[group][3] = slope;
                break;

            case 0x4:
                // Same slope mapping as type 05; it runs before the bounds check, so a dropped
                // frame still changes slope.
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
                if (isIndex(group, app._filters.length)) {
                    app._filters[group][0] = slope;
                    app._filters[group][1] = value;
                }
                break;

            case 0x6:
                if (isIndex(group, app._tdls.length)) {
                    // The channel byte is ignored and the unsigned value is stored.
                    app._tdls[group] = value;
                }
                break;

            case 0x18:
                Log.d(LOG_TAG, "//降噪门18H:" + boost);
                // No group index and no range check; if several 18 frames arrive, the last one
                // wins.
                app._noise = boost;
                break;

            case 0x12:
                Log.d(LOG_TAG, "//模拟路由电平12H:" + boost);
                if (isIndex(group, app._chIns.length) && isIndex(channel, app._chIns[group].length)) {
                    app._chIns[group][channel] = boost;
                }
                break;
            case 0x21:
                // Both resource arrays are loaded for every 21 frame; the channel indexes the
                // sound names and boost the frequency names.
                String[] sound = context.getResources().getStringArray(R.array.sound);
                String[] freq = context.getResources().getStringArray(R.array.freq);
                Log.d(LOG_TAG, "//路由配+置名21H");
                // Channel 0 needs no frequency entry, so boost is checked against the freq array
                // only when the channel is non-zero.
                if (!isIndex(group, app._soundAndFreqs.length)
                        || !isIndex(group, app._routeSettingNames.length)
                        || !isIndex(channel, sound.length)
                        || (channel != 0 && !isIndex(boost, freq.length))) {
                    break;
                }
                app._soundAndFreqs[group][0] = channel;
                app._soundAndFreqs[group][1] = boost;
                strSound = sound[channel];
                if (channel == 0) {
                    strFreq = "";
                } else {
                    strFreq = freq[boost];
                }
                // E.g. channel 2 with boost 1 joins sound[2] and freq[1], while channel 0 gives
                // sound[0] alone.
                app._routeSettingNames[group] = strSound + strFreq;
                break;
        }
    }

    /**
     * True for 0 <= index < length, so negative boosts fail it.
     */
    private static boolean isIndex(int index, int length) {
        return index >= 0 && index < length;
    }

    public void updateCombineState() {
        // Codes 0 and 4 clear both [front, rear] flags, 1 sets front, 2 sets rear, 3 sets both,
        // and any other code leaves them as they were.
        switch (app.combineState_EQ) {
            case 0: {// 前后不组合
                app.combineState_EQ_front_rear[0] = false;
                app.combineState_EQ_front_rear[1] = false;
                break;
            }
            case 1: {// 前组合
                app.combineState_EQ_front_rear[0] = true;
                app.combineState_EQ_front_rear[1] = false;
                break;
            }
            case 2: {// 后组合
                app.combineState_EQ_front_rear[0] = false;
                app.combineState_EQ_front_rear[1] = true;
                break;
            }
            case 3: {// 前后都组合
                app.combineState_EQ_front_rear[0] = true;
                app.combineState_EQ_front_rear[1] = true;
                break;
            }
            case 4: {// 左右不组合
                app.combineState_EQ_front_rear[0] = false;
                app.combineState_EQ_front_rear[1] = false;
            }
        }
        // Same mapping, applied to the crossover flags in app.allData.
        switch (app.allData.combineState_Crossover) {
            case 0: {// 前后不组合
                app.allData.combineState_Crossover_front_rear[0] = false;
                app.allData.combineState_Crossover_front_rear[1] = false;
                break;
            }
            case 1: {// 前组合
                app.allData.combineState_Crossover_front_rear[0] = true;
                app.allData.combineState_Crossover_front_rear[1] = false;
                break;
            }
            case 2: {// 后组合
                app.allData.combineState_Crossover_front_rear[0] = false;
                app.allData.combineState_Crossover_front_rear[1] = true;
                break;
            }
            case 3: {// 前后都组合
                app.allData.combineState_Crossover_front_rear[0] = true;
                app.allData.combineState_Crossover_front_rear[1] = true;
                break;
            }
            case 4: {// 左右不组合
                app.allData.combineState_Crossover_front_rear[0] = false;
                app.allData.combineState_Crossover_front_rear[1] = false;
            }
        }

    }

    // 接着創建一個Thread，用來監聽資料的傳遞
    class ReadThread extends Thread {

        /**
         * Reads fixed 9-byte frames until one of four end conditions is met: a malformed frame,
         * the power-off frame, a full batch of 502 frames, or a read failure.
         */
        public void run() {
            Log.d(LOG_TAG, "ReadThread::");
            super.run();
            int bytes;
            // Only the first 9 bytes are used.
            byte[] dataPack = new byte[1024];

            // Holds accepted frames as hex text, 18 characters each.
            StringBuffer tempSb = new StringBuffer();
            int records = 0;
            while (true) {
                // readFully blocks until 9 bytes arrive and throws EOFException, an IOException,
                // if the stream ends first; DataInputStream keeps no buffer, so wrapping the
                // stream anew on each pass loses no data.
                try {
                    // Read from the InputStream
                    new DataInputStream(mmInputStream).readFully(dataPack, 0, 9);// 读满一条9字节指令，流结束时抛出EOFException
                    bytes = 9;
                    records++;
                    // ret is overwritten with every frame, so anything reading it meanwhile sees
                    // the newest one.
                    ret = TransUtils.Bytes2Hex(dataPack, 9);// 将byte转换成字符串
                    Log.d(LOG_TAG, "读到数据::" + bytes + "," + ret + "," + records);
                    Thread.sleep(20);
                    // A frame that does not start with AA and end with BB stops reading at once
                    // with ACTION_COMM_WRONG; the gathered frames are discarded and the connection
                    // stays open.
                    if (!ret.substring(0, 2).equals("AA")
                            || !ret.substring(ret.length() - 2, ret.length())
                            .equals("BB")) {

                        Log.d(LOG_TAG, "指令不正确的错误数据::");
                        tempSb.delete(0, tempSb.length());
                        broadcastUpdate(ACTION_COMM_WRONG);
                        return;
                    } else if (ret.equals("AA00220000000000BB")) {
                        // This exact frame stops reading and posts ACTION_AMP_CLOSE.
                        Log.d(LOG_TAG, "主机关闭" + tempSb);
                        tempSb.delete(0, tempSb.length());
                        broadcastUpdate(ACTION_AMP_CLOSE);
                        return;
                    } else if (ret.substring(0, 2).equals("AA")
                            && ret.substring(ret.length() - 2, ret.length())
                            .equals("BB") && tempSb.length() < 9036) {

                        // Appending stops at 9036 characters, though the size check below ends the
                        // thread as soon as that length is reached.
                        tempSb.append(ret);
                        Log.d(LOG_TAG, "正確數據，正在接拼");
                    }

                    // 收满 502 条 18 字符的指令后才解析
                    if (tempSb.length() == 9036) {
                        // 9036 / 18 = 502 frames. The newest frame, still in ret, must be type 0E,
                        // or else the whole batch is rejected with ACTION_LOAD_FAIL.
                        if (ret.substring(4, 6).equals("0E")) {
                            Log.d(LOG_TAG, "接收完毕");
                            for (int i = 0; i < tempSb.length() / 18; i++) {
                                // Slice i covers characters 18i to 18i+18 and is put into ret
                                // before analysisData, which reads only that field.
                                ret = tempSb.substring(i * 18, 18 + i * 18);
                                analysisData();
                                Log.d(LOG_TAG, "截取:" + i + "-" + ret);
                            }

                            // Clearing and returning ends this reader; the next sendReturnCommand
                            // starts a new one.
                            tempSb.delete(0, tempSb.length());
                            return;
                        } else {
                            Log.d(LOG_TAG, "不适用本程式的错误数据::");

                            tempSb.delete(0, tempSb.length());
                            broadcastUpdate(ACTION_LOAD_FAIL);
                            return;
                        }
                    }

                } catch (InterruptedException e) {
                    // An interrupted sleep is printed and reading goes on.
                    e.printStackTrace();
                } catch (IOException e) {
                    // A read failure counts as a lost link: the event is posted, the flag cleared
                    // and the streams nulled, so createConnect and sendReturnCommand will
                    // reconnect.
                    Log.e(LOG_TAG, "断开连接，发送断开连接广播", e);
                    broadcastUpdate(ACTION_ISDISCONNECT);
                    tempSb.delete(0, tempSb.length());
                    isconnect = false;
                    try {
                        // If one close throws, the closes and null assignments after it are
                        // skipped.
                        mmOutputStream.close();
                        mmOutputStream = null;
                        Log.d(LOG_TAG, "mmOutputStream 关闭");
                        mmInputStream.close();
                        mmInputStream = null;
                        Log.d(LOG_TAG, "mmInputStream 关闭");
                        socket.close();
                        Log.d(LOG_TAG, "Socket 关闭");
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    private void broadcastUpdate(String Action) {
        // Only the action is set; the Intent is wrapped in a BroadcastEvent and posted on the
        // default EventBus rather than sent as an Android broadcast, so only EventBus subscribers
        // receive it.
        final Intent intent = new Intent(Action);
        Log.d(LOG_TAG, "发送数据到广播action:" + Action);
        Log.d(LOG_TAG, "发送数据到广播intent:" + intent);
        // The event also carries the current static address and the SPP UUID text.
        EventBus.getDefault().post(new BroadcastEvent(context, intent, address, SPP_UUID));
    }

    /**
     * Binder 类，继承Binder ，这只是通信的一小部分，IBinder接口才是重要的 其中可以获得直接当前的Service对象，实现交互
     */
    public class LocalBinder extends Binder {

        public BT20Manager getService() {

            // Returns this very instance, so bound clients share its fields such as isconnect and
            // ret.
            return BT20Manager.this;
        }
    }

}

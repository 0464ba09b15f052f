/*
 * Keeps a socket open for the logged-in child account and acts on the lock replies the server
 * sends. connectMonitor posts the child id over HTTP to fetch the parent ids, joins them into
 * child_parent_idStr, then connects TcpClient and registers dataReceiveListener. On success the
 * string is sent and a heartbeat resends it every HEART_BEAT_RATE. HTTP or connect failures
 * schedule connectTryRunnable after retryConnectDuration seconds, which calls connectMonitor
 * again. isConnecting, set when an attempt starts and cleared by the error, connect-success and
 * connect-fail callbacks, stops attempts overlapping.
 */
package com.draviria.young.util;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.draviria.young.app.MyApplication;
import com.draviria.young.bean.BaseEntity;
import com.draviria.young.common.myokhttp.MyOkHttp;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TcpUtils {

    public static TcpUtils tcpUtils;
    /**
     * Used only in log messages; connectTryRunnable raises it, and reConnectMonitor and the
     * failing path of send reset it to 0.
     */
    public int retryConnectCount = 0;
    /**
     * Given in seconds and multiplied by 1000 for postDelayed, so 10 becomes 10000 ms.
     */
    public int retryConnectDuration = 10;

    public boolean isConnecting = false;
    /**
     * Holds the child id followed by the parent ids, comma separated. It is reset to "" whenever
     * connectMonitor starts or bails out, and send treats "" as not ready.
     */
    private static String child_parent_idStr = "";
    public Handler myHandler;
    public Runnable runnable;
    public boolean isNeedRepeat = true;
    public boolean isLocked = false;
    public boolean isLockedForSystem = false;
    /**
     * Holds the time of the last successful heartbeat; starting at 0 makes the first heartbeat run
     * send at once.
     */
    private long sendTime = 0L;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread needs one.
     */
    private Handler mHandler = new Handler();
    private static final long HEART_BEAT_RATE = 10000;

    public static TcpUtils getInstance() {
        if (tcpUtils == null) {
            synchronized (TcpUtils.class) {
                tcpUtils = new TcpUtils();
            }
        }
        return tcpUtils;
    }

    /**
     * 心跳包设置
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends only after HEART_BEAT_RATE ms since the last success, and reposts itself in
            // every case until a failure path removes it.
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                boolean isSuccess = send(child_parent_idStr);
                if (!isSuccess) {
                    // This call covers a failed socket write. When send found no connection it
                    // already called connectMonitor, and the isConnecting guard stops a second
                    // attempt.
                    connectMonitor();
                } else {
                    sendTime = System.currentTimeMillis();
                }
            }
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    /**
     * 心跳重连设置
     */
    private Runnable connectTryRunnable = new Runnable() {
        @Override
        public void run() {
            getInstance().retryConnectCount++;
            connectMonitor();
        }
    };

    public void connectMonitor() {
        // Needs the cached login flag "1" and a non-empty child id; if either is missing, the
        // payload is cleared so send sees it as not ready.
        if (!CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_LOGIN).equals("1")) {
            Logger.e("用户未登录，无法发起scoket");
            child_parent_idStr = "";
            return;
        }
        if (TextUtils.isEmpty(CommonUtils.getInstance().childInfo().getId())) {
            child_parent_idStr = "";
            return;
        }
        if (isConnecting) {
            return;
        }
        isConnecting = true;
        Log.w("Socket", "======================开始连接心跳   第" + (getInstance().retryConnectCount + 1) + "次  ======================");
        Logger.i("scoket开始重连.......");
        Map param = new HashMap<>();
        param.put("childrenId", CommonUtils.getInstance().childInfo().getId());
        child_parent_idStr = "";
        String json = new Gson().toJson(param);

        PostRequest request = OkGo.post(MyOkHttp.k_URL + "/restful/AppLoginInfo/SelectParentids")
                .tag(this);
        request.upJson(json).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                List<String> userIdsList = new ArrayList<>();
                BaseEntity entity = GsonHelper.getInstance().fromJsonObject(response.body(), ArrayList.class);
                // Child "7" with data [3.0, 1.2345678E7] gives "7,3,12345678"; null data leaves
                // just "7".
                child_parent_idStr = CommonUtils.getInstance().childInfo().getId();
                for (int i = 0; entity.getData() != null && i < ((ArrayList<?>) entity.getData()).size(); i++) {
                    Object idValue = ((ArrayList<?>) entity.getData()).get(i);
                    // Gson 把数字读成 Double，大的 id 会变成 1.2345678E7 这样的写法
                    String id = idValue instanceof Double ? String.valueOf(((Double) idValue).longValue()) : idValue + "";
                    // Strips ".0" from non-Double values as well; for example, the string "5.0"
                    // becomes "5".
                    id = id.replace(".0", "");
                    child_parent_idStr = child_parent_idStr + "," + id;
                }
                Log.w("Socket", "child_parent_idStr1:" + child_parent_idStr);
                initListener();
                initDataReceiver();

            }

            @Override
            public void onError(Response<String> response) {
                Log.w("debug", "lockStatus-onError:" + response);
                super.onError(response);
                // If the socket is already up, a failed lookup only ends this attempt; otherwise
                // the heartbeat stops and a retry is scheduled.
                if (TcpClient.getInstance().isConnect()) {
                    isConnecting = false;
                    return;
                }
                isConnecting = false;
                mHandler.removeCallbacks(heartBeatRunnable);
                mHandler.postDelayed(connectTryRunnable, retryConnectDuration * 1000);
            }
        });
    }

    /**
     * Goes through send, so a missing connection or payload starts a reconnect instead.
     */
    public void reSend() {
        Logger.i("socket:::网络切换成功，尝试发包");
        send(child_parent_idStr);
    }

    /**
     * isForce disconnects first; otherwise a live connection only gets the payload resent. A
     * reconnect resets the counter and cancels the caller's handler callback; needRepeat is only
     * stored.
     */
    public void reConnectMonitor(boolean isForce, boolean needRepeat) {
        if (isConnecting) {
            Logger.i("socket:::心跳检测正在连接中");
            return;
        }
        isNeedRepeat = needRepeat;
        Logger.i("socket:::心跳检测正在重新连接中：    " + (isForce ? "强制重连" : "正常重连") + "    " + (needRepeat ? "需要重复" : "不需重复"));
        if (isForce) {
            disconnect();
        } else {
            if (TcpClient.getInstance().isConnect()) {
                Logger.i("socket:::心跳检测正常，无需重新连接");
                send(child_parent_idStr);
                return;
            }
        }
        if (TextUtils.isEmpty(child_parent_idStr) || !TcpClient.getInstance().isConnect()) {
            getInstance().retryConnectCount = 0;
            if (runnable != null && myHandler != null) {
                myHandler.removeCallbacks(runnable);
                myHandler = null;
            }
            connectMonitor();
        }
    }

    private void initListener() {
        String IP = MyOkHttp.k_URL_SOC;
        String PORT = MyOkHttp.k_PORT_SOC;
        Log.i("Socket", "开始连接--第" + (getInstance().retryConnectCount + 1) + "次");
        if (TextUtils.isEmpty(IP)) {
            return;
        }
        if (TextUtils.isEmpty(PORT)) {
            return;
        }
        isConnecting = true;
        // A non-numeric port makes Integer.parseInt throw NumberFormatException.
        connect(IP, Integer.parseInt(PORT));
    }

    private void initDataReceiver() {
        TcpClient.getInstance().setOnDataReceiveListener(dataReceiveListener);
    }

    private TcpClient.OnDataReceiveListener dataReceiveListener = new TcpClient.OnDataReceiveListener() {

        @Override
        public void onConnectSuccess() {
            isConnecting = false;
            Logger.i("socket:::心跳连接-成功--第" + (getInstance().retryConnectCount + 1) + "次");
            Logger.i("socket:::开始 发送   第" + (getInstance().retryConnectCount + 1) + "次");
            send(child_parent_idStr);
            mHandler.removeCallbacks(connectTryRunnable);
            // The heartbeat first runs HEART_BEAT_RATE ms after connecting.
            mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
        }

        @Override
        public void onConnectFail() {
            Logger.i("socket:::心跳连接-失败--第" + (getInstance().retryConnectCount + 1) + "次");
            boolean connect = TcpClient.getInstance().isConnect();
            if (connect) {
                isConnecting = false;
                return;
            }
            isConnecting = false;
            mHandler.removeCallbacks(heartBeatRunnable);
            mHandler.postDelayed(connectTryRunnable, retryConnectDuration * 1000);
        }

        @Override
        public void onDataReceive(byte[] buffer, int offset, int length) {
            String json = "";

            try {
                json = new String(buffer, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Only the first offset bytes of buffer are taken as the reply text.
            byte[] realBuf = new byte[offset];
            System.arraycopy(buffer, 0, realBuf, 0, offset);

            try {
                json = new String(realBuf, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Logger.i("socket:::检测到服务端 响应内容：" + json + "    第" + (getInstance().retryConnectCount + 1) + "次");
            String lockStatus = null;
            Logger.i("lockStatus:" + json);
            try {
                lockStatus = new String("1".getBytes("iso-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            try {
                json = new String(json.trim().getBytes("iso-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Any reply other than "1", including an empty one, asks for a lock, and "1" asks for
            // an unlock. A request is made only when the cached k_IS_LOCKING flag shows the other
            // state.
            if (!json.equals(lockStatus)) {
                Logger.i("socket反馈操作：需要上锁");
                if (!CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_LOCKING).equals("1")) {
                    Logger.w("去上锁");
                    new MyApplication().requestForUpdateLockStatus(true, "2", "1");
                } else {
                    Logger.i("设备状态：已上锁");
                }
            } else {
                Logger.i("socket反馈操作：需要解锁");
                if (CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_LOCKING).equals("1")) {
                    Logger.w("去解锁");
                    new MyApplication().requestForUpdateLockStatus(false, "1", "1");
                } else {
                    Logger.i("设备状态：已解锁");
                }
            }
        }
    };


    private void connect(String IP, int PORT) {
        TcpClient.getInstance().connect(IP, PORT);
    }

    public void disconnect() {
        TcpClient.getInstance().disconnect();
    }

    /**
     * The check reads the static field, while the parameter is what gets sent; every caller here
     * passes that field.
     */
    private boolean send(String child_parent_idStr) {
        if (!CommonUtils.getInstance().getStringCache(CommonUtils.k_IS_LOGIN).equals("1")) {
            Logger.e("暂未登录，无法发送scoket");
            return false;
        }
        if (TextUtils.isEmpty(TcpUtils.child_parent_idStr) || !TcpClient.getInstance().isConnect()) {
            TcpUtils.getInstance().retryConnectCount = 0;
            if (runnable != null && myHandler != null) {
                myHandler.removeCallbacks(runnable);
                myHandler = null;
            }
            Logger.e("向服务端发送失败，去重连");
            connectMonitor();
            return false;
        }
        Logger.i("=======================================================================");
        Logger.i("向服务端发送：" + child_parent_idStr);
        return TcpClient.getInstance().sendChsPrtCmds(child_parent_idStr, 1001);
    }

    /**
     * Encoding and decoding with UTF-8 returns a string equal to str.
     */
    public static String toUtf8(String str) {
        String result = null;
        try {
            result = new String(str.getBytes("utf-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

}

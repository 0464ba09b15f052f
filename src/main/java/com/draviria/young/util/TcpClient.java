/*
 * Keeps one TCP connection to a given host and port, sends newline-terminated "cmd:content"
 * commands and splits incoming bytes into lines. connect, sendChsPrtCmds and disconnect queue
 * tasks on a single executor, so they run one at a time in call order, while each connection gets
 * its own reader thread. mSocket, mOutputStream and isConnect are shared by these threads;
 * closeSocket clears all three under the instance lock, and the reader compares its socket with
 * mSocket to tell whether it is still the current one.
 */
package com.draviria.young.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Socket client used by TcpUtils. Connecting and writing run on one background thread, reading
 * on its own thread; every listener callback is posted to the main thread. The peer answers each
 * line with one line, so each received line (without its "\n") is handed over as one
 * onDataReceive call.
 */
public class TcpClient {

    private static TcpClient mTcpClient;

    /**
     * Milliseconds, so a connect attempt gives up after 10 seconds.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private volatile Socket mSocket;
    private volatile OutputStream mOutputStream;
    private volatile boolean isConnect = false;
    private OnDataReceiveListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static TcpClient getInstance() {
        if (mTcpClient == null) {
            synchronized (TcpClient.class) {
                if (mTcpClient == null) {
                    mTcpClient = new TcpClient();
                }
            }
        }
        return mTcpClient;
    }

    private TcpClient() {
    }

    public void connect(final String ip, final int port) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Any earlier socket is closed first; its reader then sees socket != mSocket and
                // stays silent.
                closeSocket();
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                    mOutputStream = socket.getOutputStream();
                    mSocket = socket;
                    isConnect = true;
                    startReader(socket);
                    postConnectSuccess();
                } catch (IOException e) {
                    Log.w("Socket", "connect fail: " + e);
                    try {
                        // Closes the half-made socket; isConnect is already false from closeSocket
                        // above.
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    postConnectFail();
                }
            }
        });
    }

    private void startReader(final Socket socket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Bytes are gathered until '\n'; splitting on the raw byte keeps multi-byte UTF-8
                // characters whole, since 0x0A never occurs inside them. E.g. reading "3:ok\n4:"
                // posts "3:ok" (4 bytes) and keeps "4:" for the next read.
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                try {
                    InputStream inputStream = socket.getInputStream();
                    int count;
                    // The loop ends at end of stream or, through IOException, when the socket is
                    // closed; bytes after the last newline are then dropped.
                    while ((count = inputStream.read(buffer)) != -1) {
                        for (int i = 0; i < count; i++) {
                            if (buffer[i] == '\n') {
                                postData(line.toByteArray());
                                line.reset();
                            } else {
                                line.write(buffer[i]);
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.w("Socket", "read fail: " + e);
                }
                // A socket closed by disconnect() or replaced by a new connect() is not reported.
                if (socket == mSocket) {
                    closeSocket();
                    postConnectFail();
                }
            }
        }, "TcpClient-reader").start();
    }

    public void disconnect() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                closeSocket();
            }
        });
        // Set at once, so a send right after disconnect returns false even before the queued close
        // runs.
        isConnect = false;
    }

    public boolean isConnect() {
        return isConnect;
    }

    /**
     * Queues one line "cmd:content\n" and returns true when the socket is connected. A failed
     * write closes the socket and reports onConnectFail.
     */
    public boolean sendChsPrtCmds(final String content, final int cmd) {
        // Checked on the caller's thread; the queued write may still find the stream gone and then
        // does nothing.
        if (!isConnect) {
            return false;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                OutputStream out = mOutputStream;
                if (out == null) {
                    return;
                }
                try {
                    // E.g. cmd 5 and content "abc" write the UTF-8 bytes of "5:abc\n".
                    out.write((cmd + ":" + content + "\n").getBytes("UTF-8"));
                    out.flush();
                } catch (IOException e) {
                    Log.w("Socket", "send fail: " + e);
                    closeSocket();
                    postConnectFail();
                }
            }
        });
        return true;
    }

    public void setOnDataReceiveListener(OnDataReceiveListener listener) {
        mListener = listener;
    }

    /**
     * Synchronized because the executor and reader threads both call it; clearing mSocket before
     * closing is what makes the reader's identity check fail for sockets closed on purpose.
     */
    private synchronized void closeSocket() {
        isConnect = false;
        Socket socket = mSocket;
        mSocket = null;
        mOutputStream = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The posted task reads mListener when it runs on the main thread, so whichever listener is
     * set at that moment gets the call.
     */
    private void postConnectSuccess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onConnectSuccess();
                }
            }
        });
    }

    private void postConnectFail() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onConnectFail();
                }
            }
        });
    }

    private void postData(final byte[] data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onDataReceive(data, data.length, data.length);
                }
            }
        });
    }

    public interface OnDataReceiveListener {
        void onConnectSuccess();

        void onConnectFail();

        /**
         * @param offset the number of bytes received (TcpUtils reads it as the count)
         */
        void onDataReceive(byte[] buffer, int offset, int length);
    }
}

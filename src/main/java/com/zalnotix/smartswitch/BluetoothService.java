/*
 * Keeps at most one connecting thread and one reading thread for a single RFCOMM socket, and turns
 * what they do into Handler messages. connect() stops whatever is running, then a ConnectThread
 * opens the socket and, if it is still the current attempt, hands it to connected(), which starts
 * a ConnectedThread that forwards every chunk it reads. The fields are changed under the service's
 * monitor, and a thread acts on its result only while the matching field still points at it, so a
 * thread replaced by stop() or a newer connect() exits without messages.
 */
package com.zalnotix.smartswitch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Keeps the RFCOMM connection to the serial module on the controller board. Connecting and
 * reading run on their own threads; every event reaches the UI through the Handler, with the
 * codes and keys of Constants.
 */
public class BluetoothService {

    // Serial port profile
    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Connection states, sent as arg1 of MESSAGE_STATE_CHANGE
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private final Handler mHandler;
    /**
     * Changed only through setState, so every change of state also reaches the Handler as a
     * message.
     */
    private int mState = STATE_NONE;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public BluetoothService(Handler handler) {
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Drops any connection and starts connecting to the device.
     */
    public synchronized void connect(BluetoothDevice device) {
        // The old threads are stopped and their fields cleared first, so they find they are no
        // longer current and send nothing. stop() reports STATE_NONE only when the state was not
        // already NONE, so a connect from idle sends just CONNECTING.
        stop();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // The state is set after start() but under the same lock, so the new thread cannot enter
        // connected(), which needs that lock, before CONNECTING is sent; CONNECTED therefore
        // always follows CONNECTING.
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        // The name is queued before the state change, so the receiver already has it when it
        // handles STATE_CONNECTED.
        sendText(Constants.MESSAGE_DEVICE_NAME, Constants.DEVICE_NAME, device.getName());
        setState(STATE_CONNECTED);
    }

    /**
     * Closes the socket, if any. Threads stopped here report nothing.
     */
    public synchronized void stop() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (mState != STATE_NONE) {
            setState(STATE_NONE);
        }
    }

    /**
     * Writes the bytes to the module. Returns false, having sent nothing, unless connected.
     */
    public boolean write(byte[] out) {
        ConnectedThread thread;
        // Only the lookup is locked; the blocking socket write runs outside the monitor so that it
        // does not hold up connect, stop or the threads' callbacks.
        synchronized (this) {
            if (mState != STATE_CONNECTED) return false;
            thread = mConnectedThread;
        }
        thread.write(out);
        return true;
    }

    private void sendText(int what, String key, String text) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private void sendToast(String text) {
        sendText(Constants.MESSAGE_TOAST, Constants.TOAST, text);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        /**
         * Volatile because run() assigns it on this thread while cancel() may run on the thread
         * calling stop(); it is null until the socket is created, which cancel() allows for.
         */
        private volatile BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        public void run() {
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SERIAL_UUID);
                // Blocks until the link is up or fails; closing the socket from cancel() makes it
                // throw, which lands in the catch below.
                mSocket.connect();
            } catch (IOException e) {
                // The socket is always closed, but the failure toast, STATE_NONE and RETRY go out
                // only if no stop() or newer connect() has replaced this attempt.
                cancel();
                synchronized (BluetoothService.this) {
                    if (mConnectThread == this) {
                        mConnectThread = null;
                        sendToast("Unable to connect device");
                        setState(STATE_NONE);
                        mHandler.obtainMessage(Constants.RETRY).sendToTarget();
                    }
                }
                return;
            }
            synchronized (BluetoothService.this) {
                if (mConnectThread == this) {
                    connected(mSocket, mDevice);
                } else {
                    cancel();
                }
            }
        }

        void cancel() {
            try {
                if (mSocket != null) mSocket.close();
            } catch (IOException e) {
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
        }

        public void run() {
            // Each read sends a copy cut to its length, so the buffer can be reused at once; a
            // 2-byte reply gives arg1 2 and a 2-byte array.
            byte[] buffer = new byte[1024];
            try {
                InputStream in = mSocket.getInputStream();
                int bytes;
                // A return of -1 at end of stream ends the loop, and a closed socket throws
                // instead; both paths reach the check below.
                while ((bytes = in.read(buffer)) >= 0) {
                    mHandler.obtainMessage(Constants.MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes))
                            .sendToTarget();
                }
            } catch (IOException e) {
            }
            // Reports the loss only while this thread is still current, so a thread ended by
            // stop() exits silently.
            synchronized (BluetoothService.this) {
                if (mConnectedThread == this) {
                    mConnectedThread = null;
                    cancel();
                    sendToast("Device connection was lost");
                    setState(STATE_NONE);
                }
            }
        }

        void write(byte[] buffer) {
            try {
                OutputStream out = mSocket.getOutputStream();
                out.write(buffer);
                out.flush();
                mHandler.obtainMessage(Constants.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                sendToast("Unable to send");
            }
        }

        void cancel() {
            try {
                mSocket.close();
            } catch (IOException e) {
            }
        }
    }
}

/*
 * Ties the action-bar menu, a dialog of paired devices and a BluetoothService together on the main
 * thread. The Connect item either asks the system to turn Bluetooth on or lists the bonded
 * devices; picking one calls connect(), and the service's messages come back through mHandler,
 * which updates the subtitle, shows replies and errors as toasts and reopens the device list on
 * RETRY. sendMessage() is the path commands take to the module, and onDestroy stops the service so
 * its threads do not outlive the activity.
 */
package com.zalnotix.smartswitch;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The app's start: shows the device list (HeadlinesFragment) and sends each switch command to
 * the Bluetooth module through BluetoothService.
 */
public class MainActivity extends FragmentActivity
        implements HeadlinesFragment.OnHeadlineSelectedListener, NameDialogFragment.NameDialogListener {

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothService mService;
    /**
     * Filled from MESSAGE_DEVICE_NAME, which the service queues just before STATE_CONNECTED, so
     * the subtitle can show the name.
     */
    private String mConnectedDeviceName;

    /**
     * Acts on the messages that BluetoothService sends.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so the service's threads can post from any thread while every
        // view update runs on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MESSAGE_STATE_CHANGE:
                    // arg1 holds the state from setState; any value other than CONNECTED or
                    // CONNECTING, STATE_NONE included, shows Not connected.
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            getActionBar().setSubtitle("Connected to " + mConnectedDeviceName);
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            getActionBar().setSubtitle("Connecting...");
                            break;
                        default:
                            getActionBar().setSubtitle("Not connected");
                    }
                    break;
                case Constants.MESSAGE_WRITE:
                    // trim removes leading and trailing whitespace, so a sent "A\n" is logged as
                    // "A".
                    Log.d("MainActivity", "Sent " + new String((byte[]) msg.obj).trim());
                    break;
                case Constants.MESSAGE_READ:
                    // Decodes only arg1 bytes with the platform default charset; each read chunk
                    // becomes its own toast, so a reply split across reads shows in pieces.
                    toast(new String((byte[]) msg.obj, 0, msg.arg1));
                    break;
                case Constants.MESSAGE_DEVICE_NAME:
                    mConnectedDeviceName = msg.getData().getString(Constants.DEVICE_NAME);
                    break;
                case Constants.MESSAGE_TOAST:
                    toast(msg.getData().getString(Constants.TOAST));
                    break;
                case Constants.RETRY:
                    // Sent after a failed connect, so the user can pick a device again without
                    // reopening the menu.
                    showPairedDevices();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mService = new BluetoothService(mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop() clears the thread fields, so the closed threads have nothing current to report
        // through after the activity is gone.
        mService.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.connect) {
            // When Bluetooth is off, only the system enable request is started; the user picks
            // Connect again once it is on.
            if (mBluetoothAdapter.isEnabled()) {
                showPairedDevices();
            } else {
                startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            }
            return true;
        }
        if (item.getItemId() == R.id.change_device) {
            new NameDialogFragment().show(getFragmentManager(), "change_device");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the paired devices by name and connects to the one picked.
     */
    private void showPairedDevices() {
        // The bonded set is copied into a list so that a dialog index picks the device at the same
        // position as its name.
        final ArrayList<BluetoothDevice> devices = new ArrayList<>(mBluetoothAdapter.getBondedDevices());
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle("Connect")
                .setItems(names, (dialog, which) -> mService.connect(devices.get(which)))
                .show();
    }

    /**
     * Writes a command to the module, or tells the user that there is no connection.
     */
    public void sendMessage(String message) {
        // getBytes uses the platform default charset; write returns false only when the service is
        // not CONNECTED, and then nothing is sent.
        if (!mService.write(message.getBytes())) {
            toast("Not connected");
        }
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onArticleSelected(String article) {
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    }
}

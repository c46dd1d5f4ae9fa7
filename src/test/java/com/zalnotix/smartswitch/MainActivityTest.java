/*
 * Drives MainActivity through its menu, device list and dialogs under Robolectric, against a
 * shadow adapter with one bonded device. setUp turns the adapter on and bonds a single named
 * device before building the activity, so the Connect dialog has exactly one row. Bytes written to
 * the module are read back from the socket's output sink, replies are fed into its input stream,
 * and waitFor pumps the main looper while the service's own threads run, since their messages take
 * effect only when the looper is idled.
 */
package com.zalnotix.smartswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Must match the service's UUID, because the tests reach the connection's streams by asking
     * the device for a socket with it.
     */
    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothDevice module;
    private MainActivity activity;

    @Before
    public void setUp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter on, Connect shows the paired list; the enable-request test turns it off
        // to take the other branch.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        module = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(module).setName("HC-05");
        // A single bonded device gives the picker one row, so clickOnItem(0) in pickModule always
        // picks it.
        shadowOf(adapter).setBondedDevices(Collections.singleton(module));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ListView deviceList(MainActivity activity) {
        return activity.findViewById(android.R.id.list);
    }

    private View row(int position) {
        // getChildAt returns the laid-out child view rather than the adapter item; the scrolling
        // case relies on this to hand row 0's view to another position.
        return deviceList(activity).getChildAt(position);
    }

    private int imageId(View row, int id) {
        // Compares drawables by the resource id Robolectric records for them, rather than by the
        // drawable objects.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Picks the module in the "Connect" list and returns that list. */
    private AlertDialog pickModule() {
        shadowOf(activity).clickMenuItem(R.id.connect);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(0);
        return picker;
    }

    private void connectToModule() throws InterruptedException {
        pickModule();
        waitFor(() -> "Connected to HC-05".equals(subtitle()));
        assertEquals("Connected to HC-05", subtitle());
    }

    /** Runs the main looper until the Bluetooth threads' messages make the condition true. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, then returns without
        // failing; the callers assert afterwards, so a timeout shows as an assertion failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // The sleep gives the connect or read thread time to post; idle then delivers those
            // messages to the activity's Handler.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String subtitle() {
        return String.valueOf(activity.getActionBar().getSubtitle());
    }

    private String written() throws Exception {
        InputStream sink = shadowOf(module.createRfcommSocketToServiceRecord(SERIAL_UUID)).getOutputStreamSink();
        // available() gives the bytes buffered so far, so this reads everything written up to now.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes);
    }

    @Test
    public void startShowsTheSeededDevicesSwitchedOff() {
        String[] names = {"TV", "AC", "Fan 1", "Fan 2", "Light 1", "Light 2", "Curtains 1"};
        int[] offImages = {R.drawable.tv_off, R.drawable.ac, R.drawable.fan, R.drawable.fan,
                R.drawable.light_off, R.drawable.light_off, R.drawable.curtains};
        ListView list = deviceList(activity);
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            View row = row(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.device_name)).getText().toString());
            assertEquals(offImages[i], imageId(row, R.id.imgIcon));
            assertFalse(((Switch) row.findViewById(R.id.device_switch)).isChecked());
        }
        // The table is emptied after loading and seeded again, so a second start lists no duplicates.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Counts adapter items rather than child views, so rows that are not laid out still count.
        assertEquals(names.length, deviceList(second).getAdapter().getCount());
    }

    @Test
    public void everySwitchSendsItsCommandToTheModule() throws Exception {
        connectToModule();
        StringBuilder expected = new StringBuilder();
        // Each pair holds the expected on character and off character for the row at the same
        // index; every row is switched on and then off, so each row adds both characters, each
        // followed by a newline.
        String[] onOff = {"AZ", "BY", "CX", "DW", "EV", "FU", "GT"};
        for (int i = 0; i < onOff.length; i++) {
            View row = row(i);
            Switch deviceSwitch = row.findViewById(R.id.device_switch);
            deviceSwitch.performClick();
            // While switched on, the row must show the on icon of the Device at that adapter
            // position.
            assertEquals(((Device) deviceList(activity).getAdapter().getItem(i)).icon_on, imageId(row, R.id.imgIcon));
            deviceSwitch.performClick();
            expected.append(onOff[i].charAt(0)).append('\n').append(onOff[i].charAt(1)).append('\n');
        }
        // Scrolling hands the switched-on TV row to AC, which is off; binding it sends nothing.
        ((Switch) row(0).findViewById(R.id.device_switch)).performClick();
        deviceList(activity).getAdapter().getView(1, row(0), deviceList(activity));
        // The trailing A comes from switching the TV row on again just above; the rebinding adds
        // nothing after it.
        assertEquals(expected.append("A\n").toString(), written());
    }

    @Test
    public void moduleRepliesAndALostConnectionAreShown() throws Exception {
        connectToModule();
        BluetoothSocket socket = module.createRfcommSocketToServiceRecord(SERIAL_UUID);
        // Bytes fed into the socket's input reach ConnectedThread's read and come back as a
        // MESSAGE_READ toast.
        shadowOf(socket).getInputStreamFeeder().write("OK".getBytes());
        waitFor(() -> "OK".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("OK", ShadowToast.getTextOfLatestToast());

        // Closing the feeder ends the input stream, which ends the read loop, so the thread
        // reports the lost connection.
        shadowOf(socket).getInputStreamFeeder().close();
        waitFor(() -> "Not connected".equals(subtitle()));
        assertEquals("Not connected", subtitle());
        assertEquals("Device connection was lost", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchingWhileNotConnectedSendsNothing() throws Exception {
        ((Switch) row(0).findViewById(R.id.device_switch)).performClick();
        // This is the toast shown when write returns false because the service is not connected.
        assertEquals("Not connected", ShadowToast.getTextOfLatestToast());
        // An empty sink shows that nothing reached the socket.
        assertEquals("", written());
    }

    @Test
    public void aFailedConnectOffersThePairedDevicesAgain() throws Exception {
        // The socket is closed beforehand so that the service's connect attempt fails and takes
        // the RETRY path.
        module.createRfcommSocketToServiceRecord(SERIAL_UUID).close();
        AlertDialog first = pickModule();
        // RETRY reopens the Connect list, so a newer dialog than the first picker shows that the
        // failure was handled.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals("Not connected", subtitle());
        assertEquals("Unable to connect device", ShadowToast.getTextOfLatestToast());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, retry);
        // The reopened list still offers the one bonded device by name.
        assertEquals("HC-05", retry.getListView().getAdapter().getItem(0));
    }

    @Test
    public void connectAsksToTurnBluetoothOnWhenItIsOff() {
        // Turning the adapter off after setup is enough, since isEnabled is checked on each click.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(activity).clickMenuItem(R.id.connect);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void changeDeviceShowsTheDialogWithItsThreeRows() {
        shadowOf(activity).clickMenuItem(R.id.change_device);
        // The dialog fragment is shown through a fragment transaction; running it now makes its
        // dialog the latest one.
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change Device", shadowOf(dialog).getTitle().toString());
        ListView list = dialog.findViewById(R.id.change_device_name);
        String[] names = {"", "TV", "Fan"};
        int[][] images = {{R.drawable.ac_on, R.drawable.ac}, {R.drawable.tv_on, R.drawable.tv_off},
                {R.drawable.fan_on, R.drawable.fan}};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            // Builds each row straight from the adapter with no view to reuse, so every position
            // gets a fresh view.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.dvc_name)).getText().toString());
            assertEquals(images[i][0], imageId(row, R.id.dvc_icn_on));
            assertEquals(images[i][1], imageId(row, R.id.dvc_icn_off));
        }
    }
}

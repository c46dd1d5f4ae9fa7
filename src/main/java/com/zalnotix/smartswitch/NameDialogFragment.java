package com.zalnotix.smartswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Dialog listing devices with ChangeDeviceAdaptor. It has no buttons of its own.
 */
public class NameDialogFragment extends DialogFragment {
    /* The activity that creates an instance of this dialog fragment must
         * implement this interface in order to receive event callbacks.
         * Each method passes the DialogFragment in case the host needs to query it. */

    String Results;

    public interface NameDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);

        public void onDialogNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    NameDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is given because the builder's setView attaches this layout.
        View layout = inflater.inflate(R.layout.user_choice, null);
        ListView listview = layout.findViewById(R.id.change_device_name);
        String[] items = {"TV", "AC", "Fan", "Motor", "Light(Tube)", "Light(Bulb)", "Refrigerator"};

        ArrayList<Device> arrayOfDevice = new ArrayList<Device>();

        // Results is not assigned in this class, so this row's name is whatever a caller set
        // before the dialog was created, or null.
        arrayOfDevice.add(new Device(R.drawable.ac_on, R.drawable.ac, Results, false));
        arrayOfDevice.add(new Device(R.drawable.tv_on, R.drawable.tv_off, "TV", false));
        arrayOfDevice.add(new Device(R.drawable.fan_on, R.drawable.fan, "Fan", false));


        // This adapter shows each device's on and off images side by side.
        ChangeDeviceAdaptor adapter = new ChangeDeviceAdaptor(getActivity(), arrayOfDevice);
        listview.setAdapter(adapter);


        builder.setView(layout).setTitle("Change Device");
        return builder.create();
    }


    // Override the Fragment.onAttach() method to instantiate the NameDialogListener
    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement NameDialogListener, or attaching fails with
        // ClassCastException.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NameDialogListener so we can send events to the host
            mListener = (NameDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NameDialogListener");
        }
    }
}

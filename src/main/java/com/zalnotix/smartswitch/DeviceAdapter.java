/*
 * Binds each Device to a row holding its name, one icon and a Switch. Toggling the switch sets
 * switch_state on the matching Device in the shared list, swaps the icon, and sends a one-letter
 * command ending in a newline through MainActivity.sendMessage. The list is the caller's own
 * ArrayList, held by reference, so state changes reach whoever else holds it. The context must be
 * a MainActivity, because the listener casts getContext() to it.
 */
package com.zalnotix.smartswitch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

public class DeviceAdapter extends ArrayAdapter<Device> {


    /**
     * Same reference passed to super, so getItem and the listener's loops read and change one
     * list.
     */
    public final ArrayList<Device> devices;

    public DeviceAdapter(Context context, ArrayList<Device> data) {
        super(context, 0, data);
        devices = data;
    }

    public ArrayList<Device> getValues() {
        return devices;
    }

    /**
     * Kept in the row view's tag so that recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView device_name;
        ImageView device_icon;
        Switch device_switch;
        int position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        final Device device = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder holder;     // view lookup cache stored in tag

        if (convertView == null) {

            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_device, parent, false);
            holder.device_name = convertView.findViewById(R.id.device_name);
            holder.device_icon = convertView.findViewById(R.id.imgIcon);
            holder.device_switch = convertView.findViewById(R.id.device_switch);
            // Set only when the view is inflated; a recycled view keeps the position it was first
            // created for, and the value is only printed.
            holder.position = position;
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(holder);
        } else {

            // View is being recycled, retrieve the viewHolder object from tag
            holder = (ViewHolder) convertView.getTag();
        }

        // Populate the data from the data object via the viewHolder object
        // into the template view.

        if (device.switch_state) {

            // The icon follows switch_state: icon_on when true, icon_off when false.
            holder.device_icon.setImageResource(device.icon_on);

        } else {

            holder.device_icon.setImageResource(device.icon_off);
        }
        holder.device_name.setText(device.name);
        // The listener left by the row this view last showed is removed first, so setChecked
        // sends no command; each bind then sets a new one.
        holder.device_switch.setOnCheckedChangeListener(null);
        holder.device_switch.setChecked(device.switch_state);
        // The listener captures the holder, not this Device. At toggle time it looks the device up
        // again by the name currently shown, so it acts on whatever row the view now displays.
        holder.device_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Matching is by name text, so if two Devices share a name, both change state
                    // and icon.
                    String deviceName = holder.device_name.getText().toString();
                    System.out.println("position Check=" + holder.position);
                    for (Device x : devices) {

                        if (x.name.equals(deviceName)) {
                            x.switch_state = true;
                            holder.device_icon.setImageResource(x.icon_on);
                        }
                    }

                    // Stays "0" for any name outside the seven cases, so such a device sends
                    // "0\n".
                    String msg = "0";
                    // On-commands run A to G in seeded order; for example, "AC" sends "B\n".
                    switch (deviceName) {

                        case "TV":
                            msg = "A";
                            break;
                        case "AC":
                            msg = "B";
                            break;
                        case "Fan 1":
                            msg = "C";
                            break;
                        case "Fan 2":
                            msg = "D";
                            break;
                        case "Light 1":
                            msg = "E";
                            break;
                        case "Light 2":
                            msg = "F";
                            break;
                        case "Curtains 1":
                            msg = "G";
                            break;

                    }
                    // The newline ends each command, so every toggle sends exactly two characters.
                    msg = msg + "\n";
                    // Throws ClassCastException when the adapter was built with a context that is
                    // not MainActivity.
                    MainActivity mainActivity = (MainActivity) getContext();
                    mainActivity.sendMessage(msg);
                } else {
                    String deviceName = holder.device_name.getText().toString();
                    System.out.println("temp=" + deviceName);
                    for (Device x : devices) {

                        if (x.name.equals(deviceName)) {
                            x.switch_state = false;
                            holder.device_icon.setImageResource(x.icon_off);
                        }
                    }
                    // Off-commands run backwards from Z to T for the same names; for example, "Fan
                    // 1" off sends "X\n".
                    String msg = "0";
                    switch (deviceName) {
                        case "TV":
                            msg = "Z";
                            break;
                        case "AC":
                            msg = "Y";
                            break;
                        case "Fan 1":
                            msg = "X";
                            break;
                        case "Fan 2":
                            msg = "W";
                            break;
                        case "Light 1":
                            msg = "V";
                            break;
                        case "Light 2":
                            msg = "U";
                            break;
                        case "Curtains 1":
                            msg = "T";
                            break;

                    }
                    msg = msg + "\n";
                    MainActivity mainActivity = (MainActivity) getContext();
                    mainActivity.sendMessage(msg);
                }
            }
        });


        // Return the completed view to render on screen
        return convertView;
    }
}

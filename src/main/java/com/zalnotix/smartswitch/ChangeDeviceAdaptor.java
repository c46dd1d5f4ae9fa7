package com.zalnotix.smartswitch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter for device rows that shows a device's on and off images together with its name.
 */
public class ChangeDeviceAdaptor extends ArrayAdapter<Device> {

    public final ArrayList<Device> devices;

    public ChangeDeviceAdaptor(Context context, ArrayList<Device> data) {
        // Resource 0 is never used for inflation, because getView inflates change_item_device
        // itself.
        super(context, 0, data);
        devices = data;
    }

    /**
     * Returns the same list passed to the constructor, which the adapter also holds.
     */
    public ArrayList<Device> getValues() {
        return devices;
    }

    /**
     * Caches the child views, so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView device_name;
        ImageView device_icon_on;
        ImageView device_icon_off;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Device device = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.change_item_device, parent, false);
            viewHolder.device_name = convertView.findViewById(R.id.dvc_name);
            viewHolder.device_icon_on = convertView.findViewById(R.id.dvc_icn_on);
            viewHolder.device_icon_off = convertView.findViewById(R.id.dvc_icn_off);
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the data from the data object via the viewHolder object
        // into the template view.

        viewHolder.device_icon_on.setImageResource(device.icon_on);
        // Both images are set whatever switch_state holds, so this list never reflects a device's
        // current state.
        viewHolder.device_icon_off.setImageResource(device.icon_off);
        viewHolder.device_name.setText(device.name);
        return convertView;
    }

}

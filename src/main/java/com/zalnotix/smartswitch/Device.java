package com.zalnotix.smartswitch;

public class Device {
    /**
     * Image shown while switch_state is false. The constructor takes icon_on first.
     */
    public int icon;
    public int icon_on;
    public String name;
    public boolean switch_state;

    public Device(int on, int i, String n, boolean ss) {
        icon_on = on;
        icon = i;
        name = n;
        switch_state = ss;
    }
}

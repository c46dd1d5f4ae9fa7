/*
 * A mutable list entry with two icon resource ids, a display name and the on/off state, all as
 * public fields.
 */
package com.zalnotix.smartswitch;

public class Device {
    public int icon_off;
    public int icon_on;
    public String name;
    public boolean switch_state;

    public Device(int icon_on, int icon_off, String name, boolean switch_state) {
        this.icon_on = icon_on;
        this.icon_off = icon_off;
        this.name = name;
        this.switch_state = switch_state;
    }
}

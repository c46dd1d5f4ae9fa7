package com.zalnotix.smartswitch;

/**
 * Defines several constants used between the Handler and the UI.
 */
public interface Constants {

    // Message types sent through the Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    /**
     * These are Handler message codes and must stay distinct from one another.
     */
    public static final int RETRY = 6;


    // Key names received through the Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

}

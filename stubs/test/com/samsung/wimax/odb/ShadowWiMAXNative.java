/*
 * Stand-in for the JNI library WiMAXODB and the phone's WiMAX modem behind it.
 * The tests set whether the modem powers on and whether it opens.
 */
package com.samsung.wimax.odb;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(WiMAXNative.class)
public class ShadowWiMAXNative {

    public static boolean powersOn = true;
    public static boolean opens = true;
    // the CT commands that the modem received while open, in order
    public static final List<Integer> received = new ArrayList<>();

    public boolean powered;
    public boolean open;

    @RealObject
    private WiMAXNative mNative;

    @Implementation
    protected boolean WiMAXPowerOn() {
        powered = powersOn;
        mNative.LogMsg("power on: " + powered);
        return powered;
    }

    @Implementation
    protected boolean WiMAXPowerOff() {
        powered = false;
        mNative.LogMsg("power off");
        return true;
    }

    @Implementation
    protected boolean wmxopen() {
        open = powered && opens;
        mNative.LogMsg("open: " + open);
        return open;
    }

    @Implementation
    protected boolean wmxclose() {
        boolean wasOpen = open;
        open = false;
        mNative.LogMsg("close: " + wasOpen);
        return wasOpen;
    }

    @Implementation
    protected void SendCTCmd(int MsgID) {
        if (open) {
            received.add(MsgID);
            mNative.SetRxPktStatck(0, 0, MsgID, "");
        }
        mNative.LogMsg("CT command " + MsgID + (open ? " sent" : " not sent"));
    }
}

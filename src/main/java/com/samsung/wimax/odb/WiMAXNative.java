/*
 * Loads the WiMAXODB native library when the class is first initialised and declares the native
 * calls ODB uses: power on and off, open and close, and sending a CT command by id. ManageTxPkt is
 * a further native call that takes packet fields. SetRxPktStatck wraps its arguments in a CTMsgPkt
 * and appends it to a queue.
 */
package com.samsung.wimax.odb;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class WiMAXNative {
    
    static {
        try {
	 	   System.loadLibrary("WiMAXODB");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    void LogMsg(String strMsg){
        Log.d("WiMAXNative",  strMsg );
    }

	protected native boolean WiMAXPowerOn();
	protected native boolean WiMAXPowerOff();
	protected native void SendCTCmd(int MsgID); // 0: NVRAM update, 9: load default
	// packet
	class CTMsgPkt { 
        int code;
        int gId;
        int msgId;
        String data;
        
        CTMsgPkt(int code, int gId, int msgId, String strData){
        this.code = code;
        this.gId =  gId;
        this.msgId = msgId;
        data = strData;
        }
    }



    /**
     * The queue is static, so packets added through any WiMAXNative instance collect in one
     * first-in, first-out list.
     */
    static Queue<CTMsgPkt>  qCTMsg = new LinkedList<CTMsgPkt>();

    synchronized void SetRxPktStatck(int code, int gId, int msgId, String data){
		qCTMsg.add(new CTMsgPkt(code, gId, msgId, data));
    }
    
    protected native boolean ManageTxPkt(int code, int gId, int msgId, String data);

	protected native boolean wmxopen();
	protected native boolean wmxclose();
 }

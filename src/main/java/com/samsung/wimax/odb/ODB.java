/*
 * Runs a one-shot WiMAX modem update on a single background worker. The worker first turns WiMAX
 * off through the framework manager and waits for the reported status to change. It then powers
 * the modem on natively, opens the device with retries, sends the load-default and NVRAM-update
 * commands, and broadcasts WIMAX_ODB with ODB_RETURNVAL set to 1 for success or 0 for failure. The
 * service then stops itself, and onDestroy closes the device and powers the modem off according to
 * the flags the worker left set.
 */
package com.samsung.wimax.odb;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wimax.WimaxManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ODB extends Service {

    public static final String LOG_TAG = "WiMAX_ODB";

    public static final int CT_CMD_NVRAM_UPDATE = 0;
    public static final int CT_CMD_ODB_LOAD_DEFAULT = 9;

    public static final String ODB_RETURNVAL = "ODB_RETURNVAL";

    public static final String WIMAX_ODB = "com.samsung.WIMAX.ODB";
    public static final String ODB_PERMISSION = "com.samsung.wimax.odb.permission.ODB";

    private WimaxManager mWimaxManager;
    /**
     * Set only from the result of WiMAXPowerOn in ODBUpdate and cleared after a successful power
     * off, so onDestroy powers off only a modem this service powered on.
     */
    public boolean m_bPoweron = false;
    /**
     * Once true, later update runs skip the open loop; onDestroy calls wmxclose only while this is
     * true.
     */
    public boolean m_bOpenDevice = false;

    public boolean m_bretValue = false;

    WiMAXNative mWiMAXNative = new WiMAXNative();
    /**
     * A single thread runs queued updates one after another, so runs from onStart and from the
     * receiver never overlap in the native calls.
     */
    ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private Context mContext;

    BroadcastReceiver mRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(WIMAX_ODB)){
                Log.d(LOG_TAG, "onReceive : ODB default Receiver");
                // The service's own result broadcasts carry ODB_RETURNVAL, so dropping any intent
                // with extras keeps a result from triggering another update; only a bare WIMAX_ODB
                // is acted on.
                if(intent.getExtras() != null){
                    Log.d(LOG_TAG, "-----discard-----WIMAX_ODB");
                }else{
                    mWorker.execute(mUpdate);
                }
            }
        }
    }; 

    Runnable mUpdate = new Runnable() {
        public void run() {
            CheckWimaxOn();
        }
    };


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(LOG_TAG, "onStart Service");
        
   		// Set before the first update is queued; ODBUpdate skips broadcasting, and only logs, if
   		// this is still null.
   		mContext = getApplicationContext();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WIMAX_ODB);
        // Only senders holding ODB_PERMISSION can reach mRecv.
        registerReceiver(mRecv, mFilter, ODB_PERMISSION, null);

        mWorker.execute(mUpdate);
    }
    
    public class LocalBinder extends Binder {
        ODB getService() {
            return ODB.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final IBinder mBinder = new LocalBinder();


    @Override
    public void onDestroy() {
    	Log.d(LOG_TAG, "onDestroy");

        unregisterReceiver(mRecv);
        // No new updates are accepted after this, but a queued or running one is not cancelled.
        mWorker.shutdown();

        if(m_bPoweron){
            if(m_bOpenDevice){
                // The device is closed before the modem is powered off; a failed close still goes
                // on to power off.
                m_bretValue = mWiMAXNative.wmxclose();
                if(m_bretValue){
                	m_bOpenDevice = false;
                	Log.d(LOG_TAG, "CloseDevice Success!!!" );
                }else{
                	Log.d(LOG_TAG, "CloseDevice fail!!!" );
			 }
            }

      	   m_bretValue = mWiMAXNative.WiMAXPowerOff();
            if(m_bretValue){
            		m_bPoweron = false;
            		Log.d(LOG_TAG, "Power off : success!");
            } else{
            		Log.d(LOG_TAG, "Power off : fail!");
            }
        }

        super.onDestroy();
    }



    private void CheckWimaxOn(){
    	Log.d(LOG_TAG, "CheckWimaxOn");
        // If the manager reports WiMAX enabled, it is switched off and polled every 200 ms until
        // the status check passes, with no limit on the number of polls.
        mWimaxManager = (WimaxManager)getSystemService("WiMax");
        if(mWimaxManager.isWimaxEnabled()){
            Log.d(LOG_TAG, "WiMAX status: ON");
            mWimaxManager.setWimaxEnabled(false);
            do{
                try{
                    Thread.sleep(200);
		    }catch(InterruptedException e1){
            		e1.printStackTrace();
		    }
            }while(mWimaxManager.getWimaxStatus() != 1); // wait until the device reports status 1
	} else {
            Log.d(LOG_TAG, "WiMAX status: OFF");
	}

       try{
	    // There is a fixed 200 ms pause on both branches before the native power on.
	    Thread.sleep(200);
	}catch(InterruptedException e1){
	    e1.printStackTrace();
	}

	ODBUpdate();
    }

    private void ODBUpdate(){

    	Log.d(LOG_TAG, "Turn on the wimax modem." );

        Intent intent = new Intent(WIMAX_ODB);

        // If power on fails, 0 is broadcast and the service stops without any attempt to open the
        // device.
        m_bPoweron = mWiMAXNative.WiMAXPowerOn();

        if(m_bPoweron) {
            Log.d(LOG_TAG, "Power on : success!!");
        } else {
            Log.d(LOG_TAG, "Power on : fail");
            intent.putExtra(ODB_RETURNVAL, 0);
            if(mContext != null) {	
                mContext.sendBroadcast(intent);
                Log.d(LOG_TAG, "ODB_RETURNVAL : sendBroadcast (0)!!!!!");
            } else {
                Log.d(LOG_TAG, "ODB_RETURNVAL :  mContext = null!!!!!" );
            }
            stopSelf();
            return;
        }

    	try{
 		// The modem gets 4 seconds after power on before the first open attempt.
 		Thread.sleep(4000);
	}catch(InterruptedException e1){
            e1.printStackTrace();
         }


        if (m_bOpenDevice == false){
            // The loop makes up to 60 attempts 200 ms apart, so a device that never opens costs 60
            // × 200 = 12 s of sleeping on top of the open calls themselves.
            for (int i=0; i<60; i++){
                m_bOpenDevice = mWiMAXNative.wmxopen();
                if(m_bOpenDevice == true){
                    break;
                }
                try{
                    Thread.sleep(200);
                }catch(InterruptedException e1){
                    e1.printStackTrace();
                }
            }
        }


        if(m_bOpenDevice == true){
            Log.d(LOG_TAG, "OpenDevice Success!!!" );
            // The load-default command is sent before the NVRAM update; SendCTCmd returns nothing,
            // so success here reflects only the open.
            mWiMAXNative.SendCTCmd(CT_CMD_ODB_LOAD_DEFAULT);
            mWiMAXNative.SendCTCmd(CT_CMD_NVRAM_UPDATE);
			   
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
		}
		// The same WIMAX_ODB intent now carries an extra, so both mRecv and Receiver discard it
		// instead of starting another run.
		intent.putExtra(ODB_RETURNVAL, 1);
		if(mContext != null) {	
       		   mContext.sendBroadcast(intent);
		   Log.d(LOG_TAG, "ODB_RETURNVAL : sendBroadcast (1)!!!!!");
		} else {
		   Log.d(LOG_TAG, "ODB_RETURNVAL :  mContext = null!!!!!" );
		}
       } else {
        	Log.d(LOG_TAG, "OpenDevice fail!!!" );
		intent.putExtra(ODB_RETURNVAL, 0);
		if(mContext != null) {	
       		   mContext.sendBroadcast(intent);
		   Log.d(LOG_TAG, "ODB_RETURNVAL : sendBroadcast (0)!!!!!");
		} else {
		   Log.d(LOG_TAG, "ODB_RETURNVAL :  mContext = null!!!!!" );
		}
	}
       // Both open outcomes end here; stopSelf asks the system to stop the service, and onDestroy
       // then closes and powers off using the flags set above.
       stopSelf();
    }
}

/*
 * Starts the ODB service when a WIMAX_ODB broadcast arrives with no extras. Broadcasts that carry
 * extras, such as the service's own ODB_RETURNVAL results, are logged and ignored, so reporting a
 * result never restarts the update.
 */
package com.samsung.wimax.odb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Receiver extends BroadcastReceiver {

    public static final String LOG_TAG = "WiMAX_ODB";

    public static final String WIMAX_ODB = "com.samsung.WIMAX.ODB";

    Intent intent = new Intent();
    private Context mContext;


    @Override
    public void onReceive(Context context, Intent intent) {
    	mContext = context;
    	Log.d(LOG_TAG, "Start Activity : " + intent.getAction());
        if(intent.getAction().equals(WIMAX_ODB)) {
        	if(intent.getExtras() != null) {
  		    Log.d(LOG_TAG, "-----discard-----WIMAX_ODB");
        	} else {
	            Intent i = new Intent();
	            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	            i.setClass(context, ODB.class);
	            context.startService(i);
        	}
        }
    }

}

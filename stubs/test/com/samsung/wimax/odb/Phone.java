/*
 * Stand-in for the phone's part of Android: publishes the WiMAX service with WiMAX on,
 * sends com.samsung.WIMAX.ODB, runs each service that is started and destroys it once
 * it stopped itself. Run with: mvn -q test -Dtest=Phone
 */
package com.samsung.wimax.odb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wimax.WimaxManager;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        WimaxManager wimax = new WimaxManager();
        wimax.setWimaxEnabled(true);
        shadowOf(application).setSystemService("WiMax", wimax);

        application.sendBroadcast(new Intent(ODB.WIMAX_ODB));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(application).getNextStartedService()) != null) {
            ServiceController<ODB> odb = Robolectric.buildService(ODB.class, started).create().startCommand(0, 1);
            while (!shadowOf(odb.get()).isStoppedBySelf()) {
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
            odb.destroy();
        }
    }
}

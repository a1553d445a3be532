/*
 * The Receiver starts the ODB service only for a WIMAX_ODB broadcast with no extras. Each
 * broadcast is delivered by idling the main looper, and getNextStartedService takes the next start
 * request, or null.
 */
package com.samsung.wimax.odb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    @Test
    public void startsODBOnlyWithoutExtras() {
        Application application = RuntimeEnvironment.getApplication();
        // The extra is the one ODB's result broadcasts carry, so a result never starts another
        // reset.
        application.sendBroadcast(new Intent(Receiver.WIMAX_ODB).putExtra(ODB.ODB_RETURNVAL, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(application).getNextStartedService());

        application.sendBroadcast(new Intent(Receiver.WIMAX_ODB));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ODB.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
    }
}

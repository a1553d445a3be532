/*
 * Robolectric tests drive the ODB service's reset: starting it queues work on its worker that
 * opens the modem, sends CT commands 9 then 0, turns WiMAX off, broadcasts a WIMAX_ODB result and
 * stops the service. The ShadowWiMAXNative static flags decide whether power-on and open succeed.
 * Its received list and the static WiMAXNative.qCTMsg queue outlive a test, so setUp clears them.
 * Broadcasts arrive only when the main looper idles, and queued updates finish only under await,
 * so the tests alternate the two.
 */
package com.samsung.wimax.odb;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wimax.WimaxManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ODBTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final WimaxManager wimax = new WimaxManager();

    @Before
    public void setUp() {
        ShadowWiMAXNative.powersOn = true;
        ShadowWiMAXNative.opens = true;
        ShadowWiMAXNative.received.clear();
        // The queue is static, so messages left by an earlier test would shift the remove() order
        // checked in resetThenDestroy.
        WiMAXNative.qCTMsg.clear();
        wimax.setWimaxEnabled(true);
        // Lookups of the "WiMax" system service return this instance, whose flag resetThenDestroy
        // reads afterwards.
        shadowOf(application).setSystemService("WiMax", wimax);
    }

    private ServiceController<ODB> start() {
        // Flags are 0 and the start id is 1.
        return Robolectric.buildService(ODB.class).create().startCommand(0, 1);
    }

    // waits until the updates queued on ODB's worker have run
    private static void await(ODB odb) throws Exception {
        // get() blocks until the empty task has run and rethrows if it failed. This only proves
        // earlier updates are done if mWorker runs its tasks one at a time in order.
        odb.mWorker.submit(() -> { }).get();
    }

    // ODB_RETURNVAL of each result that was broadcast
    private List<Integer> results() {
        List<Integer> results = new ArrayList<>();
        for (Intent intent : shadowOf(application).getBroadcastIntents()) {
            // Trigger broadcasts the tests send themselves carry no extra and are skipped, so the
            // -1 default is never returned.
            if (intent.hasExtra(ODB.ODB_RETURNVAL)) {
                results.add(intent.getIntExtra(ODB.ODB_RETURNVAL, -1));
            }
        }
        return results;
    }

    @Test
    public void resetThenDestroy() throws Exception {
        ServiceController<ODB> controller = start();
        ODB odb = controller.get();
        assertTrue(ShadowWiMAXNative.received.isEmpty()); // the update runs after onStart returns
        await(odb);
        assertFalse(wimax.isWimaxEnabled());
        assertEquals(asList(9, 0), ShadowWiMAXNative.received);
        assertEquals(asList(1), results());
        // Index 0 shows the result is the first broadcast the application saw.
        assertEquals(ODB.WIMAX_ODB, shadowOf(application).getBroadcastIntents().get(0).getAction());
        assertTrue(shadowOf(odb).isStoppedBySelf());
        // remove() takes from the head, so 9's message sits ahead of 0's; it throws if the queue
        // is empty.
        assertEquals(9, WiMAXNative.qCTMsg.remove().msgId);
        assertEquals(0, WiMAXNative.qCTMsg.remove().msgId);
        assertFalse(ShadowLog.getLogsForTag("WiMAXNative").isEmpty());

        controller.destroy();
        // powered and open are per instance, unlike the static flags, so this reads the state of
        // the service's own modem.
        ShadowWiMAXNative modem = Shadow.extract(odb.mWiMAXNative);
        assertFalse(modem.open);
        assertFalse(modem.powered);
        assertFalse(shadowOf(application).getReceiversForIntent(new Intent(ODB.WIMAX_ODB)).contains(odb.mRecv));
    }

    @Test
    public void failures() throws Exception {
        // Open needs power, so it fails too and no command is sent; the reset still reports 0 and
        // stops itself.
        ShadowWiMAXNative.powersOn = false;
        ODB odb = start().get();
        await(odb);
        assertTrue(shadowOf(odb).isStoppedBySelf());
        assertEquals(asList(0), results());

        ShadowWiMAXNative.powersOn = true;
        // The broadcast list is not cleared between the two starts, so the first run's 0 stays at
        // the head.
        ShadowWiMAXNative.opens = false;
        await(start().get());
        assertEquals(asList(0, 0), results());
        assertTrue(ShadowWiMAXNative.received.isEmpty());
    }

    @Test
    public void ownReceiverRunsResetAgain() throws Exception {
        // A failed first run leaves received empty, so only a later reset can fill it.
        ShadowWiMAXNative.powersOn = false;
        ODB odb = start().get();
        await(odb);
        ShadowWiMAXNative.powersOn = true;
        // Sent with the permission but carrying an extra, so it is ignored.
        application.sendBroadcast(new Intent(ODB.WIMAX_ODB).putExtra("extra", 1), ODB.ODB_PERMISSION);
        // No permission, so it is ignored as well.
        application.sendBroadcast(new Intent(ODB.WIMAX_ODB));
        // Idling delivers both queued broadcasts; the await after it flushes any update they might
        // have queued.
        shadowOf(Looper.getMainLooper()).idle();
        await(odb);
        assertTrue(ShadowWiMAXNative.received.isEmpty());

        // A bare intent sent with ODB_PERMISSION runs the reset again, this time with power on.
        application.sendBroadcast(new Intent(ODB.WIMAX_ODB), ODB.ODB_PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
        await(odb);
        assertEquals(asList(9, 0), ShadowWiMAXNative.received);
    }

    @Test
    public void bindGivesTheService() {
        // Only create runs, so no reset is queued before the bind.
        ODB odb = Robolectric.buildService(ODB.class).create().get();
        assertSame(odb, ((ODB.LocalBinder) odb.onBind(new Intent())).getService());
    }
}

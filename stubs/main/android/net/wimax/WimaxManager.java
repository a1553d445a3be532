/*
 * Stand-in for the phone's WiMAX framework service, published by Android as "WiMax".
 * No Android SDK holds it; it only keeps whether WiMAX is on.
 */
package android.net.wimax;

public class WimaxManager {

    private boolean mEnabled;

    public boolean isWimaxEnabled() {
        return mEnabled;
    }

    public void setWimaxEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    // 1 while WiMAX is off, 3 while it is on
    public int getWimaxStatus() {
        return mEnabled ? 3 : 1;
    }
}

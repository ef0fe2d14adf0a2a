/*
 * Resets the static camera flag of MySingleCallActivity to false, so state from one call does not
 * carry into the next.
 */
package cleanup;

import com.example.moliao.rongyun.sendIntercept.MySingleCallActivity;

/**
 * What the beauty rendering of a video call leaves to reset once the call is over.
 */
public class CallCleanup {

    /** The next call starts again from the camera's default facing. */
    public static void release() {
        MySingleCallActivity.isFrontCamera = false;
    }
}

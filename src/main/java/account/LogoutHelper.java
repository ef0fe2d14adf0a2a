/*
 * Tears down the logged-in state: it closes the chat connection, clears the token, password and
 * profile in UserSession, and starts the login screen in a new, cleared task.
 */
package account;

import android.app.Activity;
import android.content.Intent;

import com.example.moliao.activity.UserLoginActivity;

import io.rong.imlib.RongIMClient;
import session.UserSession;

/**
 * Ends the session and its chat connection on this device (after a logout or once the account is deleted) and leaves the
 * user on the login screen, with every other screen closed.
 */
public class LogoutHelper {

    public static void logout(Activity activity) {
        RongIMClient.getInstance().logout();
        UserSession.saveToken("");
        UserSession.savePassword("");
        UserSession.saveMyInfo(null);
        Intent intent = new Intent(activity, UserLoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the app's task, so Back
        // cannot return to a logged-in screen; finish ends the calling activity as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}

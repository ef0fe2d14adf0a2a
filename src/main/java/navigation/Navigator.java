/*
 * Starts the post detail screen by class name, so this code holds no compile-time reference to
 * that activity, and it passes the post through two string extras.
 */
package navigation;

import android.app.Activity;
import android.content.Intent;

/** Opens moliao screens that only their names reach. */
public class Navigator {

    /** The post (userStatusId) of the user targetId, from the heart of its picture. */
    public static void openHeart(Activity activity, String targetId, String userStatusId) {
        // setClassName with the activity as context looks the class up in this app's own package;
        // startActivity throws ActivityNotFoundException if no such activity is declared.
        Intent intent = new Intent().setClassName(activity, "com.example.moliao.activity.CommunityDetailActivity");
        intent.putExtra("targetId", targetId);
        intent.putExtra("userStatusId", userStatusId);
        activity.startActivity(intent);
    }
}

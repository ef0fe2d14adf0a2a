package common;

import cn.telrirex.magicBeauty.FriendsCircleApplication;

public class ResUtil {

    public static String getString(int id) {
        return FriendsCircleApplication.context.getString(id);
    }
}

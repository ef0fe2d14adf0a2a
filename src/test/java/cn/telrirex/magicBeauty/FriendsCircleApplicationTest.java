package cn.telrirex.magicBeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.TypedValue;

import org.robolectric.RuntimeEnvironment;

import app.emoji.MockDataFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendsCircleApplicationTest {

    @Test
    public void startsWithThemeResourcesAndEmojiSets() throws InterruptedException {
        FriendsCircleApplication app = (FriendsCircleApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, FriendsCircleApplication.context);
        assertEquals("朋友圈", app.getString(R.string.app_name));
        Resources.Theme theme = app.getResources().newTheme();
        theme.applyStyle(app.getApplicationInfo().theme, true);
        TypedValue noTitle = new TypedValue();
        assertTrue(theme.resolveAttribute(androidx.appcompat.R.attr.windowNoTitle, noTitle, true));
        assertTrue(noTitle.data != 0);
        for (int i = 0; i < 100 && MockDataFactory.sessions.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, MockDataFactory.sessions.get(0).getCount());
        assertEquals(2, MockDataFactory.sessions.get(1).getCount());
        assertFalse(MockDataFactory.sessions.get(0).getImages().isEmpty());
    }
}

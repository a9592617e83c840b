/*
 * Checks that TitleActivity copies the saved PROFILE preferences into juserObject and then hands
 * over to LoginActivity.
 */
package com.jaldalio.worldgpstracker;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {
    @Test
    public void loadsTheSavedProfileThenOpensTheLoginScreen() throws Exception {
        // commit writes synchronously, so the values are in place before the activity reads them.
        AppHost.app().getSharedPreferences("PROFILE", Context.MODE_PRIVATE).edit()
                .putString("USERNAME", "demo").putString("PASSWORD", "secret").putString("REMEMBER", "YES").commit();

        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        assertEquals("demo", AppHost.app().juserObject.getString("USERNAME"));
        assertEquals("secret", AppHost.app().juserObject.getString("PASSWORD"));
        assertEquals("YES", AppHost.app().juserObject.getString("REMEMBER"));

        // open fails unless the next activity that title starts is LoginActivity.
        AppHost.open(title, LoginActivity.class);
        // isFinishing shows that the title screen called finish once it had started the login
        // screen.
        assertTrue(title.isFinishing());
    }
}

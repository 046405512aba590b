/*
 * Robolectric tests of two model rules as the app uses them: a consultant's booking grid refuses
 * hours outside work time, and a saved token restores a session only after StubServer accepts it.
 * Each test starts logged out with a reset server, and taps go through real views followed by
 * AppRun.settle.
 */
package com.elranex.wecare;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elranex.wecare.activity.ConsultantActivity;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.UserAccount;
import com.elranex.wecare.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the app's models and beans hold, as the app's screens and session use them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ModelsTest {

    @Before
    public void setUp() {
        AppRun.logout();
        StubServer.reset();
    }

    @Test
    public void anHourWithoutWorkTimeCannotBeBooked() {
        // 陈静 (employee 2) works Monday, Wednesday and Friday, at 9 among others
        Activity consultant = AppRun.start(ConsultantActivity.class,
                ConsultantActivity.createIntent(WecareApplication.getInstance(), 2L));
        // gv2 is the hour grid; tv_order_time shows the chosen slot.
        GridView hours = consultant.findViewById(R.id.gv2);
        TextView chosen = consultant.findViewById(R.id.tv_order_time);
        String before = chosen.getText().toString();

        // the grid has a row per hour and a column per day: cell 1 is Tuesday 9:00
        tap(hours, 1);
        // Tapping an hour outside work time leaves the chosen text unchanged, and submitting then
        // shows the toast.
        assertEquals(before, chosen.getText().toString());
        AppRun.click(consultant, R.id.btn_bottom);
        assertEquals("请选择有效的预约时间", ShadowToast.getTextOfLatestToast());

        tap(hours, 0);
        assertTrue(chosen.getText().toString(), chosen.getText().toString().contains("日 9:00"));
    }

    private static void tap(GridView grid, int position) {
        // getChildAt counts from the first visible position, so the position is shifted; a cell
        // that was never laid out fails with a message.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertTrue("cell " + position + " not shown", cell != null);
        cell.performClick();
        AppRun.settle();
    }

    @Test
    public void aSavedTokenRestoresTheSessionOnlyWhenTheServerTakesIt() {
        WecareApplication app = WecareApplication.getInstance();
        // the next start of the app finds 李娜's token saved
        PreferencesUtil.put(app, WecareApplication.KEY_AUTHENTICATION, StubServer.tokenFor("13800000002"));
        // Calling onCreate again acts as a fresh start. The session is only restored after the
        // token check replies, so it is still logged out before settle.
        app.onCreate();
        assertFalse(app.isLoggedIn());
        AppRun.settle();
        assertTrue(app.isLoggedIn());
        UserAccount user = app.getCurrentUserAccount();
        assertEquals("李娜", user.getName());
        assertEquals("f", user.getGender());
        assertEquals(2, user.getUid());
        assertTrue(user.isAssessment() && user.isGuardian());
        assertTrue(user.getAvatar().getUrl().startsWith(StubServer.url() + "/files/"));

        app.removeCurrentUser();
        // The server rejects an unknown token, so the session stays logged out.
        PreferencesUtil.put(app, WecareApplication.KEY_AUTHENTICATION, "expired-token");
        app.onCreate();
        AppRun.settle();
        assertFalse(app.isLoggedIn());
        // Logging out again keeps the session from carrying into other tests.
        AppRun.logout();
    }
}

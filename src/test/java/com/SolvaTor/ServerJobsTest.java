/*
 * Tests the startup announcement, the version check and card-key login. startWithServer sets the
 * server's version and force flag. With the app at 1.0, a server version of 1.0 brings no update
 * dialog, while 1.2 and 2.0 do, and the force flag decides whether that dialog can be cancelled.
 * The login tests idle 200ms first, so the start button is bound before it is clicked.
 */
package com.SolvaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** Jobs 2, 3 and 5: announcement, update check and card-key login against the server stand-in. */
public class ServerJobsTest extends AppCase {

    @Test
    public void announcementShowsAndTheSameVersionAsksForNoUpdate() throws Exception {
        startWithServer("1.0", false);
        AlertDialog d = dialogTitled("公告");
        assertEquals("今晚维护", shadowOf(d).getMessage().toString());
        // Waits in real time, not looper time, before checking that no update dialog appeared.
        Thread.sleep(500);
        assertNull(findDialog("有新版本"));
    }

    @Test
    public void newerVersionOffersTheUpdateUrl() throws Exception {
        MainActivity a = startWithServer("1.2", false);
        AlertDialog d = dialogTitled("有新版本");
        // The message must contain the new version and the change notes, with newlines between
        // them.
        assertTrue(shadowOf(d).getMessage().toString().contains("最新版本:1.2\n更新内容:\n修复闪退"));
        assertTrue(shadowOf(d).isCancelable());
        assertEquals("暂不更新", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polled because the browser launch is not required to happen inside the click itself.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/app.apk", open.getDataString());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndOffersExit() throws Exception {
        startWithServer("2.0", true);
        AlertDialog d = dialogTitled("有新版本");
        // A forced update cannot be dismissed, and its negative button offers exit instead of
        // postponing.
        assertFalse(shadowOf(d).isCancelable());
        assertEquals("退出", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void emptyFieldWithoutSavedKeyAsksForOne() throws Exception {
        MainActivity a = start(NO_SERVER);
        idle(200);
        a.findViewById(R.id.kaiqi).performClick();
        // With an empty field and no saved key, the click ends at the prompt toast.
        assertEquals("请输入卡密", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServerRefusesTheKeyAndItsMessageShows() throws Exception {
        MainActivity a = startWithServer("1.0", false);
        idle(200);
        ((EditText) a.findViewById(R.id.et_card_key)).setText("KEY-7");
        a.findViewById(R.id.kaiqi).performClick();
        // The waiting toast shows as soon as the button is clicked, while the refusal toast
        // appears only after the server's answer is handled.
        assertTrue(ShadowToast.showedToast("正在验证卡密，请稍候..."));
        waitFor(() -> ShadowToast.showedToast("卡密KEY-7无效"));
    }

    @Test
    public void unreachableServerShowsTheErrorDialog() throws Exception {
        MainActivity a = start(NO_SERVER);
        idle(200);
        ((EditText) a.findViewById(R.id.et_card_key)).setText("KEY-7");
        a.findViewById(R.id.kaiqi).performClick();
        // Nothing listens at NO_SERVER, so the request fails and the app shows its error dialog.
        dialogTitled("程序错误");
    }
}

package com.SolvaTor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;

public class ServerJobsTest extends AppCase {

    @Test
    public void announcementShowsTheServersText() throws Exception {
        startWithServer("1.0", false);
        AlertDialog d = dialogTitled("公告");
        assertEquals("今晚维护", shadowOf(d).getMessage().toString());
    }
}

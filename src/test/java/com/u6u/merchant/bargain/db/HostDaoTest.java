package com.u6u.merchant.bargain.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostDaoTest {

    @Test
    public void storesOneAddressAndReadsBackTheLast() {
        Context context = RuntimeEnvironment.getApplication();
        assertSame(DbOpenHelper.getInstance(context), DbOpenHelper.getInstance(context));
        HostDao dao = new HostDao(context);
        assertNull(dao.getHost());
        dao.insertHost("http://127.0.0.1:8080/a");
        assertEquals("http://127.0.0.1:8080/a", dao.getHost());
        dao.insertHost("http://127.0.0.1:9090/b");
        assertEquals("http://127.0.0.1:9090/b", new HostDao(context).getHost());
    }
}

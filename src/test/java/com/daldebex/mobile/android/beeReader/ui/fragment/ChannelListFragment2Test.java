package com.daldebex.mobile.android.beeReader.ui.fragment;

import static com.daldebex.mobile.android.beeReader.ui.fragment.ReadingFixture.*;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelListFragment2Test {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        freshDatabases();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void drawerSelectionsShowTheirItems() throws Exception {
        subscribe(server, "ChanA", "PubP", "LabL", "a1", "a2");
        app.channel3.ChannelObj b = subscribe(server, "ChanB", "PubQ", null, "b1");
        System.out.println("CHB " + b.id + " items=" + app.channel2.ChannelStore.findItemsByChannelId(b.id).size());
        android.database.sqlite.SQLiteDatabase db = new app.database.TransactionManager(1).readDatabase;
        for (String q : new String[]{"select _id,t0010_c0220,t0010_c0240 from t0010","select * from t0020","select _id,t0030_c0010,t0030_c0090 from t0030","select * from t0050"}) {
            android.database.Cursor c = db.rawQuery(q, null);
            System.out.println("Q " + q + " -> " + android.database.DatabaseUtils.dumpCursorToString(c).replace('\n',' '));
        }
        System.out.println("CURSOR " + ChannelListHelper.queryChannelCursor(org.robolectric.RuntimeEnvironment.getApplication()).source.getCount());
        MainActivity2 a = launch();
        idleUntil(() -> false, 1500);
        System.out.println("DRAWER " + texts(a.findViewById(R.id.drawer_channelListFragment)));
        a.findViewById(R.id.allRow).performClick();
        idleUntil(() -> false, 1500);
        System.out.println("LIST " + texts(a.getItemListFragment().recyclerView));
    }
}

package com.daldebex.mobile.android.beeReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.QueuedWork;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.io.IoUtils;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;
import com.daldebex.mobile.android.beeReader.ui.service.SyncFixture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreHelperTest {

    private final MockWebServer server = new MockWebServer();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Job 5 (backup half; the restore ends in System.exit, see README): the menu's backup asks for a
     * document, and the zip written there holds the key and the two databases and the settings, which
     * the restore's own steps (unwrap the key with the app's private key, decrypt each entry) read
     * back: the synced channel with its items, and a changed setting.
     */
    @Test
    public void backupZipHoldsChannelItemsAndSettings() throws Exception {
        SyncFixture.serve(server, 0);
        MainActivity2 main = SyncFixture.start(server);
        assertTrue(shadowOf(main).clickMenuItem(R.id.channelList_menu_startSyncAll));
        SyncFixture.awaitWork(main, "SynchronizeRss");
        String[] sortKeys = PreferenceStore.getKeyList(ChannelObj.getAllChannels(main), PrefDefaults.PrefTable.sortItemsBy);
        PreferenceStore.setInt(sortKeys, 2);

        while (shadowOf(main).getNextStartedActivityForResult() != null) { }
        assertTrue(shadowOf(main).clickMenuItem(R.id.mainActivity_menu_backup));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        QueuedWork.waitToFinish(); // as when the picker stops the activity: pending apply()s reach the file
        File zipFile = tmp.newFile(request.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri picked = Uri.fromFile(zipFile);
        // the documents provider's answers for the created document: DocumentFile.exists() and its stream
        // (a ParcelFileDescriptor's stream can't be closed on this JVM without opening java.io)
        shadowOf(main.getContentResolver()).registerOutputStream(picked, new FileOutputStream(zipFile));
        shadowOf(main.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public void close() {
            }
        });
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        String done = main.getString(R.string.message_info_backupDone);
        for (int i = 0; i < 600 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast());

        // read the zip back as RestoreFromZipCallback does, up to where it would restart the app
        SecretKeySpec key = null;
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                names.add(e.getName());
                File cached = tmp.newFile(e.getName() + ".enc");
                try (OutputStream out = new FileOutputStream(cached)) {
                    IoUtils.copy(zip, out);
                }
                if (key == null) {
                    key = IoUtils.readWrappedKey(KeyFactory.getInstance("RSA")
                            .generatePrivate(new PKCS8EncodedKeySpec(IoUtils.privateKeyDer)), cached);
                } else {
                    assertTrue(ChannelListHelper.decryptFile(key, cached, new File(tmp.getRoot(), e.getName())));
                }
            }
        }
        String prefsName = PreferenceStore.getPreferenceFileName(main);
        assertEquals(Arrays.asList("BeeReader.sig", "rss01.db", "rss02.db", prefsName), names);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(tmp.getRoot(), "rss01.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT t0010_c0010 FROM t0010", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(server.url("/feed").toString(), c.getString(0));
            assertEquals(1, c.getCount());
        }
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM t0030", null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        } finally {
            db.close();
        }
        String prefs = new String(Files.readAllBytes(new File(tmp.getRoot(), prefsName).toPath()), StandardCharsets.UTF_8);
        assertTrue(prefs, prefs.contains("<int name=\"" + sortKeys[0] + "\" value=\"2\" />"));
    }
}

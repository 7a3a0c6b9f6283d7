package com.daldebex.mobile.android.beeReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import app.db.DatabaseHelper;
import app.db.FreshState;
import app.channel3.PrefDefaults;
import app.io.IoUtils;
import app.prefs.PreferenceStore;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;
import com.daldebex.mobile.android.beeReader.ui.fragment.ReadingFixture;
import com.daldebex.mobile.android.beeReader.ui.service.SyncFixture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Permission;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

// the backup reads the settings file beside a static made in the first test's app: it runs first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreHelperTest {

    private final MockWebServer server = new MockWebServer();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void start() {
        FreshState.reset(); // the app keeps its databases, settings and list holders in statics across tests
        ReadingFixture.freshListHolders();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** Syncs the served feed, changes the item sort setting, and answers the menu's backup with a new file: the zip written there. */
    private File backup(MainActivity2 main, String[] sortKeys) throws Exception {
        assertTrue(shadowOf(main).clickMenuItem(R.id.channelList_menu_startSyncAll));
        SyncFixture.awaitWork(main, "SynchronizeRss");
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
        shadowOf(main.getContentResolver()).setCursor(picked, oneRow());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        awaitToast(main.getString(R.string.message_info_backupDone));
        return zipFile;
    }

    /** The documents provider's row for a picked document: it exists. */
    private static BaseCursor oneRow() {
        return new BaseCursor() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public void close() {
            }
        };
    }

    private static void awaitToast(String text) throws Exception {
        for (int i = 0; i < 600 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Answers the menu's restore with the file, as the document picker does. */
    private static void restore(MainActivity2 main, File file) throws Exception {
        while (shadowOf(main).getNextStartedActivityForResult() != null) { }
        assertTrue(shadowOf(main).clickMenuItem(R.id.mainActivity_menu_restore));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        Uri picked = Uri.fromFile(file);
        shadowOf(main.getContentResolver()).registerInputStream(picked, new FileInputStream(file));
        shadowOf(main.getContentResolver()).setCursor(picked, oneRow());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /**
     * The menu's backup asks for a document, and the zip written there holds the key and the
     * two databases and the settings, which the restore's own steps (unwrap the key with the app's
     * private key, decrypt each entry) read back: the synced channel with its items, and a changed
     * setting. With the databases and settings then wiped, the menu's restore answered with that zip
     * says "Restore done.", asks to restart the app, and the channel, its items and the setting are back.
     */
    @Test
    public void backupThenRestore() throws Exception {
        SyncFixture.serve(server, 0);
        MainActivity2 main = SyncFixture.start(server);
        String[] sortKeys = PreferenceStore.getKeyList(ChannelObj.getAllChannels(main), PrefDefaults.PrefTable.sortItemsBy);
        File zipFile = backup(main, sortKeys);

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
        try {
            assertSyncedRows(db);
        } finally {
            db.close();
        }
        String sortSetting = "<int name=\"" + sortKeys[0] + "\" value=\"2\" />";
        String prefs = new String(Files.readAllBytes(new File(tmp.getRoot(), prefsName).toPath()), StandardCharsets.UTF_8);
        assertTrue(prefs, prefs.contains(sortSetting));

        // the restore half: databases and settings wiped, then the menu's restore with that zip
        FreshState.reset();
        main.deleteDatabase("rss01.db");
        main.deleteDatabase("rss02.db");
        assertEquals(0, SyncFixture.count("SELECT COUNT(*) FROM t0010"));
        File prefsFile = new File(main.getFilesDir(), "../shared_prefs/" + prefsName);
        assertFalse(new String(Files.readAllBytes(prefsFile.toPath()), StandardCharsets.UTF_8).contains(sortSetting));

        ExitGuard guard = new ExitGuard();
        System.setSecurityManager(guard);
        try {
            restore(main, zipFile);
            awaitToast(main.getString(R.string.message_info_restoreDone));
            assertTrue(guard.exitAsked.await(60, TimeUnit.SECONDS));
        } finally {
            System.setSecurityManager(null);
        }
        // what the restarted app reads: the restored database files and settings file
        assertSyncedRows(DatabaseHelper.getInstance().getReadableDatabase());
        assertTrue(new String(Files.readAllBytes(prefsFile.toPath()), StandardCharsets.UTF_8).contains(sortSetting));
    }

    /** The synced feed's one channel row and its two items, in db. */
    private void assertSyncedRows(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT t0010_c0010 FROM t0010", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(server.url("/feed").toString(), c.getString(0));
            assertEquals(1, c.getCount());
        }
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM t0030", null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
    }

    /** Turns System.exit into a recorded request, for one test: the JVM stays to read the restored data back. */
    private static final class ExitGuard extends SecurityManager {
        final CountDownLatch exitAsked = new CountDownLatch(1);

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            exitAsked.countDown();
            throw new SecurityException("System.exit(" + status + ") kept from ending the test JVM");
        }
    }

    /** A picked file that is no backup is refused: its first entry is not the key. */
    @Test
    public void restoreRefusesAFileThatIsNoBackup() throws Exception {
        MainActivity2 main = ReadingFixture.launch();
        File notes = tmp.newFile("notes.txt");
        Files.write(notes.toPath(), "not a backup".getBytes(StandardCharsets.UTF_8));
        restore(main, notes);
        awaitToast("File not found: BeeReader.sig");
    }
}

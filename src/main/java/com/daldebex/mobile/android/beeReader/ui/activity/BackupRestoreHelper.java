/*
 * Starts the system document pickers for a text file, a new backup file and an existing backup
 * file, and runs the backup, the restore and a channel refresh on background threads. A backup
 * writes a zip to the chosen document: first an entry with a fresh AES key, prepared with a
 * built-in RSA public key, then the two database files and the preferences file, each encrypted
 * with that AES key. A restore reads that entry first, recovers the AES key with the matching RSA
 * private key, and decrypts each later entry over the app's own files. After a restore, the app
 * restarts five seconds later. Both callbacks report failure through a shared pattern: a
 * do-while(true) block that breaks to a toast, or a return on success. ChannelRefreshThread
 * compares its channel field with the bound channel to decide between reloading the item list and
 * cancelling the progress dialog.
 */
package com.daldebex.mobile.android.beeReader.ui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.i_2;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.datastore.preferences.protobuf.h_2;
import androidx.viewpager.widget.ViewPager;

import app.analytics.AnalyticsLogger;
import app.analytics.ShareHelper;
import app.channel.FileSelectionCallback;
import app.channel3.ChannelObj;
import app.channel3.LabelChannelHelper;
import app.channel3.SpecialIds;
import app.util.AppConstants;
import app.io.IoUtils;
import app.db.DatabaseHelper;
import app.db.RssDbHelper;
import app.prefs.helpers.UiHelper;
import pool.LabelChannelPool;
import app.prefs.PreferenceStore;
import app.channel2.ChannelStore;
import app.database.TransactionManager;
import app.db.tables.RowMapper;
import app.pool.CursorRow;
import app.util.StringUtils;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment3;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemUtils;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Only static launch helpers and nested runnable classes live here, so the class carries no
 * per-instance state.
 */
public final class BackupRestoreHelper {

	public static final int zero = 0;

	// ----------------------------------------------------------------------------------
	// let the user pick a text document
	// ----------------------------------------------------------------------------------
	public static void launchTextPicker(ChannelListFragment2 instance) {

		// create an implicit intent
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    
		// Limits the picker to documents that can be opened as a stream; if the fragment's
		// activityResultLauncher has not been set, only a toast appears and no picker opens.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("text/*"); // Only allow certain type of the files.

		// launch the intent
		if(true == (null == instance.activityResultLauncher))
			Toast.makeText(instance.getContext(), "Please close the App and try again!", Toast.LENGTH_SHORT).show();
		else
			instance.activityResultLauncher.launch(intent);
	}

	// ----------------------------------------------------------------------------------
	// let the user create the backup document
	// ----------------------------------------------------------------------------------
	public static void launchBackupCreator(MainActivity2 instance) {

		// Lets the user choose where a new document is created; the chosen document is delivered
		// through whatever importLauncher was registered with, and nothing is written here.
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
    
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		
		// FLAG_GRANT_WRITE_URI_PERMISSION
		// FLAG_GRANT_PERSISTABLE_URI_PERMISSION
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | 
						Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		// A broad application MIME type, so the suggested name with its .brz extension can be kept
		// as given.
		intent.setType("application/*");

		// suggest file name
		String filePath = "BeeReader.";
		// The suggested title is built as a fixed prefix, a dot, the ten digits of the yyMMddHHmm
		// timestamp, an optional ".(versionName)" part and finally ".brz".
		final Calendar now = Calendar.getInstance();
		final DateFormat format = BackupToZipCallback.FILE_DATE_FORMAT;
		// SimpleDateFormat keeps mutable state while formatting, and this instance is a public
		// static shared with the backup class, so the format call is serialized on the object
		// itself.
		synchronized(format) {
			filePath += format.format(now.getTime());
		}
		
		// append the version name
		final Context context = AppHelper.AppContextHolder.appContext;
		// Without an application context the version part is skipped and the name goes straight
		// from the timestamp to the extension.
		if(null != context) {

			// A missing PackageManager is only logged, and the title is still built without a
			// version.
			if(null == context.getPackageManager()) {

				// analytics
				AnalyticsLogger.logWarn(	"NgjpLf6F3h2LQ3vb6YjC52hg",
											"SystemService", "PackageManager", "PackageManager:null"
				);

				// local
				Log.w("com.daldebex.mobile.android.beeReader.ui.activity.a",
						"print:PackageManager:null:NgjpLf6F3h2LQ3vb6YjC52hg");
			}
			else {

				try {
					// Flags 0 asks for no optional package data, because only versionName is read;
					// a null versionName would appear as the text "null" inside the parentheses.
					PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					filePath += ".(" + pi.versionName + ")";
				} catch (PackageManager.NameNotFoundException e) {

					// error
					final String log = AnalyticsLogger.describeException(e);
					// If the package lookup fails, the error is logged and the title simply lacks
					// the version part.
					final String tipX = context.getPackageName() +
										" not installed";
					final String s = i_2.i(	"RmyAtvDMzJaC9sCky2PZqZ5T", "SystemService", log, tipX,
											"error:", tipX, ":RmyAtvDMzJaC9sCky2PZqZ5T");

					// local
					Log.e("com.daldebex.mobile.android.beeReader.ui.activity.a",
							h_2.i("com.daldebex.mobile.android.beeReader.ui.activity.a", s, "error:")
							.append(AppConstants.stackTraceOf(e)).toString());
				}
			}
		}
		// The extension is always added last, whatever happened with the version lookup.
		filePath += ".brz";
		intent.putExtra(Intent.EXTRA_TITLE, filePath);
		// A null importLauncher means the activity has not registered its result handler, so the
		// user is told to restart instead of seeing a picker.
		if(true == (null == instance.importLauncher))
			Toast.makeText(instance, "Please close the App and try again!", Toast.LENGTH_SHORT).show();
		else
			instance.importLauncher.launch(intent);
	}

	// ----------------------------------------------------------------------------------
	// let the user pick the backup document to restore
	// ----------------------------------------------------------------------------------
	public static void launchBackupPicker(MainActivity2 instance) {

		// create an implicit intent
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    
		// Asks for a read grant that can be made persistent, so the restore callback can open the
		// chosen document after the picker closes.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		
		// FLAG_GRANT_READ_URI_PERMISSION
		// FLAG_GRANT_PERSISTABLE_URI_PERMISSION
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | 
						Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		// The same broad type as the creator, so files saved with the .brz extension stay
		// selectable.
		intent.setType("application/*"); // Only allow certain type of the files.

		// launch the intent
		if(true == (null == instance.exportLauncher))
			Toast.makeText(instance, "Please close the App and try again!", Toast.LENGTH_SHORT).show();
		else
			instance.exportLauncher.launch(intent);
	}

	/**
	 * Runs on a background thread. It checks the chosen document and the permissions, closes both
	 * database helpers, unpacks the zip into cache copies, decrypts them over the live files and
	 * then restarts the app. Every failure ends in a single toast.
	 */
	public static final class RestoreFromZipCallback extends FileSelectionCallback {

		// ------------------------------------------------------------------------------
		// attributes
		// ------------------------------------------------------------------------------
		public final AppCompatActivity activity;
		/**
		 * May be null when nothing was chosen; run checks this before touching the document.
		 */
		public final DocumentFile source;
		/**
		 * Index order is a contract: entries 0 and 1 are the database files and entry 2 is the
		 * preferences file, matching the files array built in run and the entry names the backup
		 * writes.
		 */
		public final String[] fileNames;
		public final int fileCount;

		// ------------------------------------------------------------------------------
		// constructor
		// ------------------------------------------------------------------------------
		public RestoreFromZipCallback(MainActivity2 act, DocumentFile doc) {
			super();
			this.activity = act;
			this.source = doc;
			// Below Android N the preference file name is a fixed literal; from N on it comes from
			// PreferenceStore, so the backup and restore classes must pick it the same way to find
			// matching entries.
			if(Build.VERSION_CODES.N > Build.VERSION.SDK_INT)
				this.fileNames =new String[]{	"rss01.db",
																"rss02.db",
																"com.daldebex.mobile.android.beeReader_preferences.xml"
								};
			else
				this.fileNames =new String[]{	"rss01.db",
																"rss02.db",
																PreferenceStore.getPreferenceFileName(act)
								};
			// Always 3 with either array, and run fills files[0] to files[2] by hand, so adding a
			// name here also needs a new line there.
			this.fileCount = this.fileNames.length;
		}

		// ------------------------------------------------------------------------------
		// method for runnable interface implementation
		// ------------------------------------------------------------------------------
		@Override
		public final void run() {

			// Background priority keeps the file copying and decryption from competing with the UI
			// thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// printError marks failure, errorDetail is only sent to analytics, and message is what
			// the user sees; an empty message is later replaced with the generic restore-failed
			// text.
			boolean printError = false;
			String errorDetail = "";
			CharSequence message = "";

			// verify source
			do {

				// ----------------------------------------------------------------------
				// if no file is selected, show message...
				// ----------------------------------------------------------------------
				if(	(null == this.source) ||
					(false == this.source.exists()) ) {
					// A null or deleted document stops the restore before any database is touched.
					printError = true;
					errorDetail = "";
					message = this.activity.getText(R.string.message_error_fileNotSelected);
					break;
				}

				// ----------------------------------------------------------------------
				// if there are no permissions, show message...
				// ----------------------------------------------------------------------
				if(Build.VERSION_CODES.TIRAMISU > Build.VERSION.SDK_INT) {
					// Only below API 33: the storage permission must be granted (0 is
					// PERMISSION_GRANTED), the URI read grant must be held, and the document must
					// report a non-empty MIME type; from API 33 on, this whole check is skipped.
					boolean readable = false;
					if(0 == ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_EXTERNAL_STORAGE")) {
						final DocumentFile doc = this.source;
						readable = (0 == this.activity.checkCallingOrSelfUriPermission(doc.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION)) &&
									(false == TextUtils.isEmpty(doc.getType()));
					}
					if(false == readable) {
						printError = true;
						// The document's toString is put into both the logged detail and the
						// formatted user message.
						errorDetail = "No read permission, " + this.source;
						message = String.format(Locale.ENGLISH, this.activity.getString(R.string.message_error_noReadPermission), this.source);
						break;
					}
				}

				// ----------------------------------------------------------------------
				// before restoring database, all of connection should be closed
				// ----------------------------------------------------------------------
				SQLiteOpenHelper	dbHelper = DatabaseHelper.getInstance(),
									rssHelper = RssDbHelper.getInstance();
				// Each helper is opened and then closed, so no database connection is still open
				// while its file is overwritten below.
				dbHelper.getReadableDatabase();
				dbHelper.close();
				rssHelper.getReadableDatabase();
				rssHelper.close();

				// ----------------------------------------------------------------------
				// construct files array
				// ----------------------------------------------------------------------
				final File[] files = new File[this.fileCount];
				// getFilesDir points at the files folder inside the app's data directory, so ".."
				// reaches the sibling databases folder; for example files/../databases/rss01.db.
				files[0] = new File(this.activity.getFilesDir(), "../databases/" + this.fileNames[0]);
				files[1] = new File(this.activity.getFilesDir(), "../databases/" + this.fileNames[1]);
				// The same API N split as the constructor, so files[2] names the same preferences
				// file that fileNames[2] will match in the zip.
				if(Build.VERSION_CODES.N > Build.VERSION.SDK_INT)
					files[2] = new File(this.activity.getFilesDir(), "../shared_prefs/" + this.fileNames[2]);
				else
					files[2] = new File(this.activity.getFilesDir(), "../shared_prefs/" + PreferenceStore.getPreferenceFileName(this.activity));

				// ----------------------------------------------------------------------
				// make sure all of files can be written.
				// ----------------------------------------------------------------------
				for(int i = 0; i < this.fileCount; i++) {

					// Only existing targets must be writable; a target that does not exist yet
					// passes this check.
					if(true == (files[i].exists())) {

						if(false == (files[i].canWrite()))	{
							printError = true;
							errorDetail = "No write permission, " + files[i].toString();
							message = String.format(	Locale.ENGLISH, this.activity.getString(R.string.message_error_noWritePermission),
																		files[i].toString());
							// This break leaves only the for loop; the printError test after the
							// loop then leaves the outer block.
							break;
						}
					}
				}
				if(true == printError) break;

				// ------------------------------------------------------------------------------
				// generate privateKey
				// ------------------------------------------------------------------------------
				byte[] privateKeyBytes = IoUtils.privateKeyDer;
				// Stays null if the built-in PKCS#8 bytes cannot be turned into an RSA private
				// key, and the null check below turns that into a failed restore.
				PrivateKey privateKey = null;
				try {
					KeyFactory factory = KeyFactory.getInstance("RSA");
					final PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(
																		privateKeyBytes);
					privateKey = factory.generatePrivate(privateKeySpec);

				// exception
				}catch(GeneralSecurityException e) {

					// analytics
					String log = AnalyticsLogger.describeException(e);
					AnalyticsLogger.logError(	"aYn8WFTY3h2mz6LSbjiIt3hx",
											"SystemResource", "PrivateKey", log
					);

					// local
					Log.e("j3.a",
							h_2.i("j3.a",
							"error:failed to transfer bytes to privateKey:aYn8WFTY3h2mz6LSbjiIt3hx",
							"error:").append(AppConstants.stackTraceOf(e)).toString());
				}
				// An empty message makes the error block fall back to the generic restore-failed
				// text.
				if(null == privateKey) {
					printError = true;
					errorDetail = "";
					message = "";
					break;
				}

				// ----------------------------------------------------------------------
				// cached copies of the entries, the last one is a temp file for the key.
				// ----------------------------------------------------------------------
				final File[] cachedFiles = new File[this.fileCount + 1];
				// One slot per restored file plus a final slot for the key entry; slots 0 to 2
				// stay null until their entry is copied, which the validation loop below relies
				// on.
				cachedFiles[this.fileCount] = new File(this.activity.getCacheDir(), "restore.tmp");

				// ------------------------------------------------------------------------------
				// open docFile and getContentResolver
				// ------------------------------------------------------------------------------
				ZipInputStream inStream = null;
				// Holds the AES key read from the first entry; every later entry is decrypted with
				// it.
				SecretKeySpec realSecretKey = null;
				try{
					ContentResolver rs = this.activity.getContentResolver();
					// A break inside this try still runs the finally block, so the stream and
					// cache files are cleaned up on every exit.
					if(true == (null == rs)) {
						printError = true;
						errorDetail = "found contentResolver null at vjgET7FWAbxAVxvMM5bSKyyT";
						message = "";
						break;
					}
					// Entries are read strictly in archive order from the picked document's
					// stream; nothing is extracted to disk except through the copies below.
					inStream = new ZipInputStream(new BufferedInputStream(rs.openInputStream(this.source.getUri())));

					// ----------------------------------------------------------------------
					// scan through zip entries.
					// ----------------------------------------------------------------------

					// the first entry holds the secret key
					ZipEntry zipEntry = inStream.getNextEntry();
					// The key entry must come first and is matched by name without case, which
					// matches the backup writing it before any data entry; an empty archive also
					// fails here.
					if((null == zipEntry) || (false == "BeeReader.sig".equalsIgnoreCase(zipEntry.getName()))) {
						printError = true;
						errorDetail = String.format(	Locale.ENGLISH, "File not found, " + "BeeReader.sig");
						message = String.format(	Locale.ENGLISH, this.activity.getString(R.string.message_error_fileNotFound),
																	"BeeReader.sig");
						break;
					}

					// copy content from inputStream to tempFile
					BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(cachedFiles[this.fileCount]));
					// Reading from a ZipInputStream stops at the end of the current entry, so only
					// the key entry's bytes land in restore.tmp.
					try { IoUtils.copy(inStream, outStream);
					} finally { outStream.close(); }

					// read realSecretKey
					realSecretKey = IoUtils.readWrappedKey(privateKey, cachedFiles[this.fileCount]);
					// A key that cannot be recovered with the private key is reported as an
					// invalid file format, not as a missing file.
					if(null == realSecretKey) {
						final String tipX = "Failed to load secretKey";
						final String tipY = this.activity.getString(R.string.message_error_invalidFileFormat);
						printError = true;
						errorDetail = tipX;
						message = tipY;
						break;
					}

					// scan through and load files to be decrypted
					for(int count = 0; count < this.fileCount; count++) {

						// find entry
						zipEntry = inStream.getNextEntry();
						// Exactly fileCount further reads are made, and a directory or an unknown
						// name uses one up; if the archive ends early, zipEntry is null and the
						// resulting exception is handled by the catch below as a failed restore.
						if(true == (zipEntry.isDirectory())) continue;

						// match name
						int idx = -1;
						// Names are compared without case, and the three names differ, so at most
						// one index matches.
						for(int i = 0; i < this.fileCount; i++) {
							if(true == (this.fileNames[i].equalsIgnoreCase(zipEntry.getName())))
								idx = i;
						}
						// Unknown entries are skipped without being copied, and their cache slot
						// stays null.
						if(-1 == idx) continue;

						// let path switch to cache
						cachedFiles[idx] = new File(this.activity.getCacheDir(), this.fileNames[idx]);

						// copy content from inputStream to tempFile
						outStream = new BufferedOutputStream(new FileOutputStream(cachedFiles[idx]));
						// Each entry is copied to a cache file with the entry's own name, and that
						// file is decrypted later; a repeated name overwrites the earlier copy.
						try { IoUtils.copy(inStream, outStream);
						} finally { outStream.close(); }
					}

					// validate file
					int idx;
					// Finds the first expected file with no cached copy. For example, if the
					// rss02.db entry was absent, the loop stops at idx 1 and the message names
					// rss02.db.
					for(idx = 0; idx < this.fileCount; idx++) {

						if(null != (cachedFiles[idx])) continue;

						message = String.format(	Locale.ENGLISH, this.activity.getString(R.string.message_error_fileNotFound),
																	this.fileNames[idx]);
						break;
					}
					// idx below fileCount can only mean the loop above broke on a missing file.
					if(this.fileCount > idx) {
						printError = true;
						errorDetail = "File not found, " +(this.fileNames[idx]);
						break;
					}

					// decrypt
					for(idx = 0; idx < this.fileCount; idx++) {

						// decryptFile writes straight onto the live target, in order rss01, rss02
						// and then preferences, so targets decrypted before a failure stay
						// replaced.
						if((true == (ChannelListHelper.decryptFile(realSecretKey, cachedFiles[idx], files[idx])))) continue;

						message = activity.getString(R.string.message_error_invalidFileFormat);
						break;
					}
					// The detail names the cache copy that failed, and the message was already set
					// to invalid file format.
					if(this.fileCount > idx) {
						printError = true;
						errorDetail = "Faild to decrypt file, " +(cachedFiles[idx]);
						break;
					}

				// ------------------------------------------------------------------------------
				// exception
				// ------------------------------------------------------------------------------
				} catch(Exception e) {

					// analytics
					AnalyticsLogger.logError(	"XfaKwRDzjjhEN5aeUYRhrZN8",
											"BackupRestore",
											AnalyticsLogger.describeException(e),
											"failed to unzip files from " + this.source.getUri()
					);

					// local
					Log.e("com.daldebex.mobile.android.beeReader.ui.activity.a",
							"error:" + AppConstants.stackTraceOf(e));

					// Any exception, including a malformed zip or a short archive, ends in the
					// generic restore-failed text, because the message is left empty.
					printError = true;
					errorDetail = "";
					message = "";
					break;

				// ----------------------------------------------------------------------
				// close
				// ----------------------------------------------------------------------
				} finally {
					// Close errors are ignored so the cache cleanup below still runs.
					if(null != inStream) {
						try { inStream.closeEntry(); inStream.close();
						}catch(IOException e) {}
					}
					// Deletes every cache copy, including restore.tmp, on success and on every
					// failure path, so decrypted data does not stay in the cache folder.
					for(int i = 0; i < (this.fileCount + 1); i++) {
						if((null != cachedFiles[i]) && (true == cachedFiles[i].exists())) cachedFiles[i].delete();
					}					
				}

				// Reached only when the try block completes without a break or an exception.
				AnalyticsLogger.logDebug(	"nrp8FaqRLSYJRK8f6cC2AunU",
													"BackupRestore",
													"DoRestoreFromZipCallback",
													"restored successfully"
				);

				// Toasts must be shown from the UI thread, while run executes on a background
				// thread.
				this.activity.runOnUiThread(
																				new Runnable() {

																					@Override
																					public final void run() {
																						Toast.makeText(	RestoreFromZipCallback.this.activity,
																															R.string.message_info_restoreDone,
																															Toast.LENGTH_LONG
																						).show();
																					}
																				}
				);
				
				// ------------------------------------------------------------------------------
				// a separate thread to delay the restart to assure the Toast can be shown
				// ------------------------------------------------------------------------------
				Thread exitThread = new Thread(){

					@Override
					public final void run() {
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						try {
							// If the sleep is interrupted, restartApp is never called, so the
							// restored files are left in place without a restart.
							sleep(5000);
							ShareHelper.restartApp(
																								RestoreFromZipCallback.this.activity, null);

						} catch (InterruptedException e) {

							// Sets the interrupt status again after catching the exception, so
							// code that checks it later still sees the interrupt.
							Thread.currentThread().interrupt();

							// analytics
							final String nameHash = "aDjLZFuceg87cwk4Pk8Gj9Pu";
							final String tipX = "InterruptedException";
							final String log = AnalyticsLogger.describeException(e);
							final String tipY = log + ":going to restart app";
							AnalyticsLogger.logError(	nameHash, tipX, log,
													tipY
							);

							// local
							String s = i_2.h("error:", tipY, ":aDjLZFuceg87cwk4Pk8Gj9Pu");
							Log.e("com.daldebex.mobile.android.beeReader.ui.activity.a",
									h_2.i("com.daldebex.mobile.android.beeReader.ui.activity.a", s, "error:")
									.append(AppConstants.stackTraceOf(e)).toString());
						}
					}
				};
				exitThread.start();

				// Returns so the error block after the loop is skipped; the restart thread keeps
				// running on its own.
				return;				
			}
			while(true);

			// error
			if(true == (printError)) {

				// local
				if(false == TextUtils.isEmpty(errorDetail))
					AnalyticsLogger.logDebug(	"fQS3zYTcL4nvAB4uZrNmUx98",
														"BackupRestore",
														"DoRestoreFromZipCallback",
														errorDetail
					);

				// Covers every failure that left the message empty, such as a key failure or an
				// exception.
				if(TextUtils.isEmpty(message))
					message = this.activity.getText(R.string.message_error_restoreFailed);

				// show message
				final CharSequence text = message;
				// The message is copied to a final local so the anonymous Runnable can capture it.
				this.activity.runOnUiThread(
																				new Runnable() {

																					@Override
																					public final void run() {
																						Toast.makeText(	RestoreFromZipCallback.this.activity,
																															text,
																															Toast.LENGTH_LONG
																						).show();
																					}
																				}
				);
			}
		}
	}

	/**
	 * Writes an encrypted backup into the chosen document. It checks the document and the three
	 * source files, builds a fresh AES key, stores it as the first zip entry with the help of the
	 * RSA public key, and then adds each file encrypted with that key under its own name.
	 */
	public static final class BackupToZipCallback extends FileSelectionCallback {

		// ------------------------------------------------------------------------------
		// date format [yyMMddHHmm]
		// ------------------------------------------------------------------------------
		public static final SimpleDateFormat FILE_DATE_FORMAT = new SimpleDateFormat("yyMMddHHmm", Locale.ENGLISH);

		// ------------------------------------------------------------------------------
		// attributes
		// ------------------------------------------------------------------------------
		public final AppCompatActivity activity;
		/**
		 * The document the zip is written into; null or nonexistent stops the backup at once.
		 */
		public final DocumentFile source;
		/**
		 * Entry names in the zip equal these names, which is how the restore side matches them;
		 * the order and the API N split must stay identical to the restore class.
		 */
		public final String[] fileNames;
		public final int fileCount;

		// ------------------------------------------------------------------------------
		// constructor
		// ------------------------------------------------------------------------------
		public BackupToZipCallback(MainActivity2 act, DocumentFile doc) {
			super();
			this.activity = act;
			this.source = doc;
			if(Build.VERSION_CODES.N > Build.VERSION.SDK_INT)
				this.fileNames =new String[]{	"rss01.db",
																"rss02.db",
																"com.daldebex.mobile.android.beeReader_preferences.xml"
								};
			else
				this.fileNames =new String[]{	"rss01.db",
																"rss02.db",
																PreferenceStore.getPreferenceFileName(act)
								};
			// Always 3, and run fills files[0] to files[2] by hand, as in the restore class.
			this.fileCount = this.fileNames.length;
		}

		// ------------------------------------------------------------------------------
		// method for runnable interface implementation
		// ------------------------------------------------------------------------------
		@Override
		public final void run() {

			// Background priority for the copying, compression and encryption done below.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			boolean printError = false;
			String errorDetail = "";
			CharSequence message = "";
			ZipOutputStream zos = null;

			// verify source
			do{

				// ----------------------------------------------------------------------
				// if no file is selected, show message...
				// ----------------------------------------------------------------------
				if(	(null == this.source) ||
					(false == this.source.exists()) ) {
					// Same early stop as the restore: nothing is read or written without a target
					// document.
					printError = true;
					errorDetail = "";
					message = this.activity.getText(R.string.message_error_fileNotSelected);
					break;
				}

				// ----------------------------------------------------------------------
				// if there are no permissions, show message...
				// ----------------------------------------------------------------------
				if(Build.VERSION_CODES.TIRAMISU > Build.VERSION.SDK_INT) {
					// Only below API 33: the storage permission must be granted, and the
					// DocumentFile itself must report it can be written; from API 33 on the check
					// is skipped.
					boolean writable = false;
					if(0 == ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
						final DocumentFile doc = this.source;
						// canWrite checks the write grant, the type and the document flags: 4 supports
						// delete, 8 directory supports create, 2 supports write
						writable = doc.canWrite();
					}
					if(false == writable) {
						printError = true;
						errorDetail = "No write permission, " + this.source;
						message = String.format(	Locale.ENGLISH, this.activity.getString(R.string.message_error_noWritePermission),
																	this.source);
						break;
					}
				}

				// ----------------------------------------------------------------------
				// construct files array
				// ----------------------------------------------------------------------
				final File[] files =new File[this.fileCount];
				// getFilesDir().getPath() plus ".." resolves to the same databases and
				// shared_prefs folders that the restore writes into.
				files[0] = new File(this.activity.getFilesDir().getPath(), "../databases/" + this.fileNames[0]);
				files[1] = new File(this.activity.getFilesDir().getPath(), "../databases/" + this.fileNames[1]);
				if(Build.VERSION_CODES.N > Build.VERSION.SDK_INT)
					files[2] = new File(this.activity.getFilesDir().getPath(), "../shared_prefs/" + this.fileNames[2]);
				else
					files[2] = new File(this.activity.getFilesDir().getPath(), "../shared_prefs/" + PreferenceStore.getPreferenceFileName(this.activity));

				// ----------------------------------------------------------------------
				// make sure all of files can be read.
				// ----------------------------------------------------------------------
				for(int i = 0; i < this.fileCount; i++) {

					// File.canRead also returns false for a file that does not exist, so all three
					// files must be present for a backup to start.
					if(false == files[i].canRead()) {
						printError = true;
						errorDetail = "No read permission, " + files[i].toString();
						message = String.format(	Locale.ENGLISH, this.activity.getString(R.string.message_error_noReadPermission),
																files[i].toString());
						break;
					}
				}
				// Leaves the outer block after the read-check loop has recorded a failure.
				if(true == printError) break;

				// ------------------------------------------------------------------------------
				// generate publicKey
				// ------------------------------------------------------------------------------
				byte[] publicKeyBytes = IoUtils.publicKeyDer;
				// Stays null if the built-in X.509 bytes cannot be turned into an RSA public key;
				// the null check below then reports backup failed through the fallback text.
				PublicKey publicKey = null;
				try {
					KeyFactory factory = KeyFactory.getInstance("RSA");
					final X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(
																		publicKeyBytes);
					publicKey = factory.generatePublic(publicKeySpec);

				// exception
				}catch(GeneralSecurityException e) {

					// analytics
					String log = AnalyticsLogger.describeException(e);
					AnalyticsLogger.logError(	"vrVXnRyPK83LgBpgqtVZedHz",
										"SystemResource", "PublicKey", log
					);

					// local
					Log.e("j3.a",
							h_2.i("j3.a",
							"error:failed to transfer bytes to publicKey:vrVXnRyPK83LgBpgqtVZedHz",
							"error:").append(AppConstants.stackTraceOf(e)).toString());
				}
				if(null == publicKey) {
					printError = true;
					errorDetail = "";
					message = "";
					break;
				}

				// ------------------------------------------------------------------------------
				// exclusive by transactionId to enhance the isolation
				// ------------------------------------------------------------------------------
				final TransactionManager transaction = new TransactionManager(2);
				transaction.beginTransaction("vNjATkb87TuqCmg6K97SJmrS");

				// ----------------------------------------------------------------------
				// open docFile and getContentResolver
				// ----------------------------------------------------------------------
				final File file = new File(this.activity.getCacheDir(), "backup.tmp");
				BufferedInputStream inStream = null;
				SecretKey aesKey = null;
				try {
					// The zip goes straight into the user's document through the ContentResolver,
					// and the document is closed in finally.
					zos = new ZipOutputStream(this.activity.getContentResolver().openOutputStream(this.source.getUri()));
					// Level 9 is the highest Deflater compression level.
					zos.setLevel(9);

					// A new 128-bit AES key is made for every backup, so each archive carries its
					// own key in the first entry.
					KeyGenerator aesKeyGenerator = KeyGenerator.getInstance("AES");
					aesKeyGenerator.init(128);
					aesKey = aesKeyGenerator.generateKey();

					// saveWrappedKey is given the public key, the AES key and the temp file; a
					// false result aborts before any data entry is written.
					if(false == IoUtils.saveWrappedKey(publicKey, aesKey, file)) {
						
						printError = true;
						errorDetail = "Failed to encrypt file, " + aesKey.toString();
						message = this.activity.getText(R.string.message_error_backupFailed);
						break;
					}
					else {

						// The key entry is written first because the restore reads it before any
						// data entry.
						zos.putNextEntry(new ZipEntry("BeeReader.sig"));
						inStream = new BufferedInputStream(new FileInputStream(file));
						IoUtils.copy(inStream, zos);
						inStream.close();
						zos.closeEntry();
					}

					// from database file to prefs file
					for(int i = 0; i < this.fileCount; i++) {

						// each to encrypt file and add to zip.
						if(false == (ChannelListHelper.encryptFile(aesKey, files[i], file, this.activity))) {
							// A failed encryption stops the loop; the zip may already hold the key
							// entry and earlier files when it is closed in finally.
							printError = true;
							errorDetail = "failed to encrypt file, " + files[i].toString();
							message = this.activity.getText(R.string.message_error_backupFailed);
							break;
						}

						// The entry name is the bare file name, without folders, so the restore
						// can match it against its own fileNames.
						zos.putNextEntry(new ZipEntry(this.fileNames[i]));
						inStream = new BufferedInputStream(new FileInputStream(file));
						IoUtils.copy(inStream, zos);
						inStream.close();
						zos.closeEntry();
					}
					// Leaves the outer block when the loop broke on an encryption failure.
					if(true == printError) break;

				// exception
				} catch (Exception e) {

					// analytics
					String log = AnalyticsLogger.describeException(e);
					// Any I/O or crypto exception ends as backup failed; the finally block still
					// closes the streams and ends the transaction.
					String tipX = "failed to zip files to " + this.source.getUri();
					AnalyticsLogger.logError(	"7LCpWmmyBrv22cZKHQmPzD7A",
											"BackupRestore",
											log, tipX
					);

					// local
					Log.e("com.daldebex.mobile.android.beeReader.ui.activity.a",
							"error:" + AppConstants.stackTraceOf(e));
					
					printError = true;
					errorDetail = "";
					message = this.activity.getText(R.string.message_error_backupFailed);
					break;

				// finally
				} finally {
					// inStream may already be closed by the loop, and closing an already closed
					// stream has no effect.
					if(inStream != null) {
						try { inStream.close(); }catch(IOException e2) {}
					}
					if(zos != null) {
						try { zos.close(); }catch(IOException e2) {}
					}
					// Removes the temp file that held the key entry and the last encrypted file.
					if(file.exists()) file.delete();

					// Releases the transaction on success, on a break and after an exception.
					transaction.endTransaction("vNjATkb87TuqCmg6K97SJmrS");
				}

				// Reached only when the try block finishes without a break or an exception.
				AnalyticsLogger.logDebug(	"8kyG6wakUaaELjwVAfFBRFAC",
													"BackupRestore",
													"DoBackupToZipCallback",
													"backuped successfully"
				);

				// ----------------------------------------------------------------------
				// inform the user
				// ----------------------------------------------------------------------
				this.activity.runOnUiThread(
																				new Runnable() {

																					@Override
																					public final void run() {
																						Toast.makeText(	BackupToZipCallback.this.activity,
																															R.string.message_info_backupDone,
																															Toast.LENGTH_LONG
																						).show();
																					}
																				}
				);
				
				// Returns so the failure block after the loop is skipped.
				return;
			}
			while(true);

			// ------------------------------------------------------------------------------
			// backup failed, message
			// ------------------------------------------------------------------------------
			if(true == (printError)) {

				// tracking
				if(false == TextUtils.isEmpty(errorDetail))
					AnalyticsLogger.logDebug(	"H5gWP6bQzNDHk4P6ZGXu8eYu",
														"BackupRestore",
														"DoBackupToZipCallback",
														errorDetail
					);
				
				// Every failure without its own text shows the generic backup-failed message.
				if(TextUtils.isEmpty(message))
					message = this.activity.getText(R.string.message_error_backupFailed);

				// message
				final CharSequence text = message;
				this.activity.runOnUiThread(
																new Runnable() {

																	@Override
																	public final void run() {
																		Toast.makeText(	BackupToZipCallback.this.activity,
																												text,
																												Toast.LENGTH_LONG
																		).show();
																	}
																}
				);				
			}
		}
	}

	// ------------------------------------------------------------------------------
	// refreshes the channel list and reloads the items of the bound channel
	// ------------------------------------------------------------------------------
	public static final class ChannelRefreshThread extends Thread {

		/**
		 * Must be set before start, because run reads channel.channelType and channel.id with no
		 * null check.
		 */
		public ChannelObj channel = null;

		/**
		 * Used both for the UI checks and for posting work back to the UI thread.
		 */
		public final MainActivity2 activity;

		public ChannelRefreshThread(final MainActivity2 context) {
			super();
			this.activity = context;
		}

		@Override
		public final void run() {

			// Lowers priority because the list repopulation and item loading run off the UI
			// thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			do {

				// ------------------------------------------------------------------------
				// repopulate the channel list
				// ------------------------------------------------------------------------
				final boolean repopulateChannelList =(true == (this.activity.isChannelListVisible()));
				// The channel list is rebuilt only while it is visible; an empty map is passed as
				// the previous list.
				if(true == (repopulateChannelList)) {
					final HashMap prevChannelList = new HashMap<>(0);
					ChannelListHelper.populateChannelList(this.activity, prevChannelList);
				}

				// ------------------------------------------------------------------------
				// single pane: switch the item pager back to page 0
				// ------------------------------------------------------------------------
				boolean twoPaneLayout = this.activity.hasTwoPanes();
				// In the two-pane layout the pager is left alone; only the single-pane layout is
				// reset.
				if(false == (twoPaneLayout)) {

					// set pager to 0
					final ViewPager pager = this.activity.itemPager;
					// Posted to the UI thread because ViewPager must be changed there, and skipped
					// when the pager is already on page 0.
					if((null != pager) && (0 !=(pager.getCurrentItem()))) {
						this.activity.runOnUiThread(new SetPagerItemRunnable(pager));
					}
				}

				// ------------------------------------------------------------------------------
				// should refresh items in current channel
				// channel types: 1, 16 (preset), 32, 256
				// ------------------------------------------------------------------------------
				final ChannelObj boundary = LabelChannelHelper.getBoundedChannel();
				// True when the bound channel and this.channel point to the same content; it
				// decides between reloading items and cancelling the progress dialog.
				boolean sameChannel;
				int channelType, channelTypeX;
				// A one-pass do-while(false) used as a block: each case sets sameChannel and
				// breaks, or throws, so the value is always assigned after it.
				do {
					channelType = boundary.channelType;
					channelTypeX = this.channel.channelType;
					// Bound channel of type 1: against type 1 compare ids; against type 32 look
					// for the label in the cursor; type 16 is accepted only with ZERO_ID; type 256
					// and any other type throw.
					if(1 == channelType) {
						if(1 == channelTypeX) {
							sameChannel = boundary.id.equals(this.channel.id);
							break;
						}
						if(32 == channelTypeX) {

							// check associated label with the cursor
							final CursorRow labelPool = LabelChannelHelper.cursorHolder;
							final Cursor cur = (Cursor) labelPool.source;
							if(null == cur) {
								AnalyticsLogger.logError(	"dAt9UeYd9apCRwS6rM3mTca9", "IllegalState",
															"associatedLabelChannelCursor", "unexpected cursor (null)");
								throw new IllegalStateException("unexpected cursor (null) at dAt9UeYd9apCRwS6rM3mTca9");
							}
							boolean sameLabel = false;

							// Reads are locked on the cursor object itself, and a closed cursor
							// leaves sameLabel false.
							synchronized(cur) {
								if(false == (cur.isClosed())) {
									final Long labelId = this.channel.id;
									final RowMapper mapper = (RowMapper) labelPool.getObject(CursorRow.KEY_4);
									final ChannelObj tmp = new ChannelObj();
									// Scans rows from last to first and stops at the first match;
									// with getCount 3 it visits positions 2, 1 and 0, and it also
									// stops if a move fails. One ChannelObj is reused for each
									// row.
									for(int i = cur.getCount(); (false == sameLabel) && (0 < i);) {
										if(false == (cur.moveToPosition(--i))) break;
										mapper.readRow(cur, tmp);
										if(false == (tmp.id.equals(labelId))) continue;
										sameLabel = true;
									}
								}
							}
							sameChannel = sameLabel;
							break;
						}
						// Type 16 is accepted only with ZERO_ID; any other id throws, with "null"
						// in the message when the id is null.
						if(16 == channelTypeX) {
							if(true == (SpecialIds.ZERO_ID.equals(this.channel.id))) {
								sameChannel = true;
								break;
							}
							final String tipX = StringUtils.concat(new StringBuilder("unknown channel ID ("),
													(null == this.channel.id) ? "null" : this.channel.toString(), ") with preset on");
							AnalyticsLogger.logError("nKvpZHT8KwARMzqbhh6ng8rk", "UnsupportedOperation", "LabelChannelObj", tipX);
							throw new UnsupportedOperationException(tipX.concat(" at nKvpZHT8KwARMzqbhh6ng8rk"));
						}
						// Type 256 as this.channel's type throws in every branch of the outer
						// switch.
						if(256 == channelTypeX) {
							final String tipX = i_2.j(new StringBuilder("unexpected channel type ("), channelTypeX, ")");
							AnalyticsLogger.logError("UeTqq3R63ejzTnzHpHfTHqer", "IllegalState", "LabelChannelObj", tipX);
							throw new IllegalStateException(tipX.concat(" at UeTqq3R63ejzTnzHpHfTHqer"));
						}
						final String tipX = i_2.j(new StringBuilder("unknown channel type ("), channelTypeX, ")");
						AnalyticsLogger.logError("psQyeQ6eytzhrAmH86GBjj27", "UnsupportedOperation", "LabelChannelObj", tipX);
						throw new UnsupportedOperationException(tipX.concat(" at psQyeQ6eytzhrAmH86GBjj27"));
					}
					// Bound channel of type 256: type 1 compares ids, and type 32 matches when its
					// id appears in the bound channel's channelIds.
					if(256 == channelType) {
						if(1 == channelTypeX) {
							sameChannel = boundary.id.equals(this.channel.id);
							break;
						}
						if(32 == channelTypeX) {
							// The loop stops at the first equal id; an empty channelIds array
							// leaves sameLabel false.
							final Long[] channelIds = boundary.channelIds;
							final Long channelId = this.channel.id;
							boolean sameLabel = false;
							for(Long x : channelIds) {
								if(false == (x.equals(channelId))) continue;
								sameLabel = true;
								break;
							}
							sameChannel = sameLabel;
							break;
						}
						if(16 == channelTypeX) {
							if(true == (SpecialIds.ZERO_ID.equals(this.channel.id))) {
								sameChannel = true;
								break;
							}
							final String tipX = StringUtils.concat(new StringBuilder("unknown channel ID ("),
													(null == this.channel.id) ? "null" : this.channel.toString(), ") with preset on");
							AnalyticsLogger.logError("UnffCaubPBTJ5GKmMRE8A6w8", "UnsupportedOperation", "LabelChannelObj", tipX);
							throw new UnsupportedOperationException(tipX.concat(" at UnffCaubPBTJ5GKmMRE8A6w8"));
						}
						if(256 == channelTypeX) {
							final String tipX = i_2.j(new StringBuilder("unexpected channel type ("), channelTypeX, ")");
							AnalyticsLogger.logError("YgUJvwk53Za7jdSRFkZMSCvw", "IllegalState", "LabelChannelObj", tipX);
							throw new IllegalStateException(tipX.concat(" at YgUJvwk53Za7jdSRFkZMSCvw"));
						}
						final String tipX = i_2.j(new StringBuilder("unknown channel type ("), channelTypeX, ")");
						AnalyticsLogger.logError("qBqjCbhcVwfPh56RBMg2VNtN", "UnsupportedOperation", "LabelChannelObj", tipX);
						throw new UnsupportedOperationException(tipX.concat(" at qBqjCbhcVwfPh56RBMg2VNtN"));
					}
					if(32 == channelType) {
						if(1 == channelTypeX) {
							final Long boundaryId = boundary.id;
							// The items linked to this.channel are searched for the bound
							// channel's id, and the list is handed back to the pool only after the
							// search.
							final List items = ChannelStore.findItems(this.channel);
							boolean sameLabel = false;
							for(Iterator iterator = items.iterator(); iterator.hasNext();) {
								if(true == (boundaryId.equals(((ChannelObj) iterator.next()).id))) {
									sameLabel = true;
									break;
								}
							}
							// Releasing after the loop and before any later use keeps the pooled
							// list from being read after it is returned.
							LabelChannelPool.releaseList(items, "bsYEDycD97W2nEatjqf4UKKr");
							sameChannel = sameLabel;
							break;
						}
						if(32 == channelTypeX) {
							sameChannel = boundary.id.equals(this.channel.id);
							break;
						}
						if(16 == channelTypeX) {
							if(true == (SpecialIds.ZERO_ID.equals(this.channel.id))) {
								sameChannel = true;
								break;
							}
							final String tipX = StringUtils.concat(new StringBuilder("unknown channel ID ("),
													(null == this.channel.id) ? "null" : this.channel.toString(), ") with preset on");
							AnalyticsLogger.logError("vjZXNE5ZDw8HDwvbfHA4nUt2", "UnsupportedOperation", "LabelChannelObj", tipX);
							throw new UnsupportedOperationException(tipX.concat(" at vjZXNE5ZDw8HDwvbfHA4nUt2"));
						}
						if(256 == channelTypeX) {
							final String tipX = i_2.j(new StringBuilder("unexpected channel type ("), channelTypeX, ")");
							AnalyticsLogger.logError("e68FLwVw3CAKzQW4FZwmAWt3", "IllegalState", "LabelChannelObj", tipX);
							throw new IllegalStateException(tipX.concat(" at e68FLwVw3CAKzQW4FZwmAWt3"));
						}
						final String tipX = i_2.j(new StringBuilder("unknown channel type ("), channelTypeX, ")");
						AnalyticsLogger.logError("JqX4fuA8M2rfT6XpB8qHzTAz", "UnsupportedOperation", "LabelChannelObj", tipX);
						throw new UnsupportedOperationException(tipX.concat(" at JqX4fuA8M2rfT6XpB8qHzTAz"));
					}
					// Bound channel of type 16 is decided by its own id alone, whatever type
					// this.channel has.
					if(16 == channelType) {
						if(true == (SpecialIds.ZERO_ID.equals(boundary.id))) {
							sameChannel = true;
							break;
						}
						final String tipX = StringUtils.concat(new StringBuilder("unknown channel ID ("),
												(null == boundary.id) ? "null" : boundary.toString(), ") with preset on");
						AnalyticsLogger.logError("9pwLPSrSSa3Ap5RmLguCbb5K", "UnsupportedOperation", "LabelChannelObj", tipX);
						throw new UnsupportedOperationException(tipX.concat(" at 9pwLPSrSSa3Ap5RmLguCbb5K"));
					}
					// Any other bound-channel type counts as a different channel, so the progress
					// dialog is cancelled.
					sameChannel = false;
				}
				while((false));

				// A matching channel reloads its items, and restoring the scroll position is
				// requested through the pool map.
				if(true == (sameChannel)) {

					// update channel item list
					LabelChannelHelper.currentLabelId = -1L;
					// An empty date array and the current label name are passed with the bound
					// channel to loadChannelItems.
					final long[] channelDate = new long[0];
					final HashMap pool = new HashMap<>(1);
					// RESTORE_POSITION_KEY set to TRUE is the only entry in the pool map.
					pool.put(ChannelItemListFragment3.RESTORE_POSITION_KEY, Boolean.TRUE);
					ChannelItemUtils.loadChannelItems(	this.activity, boundary,
																channelDate, LabelChannelHelper.currentLabelName,
																pool
					);
					// Leaves the outer block so the progress-dialog cancel below runs only for a
					// different channel.
					break;
				}

				// cancel if different channel
				this.activity.runOnUiThread(
																				new Runnable() {

																					@Override
																					public final void run() {
																						// Runs on the UI thread because it touches the
																						// dialog.
																						UiHelper.cancelProgressDialog(
																																ChannelRefreshThread.this.activity);
																					}
																				}
				);
			}
			while(false);
		}
	}
}

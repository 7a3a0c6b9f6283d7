/*
 * Utility methods for file-system housekeeping, text and byte I/O, charset sniffing, and AES/RSA
 * stream encryption, shared through static calls. The file helpers (makeFolder, createFile,
 * deleteFile) report failure as false after logging, and writeText and makeFolder reuse
 * deleteFile. readAllBytes, readFully and copy are the byte loops under most other methods.
 * decodeText uses readAllBytes and then runs a single pass of the universalchardet probers. The
 * detect* and isGzipStream methods peek through mark/reset, so their streams must support marking.
 * encryptTo/decryptTo share the static iv, and saveWrappedKey/readWrappedKey wrap the AES key with
 * RSA-OAEP.
 */
package app.io;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.util.AppConstants;

import org.mozilla.universalchardet.Constants;
import org.mozilla.universalchardet.prober.CharsetProber;
import org.mozilla.universalchardet.prober.EscCharsetProber;
import org.mozilla.universalchardet.prober.Latin1Prober;
import org.mozilla.universalchardet.prober.MBCSGroupProber;
import org.mozilla.universalchardet.prober.SBCSGroupProber;

import com.daldebex.mobile.android.beeReader.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.IllegalCharsetNameException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class IoUtils{
    //AES/CBC/PKCS5Padding
    public static final byte [] iv={
            119, 102, 85, 68, 51, 34, 17, 0
            , 0, 17, 34, 51, 68, 85, 102, 119
    };
    public static final byte[] privateKeyDer={
            // PKCS#8 DER-encoded RSA private key
            48, -126, 4, -91, 2, 1, 0, 2, -126, 1, 1, 0, -34, -105, 18, -31, 21, -46, 41, -7,
            88, -55, -109, 102, -80, -14, -18, 40, -38, 104, -33, 2, -84, 109, -4, -102, -118, 78, 32, -36,
            -43, 31, -99, -33, -18, -123, -121, -27, 106, 116, -63, 91, 116, 30, -46, -19, -5, -25, -57, 119,
            -75, -42, -6, 11, -6, 82, 74, 118, -118, -48, -52, 68, -66, -47, 77, 87, -86, -124, 14, -102,
            -16, -127, -115, 92, 89, 7, 25, -51, 7, 33, 100, -38, -10, 111, -124, 74, 52, -104, -102, 81,
            2, 116, 29, 24, 89, 5, -62, 15, 63, 84, -88, -121, 5, -102, -74, 17, 85, 21, 18, -122,
            24, 86, 25, -11, 36, -28, -10, 125, -98, 117, -70, -82, -39, 19, -11, -49, -76, -94, -21, -63,
            -68, -4, 40, 85, 113, -82, -48, -90, 75, -48, -122, 13, 20, -112, 98, -83, 105, 75, 127, -79,
            103, 48, -115, 93, -9, 25, -3, -27, -45, -84, -81, -1, 53, 13, -118, -92, -47, -125, -121, 76,
            50, 120, -14, 50, 42, -42, -97, 51, 94, -81, 60, 65, 88, -125, -53, -4, -66, 98, 63, -65,
            113, 35, -43, -22, 120, 26, 63, -14, 87, 89, -72, 44, -107, 83, 53, -113, -117, -90, -70, 109,
            -51, 24, -72, -94, -44, -94, 68, -16, 39, -16, 13, 102, 110, 39, -60, -45, 59, -10, -126, -71,
            -65, -10, 123, -39, 44, -45, 49, 72, 111, 105, -108, -69, -128, -82, 64, -26, -102, 65, -126, 85,
            -30, 58, 111, -7, 17, -118, 47, -21, 2, 3, 1, 0, 1, 2, -126, 1, 0, 42, -93, -31,
            43, 122, 61, 36, -22, 77, -50, 107, -84, -57, -25, -7, -92, -100, -42, 107, 38, 61, 118, -30,
            101, -114, 106, 18, 20, -117, -59, 63, 62, -105, 24, 64, 100, -69, -28, 122, -25, -12, -110, 53,
            16, -2, -23, 51, 70, 100, -16, -74, 60, -42, 42, -82, 118, 15, -8, -104, -80, -16, -90, -14,
            -68, -128, -1, 68, 54, -3, 44, -84, 50, 77, 33, -75, -103, 23, -83, 23, 127, 116, -90, -1,
            62, 33, -34, 59, -19, -103, -35, 57, 119, -95, 18, 31, -49, 64, -16, 12, 74, -75, 81, -94,
            96, 38, -98, -33, 74, 13, -34, 108, -95, -113, -4, 70, -107, -32, -27, -89, -87, -8, 14, -63,
            79, -107, 72, -126, -123, -30, -118, 126, 60, -1, -18, 89, -104, -58, -64, -41, 2, -106, -29, -5,
            105, 77, -35, -51, 49, -30, 107, 79, -109, -52, -112, 85, 120, 42, 68, 121, -117, -102, -101, 27,
            -27, 116, 102, 60, -53, -87, 71, 62, 44, 118, -112, 74, -7, -29, -124, 11, 76, -80, -85, 112,
            114, -80, 67, -93, -45, -41, -97, 35, -33, -33, -74, -107, 8, -27, -84, 23, 44, -68, 84, -46,
            49, -93, 120, -32, 77, 57, 91, 110, -21, 67, -9, 95, -30, -18, 87, 76, 85, -114, -1, 57,
            46, 30, -96, 11, -50, -74, 51, 5, 16, 21, -27, 68, -23, 123, -87, -119, -52, -112, 54, 91,
            -127, -24, 4, -57, 31, 88, -116, 26, -108, 17, -69, -68, 65, 2, -127, -127, 0, -7, -9, 70,
            -120, 17, -47, -84, -24, 102, 24, 15, -7, -19, -93, 9, 106, 110, -109, 18, 104, 99, 30, 64,
            -112, 24, 87, -57, 34, -61, 6, -127, 66, 68, -18, 19, -38, -120, 122, 56, -97, -6, 83, -53,
            38, -82, 100, -40, -53, -13, 121, -37, -55, -108, -72, -100, -125, -42, 104, 79, -128, -40, -12, -33,
            14, -37, -76, -102, 41, 4, 52, -45, -6, -58, -128, 17, 54, 95, 91, -81, -10, -53, -45, -122,
            -63, 109, 83, -89, 101, 45, -52, -99, -39, 79, 93, -48, 45, -67, 22, 23, -42, 62, -42, 44,
            -96, -4, -31, 57, 74, -30, -22, 99, -89, 11, -104, 66, -122, 125, 13, 26, 26, 11, -56, 106,
            98, -26, 124, 94, 65, 2, -127, -127, 0, -29, -10, -97, 122, -8, 121, 77, -29, 57, -18, -13,
            120, -90, -104, 38, 5, -18, -41, 39, -81, -58, 69, -76, -66, -36, 3, 105, -20, 90, 39, -4,
            100, 12, -44, 72, 49, -6, 106, 33, 101, 120, -115, 103, 41, 20, 53, -53, 54, 107, 77, 55,
            -64, -110, 100, -60, -51, -54, 58, -83, -91, -58, 65, -22, -6, -47, 85, 79, 44, -8, -54, -102,
            76, -1, -46, -53, 121, 125, 81, 28, -95, -101, -31, -17, -128, -33, -37, 60, 66, -52, 85, -39,
            98, 74, -50, -71, 58, -30, 126, 115, 44, 35, 40, -55, 107, -47, -127, -67, 115, -32, 119, -119,
            32, 104, 4, 79, 98, 70, 102, -78, -20, 126, 18, 72, 119, 66, 85, -101, 43, 2, -127, -127,
            0, -123, -41, 92, 65, -79, 96, -42, -73, 93, 43, 23, 42, -40, -114, 10, -107, -99, 125, 76,
            70, -18, -125, -99, 72, 74, 112, 125, -92, -28, 78, 16, 89, -2, 116, -121, -42, -28, 106, -92,
            -11, 43, -31, 64, 14, -121, 36, 98, 92, -38, 18, 110, -105, -63, -11, 19, -127, 24, 5, -92,
            68, 54, 102, -17, 36, -110, -119, 98, 94, 1, -19, -109, 111, 92, 103, -24, 79, 119, -63, -83,
            55, 117, 45, -34, -94, -91, 58, 60, -112, 85, 116, -111, 52, 113, 101, -90, -7, 70, -100, -108,
            -56, -41, -66, 112, 9, 7, 62, 69, 34, 14, -36, 55, -35, -110, -68, -59, 42, 35, -67, 39,
            51, -71, 9, 103, -59, 106, -22, 62, -63, 2, -127, -127, 0, -100, -94, -83, -20, 73, -28, -41,
            -50, -60, -44, -38, 56, 81, -120, 3, -64, 89, -33, 62, 102, -71, -66, -43, -75, -70, -23, 33,
            -108, 4, 82, -85, 74, 119, -62, 57, 37, 22, 34, 108, 118, 19, -126, 93, -102, -51, 71, 53,
            45, 92, 71, 63, -126, -77, 84, 72, 33, -6, -51, -100, -39, 102, 67, -114, -40, -18, -109, 70,
            -122, -23, 32, 21, 43, -55, 48, 39, 29, -128, 45, 6, -106, 72, -52, -46, -53, 99, -123, 121,
            127, -112, 117, -128, -101, -40, 56, -8, -17, 108, 7, 100, -51, -76, 14, -25, 111, -115, 18, 47,
            -127, -6, 127, 72, 26, -101, 62, 50, -23, -100, -28, 30, 22, -1, 125, 66, -117, -89, 105, -72,
            -25, 2, -127, -127, 0, -32, 84, 71, -60, -95, 112, -36, -27, -120, -58, 72, 97, 52, 41, 78,
            -63, 20, 98, -51, -46, -80, -100, 77, -52, -70, -124, -124, -119, -64, -121, 20, 9, 110, 103, -124,
            97, 113, 88, -114, 12, -67, -11, 50, -7, 101, -106, -46, -99, 27, 54, -103, 106, 82, 111, -83,
            -124, -124, -53, -121, 42, -16, -110, -51, 57, 19, -73, -95, -50, -12, -3, 81, 34, 51, -81, -100,
            111, 9, 67, 63, -62, -127, -62, -8, 124, 62, -57, -44, 94, 120, -72, 126, 98, 86, 84, -44,
            -45, 4, -20, -88, -63, 10, 4, 51, 121, -5, -118, 8, -34, 79, -55, -99, 42, -18, 4, 54,
            -100, -91, 71, -7, 120, -3, 112, -90, 31, 3, 39, 2, 37,
    };
    /**
     * final fixes only the array reference; the contents of this and the other key and iv arrays
     * stay writable by any caller, and every cipher call reads them as they are at that moment.
     */
    public static final byte[] publicKeyDer={
            // X.509 DER-encoded RSA public key
            48, -126, 1, 34, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1, 5, 0, 3,
            -126, 1, 15, 0, 48, -126, 1, 10, 2, -126, 1, 1, 0, -34, -105, 18, -31, 21, -46, 41,
            -7, 88, -55, -109, 102, -80, -14, -18, 40, -38, 104, -33, 2, -84, 109, -4, -102, -118, 78, 32,
            -36, -43, 31, -99, -33, -18, -123, -121, -27, 106, 116, -63, 91, 116, 30, -46, -19, -5, -25, -57,
            119, -75, -42, -6, 11, -6, 82, 74, 118, -118, -48, -52, 68, -66, -47, 77, 87, -86, -124, 14,
            -102, -16, -127, -115, 92, 89, 7, 25, -51, 7, 33, 100, -38, -10, 111, -124, 74, 52, -104, -102,
            81, 2, 116, 29, 24, 89, 5, -62, 15, 63, 84, -88, -121, 5, -102, -74, 17, 85, 21, 18,
            -122, 24, 86, 25, -11, 36, -28, -10, 125, -98, 117, -70, -82, -39, 19, -11, -49, -76, -94, -21,
            -63, -68, -4, 40, 85, 113, -82, -48, -90, 75, -48, -122, 13, 20, -112, 98, -83, 105, 75, 127,
            -79, 103, 48, -115, 93, -9, 25, -3, -27, -45, -84, -81, -1, 53, 13, -118, -92, -47, -125, -121,
            76, 50, 120, -14, 50, 42, -42, -97, 51, 94, -81, 60, 65, 88, -125, -53, -4, -66, 98, 63,
            -65, 113, 35, -43, -22, 120, 26, 63, -14, 87, 89, -72, 44, -107, 83, 53, -113, -117, -90, -70,
            109, -51, 24, -72, -94, -44, -94, 68, -16, 39, -16, 13, 102, 110, 39, -60, -45, 59, -10, -126,
            -71, -65, -10, 123, -39, 44, -45, 49, 72, 111, 105, -108, -69, -128, -82, 64, -26, -102, 65, -126,
            85, -30, 58, 111, -7, 17, -118, 47, -21, 2, 3, 1, 0, 1,
    };
    /**
     * Returns true only when folder ends up as a directory; failures are logged and turned into
     * false.
     */
    public static boolean makeFolder(File folder){
        boolean ret = false;
        try{
            // A missing folder is created with all its parents.
            if(false == folder.exists()){
                ret = folder.mkdirs();
                // mkdirs also returns false when the directory already exists, for example when
                // another thread created it in between, so isDirectory decides whether this really
                // failed.
                if(false == ret){
                    ret = folder.isDirectory();
                    if(false == ret){
                        throw new FileException("failed to make folders");
                    }
                }
                ret = true;
            }
            else{
                // The path exists: a directory is accepted as is, anything else is removed so a
                // directory can take its place.
                ret = folder.isDirectory();
                if(true == ret){
                    ;
                }
                else{
                    // If the delete fails, deleteFile has already logged it and ret stays false,
                    // so the method returns false without trying mkdirs.
                    ret = deleteFile(folder);
                    if(true == ret){
                        ret = folder.mkdirs();
                        if(false == ret){
                            ret = folder.isDirectory();
                            if(false == ret){
                                throw new FileException("failed to make folders");
                            }
                        }
                        ret = true;
                    }
                    else{
                        // !!! do nothing
                    }
                }
            }
        }
        catch(FileException|SecurityException e){
            String msg = "failed to create folder "+ AppConstants.describePath(folder);
            AnalyticsLogger.logError("GyhGZDLbHwT9qHJ29sgfwcGf","SystemResource","FileSystem",AnalyticsLogger.describeException(e));
            Log.e("j3.a","error:"+msg+":"+"GyhGZDLbHwT9qHJ29sgfwcGf");
            Log.e("j3.a","error:"+ AppConstants.stackTraceOf(e));
            ret = false;
        }
        return ret;
    }
    /**
     * Same as makeFolder, but on failure it shows a long toast that puts the folder's parent path
     * into the no-write-permission message, so it needs a Context and a thread that can show a
     * Toast.
     */
    public static boolean ensureFolder(File folder, Context context){
        boolean ret=false;
        ret=makeFolder(folder);
        if(false==ret){
            Toast.makeText(context,String.format(Locale.ENGLISH,context.getString(R.string.message_error_noWritePermission),folder.getParent()),Toast.LENGTH_LONG).show();
        }
        else{
            ;
        }
        return ret;
    }
    /**
     * Creates an empty file. createNewFile returns false when the file already exists, and that
     * case becomes a FileException rather than a true result, so an existing file does not count
     * as success.
     */
    public static boolean createFile(File file){
        boolean ret = false;
        try{
            ret = file.createNewFile();
            if(false == ret){
                throw new FileException("failed to create file");
            }
            ret = true;
        }
        catch(IOException|SecurityException e){
            String msg = "failed to create file "+ AppConstants.describePath(file);
            AnalyticsLogger.logError("sDyVVw5qjRCW8QKMBAqD2jEc","SystemResource","FileSystem",AnalyticsLogger.describeException(e)+" by "+ AppConstants.describePath(file));
            Log.e("j3.a","error:"+msg+":"+"sDyVVw5qjRCW8QKMBAqD2jEc");
            Log.e("j3.a","error:"+AppConstants.stackTraceOf(e));
            ret = false;
        }
        return ret;
    }
    /**
     * Deletes one file or empty directory. File.delete returns false for a missing path or a
     * non-empty directory, and both become a logged false.
     */
    public static boolean deleteFile(File file){
        boolean ret;
        try{
            ret = file.delete();
            if(false == ret){
                throw new FileException("failed to delete file");
            }
            ret = true;
        }
        catch(FileException|SecurityException e){
            String msg = "failed to delete "+ AppConstants.describePath(file);
            AnalyticsLogger.logError("VmBKU4K2d9AVHaU5wegygHuD","SystemResource","FileSystem",AnalyticsLogger.describeException(e));
            Log.e("j3.a","error:"+msg+":"+"VmBKU4K2d9AVHaU5wegygHuD");
            Log.e("j3.a","error:"+AppConstants.stackTraceOf(e));
            ret = false;
        }
        return ret;
    }
    /**
     * Writes text to file as UTF-8, truncating any old content. Returns true after the final
     * flush, and on an IOException deletes the partly written file.
     */
    public static boolean writeText(StringBuilder text, File file){
        boolean ret = false;
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedOutputStream bufferedOutputStream = null;
        FileChannel fileChannel = null;
        FileLock fileLock = null;
        try{
            fileOutputStream = new FileOutputStream(file);
            // The lock is taken on the channel of the same stream that is written, so it covers
            // exactly this write.
            fileChannel = fileOutputStream.getChannel();
            try{
                // tryLock does not wait: it returns null when another process holds the lock, and
                // the write still goes ahead unlocked.
                fileLock = fileChannel.tryLock();
            }
            catch(OverlappingFileLockException e){
                String msg = "failed to lock file "+ AppConstants.describePath(file);
                AnalyticsLogger.logError("FLyQ34QgASFPBEmaS7d2kLMd","SystemResource","FileSystem",AnalyticsLogger.describeException(e));
                Log.e("j3.a","error:"+msg+":"+"FLyQ34QgASFPBEmaS7d2kLMd");
                Log.e("j3.a","error:"+AppConstants.stackTraceOf(e));
                fileLock = null;
            }
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            outputStreamWriter = new OutputStreamWriter(bufferedOutputStream,"UTF-8");
            final int totalLength=text.length();
            final int sliceLength=1024;
            int todoLength=sliceLength;
            int doneLength = 0;
            int leftLength = totalLength;
            int beginIdx=0;
            int endIdx=totalLength;
            char[] slice = new char[sliceLength];
            while(beginIdx<totalLength){
                // A full slice fits; otherwise the remainder leftLength is taken and leftLength
                // drops to 0, which ends the loop.
                if(beginIdx+sliceLength<=totalLength){
                    doneLength+=sliceLength;
                    leftLength-=sliceLength;
                    todoLength=sliceLength;
                }
                else{
                    todoLength=leftLength;
                    doneLength+=leftLength;
                    leftLength-=leftLength;
                }
                endIdx=doneLength;
                text.getChars(beginIdx,endIdx,slice,0);
                outputStreamWriter.write(slice,0,todoLength);
                beginIdx=doneLength;
            }
            // The flush pushes the buffered bytes through the writer, the BufferedOutputStream and
            // the file stream before success is reported.
            outputStreamWriter.flush();
            ret = true;
        }
        catch(IOException e){
            String msg = "failed to write to "+ AppConstants.describePath(file);
            AnalyticsLogger.logError("TTAaPw3j2wnHMG23aZ7ZdLF3","SystemResource","FileSystem",AnalyticsLogger.describeException(e));
            Log.e("j3.a","error:"+msg+":"+"TTAaPw3j2wnHMG23aZ7ZdLF3");
            Log.e("j3.a","error:"+AppConstants.stackTraceOf(e));
            // The lock is released while the channel is still open; closing the stream first would
            // invalidate it, and isValid guards against releasing twice.
            if(null!=fileLock&&true==fileLock.isValid()){
                try{
                    fileLock.release();
                }
                catch(IOException x){}
            }
            try{
                // Closing the writer closes the whole chain down to the file stream and its
                // channel; the else branches cover failures that came before the writer existed.
                if(null!=outputStreamWriter){
                    outputStreamWriter.close();
                }
                else if(null!=fileChannel){
                    fileChannel.close();
                }
                else if(null!=fileOutputStream){
                    fileOutputStream.close();
                }
            }
            catch(IOException x){}
            // The file has been truncated and partly written by now, so it is removed rather than
            // left half-filled.
            deleteFile(file);
        }
        finally{
            // This repeats the release and close for the success path. On the failure path these
            // are already done; isValid skips the release, and a second close has no effect, per
            // the Closeable contract.
            if(null!=fileLock&&true==fileLock.isValid()){
                try{
                    fileLock.release();
                }
                catch(IOException x){}
            }
            try{
                if(null!=outputStreamWriter){
                    outputStreamWriter.close();
                }
                else if(null!=fileChannel){
                    fileChannel.close();
                }
                else if(null!=fileOutputStream){
                    fileOutputStream.close();
                }
            }
            catch(IOException x){}
        }
        return ret;
    }
    /**
     * Decodes the whole stream with the named charset into a StringBuilder and always closes the
     * stream. A null stream gives an empty builder with only a warning logged.
     */
    public static StringBuilder readText(InputStream inputStream, String charset) throws IOException{
        StringBuilder ret=new StringBuilder();
        if(null==inputStream){
            HashMap caseVar=AppConstants.cache;
            Log.w("j3.a","print:inputStream:null;it will be returned");
            return ret;
        }
        final int sliceLength=1024*4;
        int todoLength=0;
        Reader ir=null;
        try{
            char[] slice = new char[sliceLength];
            ir=new InputStreamReader(inputStream,charset);
            // The loop reads up to 4096 chars at a time and stops at the first read that returns 0
            // or -1 (end of stream).
            while(true) {
                todoLength = ir.read(slice, 0, sliceLength);
                if(todoLength>0){
                    ret.append(slice,0,todoLength);
                }
                else {
                    break;
                }
            }
        }
        catch(OutOfMemoryError e){
            AnalyticsLogger.logError("cvRZmBZ9Ju8mexbqTKybbUj3","SystemResource","out of memory",AnalyticsLogger.describeThrowable(e));
            HashMap caseVar=AppConstants.cache;
            Log.e("j3.a","error:out of memory:"+"cvRZmBZ9Ju8mexbqTKybbUj3");
            Log.e("j3.a","error:"+AppConstants.formatStackTrace(e));
            throw new IOException("out of memory",e);
        }
        finally{
            try{
                inputStream.close();
            }
            catch(IOException e){
                ;
            }
        }
        return ret;
    }
    /**
     * Reads the stream to its end and returns one exactly sized array, always closing the stream.
     * A null stream gives an empty array.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException{
        // Warning:CPU&RAM-consuming method
        byte[] ret = {};
        if(null==inputStream){
            HashMap caseVar=AppConstants.cache;
            Log.w("j3.a","print:inputStream:null;it will be returned");
            return ret;
        }
        final int blockSize=1024*4;
        byte[] block=new byte[blockSize];
        byte[] totalBytes;
        LinkedList<Object[]> slices=new LinkedList<>();
        int todoLength;
        int totalLength=0;
        try{
            while (true){
                // readFully fills each block completely unless the end is reached. For 10000
                // bytes, the blocks hold 4096, 4096 and 1808 bytes, then a read of 0 stops the
                // loop with totalLength 10000.
                todoLength=readFully(inputStream,blockSize,block);
                if(todoLength<=0){
                    break;
                }
                // Each entry pairs a block with its filled length, and a fresh block is allocated
                // afterwards because the stored one must not be overwritten.
                slices.add(new Object[]{block,todoLength});
                block=new byte[blockSize];
                totalLength+=todoLength;
            }
            // The final array is only allocated once the total is known, so the data is copied
            // once instead of growing a buffer repeatedly.
            totalBytes=new byte[totalLength];
            int pos=0;
            byte[] slice;
            for(Object[] t:slices){
                slice=(byte[]) t[0];
                System.arraycopy(slice,0,totalBytes,pos,(int)t[1]);
                pos+=(int)t[1];
                // Dropping each block reference while copying lets the garbage collector free the
                // blocks before the method returns.
                t[0]=null;
            }
            slices.clear();
            ret=totalBytes;
        }
        catch(IOException e){
            AnalyticsLogger.logError("EU6whE9QNaVxurFWhyqV2QLh","SystemResource","FileSystem",AnalyticsLogger.describeException(e));
            HashMap caseVar=AppConstants.cache;
            Log.e("j3.a","error:failed to read from inputstream:EU6whE9QNaVxurFWhyqV2QLh");
            Log.e("j3.a","error:"+AppConstants.stackTraceOf(e));
            // On failure the collected blocks are released before the exception is rethrown
            // unchanged.
            for(Object[] t:slices){
                t[0]=null;
            }
            slices.clear();
            throw e;
        }
        finally{
            try{
                inputStream.close();
            }
            catch(IOException e){
                ;
            }
        }
        return ret;
    }
    // The state of one detection run, kept as juniversalchardet's UniversalDetector keeps it
    // (its own fields are private); the probers are the library's.
    private static final class CharsetDetector{
        /**
         * done is set once a charset is settled, start allows the byte-order-mark check only on
         * the first data, and gotData records that any bytes were fed.
         */
        boolean done=false;
        boolean start=true;
        boolean gotData=false;
        // 1 pure ASCII, 2 escaped ASCII, 3 high bytes seen
        int inputState=1;
        /**
         * The previous byte below 0x80 (or 0xA0), used to spot the two-byte sequence "~{".
         */
        byte lastChar=0;
        String detectedCharset=null;
        /**
         * Slot 0 holds the multi-byte group prober, slot 1 the single-byte group prober and slot 2
         * the Latin-1 prober; decodeText fills all three as soon as a high byte is seen.
         */
        final CharsetProber[] probers=new CharsetProber[3];
        /**
         * Created only when the input stays in the escaped-ASCII state.
         */
        CharsetProber escProber=null;
    }
    // Detects the charset from the bytes; falls back to the given charset, then to the platform default
    public static String decodeText(InputStream inputStream, String charset) throws IOException{
        // Empty input returns "" without running detection. The stream is fully read and closed by
        // readAllBytes.
        String str="";
        byte[] bbuf=readAllBytes(inputStream);
        if(bbuf.length>0){
            CharsetDetector detector = new CharsetDetector();
            int length = bbuf.length;
            // A fresh detector always starts with done false, so the detection block runs once
            // over the whole buffer.
            boolean done = detector.done;
            CharsetProber[] probers = detector.probers;
            detect:
            {
                if(!done){
                    if(length>0){
                        detector.gotData = true;
                    }
                    if(detector.start){
                        detector.start = false;
                        // The BOM check needs at least 4 bytes. For example, EF BB BF 41 is taken
                        // as UTF-8 and skips every prober; a 3-byte file holding only a UTF-8 BOM
                        // goes on to the probers instead.
                        if(length>3){
                            // byte order mark
                            int b0 = bbuf[0] & 0xff;
                            int b1 = bbuf[1] & 0xff;
                            int b2 = bbuf[2] & 0xff;
                            int b3 = bbuf[3] & 0xff;
                            if(b0==0x00){
                                if(b1==0x00&&b2==0xFE&&b3==0xFF){
                                    detector.detectedCharset = Constants.CHARSET_UTF_32BE;
                                }
                                else if(b1==0x00&&b2==0xFF&&b3==0xFE){
                                    detector.detectedCharset = Constants.CHARSET_X_ISO_10646_UCS_4_2143;
                                }
                            }
                            else if(b0==0xEF){
                                if(b1==0xBB&&b2==0xBF){
                                    detector.detectedCharset = Constants.CHARSET_UTF_8;
                                }
                            }
                            else if(b0==0xFE){
                                if(b1==0xFF&&b2==0x00&&b3==0x00){
                                    detector.detectedCharset = Constants.CHARSET_X_ISO_10646_UCS_4_3412;
                                }
                                else if(b1==0xFF){
                                    detector.detectedCharset = Constants.CHARSET_UTF_16BE;
                                }
                            }
                            else if(b0==0xFF){
                                if(b1==0xFE&&b2==0x00&&b3==0x00){
                                    detector.detectedCharset = Constants.CHARSET_UTF_32LE;
                                }
                                else if(b1==0xFE){
                                    detector.detectedCharset = Constants.CHARSET_UTF_16LE;
                                }
                            }
                            // A recognised BOM settles the charset, and the byte scan and the
                            // probers are skipped.
                            if(null!=detector.detectedCharset){
                                detector.done = true;
                                break detect;
                            }
                        }
                    }
                    for(int i=0; i<length; i++){
                        byte c = bbuf[i];
                        int ub = c & 0xff;
                        // Any byte with the top bit set, except the non-breaking-space value 0xA0,
                        // moves the input to state 3 once. Later high bytes find the probers
                        // already made, and state 3 never returns to state 2.
                        if((ub & 0x80)!=0&&ub!=0xA0){
                            // high byte: switch to the multi-byte / single-byte / latin probers
                            if(detector.inputState!=3){
                                detector.inputState = 3;
                                if(null!=detector.escProber){
                                    detector.escProber = null;
                                }
                                if(null==probers[0]){
                                    probers[0] = new MBCSGroupProber();
                                }
                                if(null==probers[1]){
                                    probers[1] = new SBCSGroupProber();
                                }
                                if(null==probers[2]){
                                    probers[2] = new Latin1Prober();
                                }
                            }
                        }
                        else{
                            // ESC or "~{" starts an escape-sequence encoding
                            if(detector.inputState==1&&(ub==27||ub==123&&detector.lastChar==126)){
                                detector.inputState = 2;
                            }
                            detector.lastChar = c;
                        }
                    }
                    CharsetProber found;
                    search:
                    {
                        // In state 3 the whole buffer goes to each prober in turn, and the first
                        // to answer FOUND_IT wins. Pure ASCII (state 1), or no prober sure, leaves
                        // the charset unset for the confidence step below.
                        if(detector.inputState!=2){
                            if(detector.inputState==3){
                                for(int i=0; i<probers.length; i++){
                                    if(probers[i].handleData(bbuf,0,length)==CharsetProber.ProbingState.FOUND_IT){
                                        detector.done = true;
                                        found = probers[i];
                                        break search;
                                    }
                                }
                            }
                            break detect;
                        }
                        if(null==detector.escProber){
                            detector.escProber = new EscCharsetProber();
                        }
                        // In state 2 only the escape prober runs, and a verdict other than
                        // FOUND_IT leaves the charset unset.
                        if(detector.escProber.handleData(bbuf,0,length)!=CharsetProber.ProbingState.FOUND_IT){
                            break detect;
                        }
                        detector.done = true;
                        found = detector.escProber;
                    }
                    detector.detectedCharset = found.getCharSetName();
                }
            }
            if(detector.gotData){
                if(null!=detector.detectedCharset){
                    detector.done = true;
                }
                else if(detector.inputState==3){
                    float maxConfidence = 0.0F;
                    int maxIdx = 0;
                    for(int i=0; i<probers.length; i++){
                        float confidence = probers[i].getConfidence();
                        if(confidence>maxConfidence){
                            maxConfidence = confidence;
                            maxIdx = i;
                        }
                    }
                    if(maxConfidence>0.2F){
                        detector.detectedCharset = probers[maxIdx].getCharSetName();
                    }
                }
            }
            String detected = detector.detectedCharset;
            try{
                // The order is the detected name, then the caller's charset, then the platform
                // default. A detected name that Java does not support falls to the catch, which
                // retries with the caller's charset and finally with the default.
                if(!TextUtils.isEmpty(detected)){
                    str=new String(bbuf,detected);
                }
                else if(!TextUtils.isEmpty(charset)){
                    str=new String(bbuf,charset);
                }
                else{
                    str=new String(bbuf);
                }
            }
            catch(IllegalCharsetNameException |UnsupportedEncodingException e){
                String msg = "failed to construct a string using the specified "+detected+"/"+charset;
                AnalyticsLogger.logError("YwYD9NJKAUcszwvhPCDpZmnq","SystemResource","Charset",AnalyticsLogger.describeException(e));
                HashMap caseVar=AppConstants.cache;
                Log.e("j3.a","error:"+msg+":"+"YwYD9NJKAUcszwvhPCDpZmnq");
                Log.e("j3.a","error:"+AppConstants.stackTraceOf(e));
                try{
                    str=!TextUtils.isEmpty(charset)?new String(bbuf,charset):new String(bbuf);
                }
                catch(IllegalCharsetNameException|UnsupportedEncodingException x){
                    str=new String(bbuf);
                }
            }
        }
        return str;
    }
    /**
     * Decrypts fis into os with AES/CBC/PKCS5Padding from the provider registered as "BC", so that
     * provider must be installed or NoSuchProviderException is thrown. It uses the same static iv
     * as encryptTo, so it reverses that method's output. Neither stream is closed here.
     */
    public static void decryptTo(SecretKeySpec secretKey, FileInputStream fis, OutputStream os) throws
            IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException{
        final String algorithm="AES/CBC/PKCS5Padding";
        final String provider="BC";
        IvParameterSpec iv1 = new IvParameterSpec(iv);
        Cipher cipher=Cipher.getInstance(algorithm,provider);
        cipher.init(Cipher.DECRYPT_MODE,secretKey,iv1);
        CipherInputStream cipherInputStream = new CipherInputStream(fis,cipher);
        copy(cipherInputStream,os);
    }
    /**
     * Encrypts is into fos with the same cipher settings and iv as decryptTo. The returned stream
     * is left open, and CipherOutputStream writes the final padded block only when it is closed,
     * so the caller must close it to complete the ciphertext.
     */
    public static CipherOutputStream encryptTo(SecretKey secretKey,FileInputStream is, OutputStream fos) throws
            IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException{
        final String algorithm="AES/CBC/PKCS5Padding";
        final String provider="BC";
        IvParameterSpec iv1 = new IvParameterSpec(iv);
        Cipher cipher=Cipher.getInstance(algorithm,provider);
        cipher.init(Cipher.ENCRYPT_MODE,secretKey,iv1);
        CipherOutputStream cipherOutputStream = new CipherOutputStream(fos,cipher);
        copy(is, cipherOutputStream);
        return cipherOutputStream;
    }
    /**
     * Decrypts the whole file with RSA-OAEP (SHA-256, MGF1) and uses the plaintext bytes as an AES
     * key. An IOException is only printed, and the method then returns null, which callers must
     * check.
     */
    public static SecretKeySpec readWrappedKey(PrivateKey privateKey, File wrappedKeyFile) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException{
        SecretKeySpec secretKeySpec=null;
        final String algorithm="RSA/NONE/OAEPWithSHA-256AndMGF1Padding";
        Cipher cipher=Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        CipherInputStream cis = null;
        FileInputStream fis;
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        try{
            fis=new FileInputStream(wrappedKeyFile);
            cis=new CipherInputStream(fis,cipher);
            copy(cis,bos);
            secretKeySpec=new SecretKeySpec(bos.toByteArray(),"AES");
        }
        catch(IOException e){
            e.printStackTrace();
        }
        finally{
            if(null!=cis){
                try{
                    // Closing the cipher stream also closes the file stream under it.
                    cis.close();
                }
                catch(IOException e){
                    ;
                }
            }
            try{
                bos.close();
            }
            catch(IOException e){
                ;
            }
        }
        return secretKeySpec;
    }
    /**
     * Wraps the AES key's encoded bytes with RSA-OAEP under publicKey and writes the result to
     * destinationFile, returning false after logging an IOException. Key and cipher setup errors
     * are thrown, not caught.
     */
    public static boolean saveWrappedKey(PublicKey publicKey, SecretKey aesKey, File destinationFile) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException{
        final String algorithm="RSA/NONE/OAEPWithSHA-256AndMGF1Padding";
        Cipher cipher=Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        boolean ret=false;
        CipherOutputStream cos=null;
        InputStream is=new ByteArrayInputStream(aesKey.getEncoded());
        FileOutputStream fos;
        try{
            fos=new FileOutputStream(destinationFile);
            // RSA produces its whole output block in doFinal, which CipherOutputStream runs on
            // close, so the file gets its content only when cos is closed in the finally block.
            cos=new CipherOutputStream(fos,cipher);
            copy(is,cos);
            ret=true;
        }
        catch(IOException e){
            String msg = "failed to save AES key to "+ AppConstants.describePath(destinationFile);

            AnalyticsLogger.logError("ZYMZQrUKrqERPD7SbY6UVM3P","SystemResource","AES",AnalyticsLogger.describeException(e));
            Log.e("j3.a","error:"+msg+":"+"ZYMZQrUKrqERPD7SbY6UVM3P");
            Log.e("j3.a","error:"+AppConstants.stackTraceOf(e));
            ret=false;
        }
        finally{
            try{
                is.close();
            }
            catch(IOException e){
                ;
            }
            if(null!=cos){
                try{
                    cos.close();
                }
                catch(IOException e){
                    ;
                }
            }
        }
        return ret;
    }
    // Reads the attributes of a leading "<?...?>" declaration and returns its encoding
    public static String detectXmlEncoding(InputStream inputStream) throws IOException{
        inputStream.mark(512);
        byte[] in=new byte[512];
        int bytesread=readFully(inputStream,512,in);
        // The peek is undone before parsing, so the skip at the end counts from the start of the
        // stream.
        inputStream.reset();
        final byte[] header={60,63};
        final byte[] rear={63,62};
        HashMap<String,String> attributes=new HashMap<>();
        StringBuilder attritube=new StringBuilder();
        StringBuilder value = new StringBuilder();
        int eq=0;
        int kv=0;
        int dq=0;
        int tag=0;
        int tmp=0;
        int pos=0;
        // tag 0 searches for "<?" and tag 1 parses up to "?>". kv is set after a space and
        // collects an attribute name until "=", and eq collects a value between two quotes; single
        // and double quotes both count. Example: for `  <?xml version="1.0" encoding="UTF-8"?>`,
        // pos becomes 2, the map gets version=1.0 and encoding=UTF-8, "UTF-8" is returned and 2
        // bytes are skipped.
        for(int i=0; i<bytesread; i++){
            if(0==tag){
                if(header[tmp]==in[i]){
                    tmp++;
                    if(2<=tmp){
                        // pos is the index of the "<" of "<?": with the "?" at i and tmp at 2,
                        // this gives i-1.
                        pos=i-tmp+1;
                        pos=pos<0?0:pos;
                        tag=1;
                        tmp=0;
                    }
                    else{
                        ;
                    }
                }
                else{
                    tmp=0;
                }
            }
            else if(1==tag){
                if(rear[tmp]==in[i]){
                    tmp++;
                    if(2<=tmp){
                        tmp=0;
                        break;
                    }
                    else{
                        ;
                    }
                }
                else if(1==kv) {
                    if(32==in[i]){
                        tmp=0;
                    }
                    else if(61==in[i]){
                        kv=0;
                        eq=1;
                        dq=0;
                        tmp=0;
                    }
                    else{
                        attritube.append((char)in[i]);
                        tmp=0;
                    }
                }
                else if(1==eq){
                    if(0x22==in[i]||0x27==in[i]){
                        dq++;
                        if(2<=dq){
                            // Attribute names are lower-cased so "Encoding" and "encoding" match
                            // the lookup below; values keep their case.
                            String a0=attritube.toString().toLowerCase(Locale.ENGLISH);
                            String b0=value.toString();
                            attributes.put(a0,b0);
                            attritube.setLength(0);
                            value.setLength(0);
                            eq=0;
                        }
                        else{
                            ;
                        }
                        tmp=0;
                    }
                    else{
                        value.append((char)in[i]);
                        tmp=0;
                    }
                }
                else if(32==in[i]){
                    tmp=0;
                    kv=1;
                }
                else{
                    tmp=0;
                }
            }
        }
        // This is null when there is no declaration or no encoding attribute.
        String encoding=attributes.get("encoding");
        if(pos>0){
            inputStream.skip(pos);
        }
        return encoding;
    }
    /**
     * Returns the BOM's charset name and leaves the stream just past the BOM, or returns null with
     * the stream reset to where it was. The stream must support mark and reset.
     */
    public static String detectBomEncoding(InputStream inputStream) throws IOException{
        String charsetName="";
        inputStream.mark(4);
        byte[] bom=new byte[4];
        int m=readFully(inputStream,4,bom);
        // Fewer than 2 bytes cannot hold any BOM, so the stream is rewound here.
        if(2>m){
            inputStream.reset();
            charsetName = null;
        }
        else if(3<=m&&-17==bom[0]&&-69==bom[1]&&-65==bom[2]){
            // UTF-8 BOM
            inputStream.reset();
            inputStream.skip(3);
            charsetName="UTF-8";
        }
        else if(2<=m&&-2==bom[0]&&-1==bom[1]){
            // UTF-16BE BOM
            inputStream.reset();
            inputStream.skip(2);
            charsetName="UTF-16BE";
        }
        else if(2<=m&&-1==bom[0]&&-2==bom[1]){
            if(4<=m&&0x00==bom[2]&&0x00==bom[3]) {
                // UTF-32LE BOM
                charsetName = "UTF-32LE";
            }
            else{
                // UTF-16LE BOM
                inputStream.reset();
                inputStream.skip(2);
                charsetName = "UTF-16LE";
            }
        }
        else if(4<=m&&0x00==bom[0]&&0x00==bom[1]&&-2==bom[2]&&-1==bom[3]){
            // UTF-32BE BOM
            charsetName = "UTF-32BE";
        }
        else{
            charsetName = null;
        }
        if(null==charsetName){
            inputStream.reset();
        }
        else{
            ;
        }
        return charsetName;
    }
    // Scans the "<meta ...>" tags for a content-type declaration and returns its charset:
    // null when there is none, "" when it has no charset attribute
    public static String detectHtmlCharset(InputStream inputStream) throws IOException {
        String charset = null;
        HtmlMetaScanner htmlMetaScanner = new HtmlMetaScanner(inputStream);
        byte[] metaTag = "<meta ".getBytes();
        byte[] tagEnd = ">".getBytes();
        htmlMetaScanner.startPatterns = new byte[2][metaTag.length];
        HtmlMetaScanner.fillPatterns(metaTag, htmlMetaScanner.startPatterns);
        htmlMetaScanner.endPatterns = new byte[2][tagEnd.length];
        HtmlMetaScanner.fillPatterns(tagEnd, htmlMetaScanner.endPatterns);
        // Both patterns are searched with their alternates enabled.
        htmlMetaScanner.useAlternates = new boolean[]{true, true};
        byte[] bb;
        String s;
        int pos = 0;
        while (true){
            ByteBuffer buffer = htmlMetaScanner.buffer;
            buffer.clear();
            // charset is cleared on each pass, so a tag without content-type leaves null unless a
            // later tag matches.
            charset = null;
            if (true == htmlMetaScanner.useAlternates[0]){
                pos = htmlMetaScanner.seekTo(htmlMetaScanner.startPatterns[0], htmlMetaScanner.startPatterns[1]);
            }
            else{
                pos = htmlMetaScanner.seekTo(htmlMetaScanner.startPatterns[0], null);
            }
            // A seek result of -1 gives an empty tag, which ends the loop below.
            if (-1 == pos){
                bb = new byte[0];
            }
            else{
                if (true == htmlMetaScanner.useAlternates[1]){
                    htmlMetaScanner.readUntil(htmlMetaScanner.endPatterns[0], htmlMetaScanner.endPatterns[1]);
                }
                else{
                    htmlMetaScanner.readUntil(htmlMetaScanner.endPatterns[0], null);
                }
                // The bytes gathered in the scanner's buffer up to its position form the tag text.
                pos = buffer.position();
                bb = new byte[pos];
                buffer.flip();
                buffer.get(bb, 0, pos);
            }
            if (0 == bb.length){
                break;
            }
            else{
                // Only a position above 0 counts as a match, and the string is built with the
                // platform default charset.
                pos = AppConstants.indexOfAttribute(s = new String(bb), "content-type");
                if (0 < pos){
                    HashMap caseVar = AppConstants.cache;
                    charset = "";
                    // Example: `<meta http-equiv="Content-Type" content="text/html; charset=gbk">`
                    // loses its "<" and ">" and splits on spaces and semicolons. The part
                    // `charset=gbk"` then yields "gbk" once quotes are removed. A part holding
                    // more than one "=" is not treated as a charset.
                    String[] parts = s.replaceAll("<", "").replaceAll("[/]*>", "").split("[ ;]+");
                    for (String part : parts){
                        String[] pair = part.split("=");
                        if (2 == pair.length && "charset".equalsIgnoreCase(pair[0])){
                            charset = pair[1].replaceAll("\"", "");
                            break;
                        }
                    }
                    break;
                }
                else{
                    ;
                }
            }
        }
        htmlMetaScanner.input.reset();
        return charset;
    }
    /**
     * Copies in 512-byte chunks until read returns -1, then flushes the output; neither stream is
     * closed.
     */
    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException{
        byte[] slice = new byte[512];
        int length;
        while(true){
            length = inputStream.read(slice);
            if(-1==length){
                break;
            }
            else{
                outputStream.write(slice,0,length);
            }
        }
        outputStream.flush();
    }
    /**
     * Repeats reads until readLength bytes are in buffer or the stream ends, and returns the
     * count. This is 0 when the stream is already at its end, and less than readLength only at the
     * end.
     */
    public static int readFully(InputStream inputStream, int readLength, byte[] buffer) throws IOException{
        int len = 0, l;
        while(true){
            l = inputStream.read(buffer, len, readLength - len);
            if(-1==l){
                break;
            }
            len += l;
            if(readLength<=len){
                break;
            }
        }
        return len;
    }
    /**
     * Peeks at the first two bytes and rewinds, so the stream must support mark and reset. With
     * bytes 1F 8B, the signed 0x8B shifted and masked gives 0x8B00, and combined with 0x1F that is
     * 0x8B1F, the gzip magic number. Without the masks, sign extension would break the comparison.
     */
    public static boolean isGzipStream(InputStream inputStream) throws IOException{
        boolean ret = false;
        inputStream.mark(2);
        int len=2;
        byte[] bbuf=new byte[len];
        len = readFully(inputStream,2,bbuf);
        inputStream.reset();
        if(2<=len){
            int x = (int) ((bbuf[1] << 8) & 0xFF00);
            int y = (int) (bbuf[0] & 0xFF);
            ret=(0x8B1F == (x | y));
        }
        else{
            ret=false;
        }
        return ret;
    }
}

/*
 * Turns a serializable object graph into gzip-compressed Java serialization bytes and back.
 * serialize layers ObjectOutputStream over GZIPOutputStream over an in-memory buffer, and
 * deserialize reverses that stack, so it can only read bytes laid out the same way. Both methods
 * log failures and return a fallback value instead of throwing.
 */
package app.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.util.AppConstants;

// GzipSerializer – Gzip 압축 후 객체 직렬화를 수행하는 유틸 클래스.
public final class GzipSerializer {

    static {
        // 공유 클래스가 먼저 초기화되도록 참조한다.
        HashMap map = AppConstants.sharedMap;
    }

    /**
     * Exceptions from writing, including a NotSerializableException for an object graph that
     * cannot be serialized, are logged rather than thrown to the caller.
     */
    public static byte[] serialize(Object obj) {
        byte[] serializedObject = new byte[0];
        ByteArrayOutputStream bos = null;
        ObjectOutputStream out = null;

        try {
            bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(new GZIPOutputStream(bos));
            out.writeObject(obj);
        } catch (Exception e) {
            Log.e("s3.b", "error:" + AppConstants.describe(e));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                    // Gzip 스트림을 닫은 뒤에 결과를 읽어야 압축 데이터가 온전하다.
                    serializedObject = bos.toByteArray();
                } catch (IOException ignored) {
                }
            }
        }

        return serializedObject;
    }

    /**
     * Returns null for null or empty input and for any failure, such as corrupt gzip data or a
     * class that cannot be found. Callers therefore cannot tell a stored null from an error.
     */
    public static Object deserialize(byte[] serializedObject) {
        Object deserializedObject = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;

        if (null != serializedObject && 0 < serializedObject.length) {
            try {
                bis = new ByteArrayInputStream(serializedObject);
                ois = new ObjectInputStream(new GZIPInputStream(bis));
                deserializedObject = ois.readObject();
            } catch (Exception e) {
                Log.e("s3.b", "error:" + AppConstants.describe(e));
            } finally {
                if (ois != null) {
                    try {
                        // Closing ois also closes the gzip and byte streams beneath it. Closing
                        // bis afterwards has no further effect on a byte array stream.
                        ois.close();
                    } catch (IOException ignored) {
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        return deserializedObject;
    }
}

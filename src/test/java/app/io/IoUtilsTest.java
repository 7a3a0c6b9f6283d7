/*
 * Checks how AppConstants.fetch turns a page's bytes into text and reports its charset, and that
 * IoUtils.writeText reports whether it saved. The fetch tests serve byte bodies from a local
 * MockWebServer. The decoded text is page.value.source, and a declared charset is the object under
 * CursorRow.KEY_10. The last test writes into the app's cache directory and reads the file back.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.channel3.Result;
import app.pool.CursorRow;
import app.util.AppConstants;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import web.resource.WebResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class IoUtilsTest {

    /** A Big5 page that names no charset is decoded with the charset the detector finds. */
    @Test
    public void undeclaredBig5PageIsDecodedWithDetectedCharset() throws Exception {
        // The text is encoded to Big5 below and served as plain text/html, so neither the header
        // nor the markup names a charset.
        String text = "<html><body><p>香港天文台今日發出酷熱天氣警告，市民應避免長時間在戶外工作，"
                + "並要多喝水。政府新聞處表示，各區社區會堂將開放作臨時避暑中心，"
                + "直至警告取消為止。交通方面，港鐵各線服務正常。</p></body></html>";
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            server.enqueue(new MockResponse().setHeader("Content-Type", "text/html")
                    .setBody(new Buffer().write(text.getBytes("Big5"))));
            Result<CursorRow> page = AppConstants.fetch(WebResourceHelper.getClient(RuntimeEnvironment.getApplication()),
                    server.url("/news.html").toString(), new HashMap<String, String>());
            assertTrue(page.enabled);
            // The detected charset must decode the bytes back to exactly the original string.
            assertEquals(text, page.value.source.toString());
            assertNull(page.value.getObject(CursorRow.KEY_10)); // guessed, not declared
        } finally {
            server.shutdown();
        }
    }

    /**
     * A declared charset is used and reported in KEY_10: from the byte order mark, else the
     * Content-Type header, else the XML declaration, else the HTML meta tag.
     */
    @Test
    public void declaredCharsetsAreUsed() throws Exception {
        String latin = "Caf\u00e9 cr\u00e8me br\u00fbl\u00e9e";
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><p>" + latin + "</p>";
        String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\"></head><body>" + latin + "</body></html>";
        String plain = "<p>" + latin + "</p>";
        // Each row gives the Content-Type header, the body text, the charset used to encode the
        // body, and the expected decoded text. The first row encodes a leading byte order mark in
        // UTF-16LE and expects the text without it. The other rows each declare ISO-8859-1 in only
        // one place: the header, the XML declaration or the meta tag.
        Object[][] cases = {
                {"text/html", "\ufeff" + plain, "UTF-16LE", plain},
                {"text/html; charset=ISO-8859-1", plain, "ISO-8859-1", plain},
                {"text/xml", xml, "ISO-8859-1", xml},
                {"text/html", html, "ISO-8859-1", html},
        };
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            int n = 0;
            for (Object[] c : cases) {
                server.enqueue(new MockResponse().setHeader("Content-Type", (String) c[0])
                        .setBody(new Buffer().write(((String) c[1]).getBytes((String) c[2]))));
                Result<CursorRow> page = AppConstants.fetch(WebResourceHelper.getClient(RuntimeEnvironment.getApplication()),
                        server.url("/p" + n++).toString(), new HashMap<String, String>());
                assertTrue(page.enabled);
                assertEquals(c[3], page.value.source.toString());
                // The Content-Type is the failure message, and names are compared upper-cased, so
                // a reported lower-case name still matches.
                assertEquals((String) c[0], ((String) c[2]).toUpperCase(), String.valueOf(page.value.getObject(CursorRow.KEY_10)).toUpperCase());
            }
        } finally {
            server.shutdown();
        }
    }

    /** Text longer than one write slice is saved whole; a write that cannot be made reports false. */
    @Test
    public void writeTextReportsWhetherTheTextWasSaved() throws Exception {
        StringBuilder text = new StringBuilder();
        // 300 numbered lines, each with an é that takes two bytes in UTF-8, so the whole-file
        // comparison also checks the encoding.
        for (int i = 0; i < 300; i++) text.append("line ").append(i).append(" é\n");
        File folder = RuntimeEnvironment.getApplication().getCacheDir();
        File saved = new File(folder, "saved.txt");
        assertTrue(IoUtils.writeText(text, saved));
        // The file is read back as UTF-8 and compared whole with the text.
        assertEquals(text.toString(), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // The folder named missing does not exist, so the write cannot be made and writeText
        // returns false instead of throwing.
        assertFalse(IoUtils.writeText(text, new File(new File(folder, "missing"), "saved.txt")));
    }
}

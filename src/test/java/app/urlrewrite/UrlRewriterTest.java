/*
 * Checks that the rewriter class registered for a host returns an article URL plus its mobile-page
 * twin, and returns a non-article URL on its own.
 */
package app.urlrewrite;

import static org.junit.Assert.assertArrayEquals;

import app.sync.CacheWebResourcesTask;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlRewriterTest {

    @Test
    public void rewriterRegisteredForHostOffersMobilePageAndLeavesOtherUrlsAlone() throws Exception {
        String article = "https://www.faz.net/aktuell/politik/some-story-123.html";
        URL url = new URL(article);
        UrlRewriter rewriter = (UrlRewriter) ((Class) CacheWebResourcesTask.hostParserClasses.get(url.getHost())).newInstance();
        // Expected order: the original URL first, then the same path on the m. host.
        assertArrayEquals(new String[] {article, "https://m.faz.net/aktuell/politik/some-story-123.html"},
                rewriter.rewrite(url, article));
        String image = "https://www.faz.net/img/logo.png";
        assertArrayEquals(new String[] {image}, rewriter.rewrite(new URL(image), image));
    }
}

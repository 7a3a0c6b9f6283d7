package app.urlrewrite;

import static org.junit.Assert.assertArrayEquals;

import java.net.URL;
import org.junit.Test;

public class UrlRewriterTest {

    @Test
    public void articlePageGetsItsMobileHostAndOtherUrlsStayAlone() throws Exception {
        UrlRewriter rewriter = new FazRewriter();
        String article = "https://www.faz.net/aktuell/politik/some-story-123.html";
        assertArrayEquals(new String[] {article, "https://m.faz.net/aktuell/politik/some-story-123.html"},
                rewriter.rewrite(new URL(article), article));
        String image = "https://www.faz.net/img/logo.png";
        assertArrayEquals(new String[] {image}, rewriter.rewrite(new URL(image), image));
    }
}

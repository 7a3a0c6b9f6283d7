package app.urlrewrite;

import java.net.URL;

// Offers the URLs a page may be fetched from: the original first, then any rewritten form.
public interface UrlRewriter
{
	String[] rewrite(URL url, String original);
}

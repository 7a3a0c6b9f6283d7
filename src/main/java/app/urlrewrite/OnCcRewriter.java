/*
 * Returns the original URL string, plus a mobile/odn- page variant on a match.
 */
package app.urlrewrite;

import java.net.URL;

// Builds a mobile/odn- page from the pubdate query parameter.
public final class OnCcRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]*://.*)(/cnt/[a-z_]+/[0-9]+)/(.*)\\?pubdate=([0-9]{4})([0-9]{4})", "$1$2/mobile/odn-$4$5-$5_$3");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

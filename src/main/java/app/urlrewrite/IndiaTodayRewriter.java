/*
 * Returns the original URL string, plus an m.indiatoday.in variant when the regex matched.
 */
package app.urlrewrite;

import java.net.URL;

// Offers indiatoday.intoday.in article pages on the m.indiatoday.in host.
public final class IndiaTodayRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]?://)(indiatoday)(\\.intoday)(\\.in)(/.+\\.html)", "$1m.$2$4$5");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

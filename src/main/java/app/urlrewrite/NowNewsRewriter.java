/*
 * Returns the original URL string, plus an m. host variant on a match.
 */
package app.urlrewrite;

import java.net.URL;

// Offers dated www.nownews.com pages on the m. host.
public final class NowNewsRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]?://)(www)(\\.nownews\\.com)(/n)(/[0-9]{4})(/[0-9]{2})(/[0-9]{2})(/.+)", "$1m$3$4$5$6$7$8");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

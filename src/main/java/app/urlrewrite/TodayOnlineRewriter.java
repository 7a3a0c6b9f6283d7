/*
 * Returns the original URL string, plus its m. host variant on a match.
 */
package app.urlrewrite;

import java.net.URL;

// Offers www.todayonline.com article pages on the m. host.
public final class TodayOnlineRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]?://)(www)(\\.todayonline\\.com)(/.+-)(.+)", "$1m$3$4$5");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

/*
 * Returns the original URL string, plus its m. host variant when the regex matched.
 */
package app.urlrewrite;

import java.net.URL;

// Offers www.mobile01.com topic pages on the m. host.
public final class Mobile01Rewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]?://)(www)(\\.mobile01\\.com)(/topicdetail\\.php.+)", "$1m$3$4");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

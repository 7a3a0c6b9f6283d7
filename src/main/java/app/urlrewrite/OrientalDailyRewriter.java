/*
 * Returns the original URL string, plus a mobile/odn- page variant on a match.
 */
package app.urlrewrite;

import java.net.URL;

// Adds a mobile/odn- page named after the eight-digit path segment.
public final class OrientalDailyRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]*://.*)(/[a-z/]+)/([0-9]{4})([0-9]{4})/([0-9]*_[0-9]*.*\\.html)", "$1$2/$3$4/mobile/odn-$3$4-$4_$5");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

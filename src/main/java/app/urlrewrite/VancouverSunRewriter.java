/*
 * Returns the original URL string, plus a /touch variant on a match.
 */
package app.urlrewrite;

import java.net.URL;

// Replaces the /mobile path of vancouversun.com pages with /touch.
public final class VancouverSunRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]?://)(.+\\.vancouversun\\.com)(/mobile)(/.+\\.html.+)", "$1$2/touch$4");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

/*
 * Returns the original URL string, plus its m. host variant when the regex matched.
 */
package app.urlrewrite;

import java.net.URL;

// Offers www.faz.net article pages on the m. host.
public final class FazRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]?://)(www)(\\.faz\\.net)(/.+\\.html)", "$1m$3$4");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

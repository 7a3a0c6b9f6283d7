/*
 * Returns the original URL string, plus a /dw variant when the regex matched.
 */
package app.urlrewrite;

import java.net.URL;

// Replaces the /waz path of waz.m.derwesten.de pages with /dw.
public final class DerWestenRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]?://)(waz\\.m\\.derwesten\\.de)(/waz)(/.+)", "$1$2/dw$4");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

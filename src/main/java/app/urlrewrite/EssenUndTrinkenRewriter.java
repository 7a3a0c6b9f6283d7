/*
 * Returns the original URL string, plus its m. host variant when the regex matched.
 */
package app.urlrewrite;

import java.net.URL;

// Offers www.essen-und-trinken.de article pages on the m. host.
public final class EssenUndTrinkenRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]?://)(www)(\\.essen\\-und\\-trinken\\.de)(/.+\\.html.+)", "$1m$3$4");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

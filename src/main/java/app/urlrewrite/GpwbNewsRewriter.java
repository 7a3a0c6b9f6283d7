/*
 * Returns the original URL string, plus a /mobile variant when the regex matched.
 */
package app.urlrewrite;

import java.net.URL;

// Moves news.gpwb.gov.tw news pages under /mobile.
public final class GpwbNewsRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]?://)(news\\.gpwb\\.gov\\.tw)(/news\\.aspx)(.+)", "$1$2/mobile$3$4");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

/*
 * Tries the entertainment rewrite first, then the general one, and returns the original plus the
 * first variant that differs.
 */
package app.urlrewrite;

import java.net.URL;

// Entertainment news goes to the ent. host, other news to the m. host.
public final class LtnNewsRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten;

		rewritten = original.replaceAll("(http[s]?://)(news)(\\.ltn\\.com\\.tw)(/.+)(/entertainment)(/.+)", "$1ent$3/m$4$6");

		if ((original.length() == rewritten.length()) && original.equals(rewritten))
		{
			// Any other news.ltn.com.tw path with text after the host moves to the m. host.
			rewritten = original.replaceAll("(http[s]?://)(news)(\\.ltn\\.com\\.tw)(/.+)", "$1m$3$4");

			if ((original.length() == rewritten.length()) && original.equals(rewritten))
			{
				return new String[] { original };
			}
		}

		return new String[] { original, rewritten };
	}
		
}

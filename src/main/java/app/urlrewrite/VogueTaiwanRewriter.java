package app.urlrewrite;

import java.net.URL;

// Moves vogue.com.tw article pages under /mobile, dropping the second path segment.
public final class VogueTaiwanRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		// Greedy groups drop the segment just before the file. For example, /a/b/c.html becomes
		// /mobile/a/c.html.
		String rewritten = original.replaceAll("(http[s]?://)(.+\\.vogue\\.com\\.tw)(/.+)(/.+)(/.+\\.html)", "$1$2/mobile$3$5");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

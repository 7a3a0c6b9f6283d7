/*
 * Returns the original URL string, plus an xw.qq.com variant on a match.
 */
package app.urlrewrite;

import java.net.URL;

// Maps news.qq.com article pages onto the xw.qq.com news path.
public final class QqNewsRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]?://)(news)(\\.qq\\.com)/a(/.+)/(.+)\\.htm", "$1xw$3/news$4$5");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

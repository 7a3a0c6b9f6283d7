package app.urlrewrite;

import java.net.URL;

// Offers the .jsonp page on the m. host and the m. host's #/article view.
public final class TheStarRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]?://)(.+)(\\.thestar\\.com)(/.+)(\\.html)", "$1m$3$4.jsonp$5");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten, original.replaceAll("(http[s]?://)(.+)(\\.thestar\\.com)(/.+)", "$1m$3/#/article$4?referrer=") };
	}	
}

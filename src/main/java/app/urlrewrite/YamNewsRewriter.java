package app.urlrewrite;

import java.net.URL;

// Maps n.yam.com article pages onto the mobile news.php page by article id.
public final class YamNewsRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]?://)(n\\.yam\\.com)(/.+/)([0-9].+)(\\.html)", "$1mobile.$2/m/news.php?id=$4");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

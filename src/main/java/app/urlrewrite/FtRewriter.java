package app.urlrewrite;

import java.net.URL;
import app.util.AppConstants;

// The original URL is URL-encoded into the location parameter of the ft.com regb/iab page.
public final class FtRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		// The greedy tail takes the whole URL, leaving only the regb/iab prefix.
		String rewritten = original.replaceAll("(http[s]?://)(www\\.ft\\.com)(/.+\\.html.+)", "$1$2/regb/iab?location=");
		// The full original, not that prefix, is encoded into location.
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten + AppConstants.urlEncode(original) + "&referer=" };
	}	
}

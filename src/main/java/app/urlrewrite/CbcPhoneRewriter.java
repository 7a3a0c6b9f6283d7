package app.urlrewrite;

import java.net.URL;

// Offers www.cbc.ca article pages on the m. host.
public final class CbcPhoneRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		// Only www changes to m; the path stays as it is.
		String rewritten = original.replaceAll("(http[s]?://)(www)(\\.cbc\\.ca)(/.+)", "$1m$3$4");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}
}

package app.urlrewrite;

import java.net.URL;

// Like the plain pixnet sport rewrite, with the m=1 query added.
public final class PixnetPhoneRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		// Same swap as the plain rewrite, with ?m=1 after the whole remainder:
		// /sport/articlec/123?m=1.
		String rewritten = original.replaceAll("(http[s]?://)(channel\\.pixnet)(\\.net)(/sport/)(c)(article)(/.+)", "$1$2.in$4$6$5$7?m=1");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

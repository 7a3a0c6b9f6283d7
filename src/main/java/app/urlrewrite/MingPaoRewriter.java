package app.urlrewrite;

import java.net.URL;

// Offers the m.mingpao.com host over plain http and over the original scheme.
public final class MingPaoRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]?://)(.+)(\\.mingpao\\.com)(/.+)", "$1m$3$4");
		// The forced-http candidate comes before the original-scheme one. For http input, both
		// candidates are equal.
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, original.replaceAll("(http)[s]?(://)(.+)(\\.mingpao\\.com)(/.+)", "$1$2m$4$5"), rewritten };
	}	
}

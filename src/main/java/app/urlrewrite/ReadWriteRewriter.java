package app.urlrewrite;

import java.net.URL;

// Offers the .api/item path, once without the query and once with three query parameters in reverse order.
public final class ReadWriteRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		// A query is required, and this candidate drops it.
		String rewritten = original.replaceAll("(http[s]?://)(readwrite\\.com)(/.+)(\\?.+)", "$1$2/.api/item$3");
		// Greedy $4 keeps leading parameters together, so /a?x&y&z gives ?z&y&x. With fewer than
		// three parameters, the original returns.
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten, original.replaceAll("(http[s]?://)(readwrite\\.com)(/.+)\\?(.+)&(.+)&(.+)", "$1$2/.api/item$3?$6&$5&$4") };
	}	
}

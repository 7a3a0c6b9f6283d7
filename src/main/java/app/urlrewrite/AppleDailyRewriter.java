package app.urlrewrite;

import java.net.URL;

// Registered for ent.appledaily.com.tw and www.appledaily.com.tw on phones. Nothing says what its rewrite is, so it offers
// the original alone, as every rewriter does when its pattern does not match.
public final class AppleDailyRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		return new String[] { original };
	}
}

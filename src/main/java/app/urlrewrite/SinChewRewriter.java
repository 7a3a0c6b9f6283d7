package app.urlrewrite;

import java.net.URL;

// Registered for www.sinchew.com.my, which every *.sinchew.* host is looked up as. Nothing says what its rewrite is, so it offers
// the original alone, as every rewriter does when its pattern does not match.
public final class SinChewRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		return new String[] { original };
	}
}

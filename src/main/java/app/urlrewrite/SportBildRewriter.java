package app.urlrewrite;

import java.net.URL;

// Registered for sportbild.bild.de. Nothing says what its rewrite is, so it offers
// the original alone, as every rewriter does when its pattern does not match.
public final class SportBildRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		return new String[] { original };
	}
}

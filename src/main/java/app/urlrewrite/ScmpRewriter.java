package app.urlrewrite;

import java.net.URL;

// A www.scmp.com page also brings the font loader script, the cxense script and the settings URL.
public final class ScmpRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		// Any path is replaced wholesale by the font loader script path.
		String rewritten = original.replaceAll("(http[s]?://)(www\\.scmp\\.com)(/.+)", "$1$2/sites/all/libraries/webfrontloader/webfontloader.js");
		// The cxense and settings URLs are fixed http, whatever the page's scheme.
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten, "http://cdn.cxense.com/cx.js", "http://www.scmp.com/mt/settings?t=21&rid=1&d=scmp_mini" };
	}	
}

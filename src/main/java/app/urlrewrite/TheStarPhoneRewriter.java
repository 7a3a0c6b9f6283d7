package app.urlrewrite;

import java.net.URL;
import app.util.AppConstants;

// The article path is URL-encoded into the fragment of the t.thestar.com page.
public final class TheStarPhoneRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		String rewritten = original.replaceAll("(http[s]?://)(www\\.thestar\\.com)(/.+)(\\.html)", "$3$4");
		// The path is then URL-encoded after #%2Farticle.
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, "http://t.thestar.com/#%2Farticle" + AppConstants.urlEncode(rewritten) + "%3Freferrer=" };
	}	
}

package app.urlrewrite;

import java.net.URL;

// Offers channel.pixnet.net sport articles on the .in host as article/c paths.
public final class PixnetRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		// The c and article groups swap, so /sport/carticle/123 becomes /sport/articlec/123 on
		// channel.pixnet.in.
		String rewritten = original.replaceAll("(http[s]?://)(channel\\.pixnet)(\\.net)(/sport/)(c)(article)(/.+)", "$1$2.in$4$6$5$7");
		if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
	}	
}

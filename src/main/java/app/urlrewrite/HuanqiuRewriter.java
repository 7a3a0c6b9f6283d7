/*
 * Picks one regex by the exact host of url, one for each of eight huanqiu.com channel subdomains,
 * and applies it to the original string. Every pattern keeps the scheme and the last path segment
 * before .html as the article id. It then builds a toWap.html link on the m.huanqiu.com host, so
 * the channel name is dropped. The result is the original alone when the chosen regex changed
 * nothing or the host is not one of the eight. Otherwise it is the original followed by the
 * rewritten link.
 */
package app.urlrewrite;

import java.net.URL;

// Each huanqiu.com channel maps its article id onto the toWap page of the m. host.
public final class HuanqiuRewriter implements UrlRewriter
{
	@Override
	public final String[] rewrite(URL url, String original)
	{
		// The branch is chosen from url's host, while the rewrite runs on original. getHost leaves
		// out any port, and String.equals makes the comparison case sensitive.
		String host = url.getHost();
		String rewritten;

		     // The seven other branches repeat this one, with only the subdomain in the pattern
		     // changed.
		     if (true == host.equals("china.huanqiu.com"   ))
		{
			rewritten = original.replaceAll("(http[s]?://)(china)(\\.huanqiu\\.com)/.+/.+/(.+)\\.html.*", "$1m$3/toWap.html?pcNewsId=$4&type=1&from=www.huanqiu.com");
			if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
		}
		else if (true == host.equals("finance.huanqiu.com"))
		{
			rewritten = original.replaceAll("(http[s]?://)(finance)(\\.huanqiu\\.com)/.+/.+/(.+)\\.html.*", "$1m$3/toWap.html?pcNewsId=$4&type=1&from=www.huanqiu.com");
			if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
		}
		else if (true == host.equals("health.huanqiu.com" ))
		{
			rewritten = original.replaceAll("(http[s]?://)(health)(\\.huanqiu\\.com)/.+/.+/(.+)\\.html.*", "$1m$3/toWap.html?pcNewsId=$4&type=1&from=www.huanqiu.com");
			if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
		}
		else if (true == host.equals("mil.huanqiu.com"    ))
		{
			rewritten = original.replaceAll("(http[s]?://)(mil)(\\.huanqiu\\.com)/.+/.+/(.+)\\.html.*", "$1m$3/toWap.html?pcNewsId=$4&type=1&from=www.huanqiu.com");
			if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
		}
		else if (true == host.equals("opinion.huanqiu.com"))
		{
			rewritten = original.replaceAll("(http[s]?://)(opinion)(\\.huanqiu\\.com)/.+/.+/(.+)\\.html.*", "$1m$3/toWap.html?pcNewsId=$4&type=1&from=www.huanqiu.com");
			if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
		}
		else if (true == host.equals("sports.huanqiu.com" ))
		{
			rewritten = original.replaceAll("(http[s]?://)(sports)(\\.huanqiu\\.com)/.+/.+/(.+)\\.html.*", "$1m$3/toWap.html?pcNewsId=$4&type=1&from=www.huanqiu.com");
			if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
		}
		else if (true == host.equals("tech.huanqiu.com"   ))
		{
			rewritten = original.replaceAll("(http[s]?://)(tech)(\\.huanqiu\\.com)/.+/.+/(.+)\\.html.*", "$1m$3/toWap.html?pcNewsId=$4&type=1&from=www.huanqiu.com");
			if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
		}
		else if (true == host.equals("world.huanqiu.com"  ))
		{
			rewritten = original.replaceAll("(http[s]?://)(world)(\\.huanqiu\\.com)/.+/.+/(.+)\\.html.*", "$1m$3/toWap.html?pcNewsId=$4&type=1&from=www.huanqiu.com");
			if ((original.length() == rewritten.length()) && original.equals(rewritten)) return new String[] { original }; else return new String[] { original, rewritten };
		}

		// Hosts outside the eight channels come back unchanged.
		return new String[] { original };
	}	
}

/*
 * NetworkManager subclass that adds a send overload taking a timeout; each of its send and
 * download methods returns null.
 */
package obnetec.childworld.net;

import java.net.URLConnection;

public class HttpNetworkManager extends NetworkManager
{
	URLConnection connection = null;

	@Override
	public String send(String url) {
		return null;
	}

	@Override
	public String send(String url, String body) {
		return null;
	}

	public String send(String reqUrl, int timeout)
	{
		return null;
	}

	@Override
	public String download(String url, int timeout) {
		return null;
	}
}

/*
 * Abstract transport contract: send a URL with or without a body, or download with a timeout.
 */
package obnetec.childworld.net;

public abstract class NetworkManager
{
	public static final String logTag = "Network";

	public abstract String send(String url);
	
	public abstract String send(String url, String body);

    public abstract String download(String url, int timeout);
}

/*
 * NetworkManager subclass implementing both send forms and download, each returning null.
 */
package obnetec.childworld.net;

public class LocalStabManager extends NetworkManager
{

	@Override
	public String send(String url) {
		return null;
	}

	@Override
	public String send(String url, String body) {
		return null;
	}

	@Override
	public String download(String url, int timeout) {
		return null;
	}
}

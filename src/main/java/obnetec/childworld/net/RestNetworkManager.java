/*
 * Both send methods lock the instance, set busy, call internalSend and clear busy in finally, so
 * calls on one instance run one at a time. The two-argument send passes only the data to
 * internalSend.
 */
package obnetec.childworld.net;

public class RestNetworkManager extends NetworkManager
{
	boolean busy = false;
	public RestNetworkManager()
	{
	}

	@Override
	public String send(String postUrl, String data)
	{
		synchronized(this)
		{
			try
			{
				this.busy = true;
				return internalSend(data);
			}
			finally
			{
				this.busy = false;
			}
		}
	}

	@Override
	public String send(String response) {
		synchronized(this)
		{
			try
			{
				this.busy = true;
				response = internalSend(response);
			}
			finally
			{
				this.busy = false;
			}
		}
		return response;
	}

	private String internalSend(String response) {
		return null;
	}

	@Override
	public String download(String url, int timeout) {
		return null;
	}

}

/*
 * Runs network requests off the calling thread through the greenrobot EventBus AsyncExecutor. It
 * creates a RestNetworkManager on first use and shares it in a static field that every request
 * uses.
 */
package obnetec.childworld.api;

import de.greenrobot.event.util.AsyncExecutor;

import obnetec.childworld.api.errors.GetMessageException;
import obnetec.childworld.net.NetworkManager;
import obnetec.childworld.net.RestNetworkManager;

public class ChildWorldApi {

    public static NetworkManager networkManager;

    static void execute(AsyncExecutor.RunnableEx r){
        if (networkManager == null) {
            networkManager = new RestNetworkManager();
        }
        // A new executor is created on each call; AsyncExecutor catches an exception thrown from
        // run, such as GetMessageException, and posts a failure event to EventBus instead of
        // rethrowing it.
        AsyncExecutor.create().execute(r);
    }
    public static void testCallGetMethod(final String request){
        execute(new AsyncExecutor.RunnableEx() {
            @Override
            public void run() throws GetMessageException {
                networkManager.send(request);
            }
        });
    }
}

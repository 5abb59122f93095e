// Stand-in for the reward callback server (an outside service): an HTTP server on a free loopback
// port that answers each GET with 200 and keeps each request's path and query.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RewardCallbackServer {
    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    public RewardCallbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** Scheme, host and port, for AdapterBase.REWARD_CALLBACK_ORIGIN. */
    public String getOrigin() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort();
    }

    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }
}

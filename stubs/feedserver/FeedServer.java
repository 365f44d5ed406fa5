package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the recommended-apps feed servers, which are outside this machine: a small server
 * on 127.0.0.1 that serves the RSS text its caller gives it. While it runs, the code's http URLs
 * reach it as through a proxy, and its https URLs as plain http. The feed's host names resolve to
 * this machine through the hosts file that the test run sets (jdk.net.hosts.file).
 */
public class FeedServer {
    private final HttpServer server;
    private final ProxySelector systemSelector;
    private final AtomicInteger requests = new AtomicInteger();

    public FeedServer(String rss) throws IOException {
        final byte[] body = rss.getBytes("UTF-8");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        final InetSocketAddress address = server.getAddress();
        System.setProperty("feedserver.port", String.valueOf(address.getPort()));
        systemSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, address));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        routeHttps();
    }

    /**
     * A JVM takes one stream handler factory only, so a later call finds it set; it reads the
     * port anew on each connection.
     */
    private static void routeHttps() {
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if (!"https".equals(protocol)) {
                        return null;
                    }
                    return new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            int port = Integer.parseInt(System.getProperty("feedserver.port"));
                            return new URL("http", "127.0.0.1", port, url.getFile()).openConnection(Proxy.NO_PROXY);
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier server in this JVM
        }
    }

    public int getRequests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
        ProxySelector.setDefault(systemSelector);
        System.setProperty("feedserver.port", "0");
    }
}

/*
 * Stand-in for the feedback server, which is not reachable from here: a small HTTP server that
 * keeps each feedback POSTed to /feedback and answers 200.
 * Start: java -cp target/classes feedback.FeedbackServer [port]   (port 8780 by default)
 */
package feedback;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackServer {
    private final HttpServer server;
    /** Each feedback received, as its decoded form body. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public FeedbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/feedback", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                received.add(URLDecoder.decode(body, "UTF-8"));
                System.out.println("feedback: " + received.get(received.size() - 1));
            }
            byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        FeedbackServer server = new FeedbackServer(args.length > 0 ? Integer.parseInt(args[0]) : 8780);
        System.out.println("feedback server on http://localhost:" + server.getPort() + "/feedback");
    }
}

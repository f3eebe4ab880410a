/*
 * Stand-in for CatStat's stats server, run on this machine: it takes CatStat's form POSTs, checks
 * their sign with QdHttpReq's rule and the secret key, prints the report's fields and answers with
 * a short JSON body that says whether the sign held.
 * Start: java -cp target/classes statserver.StatsServer PORT SECRET_KEY
 */
package statserver;

import com.obvifen.catstat.statlib.utils.QdHttpReq;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class StatsServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String key = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, key));
        server.start();
        System.out.println("stats server on http://127.0.0.1:" + port + "/");
    }

    private static void answer(HttpExchange exchange, String key) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String sign = fields.remove("sign");
        boolean held = sign != null && sign.equals(QdHttpReq.buildSign(fields, key));
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + fields
                + " sign " + (held ? "holds" : "does not hold"));
        byte[] reply = ("{\"code\":" + (held ? 0 : 1) + ",\"msg\":\"" + (held ? "ok" : "bad sign") + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(held ? 200 : 403, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}

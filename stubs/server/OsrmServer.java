// Stand-in for the OSRM route server: answers /route/v1/driving/{lon},{lat};{lon},{lat}... with a
// route that runs straight between the given points, each leg cut into ten equal steps.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

public class OsrmServer {

    private static final String PATH = "/route/v1/driving/";

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 5000);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(PATH, OsrmServer::route);
        server.start();
        return server;
    }

    private static void route(HttpExchange exchange) throws IOException {
        // Only the path is read, so the overview and geometries options are ignored, unlike an
        // OSRM server, which honors them.
        String[] points = exchange.getRequestURI().getPath().substring(PATH.length()).split(";");
        StringJoiner coordinates = new StringJoiner(",");
        int status = 200;
        String body;
        try {
            if (points.length < 2) {
                throw new IllegalArgumentException("a route needs two points");
            }
            double[] from = lonLat(points[0]);
            for (int i = 1; i < points.length; i++) {
                double[] to = lonLat(points[i]);
                for (int step = 0; step < 10; step++) {
                    coordinates.add("[" + (from[0] + (to[0] - from[0]) * step / 10) + ","
                            + (from[1] + (to[1] - from[1]) * step / 10) + "]");
                }
                from = to;
            }
            coordinates.add("[" + from[0] + "," + from[1] + "]");
            // The answer carries only the geometry, without the legs, distance, duration and
            // waypoints that OSRM also returns.
            body = "{\"code\":\"Ok\",\"routes\":[{\"geometry\":{\"type\":\"LineString\",\"coordinates\":["
                    + coordinates + "]}}]}";
        } catch (IllegalArgumentException e) {
            status = 400;
            body = "{\"code\":\"InvalidQuery\"}";
        }
        respond(exchange, status, body);
    }

    /** Sends the body, or no body when it is empty. */
    static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double[] lonLat(String point) {
        String[] parts = point.split(",");
        if (parts.length != 2) {
            throw new IllegalArgumentException(point);
        }
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }
}

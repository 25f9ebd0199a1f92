// Stand-in for the app's tracker server: answers loadPostDevicesPosition with the account's devices
// (the given code's alone, when one is given) from devices.txt, a line "username,pass,code,device"
// each; a wrong login gets 401.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TrackerServer {

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public static HttpServer start(int port) throws IOException {
        List<String> devices = Files.readAllLines(Path.of("stubs/server/devices.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/devices/position", exchange -> answer(exchange, devices));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String> devices) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
        }
        boolean known = false;
        List<Map<String, String>> found = new ArrayList<>();
        for (String line : devices) {
            String[] device = line.split(",");
            if (device[0].equals(form.get("username")) && device[1].equals(form.get("pass"))) {
                known = true;
                if (form.get("code") == null || device[2].equals(form.get("code"))) {
                    found.add(Map.of("code", device[2], "device", device[3]));
                }
            }
        }
        OsrmServer.respond(exchange, known ? 200 : 401, known ? new Gson().toJson(found) : "");
    }
}

// Stand-in for the account server: check_device and login answer status true with the user name for a device that
// logged in. Start: java stubs/accountserver/AccountServer.java PORT name:password ...
package accountserver;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServer {

    public static HttpServer start(int port, String... accounts) throws Exception {
        Map<String, String> passwords = new HashMap<>();
        Map<String, String> devices = new HashMap<>();
        for (String account : accounts) {
            passwords.put(account.split(":")[0], account.split(":")[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            String device = field(body, "device_id");
            boolean login = exchange.getRequestURI().getPath().endsWith("/login");
            boolean known = login ? field(body, "password").equals(passwords.get(field(body, "user_name"))) : devices.containsKey(device);
            if (login && known) {
                devices.put(device, field(body, "user_name"));
            }
            String answer = known ? "{\"status\":true,\"data\":{\"user_name\":\"" + devices.get(device) + "\"}}"
                    : "{\"status\":false,\"msg\":\"" + (login ? "wrong user name or password" : "this device is not registered, please log in") + "\"}";
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : "";
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("account server on port " + args[0]);
    }
}

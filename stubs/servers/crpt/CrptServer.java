/*
 * Stand-in for the marking-code check service that CodeResult's CZ button asks; its own code, for
 * runs and tests on this machine. It reads the GTIN (after 01) and the serial (after 21) from the
 * code, looks them up in its data file (crpt-data.txt beside this file) and answers the product and
 * the code's state; a code in circulation (INTRODUCED) passes the check, a sold one (RETIRED) is
 * reported as sold, and a code it does not hold gets checkResult false.
 *
 * Run: java stubs/servers/crpt/CrptServer.java <port> <data file>
 */
package crpt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class CrptServer {
    // gtin -> category, productName, brand, producerName, producerInn, cost, producedDate
    private final Map<String, String[]> products = new HashMap<>();
    // gtin + serial -> status, date of the sale
    private final Map<String, String[]> codes = new HashMap<>();

    public CrptServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f[0].equals("product")) {
                products.put(f[1], java.util.Arrays.copyOfRange(f, 2, 9));
            } else if (f[0].equals("code")) {
                codes.put(f[1] + f[2], new String[]{f[3], f.length > 4 ? f[4] : null});
            }
        }
    }

    public static HttpServer start(int port, Path data) throws IOException {
        CrptServer service = new CrptServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mobile/check", service::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Marking check stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String code = "";
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            if (pair.startsWith("code=")) {
                code = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        if (code.startsWith("\u001d")) {
            code = code.substring(1);
        }
        String answer = "{\"codeFounded\":false,\"checkResult\":false}";
        if (code.startsWith("01") && code.length() > 18 && code.startsWith("21", 16)) {
            String gtin = code.substring(2, 16);
            int end = code.indexOf('\u001d');
            String serial = code.substring(18, end < 0 ? code.length() : end);
            String[] product = products.get(gtin);
            String[] state = codes.get(gtin + serial);
            if (product != null && state != null) {
                answer = answer(gtin, serial, product, state);
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(String gtin, String serial, String[] product, String[] state) {
        boolean sold = state[0].equals("RETIRED");
        return "{\"codeFounded\":true,\"checkResult\":" + state[0].equals("INTRODUCED")
                + (sold ? ",\"status\":\"item_sold_receipt\",\"operationDate\":" + state[1] : "")
                + ",\"category\":" + quote(product[0]) + ",\"productName\":" + quote(product[1])
                + ",\"brand\":" + quote(product[2]) + ",\"producerName\":" + quote(product[3])
                + ",\"cost\":" + product[5] + ",\"producedDate\":" + product[6]
                + ",\"" + product[0] + "Data\":{\"producerInn\":" + quote(product[4]) + ",\"status\":" + quote(state[0])
                + ",\"codeData\":{\"cis\":" + quote("01" + gtin + "21" + serial) + ",\"gtin\":" + quote(gtin)
                + ",\"sgtin\":" + quote(gtin + serial) + "}}}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

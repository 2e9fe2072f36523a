/*
 * Talks JSON over HTTP to the receipt service and the marking check service, turning every outcome
 * into a plain string. Each public method builds a URL and, for POST, a JSON body, then goes
 * through call, which runs request on a fresh thread and blocks until it ends. Callers tell
 * success from failure by the string itself: a response body, "Unauthorized", a status code such
 * as "404", or an empty string when nothing could be read. Base addresses come from system
 * properties read on every call, so tests can point them at a local server.
 */
package app.scanner;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/*
 * Клиент сервиса проверки чеков ФНС и сервиса проверки кодов маркировки. Каждый запрос идёт в
 * своём потоке, вызывающий ждёт его, так что UI-поток сам в сеть не ходит.
 * Адреса сервисов - системные свойства scanmark.fns.url и scanmark.crpt.url.
 */
public class NalogApiClient {
    // Ответ: sessionId и refresh_token; "400" при неверном логине или пароле.
    public static String login(String login, String password) throws InterruptedException {
        // JSONObject.quote escapes each value, so login "123" and password p"q become
        // {"inn":"123","password":"p\"q"}.
        return call("POST", fnsUrl() + "/v2/mobile/users/lkfl/auth",
                "{\"inn\":" + JSONObject.quote(login) + ",\"password\":" + JSONObject.quote(password) + "}", null);
    }

    // Ответ: id чека; "Unauthorized", когда сессия просрочена.
    public static String getTicket(String qr, String sessionId) throws InterruptedException {
        return call("POST", fnsUrl() + "/v2/ticket", "{\"qr\":" + JSONObject.quote(qr) + "}", sessionId);
    }

    // Ответ: новые sessionId и refresh_token.
    public static String refreshSession(String refreshToken) throws InterruptedException {
        return call("POST", fnsUrl() + "/v2/mobile/users/refresh",
                "{\"refresh_token\":" + JSONObject.quote(refreshToken) + "}", null);
    }

    // Ответ: status и ticket.document.receipt.
    public static String getTicketInfo(String ticketId, String sessionId) throws InterruptedException {
        return call("GET", fnsUrl() + "/v2/tickets/" + ticketId, null, sessionId);
    }

    // Проверка кода маркировки; code уже закодирован для URL.
    public static String checkMark(String code) throws InterruptedException {
        // The fallback address is used only when scanmark.crpt.url is unset.
        return call("GET", System.getProperty("scanmark.crpt.url", "https://mobile.api.crpt.ru")
                + "/mobile/check?code=" + code + "&codeType=datamatrix", null, null);
    }

    private static String fnsUrl() {
        return System.getProperty("scanmark.fns.url", "https://irkkt-mobile.nalog.ru:8888");
    }

    // The answer's body; "Unauthorized" for 401, the status code for any other error, "" when
    // the service can't be reached.
    private static String call(String method, String url, String body, String sessionId) throws InterruptedException {
        // A one-element array lets the lambda store its result. The join below makes that write
        // visible here once the thread has ended.
        String[] answer = {""};
        Thread thread = new Thread(() -> answer[0] = request(method, url, body, sessionId));
        thread.start();
        // The caller blocks until the request completes or a timeout ends it. An interrupt while
        // waiting is thrown to the caller instead of an answer.
        thread.join();
        return answer[0];
    }

    private static String request(String method, String url, String body, String sessionId) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Connecting and reading are each limited to 10 seconds; a timeout is an IOException
            // and so ends as "".
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Accept", "application/json");
            // Only calls given a session send the sessionId header; login, refresh and the marking
            // check pass none.
            if (sessionId != null) {
                connection.setRequestProperty("sessionId", sessionId);
            }
            if (body != null) {
                // setDoOutput must come before getOutputStream. GET calls pass a null body and
                // never open the stream.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return "Unauthorized";
            }
            // Any other error status, such as 500, comes back as its number in text, e.g. "500",
            // in place of a body.
            if (status >= 400) {
                return String.valueOf(status);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which stops the loop. Each pass copies
                // only the n bytes actually read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            // Failures are printed and reduced to "", so callers never see the exception.
            e.printStackTrace();
            return "";
        }
    }
}

// Stand-in for the game's anti-addiction server and the reward e-mail server, which can't be had
// here: a small plain HTTP server on this machine's loopback address that answers what the two
// SDK parts ask, at the base URLs that src/main/AndroidManifest.xml names.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    public static final int PORT = 18765;
    private final String mSupportRealName;
    private final long mAllowanceSeconds;
    private final String mNotice;
    private final Map<String, String> mAuthInfo = new HashMap<>();
    private final Map<String, Long> mFirstAsked = new HashMap<>();
    private HttpServer mServer;

    /** supportRealName: "need_auth" or "no_need_auth"; allowanceSeconds: a minor's play time; notice: both notices. */
    public StandInServer(String supportRealName, long allowanceSeconds, String notice) {
        mSupportRealName = supportRealName;
        mAllowanceSeconds = allowanceSeconds;
        mNotice = quote(notice);
    }

    public static void main(String[] args) throws IOException {
        new StandInServer(args[0], Long.parseLong(args[1]), args[2]).start();
    }

    public StandInServer start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        String device = params.getOrDefault("device_id", "");
        String answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/auth/ip":
                answer = ok("{\"ip\":" + quote(exchange.getRemoteAddress().getAddress().getHostAddress()) + "}");
                break;
            case "/auth/sync":
                answer = ok("{\"support_real_name\":" + quote(mSupportRealName) + ",\"auth_tip_notice\":" + mNotice
                        + ",\"time_over_notice\":" + mNotice + ",\"auth_info\":" + mAuthInfo.getOrDefault(device, "\"\"") + "}");
                break;
            case "/auth/auth":
                answer = verify(device, params.getOrDefault("name", ""), params.getOrDefault("id_number", ""));
                break;
            case "/auth/remain_time":
                long now = System.currentTimeMillis();
                long remain = Math.max(0, mAllowanceSeconds - (now - mFirstAsked.computeIfAbsent(device, d -> now)) / 1000);
                answer = ok("{\"remain_time\":" + remain + ",\"time_up\":" + (remain == 0) + "}");
                break;
            case "/mail/email":
                String address = params.getOrDefault("email", "");
                String domain = address.substring(address.indexOf('@') + 1);
                answer = domain.contains(".") ? ok("{}") : refuse("Can not deliver mail to " + domain);
                break;
            case "/mail/icon.png":
                // Served as plain bytes: the JVM's URL.getContent() turns an image type into an ImageProducer.
                send(exchange, "application/octet-stream", Files.readAllBytes(Paths.get("stubs", "icon.png")));
                return;
            default:
                answer = refuse("No such request");
        }
        send(exchange, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** A refused device stays unverified. */
    private String verify(String device, String name, String idNumber) {
        LocalDate birth = null;
        try {
            birth = LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException notADate) {
        }
        if (name.trim().isEmpty() || idNumber.length() != 18 || birth == null || birth.isAfter(LocalDate.now())) {
            mAuthInfo.putIfAbsent(device, "{\"verified\":false,\"adult\":false}");
            return refuse("姓名或身份证号码有误，请重新输入");
        }
        String info = "{\"verified\":true,\"adult\":" + !birth.plusYears(18).isAfter(LocalDate.now()) + "}";
        mAuthInfo.put(device, info);
        return ok("{\"auth_info\":" + info + "}");
    }

    private static String ok(String data) {
        return "{\"code\":0,\"data\":" + data + "}";
    }

    private static String refuse(String msg) {
        return "{\"code\":1,\"errMsg\":" + quote(msg) + "}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}

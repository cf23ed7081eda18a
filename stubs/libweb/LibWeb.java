/*
 * Stand-in for the library's server (libweb.sxau.edu.cn/dzjs/), which can't be reached here:
 * login.asp checks a reader against readers.txt and hands out a session cookie, jhcx.asp lists
 * that session's loans as the real pages lay them out. Form bodies and pages are GB2312.
 * Alone: java -cp target/classes libweb.LibWeb [data file] [port]
 */
package libweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LibWeb implements HttpHandler {

    private static final Charset GB2312 = Charset.forName("GB2312");

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, List<String[]>> loans = new HashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private HttpServer server;

    public LibWeb(String dataFile) throws IOException {
        String reader = null;
        for (String line : Files.readAllLines(Paths.get(dataFile), Charset.forName("UTF-8"))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.trim().split(",");
            if (line.startsWith(" ")) {
                loans.get(reader).add(fields);
            } else {
                reader = fields[0];
                passwords.put(reader, fields[1]);
                loans.put(reader, new ArrayList<String[]>());
            }
        }
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        Map<String, String> form = readForm(exchange.getRequestBody());
        int status = 200;
        String page;
        if (post && path.equals("/dzjs/login.asp")) {
            String reader = form.get("user");
            String pw = passwords.get(reader);
            if (pw == null || !pw.equals(form.get("pw"))) {
                page = "<html><body><script>alert('读者证号或读者密码错误');</script></body></html>";
            } else {
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, reader);
                exchange.getResponseHeaders().add("Set-Cookie", "ASPSESSIONID=" + session + "; path=/");
                page = "<html><body>欢迎，" + reader + "</body></html>";
            }
        } else if (post && path.equals("/dzjs/jhcx.asp")) {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String reader = cookie == null ? null : sessions.get(cookie.substring(cookie.indexOf('=') + 1));
            page = reader == null ? "<html><body>请先登录</body></html>" : loanPage(reader);
        } else {
            status = 404;
            page = "<html><body>404 Not Found</body></html>";
        }
        byte[] body = page.getBytes(GB2312);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=gb2312");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String loanPage(String reader) {
        StringBuilder page = new StringBuilder("<html><body><!-- 右边内容开始 -->读者 " + reader
                + " 当前借阅<br><table><tr><td>序号</td><td>书名</td><td>条码号</td><td>借出日期</td>"
                + "<td>应还日期</td><td>续借次数</td><td>馆藏地址</td></tr>");
        int number = 1;
        for (String[] loan : loans.get(reader)) {
            page.append("<tr><td>").append(number++).append("</td><td>").append(loan[1])
                    .append("</td><td>").append(loan[0]);
            for (int i = 2; i < loan.length; i++) {
                page.append("</td><td>").append(loan[i]);
            }
            page.append("</td></tr>");
        }
        return page.append("</table><!-- 右边内容结束 --></body></html>").toString();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Scanner scanner = new Scanner(in, "US-ASCII").useDelimiter("\\A");
        Map<String, String> form = new HashMap<>();
        for (String pair : (scanner.hasNext() ? scanner.next() : "").split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(keyValue[0], URLDecoder.decode(keyValue[1], "GB2312"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        new LibWeb(args.length > 0 ? args[0] : "stubs/libweb/readers.txt")
                .start(args.length > 1 ? Integer.parseInt(args[1]) : 80);
    }
}

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.diagnostics.Strings;

/**
 * STAND-IN for the error report server, for runs and tests on this machine: an HTTP server on
 * 127.0.0.1 that takes the app's form-encoded reports (POST to StartupConfig.reportUrl + "add",
 * reportUrl being "http://127.0.0.1:PORT/"), answers 200 and keeps each one as a field map.
 */
public class ReportServer {
    private final HttpServer server;
    private final List<Map<String, String>> reports = new ArrayList<>();

    /** Binds 127.0.0.1 on the port, 0 for any free one. */
    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/add", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** Waits until at least count reports came; false on timeout. */
    public synchronized boolean awaitReports(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (reports.size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            wait(left);
        }
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            reports.add(Strings.parseQuery(body));
            notifyAll();
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    /** Starts the stand-in on the port given (0 = any free one) and runs until killed. */
    public static void main(String[] args) throws Exception {
        ReportServer server = new ReportServer(Integer.parseInt(args[0]));
        System.out.println("Report stand-in on http://127.0.0.1:" + server.getPort() + "/");
        Thread.currentThread().join();
    }
}

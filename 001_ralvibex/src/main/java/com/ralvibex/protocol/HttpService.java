package com.ralvibex.protocol;

import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.BeanFactory;

/**
 * The server's HTTP endpoint. {@code POST /commander} runs the {@code <requests>} batch of its
 * body with a {@link RequestProcessor} and answers the {@code <responses>}. {@code GET} gives the
 * files of the class path that the plugins' pages load: a plugin's files under
 * {@code /commander/plugins/} (class path "plugins/") and the shared images under {@code /lib/}
 * (class path "lib/"), which a page asks for under its base, as {@code /commander//lib/...}.
 */
public class HttpService {
    private static final Log log = LogFactory.getLog(HttpService.class);
    private static final String REQUESTS_PATH = "/commander";
    /** How long a stop waits for the requests being answered, such as the shutdown's own. */
    private static final int STOP_SECONDS = 5;
    private static final Map<String, String> s_contentTypes = Map.of(
            "html", "text/html; charset=UTF-8",
            "js", "text/javascript; charset=UTF-8",
            "css", "text/css; charset=UTF-8",
            "xml", "text/xml; charset=UTF-8",
            "gif", "image/gif",
            "png", "image/png");

    @NotNull private final HttpServer m_server;
    @NotNull private final ExecutorService m_executor = Executors.newCachedThreadPool();
    @Nullable private BeanFactory m_beans;

    /**
     * Binds the port (0 for any free one); nothing is answered before {@link #start}.
     */
    public HttpService(int port) throws IOException {
        m_server = HttpServer.create(new InetSocketAddress(port), 0);
        m_server.setExecutor(m_executor);
        m_server.createContext("/", this::handle);
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    /**
     * Answers the requests, running their batches on the beans.
     */
    public void start(@NotNull BeanFactory beans) {
        m_beans = beans;
        m_server.start();
    }

    public void stop() {
        m_server.stop(STOP_SECONDS);
        m_executor.shutdownNow();
    }

    private void handle(@NotNull HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (REQUESTS_PATH.equals(path) && "POST".equals(exchange.getRequestMethod())) {
                String batch = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String responses;
                try {
                    responses = new RequestProcessor(m_beans).process(batch);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    answer(exchange, 503, "text/plain; charset=UTF-8", "The server is stopping".getBytes(StandardCharsets.UTF_8));
                    return;
                } catch (RuntimeException e) {
                    log.error(e, "The request batch failed: %s", e.getMessage());
                    answer(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                answer(exchange, 200, s_contentTypes.get("xml"), responses.getBytes(StandardCharsets.UTF_8));
                return;
            }
            URL file = "GET".equals(exchange.getRequestMethod()) ? findFile(path) : null;
            if (file == null) {
                answer(exchange, 404, "text/plain; charset=UTF-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            try (InputStream in = file.openStream()) {
                String extension = path.substring(path.lastIndexOf('.') + 1);
                answer(exchange, 200, s_contentTypes.getOrDefault(extension, "application/octet-stream"), in.readAllBytes());
            }
        }
    }

    /**
     * The class path file of the path, or null when it names none.
     */
    @Nullable
    private static URL findFile(@NotNull String path) {
        String name = path.replaceAll("/+", "/");
        if (name.startsWith(REQUESTS_PATH + "/")) {
            name = name.substring(REQUESTS_PATH.length());
        }
        if (!(name.startsWith("/plugins/") || name.startsWith("/lib/")) || name.endsWith("/") || name.contains("/../")) {
            return null;
        }
        URL file = HttpService.class.getClassLoader().getResource(name.substring(1));
        try {
            return file == null || "file".equals(file.getProtocol()) && Files.isDirectory(Paths.get(file.toURI())) ? null : file;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private static void answer(@NotNull HttpExchange exchange, int status, @NotNull String contentType, @NotNull byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

package net.torrario.avg.idea_gp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the game's download server: serves the files of one folder over HTTP on a port of
 * this machine (0 takes a free one).
 */
public class DownloadServer {
    private HttpServer server;

    public DownloadServer(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                File f = new File(folder, ex.getRequestURI().getPath().substring(1));
                byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
                ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    // the base address of the files
    public String getAddress() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}

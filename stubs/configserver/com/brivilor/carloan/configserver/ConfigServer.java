// Stand-in for the config servers (hosts ending in .example, not to be had here) that the web-fed
// screens fetch their scripts, URLs and plate list from. It compiles for the tests and the start
// run only, not into the app.
package com.brivilor.carloan.configserver;

import android.content.Context;

import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Serves the files of a folder over HTTP on 127.0.0.1 at a free port, each by the last part of the
 * requested path, and answers 404 for a file it lacks.
 */
public class ConfigServer {

    private final HttpServer server;

    public ConfigServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            File file = new File(folder, name);
            boolean found = !name.isEmpty() && file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath())
                    : ("No file " + name + " on this config server").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * Points Ion's own client at this server: every request keeps its path and Host header and goes
     * here as plain HTTP, so the screens' URLs stay as they are.
     */
    public void pointIon(Context context) {
        AsyncHttpClient client = Ion.getDefault(context).getHttpClient();
        int port = server.getAddress().getPort();
        client.insertMiddleware(new SimpleMiddleware() {
            @Override
            public Cancellable getSocket(GetSocketData data) {
                return client.getServer().connectSocket("127.0.0.1", port, data.connectCallback);
            }
        });
    }

    public void stop() {
        server.stop(0);
    }
}

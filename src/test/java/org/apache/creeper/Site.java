package org.apache.creeper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.creeper.config.CreeperConfig;
import org.apache.creeper.control.CreeperControl;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves stubs/site on 127.0.0.1 for the tests, and builds rules over it.
 */
public final class Site {

    private static String base;

    /** The base address of the served site, started on first use. */
    public static synchronized String base() throws IOException {
        if (base == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                Path file = Paths.get("stubs/site", exchange.getRequestURI().getPath());
                boolean found = Files.isRegularFile(file);
                byte[] body = found ? Files.readAllBytes(file) : new byte[0];
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        return base;
    }

    /** A stopped rule "a" over the given page of the site: links between boundary markers, content by id. */
    public static CreeperControl rule(String page) throws IOException {
        CreeperControl control = new CreeperControl();
        control.setAcquisitionId("a");
        control.setStatus(CreeperConfig.STOP);
        control.setPageUrl(base() + page);
        control.setPageStart(1);
        control.setPageEnd(2);
        control.setDomain(base());
        control.setLinksetType(CreeperConfig.BOUNDARY);
        control.setLinksetStart("<!--links-start-->");
        control.setLinksetEnd("<!--links-end-->");
        control.setContentType(CreeperConfig.JQUERY_ID);
        control.setContentSelector("#content");
        return control;
    }

    /** The cleaned text of an article page. */
    public static String text(int article) {
        return "<p>Text of article " + article + ", <span style=\"color:red\">marked</span>.</p>";
    }
}

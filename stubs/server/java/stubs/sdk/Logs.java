// Part of the stand-in for the SDK's own server (see SdkServer): the log server that LogManager uploads to.
// It keeps each batch (gzip JSON without a Content-Encoding header, or install form parameters) and prints a line.
package stubs.sdk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class Logs {
    private final List<String> batches = new ArrayList<>();

    synchronized String store(String path, Map<String, String> params, byte[] body) throws IOException {
        String text = body.length >= 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b
                ? gunzip(body) : new String(body, StandardCharsets.UTF_8);
        String batch = text.isEmpty() ? params.toString() : text;
        batches.add(path + " " + batch);
        System.out.println("server: " + path + " " + batch);
        return "{}";
    }

    /** The batches received so far, each as "PATH CONTENT". */
    public synchronized List<String> batches() {
        return new ArrayList<>(batches);
    }

    private static String gunzip(byte[] body) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            return new String(SdkServer.readAll(in), StandardCharsets.UTF_8);
        }
    }
}

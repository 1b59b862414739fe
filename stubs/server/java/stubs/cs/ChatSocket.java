// Part of the customer-service server stand-in (see CsServer): the server side of one websocket
// (RFC 6455 handshake, text/ping/close frames; client frames are masked, server frames are not).
package stubs.cs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

final class ChatSocket {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final String path;

    private ChatSocket(Socket socket, DataInputStream in, String path) throws IOException {
        this.socket = socket;
        this.in = in;
        this.out = socket.getOutputStream();
        this.path = path;
    }

    /** reads the upgrade request and answers it; null when it isn't one */
    static ChatSocket accept(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String requestLine = readLine(in);
        if (requestLine == null) {
            return null;
        }
        String key = null;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                key = line.substring(colon + 1).trim();
            }
        }
        String[] parts = requestLine.split(" ");
        if (key == null || parts.length < 2) {
            socket.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n"
                    .getBytes(StandardCharsets.ISO_8859_1));
            return null;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\n"
                + "Connection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        String path = parts[1];
        int query = path.indexOf('?');
        return new ChatSocket(socket, in, query < 0 ? path : path.substring(0, query));
    }

    String path() {
        return path;
    }

    /** the next text message; answers pings; null once the client closes */
    String readText() throws IOException {
        StringBuilder text = new StringBuilder();
        while (true) {
            int b0 = in.read();
            if (b0 < 0) {
                return null;
            }
            int b1 = in.readUnsignedByte();
            boolean fin = (b0 & 0x80) != 0;
            int opcode = b0 & 0x0f;
            long length = b1 & 0x7f;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) {
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            if (opcode == 0x8) {
                sendFrame(0x8, payload);
                return null;
            } else if (opcode == 0x9) {
                sendFrame(0xA, payload);
            } else if (opcode == 0x1 || opcode == 0x0) {
                text.append(new String(payload, StandardCharsets.UTF_8));
                if (fin) {
                    return text.toString();
                }
            }
        }
    }

    void sendText(String text) throws IOException {
        sendFrame(0x1, text.getBytes(StandardCharsets.UTF_8));
    }

    void close() throws IOException {
        sendFrame(0x8, new byte[0]);
        socket.close();
    }

    private synchronized void sendFrame(int opcode, byte[] payload) throws IOException {
        byte[] header;
        if (payload.length < 126) {
            header = new byte[]{(byte) (0x80 | opcode), (byte) payload.length};
        } else if (payload.length < 65536) {
            header = new byte[]{(byte) (0x80 | opcode), 126, (byte) (payload.length >> 8), (byte) payload.length};
        } else {
            header = new byte[10];
            header[0] = (byte) (0x80 | opcode);
            header[1] = 127;
            for (int i = 0; i < 8; i++) {
                header[9 - i] = (byte) (((long) payload.length) >> (8 * i));
            }
        }
        out.write(header);
        out.write(payload);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int end = line.length();
                if (end > 0 && line.charAt(end - 1) == '\r') {
                    line.setLength(end - 1);
                }
                return line.toString();
            }
            line.append((char) c);
        }
        return line.length() == 0 ? null : line.toString();
    }
}

/*
 * Stand-in for the device's HCM server, the peer of ProtocolClient: a plain program that shuts down
 * and reboots nothing, and only answers the line protocol and prints what it was asked.
 *
 * Usage: java stubs/HCMServer.java <watchdog period in ms, 0: watchdog off>
 *
 * It listens on 127.0.0.1 port 40101 and serves one client at a time; a frame is a line ending in
 * CR LF. It prints every frame it receives, one a line. A line STOP on its standard input sends
 * REQ_STOP() to the client, whose ANS_STOP answer is printed like any other frame.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public class HCMServer {

    private static final int PORT = 40101;
    private static final Set<String> ANSWERED_OK = Set.of("READY", "FAILURE", "SHUTDOWN", "REBOOT",
            "WATCHDOG_START", "WATCHDOG_ALIVE", "WATCHDOG_STOP");

    /** The client being served, null between two clients; frames to it are sent under its lock. */
    private static volatile Writer client;

    public static void main(String[] args) throws IOException {
        int period = Integer.parseInt(args.length > 0 ? args[0] : "0");
        Thread console = new Thread(HCMServer::readConsole, "console");
        console.setDaemon(true);
        console.start();
        try (ServerSocket server = new ServerSocket(PORT, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("HCM server stand-in listening on 127.0.0.1:" + PORT + ", watchdog period " + period + " ms");
            while (true) {
                try (Socket socket = server.accept()) {
                    serve(socket, period);
                } catch (IOException e) {
                    System.out.println("connection lost: " + e.getMessage());
                }
            }
        }
    }

    private static void serve(Socket socket, int period) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        client = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII);
        System.out.println("client connected");
        try {
            for (String frame; (frame = in.readLine()) != null; ) {
                System.out.println(frame);
                int open = frame.indexOf('(');
                if (frame.startsWith("REQ_") && open > 4) {
                    send(answer(frame.substring(4, open), period));
                }
            }
        } finally {
            client = null;
            System.out.println("client disconnected");
        }
    }

    private static String answer(String name, int period) {
        if (name.equals("PROTOCOL")) {
            // the client reads the version from index 28 of this frame
            return "ANS_PROTOCOL[OK]: version = v02";
        }
        if (name.equals("WATCHDOG_PERIOD")) {
            return "ANS_WATCHDOG_PERIOD[OK]: " + period;
        }
        return "ANS_" + name + (ANSWERED_OK.contains(name) ? "[OK]" : "[KO]");
    }

    private static void send(String frame) throws IOException {
        Writer out = client;
        if (out == null) {
            System.out.println("no client for " + frame);
            return;
        }
        synchronized (out) {
            out.write(frame + "\r\n");
            out.flush();
        }
    }

    /** Reads the commands typed on standard input; its end leaves the server running. */
    private static void readConsole() {
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line; (line = console.readLine()) != null; ) {
                if (line.trim().equals("STOP")) {
                    send("REQ_STOP()");
                } else {
                    System.out.println("unknown command: " + line);
                }
            }
        } catch (IOException e) {
            System.out.println("console: " + e.getMessage());
        }
    }
}

// Stand-in for the Paper server (a plain host for plugins, not a game), written for ObriTro's tests and runs.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** java -jar paper-server.jar [server folder]: loads plugins/, then reads console lines from standard input. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        StandinServer server = StandinServer.start(new File(args.length > 0 ? args[0] : "."), java.util.List.of());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("stop")) break;
            try {
                server.console(line);
            } catch (Exception e) {
                System.out.println("[Server] " + e.getMessage());
            }
        }
        server.stop();
        System.out.println("[Server] Stopped");
        System.exit(0);
    }
}

// Stand-in for a Paper server, not Paper's code: plays the host's part for ChestTrade (see README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Boots the stand-in server with the plugin jar and reads console lines until "stop":
 * "/command args" as the console, "NAME: /command args" as player NAME (joining first), "tick N".
 */
public final class Start {
    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer(new File(args.length > 1 ? args[1] : "run"));
        server.out = System.out::println;
        server.loadJar(new File(args.length > 0 ? args[0] : "target/ChestTrade.jar"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            line = line.trim();
            if (line.startsWith("tick ")) {
                server.tick(Integer.parseInt(line.substring(5).trim()));
            } else if (line.startsWith("/")) {
                server.dispatch(server.console, line);
            } else if (line.contains(": /")) {
                String name = line.substring(0, line.indexOf(": /"));
                StandinPlayer player = server.player(name);
                if (!player.isOnline()) player = server.join(name);
                server.dispatch(player, line.substring(line.indexOf(": /") + 2));
            } else if (!line.isEmpty()) {
                System.out.println("Unknown console line: " + line);
            }
        }
        server.stop();
    }
}

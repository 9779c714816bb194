// Stand-in for Minecraft's client main: starts the integrated game with the mods on the classpath and one player, runs it at
// 20 ticks a second, and takes each line typed on standard input as that player's chat (a line starting with / is a
// command). End of input stops the server and exits.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class Main {
    private static final String END = "\u0000end";

    private Main() {}

    public static void main(String[] args) throws InterruptedException {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        IntegratedGame game = IntegratedGame.start(gameDir, "Player");
        System.out.println("Game started in " + gameDir.toAbsolutePath() + ". Type chat lines or /commands; end input to stop.");
        ConcurrentLinkedQueue<String> typed = new ConcurrentLinkedQueue<>();
        Thread input = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = reader.readLine()) != null; ) typed.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            typed.add(END);
        }, "stdin");
        input.setDaemon(true);
        input.start();
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = typed.poll()) != null; ) {
                if (line.equals(END)) {
                    game.stop();
                    System.out.println("Stopped.");
                    return;
                }
                if (!line.isBlank()) game.type(game.player(), line.strip());
            }
            game.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }
}

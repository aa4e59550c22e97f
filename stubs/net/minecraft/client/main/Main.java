// Stand-in for Minecraft's client entry point: loads the mods, runs the integrated server with its owner logged in, and plays input lines from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModLoader;

public final class Main {
    public static final String OWNER = "Player";

    public final MinecraftServer server;
    public final Minecraft client;
    public ServerPlayer player;

    private Main() {
        ModLoader.loadMods();
        server = new MinecraftServer();
        server.start();
        Commands commands = server.m_129892_();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), Commands.CommandSelection.ALL, null));
        client = Minecraft.m_91087_();
        player = server.createPlayer(OWNER);
        client.login(player);
        server.m_6846_().placeNewPlayer(player);
        tick();
    }

    public static Main start() {
        return new Main();
    }

    public static void main(String[] args) throws IOException {
        Main host = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            host.input(line);
        }
        host.stop();
    }

    /** One input line, as the Start section of STANDIN.md lists them; every input but wait is followed by one tick. */
    public void input(String line) throws IOException {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] words = line.split("\\s+");
        if (line.startsWith("/")) {
            server.m_129892_().m_230957_(player.m_20203_(), line);
        } else if (words[0].equals("key") && words.length >= 2) {
            if (!client.pressKey(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1)) System.out.println("Unknown key: " + words[1]);
        } else if (words[0].equals("click") && words.length == 3) {
            client.click(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
        } else if (words[0].equals("wait") && words.length == 2) {
            for (int i = Integer.parseInt(words[1]); i > 0; i--) tick();
            return;
        } else if (words[0].equals("screenshot") && words.length == 2) {
            client.screenshot(Path.of(words[1]));
            return;
        } else {
            System.out.println("Unknown input: " + line);
            return;
        }
        tick();
    }

    /** One game tick: the client (input, screen, frame), then the server. */
    public void tick() {
        client.tick();
        if (client.f_91074_ != null) player = client.f_91074_.serverPlayer();
        server.tick();
    }

    /** End of input: the player logs out and the server stops. */
    public void stop() {
        client.logout();
        server.stop();
    }
}

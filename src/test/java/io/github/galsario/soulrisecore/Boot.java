package io.github.galsario.soulrisecore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import io.github.galsario.soulrisecore.progression.tree.ClassTreePointLedger;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

/** Boots the stand-in game as Main does and drives it with Main's inputs, keeping what it printed. */
public final class Boot implements AutoCloseable {
    /**
     * Kept so close() can restore it; every captured byte is also echoed here so the console still
     * shows the run.
     */
    private final PrintStream original = System.out;
    /**
     * Holds everything printed since construction, so output() checks also see text from earlier
     * commands.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Ten sources at 3 each; withClass and earnTreePoints rely on these giving the 14 tree points
     * the tests expect.
     */
    private static final String[] POINT_SOURCES = {"e1_dead_king", "e1_frostmaw", "e1_wroughtnaut", "e1_class_trial",
            "e1_mutant_creeper", "e1_mutant_skeleton", "e1_supreme_bonescaller", "e1_mutant_enderman",
            "e1_mutant_zombie", "e1_umvuthi"};
    public final Main host;

    public Boot() {
        // Redirected before Main.start() so boot messages are captured too.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                original.write(b);
            }
        }, true, StandardCharsets.UTF_8));
        host = Main.start();
    }

    public Boot input(String... lines) {
        try {
            // Lines run in order; an IOException stops the remaining lines and is rethrown
            // unchecked, so chained calls need no throws clause.
            for (String line : lines) host.input(line);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Confirms Normal on the required difficulty menu and unlocks the class root, whose reward adds the class tag. */
    public Boot withClass(String root) {
        // The order is fixed: the difficulty click first, then the root unlock, then the points.
        return input("click 320 300", "/puffish_skills skills unlock @s soulrise:class_tree " + root).earnTreePoints();
    }

    /** Earns all 14 class-tree points through the modpack scripts' entry. */
    public Boot earnTreePoints() {
        // The "soulrise:" prefix is added here, so POINT_SOURCES holds bare ids.
        for (String source : POINT_SOURCES) ClassTreePointLedger.setSource(host.player, "soulrise:" + source, 3);
        return this;
    }

    /** The first mob within 16 blocks of the player: the one the test summoned. */
    public Mob mob() {
        ServerPlayer p = host.player;
        // get(0) throws when no mob is within 16 blocks; with several mobs the list order decides,
        // so tests summon only one.
        return p.m_284548_().m_6443_(Mob.class, p.m_20191_().m_82400_(16), e -> true).get(0);
    }

    public String output() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        // Stops the game before System.out is restored, so shutdown output is still captured;
        // try-with-resources runs this even after a failed assertion.
        host.stop();
        System.setOut(original);
    }
}

// Stand-in for FML's FMLPaths: the game directory (default ./run) and its config folder.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Paths.get("run");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }

    // Set by the launcher (the real client takes --gameDir) before mods load.
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }
}

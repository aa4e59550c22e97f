// Stand-in for FML's FMLPaths: the config folder of the game directory (./run).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Paths.get("run", "config");
    }
}

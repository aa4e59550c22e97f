// Stand-in for FTB Teams' API entry: the team manager of the running server.
package dev.ftb.mods.ftbteams.api;

import net.minecraft.server.MinecraftServer;

public final class FTBTeamsAPI {
    private static final API INSTANCE = new API();

    private FTBTeamsAPI() {
    }

    public static API api() {
        return INSTANCE;
    }

    public static final class API {
        public boolean isManagerLoaded() {
            return MinecraftServer.current() != null;
        }

        public TeamManager getManager() {
            return TeamManager.of(MinecraftServer.current());
        }
    }
}

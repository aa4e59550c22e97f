// Stand-in for Forge's ServerStoppingEvent: the server is about to stop.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class ServerStoppingEvent extends Event {
    /**
     * Drops server; Forge's has getServer().
     */
    public ServerStoppingEvent(MinecraftServer server) {
    }
}

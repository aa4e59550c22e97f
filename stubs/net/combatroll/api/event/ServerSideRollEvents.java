// Stand-in for Combat Roll's server-side events: PLAYER_START_ROLLING, fired when the server starts a player's roll.
package net.combatroll.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class ServerSideRollEvents {
    public static final Event<PlayerStartRolling> PLAYER_START_ROLLING = new Event<>();

    private ServerSideRollEvents() {
    }

    public interface PlayerStartRolling {
        void onPlayerStartedRolling(ServerPlayer player, Vec3 velocity);
    }
}

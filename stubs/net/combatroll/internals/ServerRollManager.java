// Stand-in for Combat Roll's server side: a roll spends one charge (COUNT charges, recharging by RECHARGE), pushes the player and fires PLAYER_START_ROLLING.
package net.combatroll.internals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.combatroll.api.EntityAttributes_CombatRoll;
import net.combatroll.api.event.ServerSideRollEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class ServerRollManager {
    public static final int BASE_COOLDOWN_TICKS = 80;
    private static final Map<UUID, List<Long>> ROLLS = new HashMap<>();

    private ServerRollManager() {
    }

    public static synchronized boolean tryRoll(ServerPlayer player, Vec3 direction) {
        if (!player.m_6084_() || player.m_5833_()) return false;
        long now = player.m_9236_().m_46467_();
        long cooldown = Math.round(BASE_COOLDOWN_TICKS / player.m_21133_(EntityAttributes_CombatRoll.RECHARGE));
        List<Long> used = ROLLS.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>());
        used.removeIf(time -> time + cooldown <= now || time > now);
        if (used.size() >= (int) player.m_21133_(EntityAttributes_CombatRoll.COUNT)) return false;
        used.add(now);
        Vec3 flat = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        double length = Math.sqrt(flat.f_82479_ * flat.f_82479_ + flat.f_82481_ * flat.f_82481_);
        if (length < 1.0E-6) return false;
        double speed = player.m_21133_(EntityAttributes_CombatRoll.DISTANCE) * 0.25;
        Vec3 velocity = new Vec3(flat.f_82479_ / length * speed, 0.0, flat.f_82481_ / length * speed);
        player.m_20256_(velocity);
        ServerSideRollEvents.PLAYER_START_ROLLING.invoke(listener -> listener.onPlayerStartedRolling(player, velocity));
        return true;
    }
}

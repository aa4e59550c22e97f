// Stand-in for FTB Teams' TeamManager: per-server party teams; a player outside any party has his own player team.
package dev.ftb.mods.ftbteams.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class TeamManager {
    private static final Map<MinecraftServer, TeamManager> MANAGERS = new WeakHashMap<>();

    private final MinecraftServer server;
    private final Map<UUID, Team> playerTeams = new HashMap<>();
    private final Map<UUID, Team> parties = new HashMap<>();

    private TeamManager(MinecraftServer server) {
        this.server = server;
    }

    public static synchronized TeamManager of(MinecraftServer server) {
        return MANAGERS.computeIfAbsent(server, TeamManager::new);
    }

    MinecraftServer server() {
        return server;
    }

    public synchronized Optional<Team> getTeamForPlayer(ServerPlayer player) {
        UUID id = player.m_20148_();
        for (Team party : parties.values()) {
            if (party.getMembers().contains(id)) return Optional.of(party);
        }
        return Optional.of(playerTeams.computeIfAbsent(id, u -> new Team(this, u, false)));
    }

    /**
     * The name argument is ignored in this stub, so parties carry no name, unlike FTB Teams, where
     * a party keeps its display name.
     */
    public synchronized Team createParty(ServerPlayer owner, String name) {
        leaveParty(owner);
        Team party = new Team(this, UUID.randomUUID(), true);
        party.addMember(owner.m_20148_());
        parties.put(party.getId(), party);
        return party;
    }

    public synchronized boolean joinParty(ServerPlayer player, Team party) {
        if (!party.isPartyTeam() || !parties.containsKey(party.getId())) return false;
        leaveParty(player);
        party.addMember(player.m_20148_());
        return true;
    }

    public synchronized void leaveParty(ServerPlayer player) {
        parties.values().forEach(party -> party.removeMember(player.m_20148_()));
        parties.values().removeIf(party -> party.getMembers().isEmpty());
    }
}

// Stand-in for FTB Teams' Team: a player team or a party team, with its member UUIDs.
package dev.ftb.mods.ftbteams.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class Team {
    private final TeamManager manager;
    private final UUID id;
    private final boolean party;
    private final Set<UUID> members = new LinkedHashSet<>();

    Team(TeamManager manager, UUID id, boolean party) {
        this.manager = manager;
        this.id = id;
        this.party = party;
        if (!party) members.add(id);
    }

    public UUID getId() {
        return id;
    }

    public boolean isPartyTeam() {
        return party;
    }

    public Set<UUID> getMembers() {
        return Set.copyOf(members);
    }

    void addMember(UUID player) {
        members.add(player);
    }

    void removeMember(UUID player) {
        members.remove(player);
    }

    public Collection<ServerPlayer> getOnlineMembers() {
        List<ServerPlayer> online = new ArrayList<>();
        for (UUID member : members) {
            ServerPlayer player = manager.server().m_6846_().m_11259_(member);
            if (player != null) online.add(player);
        }
        return online;
    }
}

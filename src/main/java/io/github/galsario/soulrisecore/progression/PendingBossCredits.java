/*
 * Keeps, per player UUID, an insertion-ordered set of pending completion-key strings and persists
 * it as saved data under DATA_NAME. get hands the static load reader and the no-argument
 * constructor to the server's saved-data lookup, so a fresh empty instance is used when nothing is
 * stored yet. load and the save override share one tag shape: a "Players" compound whose keys are
 * UUID strings and whose values are lists of key strings. enqueue and remove call the inherited
 * change hook only when the stored sets actually change, and pendingFor hands out snapshots rather
 * than the live sets.
 */
package io.github.galsario.soulrisecore.progression;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class PendingBossCredits extends SavedData {
    private static final String DATA_NAME = "soulrise_pending_boss_credits";
    private static final String PLAYERS = "Players";

    /**
     * Empty sets never stay here: remove drops a player whose last key goes, and both load and
     * save skip empty entries.
     */
    private final Map<UUID, Set<String>> pending = new LinkedHashMap<>();

    public static PendingBossCredits get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                PendingBossCredits::load,
                PendingBossCredits::new,
                DATA_NAME
        );
    }

    private static PendingBossCredits load(CompoundTag tag) {
        PendingBossCredits data = new PendingBossCredits();
        CompoundTag players = tag.m_128469_(PLAYERS);
        for (String encodedId : players.m_128431_()) {
            UUID playerId;
            try {
                // A stored player key that is not a valid UUID string is skipped silently rather
                // than failing the whole load.
                playerId = UUID.fromString(encodedId);
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            // 8 is the string tag type
            ListTag entries = players.m_128437_(encodedId, 8);
            Set<String> keys = new LinkedHashSet<>();
            for (int index = 0; index < entries.size(); index++) {
                String key = entries.m_128778_(index);
                // Blank keys are dropped and duplicate keys collapse in the set, so a list of "a",
                // "", "a" loads as just "a".
                if (!key.isBlank()) {
                    keys.add(key);
                }
            }
            if (!keys.isEmpty()) {
                data.pending.put(playerId, keys);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag players = new CompoundTag();
        for (Map.Entry<UUID, Set<String>> entry : pending.entrySet()) {
            // Guard keeps empty player entries out of the written tag, so load never sees a player
            // with no keys.
            if (entry.getValue().isEmpty()) {
                continue;
            }
            ListTag keys = new ListTag();
            for (String key : entry.getValue()) {
                keys.add(StringTag.m_129297_(key));
            }
            players.m_128365_(entry.getKey().toString(), keys);
        }
        tag.m_128365_(PLAYERS, players);
        return tag;
    }

    public boolean enqueue(UUID playerId, String completionKey) {
        // computeIfAbsent creates the set on a player's first key; add returns false for a key
        // already pending, so a repeated enqueue changes nothing, skips the change hook and
        // returns false.
        boolean added = pending.computeIfAbsent(playerId, ignored -> new LinkedHashSet<>()).add(completionKey);
        if (added) {
            m_77762_();
        }
        return added;
    }

    public Set<String> pendingFor(UUID playerId) {
        Set<String> keys = pending.get(playerId);
        // Set.copyOf gives an unmodifiable snapshot with no guaranteed iteration order, so callers
        // can loop over it while calling remove, but they must not rely on enqueue order.
        return keys == null ? Set.of() : Set.copyOf(keys);
    }

    public void remove(UUID playerId, String completionKey) {
        Set<String> keys = pending.get(playerId);
        // Removing an unknown player or key is a no-op and leaves the data unflagged.
        if (keys != null && keys.remove(completionKey)) {
            if (keys.isEmpty()) {
                pending.remove(playerId);
            }
            m_77762_();
        }
    }
}

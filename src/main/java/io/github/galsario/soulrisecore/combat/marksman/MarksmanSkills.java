/*
 * Turns a player's stored Marksman ranks into an immutable Snapshot and caches it per player UUID.
 * Skill lock and unlock events from the skills API, markDirty and markAllDirty only flag a player
 * in DIRTY. The next get consumes that flag and rereads the ranks. If the result differs from the
 * cached snapshot, or nothing was cached, get passes the old and new snapshots to
 * MarksmanRuntime.onSkillsChanged. read enforces the tree's gating, so later rows count only when
 * the earlier requirements hold.
 */
package io.github.galsario.soulrisecore.combat.marksman;

import io.github.galsario.soulrisecore.progression.tree.ClassTreeProgression;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.SkillsAPI;

public final class MarksmanSkills {
    public static final String ROOT = "ranger_root";

    /**
     * Entries stay until remove or clear; a missing entry makes the next get treat its read as a
     * first load.
     */
    private static final Map<UUID, Snapshot> CACHE = new ConcurrentHashMap<>();
    private static final Set<UUID> DIRTY = ConcurrentHashMap.newKeySet();
    /**
     * Guarded by the synchronized initialize, so the listeners are registered once however many
     * times it is called.
     */
    private static boolean initialized;

    private MarksmanSkills() {}

    public static synchronized void initialize() {
        if (initialized) return;
        initialized = true;
        // Events for other categories are ignored. The player is only flagged, and the snapshot is
        // rebuilt lazily on the next get.
        SkillsAPI.registerSkillUnlockEvent((player, categoryId, skillId) -> {
            if (ClassTreeProgression.CATEGORY_ID.equals(categoryId)) DIRTY.add(player.m_20148_());
        });
        SkillsAPI.registerSkillLockEvent((player, categoryId, skillId) -> {
            if (ClassTreeProgression.CATEGORY_ID.equals(categoryId)) DIRTY.add(player.m_20148_());
        });
    }

    public static Snapshot get(ServerPlayer player) {
        UUID id = player.m_20148_();
        Snapshot cached = CACHE.get(id);
        // DIRTY.remove both tests and consumes the flag, so a flagged player is reread once per
        // marking.
        if (cached != null && !DIRTY.remove(id)) return cached;
        Snapshot refreshed = read(player);
        CACHE.put(id, refreshed);
        // On a first read the previous state is reported as EMPTY and the last argument is true,
        // so the runtime is notified even when the new snapshot is also empty. Later reads notify
        // only on a real change, judged by record equality over all ten components.
        if (cached == null || !cached.equals(refreshed))
            MarksmanRuntime.onSkillsChanged(player, cached == null ? Snapshot.EMPTY : cached, refreshed, cached == null);
        return refreshed;
    }

    public static boolean hasPuffishRoot(ServerPlayer player) {
        var category = SkillsAPI.getCategory(ClassTreeProgression.CATEGORY_ID).orElse(null);
        // All three checks must pass: the class tree category exists and is unlocked, ranger_root
        // is among its unlocked skills, and m_19880_ of the player contains soulrise_ranger.
        return category != null && category.isUnlocked(player)
                && category.streamUnlockedSkills(player).anyMatch(skill -> ROOT.equals(skill.getId()))
                && player.m_19880_().contains("soulrise_ranger");
    }

    private static Snapshot read(ServerPlayer player) {
        if (!hasPuffishRoot(player)) {
            // Losing the root wipes the stored ranks, so relearning starts from an empty
            // progression.
            MarksmanState.clearProgression(player);
            return Snapshot.EMPTY;
        }
        CompoundTag ranks = MarksmanState.progression(player);
        boolean focus = rank(ranks, MarksmanSkill.FOCUS) > 0;
        // Row-two ranks are read only when Focus is learned; otherwise they count as 0.
        int faster = focus ? rank(ranks, MarksmanSkill.FASTER_FOCUS) : 0;
        int heavy = focus ? rank(ranks, MarksmanSkill.HEAVY_SHOT) : 0;
        int retreat = focus ? rank(ranks, MarksmanSkill.RETREAT) : 0;
        Specialization specialization = Specialization.NONE;
        int count = 0;
        for (Specialization candidate : new Specialization[]{Specialization.SHARPSHOOTER, Specialization.HAIL, Specialization.WIND, Specialization.BLADE_DANCE}) {
            // The last learned candidate is kept, while count records how many were learned for
            // the check below.
            if (rank(ranks, candidate.skill()) > 0) { specialization = candidate; count++; }
        }
        // A specialization only counts when exactly one is learned and three row-two points are spent
        if (faster + heavy + retreat < 3 || count != 1) specialization = Specialization.NONE;
        boolean specialized = specialization != Specialization.NONE;
        // Row-four ranks are read only with a valid specialization. Losing it zeroes Aiming, Weak
        // Spot, Get Out of Here! and Specialization Mastery in the snapshot, while the stored
        // ranks stay.
        return new Snapshot(true, focus, faster, heavy, retreat, specialization,
                specialized ? rank(ranks, MarksmanSkill.AIMING) : 0,
                specialized ? rank(ranks, MarksmanSkill.WEAK_SPOT) : 0,
                specialized ? rank(ranks, MarksmanSkill.GET_OUT_OF_HERE) : 0,
                specialized ? rank(ranks, MarksmanSkill.SPECIALIZATION_MASTERY) : 0);
    }

    private static int rank(CompoundTag tag, MarksmanSkill skill) {
        return ClassTreeProgression.rank(tag, skill);
    }

    public static void markDirty(ServerPlayer player) { DIRTY.add(player.m_20148_()); }
    public static void markAllDirty(Iterable<ServerPlayer> players) { players.forEach(MarksmanSkills::markDirty); }
    /**
     * Drops both the cache entry and the flag, so the player's next get counts as a first load.
     */
    public static void remove(ServerPlayer player) { CACHE.remove(player.m_20148_()); DIRTY.remove(player.m_20148_()); }
    public static void clear() { CACHE.clear(); DIRTY.clear(); }

    public enum Specialization {
        /**
         * NONE has no skill, so its skill() returns null.
         */
        NONE(null), SHARPSHOOTER(MarksmanSkill.SHARPSHOOTER), HAIL(MarksmanSkill.HAIL),
        WIND(MarksmanSkill.WIND_IMPULSE), BLADE_DANCE(MarksmanSkill.BLADE_DANCE);
        private final MarksmanSkill skill;
        Specialization(MarksmanSkill skill) { this.skill = skill; }
        public MarksmanSkill skill() { return skill; }
    }

    public record Snapshot(boolean root, boolean focus, int fasterFocus, int heavyShot, int retreat,
                           Specialization specialization, int aiming, int weakSpot,
                           int getOutOfHere, int specializationMastery) {
        public static final Snapshot EMPTY = new Snapshot(false, false, 0, 0, 0, Specialization.NONE, 0, 0, 0, 0);
        public boolean hasSpecialization() { return specialization != Specialization.NONE; }
        /**
         * Example: 3 + 0 + 0 gives 3, the minimum read requires before a specialization is kept.
         */
        public int rowTwoPoints() { return fasterFocus + heavyShot + retreat; }
        public int rank(MarksmanSkill skill) {
            return switch (skill) {
                case FOCUS -> focus ? 1 : 0;
                case FASTER_FOCUS -> fasterFocus;
                case HEAVY_SHOT -> heavyShot;
                case RETREAT -> retreat;
                // A row-three skill counts as rank 1 only when it is the chosen specialization.
                // With NONE, skill() is null and each of them reads 0.
                case SHARPSHOOTER, HAIL, WIND_IMPULSE, BLADE_DANCE -> specialization.skill() == skill ? 1 : 0;
                case AIMING -> aiming;
                case WEAK_SPOT -> weakSpot;
                case GET_OUT_OF_HERE -> getOutOfHere;
                case SPECIALIZATION_MASTERY -> specializationMastery;
            };
        }
    }
}

/*
 * Caches a per-player Snapshot of effective Swordsman ranks, keyed by UUID, and tells
 * SwordsmanRuntime when a rebuilt snapshot differs. Rebuilds are lazy: markDirty flags a UUID, and
 * the next get clears the flag and reads the ranks again. After initialize runs, lock and unlock
 * events in the class_tree category mark players dirty. read applies the tree's gates, so ranks
 * stored past an unmet gate add nothing to the snapshot.
 */
package io.github.galsario.soulrisecore.combat.swordsman;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;

public final class SwordsmanSkills {
    public static final ResourceLocation CATEGORY_ID = new ResourceLocation("soulrise", "class_tree");
    public static final String ROOT = "swordsman_root";
    private static final Map<UUID, Snapshot> CACHE = new ConcurrentHashMap<>();
    /**
     * UUIDs whose cached snapshot must be rebuilt on the next get.
     */
    private static final Set<UUID> DIRTY = ConcurrentHashMap.newKeySet();
    /**
     * Guarded by the synchronized initialize, so the two event listeners are registered at most
     * once.
     */
    private static boolean initialized;

    private SwordsmanSkills() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        SkillsAPI.registerSkillUnlockEvent((player, categoryId, skillId) -> {
            if (CATEGORY_ID.equals(categoryId)) {
                markDirty(player);
            }
        });
        SkillsAPI.registerSkillLockEvent((player, categoryId, skillId) -> {
            if (CATEGORY_ID.equals(categoryId)) {
                markDirty(player);
            }
        });
    }

    public static Snapshot get(ServerPlayer player) {
        UUID id = player.m_20148_();
        Snapshot cached = CACHE.get(id);
        // DIRTY.remove both tests and clears the flag. When nothing is cached, the && stops before
        // it, so a pending flag survives and causes one more rebuild on the following call.
        if (cached != null && !DIRTY.remove(id)) {
            return cached;
        }
        Snapshot refreshed = read(player);
        CACHE.put(id, refreshed);
        // The runtime hears about a player's first snapshot (EMPTY as the old value, last flag
        // true) and about later changes. An unchanged rebuild is silent because record equality
        // compares all ten components.
        if (cached == null || !cached.equals(refreshed)) {
            SwordsmanRuntime.onSkillsChanged(player, cached == null ? Snapshot.EMPTY : cached, refreshed, cached == null);
        }
        return refreshed;
    }

    public static boolean hasPuffishRoot(ServerPlayer player) {
        Category category = SkillsAPI.getCategory(CATEGORY_ID).orElse(null);
        // All four must hold: the category exists, it is unlocked for the player, its
        // swordsman_root skill is unlocked, and m_19880_ contains soulrise_swordsman.
        return category != null
                && category.isUnlocked(player)
                && category.streamUnlockedSkills(player).anyMatch(skill -> ROOT.equals(skill.getId()))
                && player.m_19880_().contains("soulrise_swordsman");
    }

    public static void markDirty(ServerPlayer player) {
        DIRTY.add(player.m_20148_());
    }

    public static void markAllDirty(Iterable<ServerPlayer> players) {
        players.forEach(SwordsmanSkills::markDirty);
    }

    public static void remove(ServerPlayer player) {
        CACHE.remove(player.m_20148_());
        DIRTY.remove(player.m_20148_());
    }

    public static void clear() {
        CACHE.clear();
        DIRTY.clear();
    }

    private static Snapshot read(ServerPlayer player) {
        // Losing the root erases stored ranks as a side effect of reading, so regaining it starts
        // from an empty tree.
        if (!hasPuffishRoot(player)) {
            SwordsmanProgression.clearStored(player);
            return Snapshot.EMPTY;
        }
        CompoundTag ranks = SwordsmanState.progression(player);
        int refined = SwordsmanProgression.rank(ranks, SwordsmanSkill.REFINED_REACTION);
        // Row-two ranks count only while Refined Reaction is learned.
        int timing = refined > 0 ? SwordsmanProgression.rank(ranks, SwordsmanSkill.GOOD_TIMING) : 0;
        int direct = refined > 0 ? SwordsmanProgression.rank(ranks, SwordsmanSkill.DIRECT_FORCE) : 0;
        int breakDefense = refined > 0 ? SwordsmanProgression.rank(ranks, SwordsmanSkill.BREAK_DEFENSE) : 0;
        Specialization specialization = Specialization.NONE;
        int specializationCount = 0;
        // If more than one specialization has a rank, the last one wins here, but the count check
        // below turns it into NONE.
        for (Specialization candidate : new Specialization[]{Specialization.BERSERKER, Specialization.DUELIST, Specialization.SWORD_MASTER}) {
            if (SwordsmanProgression.rank(ranks, candidate.skill()) > 0) {
                specialization = candidate;
                specializationCount++;
            }
        }
        // A specialization only counts with three row-two points and exactly one chosen.
        if (timing + direct + breakDefense < 3 || specializationCount != 1) {
            specialization = Specialization.NONE;
        }
        // Row-four ranks and mastery count only when a specialization survived. For example, Good
        // Timing 2, Direct Force 1 and Duelist 1 give DUELIST, while Good Timing 2 with Duelist
        // gives NONE and zeroes row four.
        boolean specialized = specialization != Specialization.NONE;
        return new Snapshot(true, refined > 0, timing, direct, breakDefense, specialization,
                specialized ? SwordsmanProgression.rank(ranks, SwordsmanSkill.EMPOWERED_COUNTER) : 0,
                specialized ? SwordsmanProgression.rank(ranks, SwordsmanSkill.RESPONSE_ARMOR) : 0,
                specialized ? SwordsmanProgression.rank(ranks, SwordsmanSkill.RESPONSE_DASH) : 0,
                specialized && SwordsmanProgression.rank(ranks, SwordsmanSkill.SPECIALIZATION_MASTERY) > 0);
    }

    public enum Specialization {
        /**
         * NONE carries a null skill, so comparing its skill() with a real skill yields false
         * rather than throwing.
         */
        NONE(null), BERSERKER(SwordsmanSkill.BERSERKER), DUELIST(SwordsmanSkill.DUELIST), SWORD_MASTER(SwordsmanSkill.SWORD_MASTER);
        private final SwordsmanSkill skill;

        Specialization(SwordsmanSkill skill) {
            this.skill = skill;
        }

        public SwordsmanSkill skill() {
            return skill;
        }
    }

    public record Snapshot(boolean root, boolean refinedReaction, int goodTiming, int directForce, int breakDefense,
                           Specialization specialization, int empoweredCounter, int responseArmor,
                           int responseDash, boolean specializationMastery) {
        /**
         * Returned when the root is missing, and used as the old value when a player's first
         * snapshot is built.
         */
        public static final Snapshot EMPTY = new Snapshot(false, false, 0, 0, 0, Specialization.NONE, 0, 0, 0, false);

        public boolean hasSpecialization() {
            return specialization != Specialization.NONE;
        }

        public int rowTwoPoints() {
            return goodTiming + directForce + breakDefense;
        }

        /**
         * Effective rank after gating, which can be lower than the stored rank read by
         * SwordsmanProgression.rank.
         */
        public int rank(SwordsmanSkill skill) {
            return switch (skill) {
                case REFINED_REACTION -> refinedReaction ? 1 : 0;
                case GOOD_TIMING -> goodTiming;
                case DIRECT_FORCE -> directForce;
                case BREAK_DEFENSE -> breakDefense;
                case BERSERKER, DUELIST, SWORD_MASTER -> specialization.skill() == skill ? 1 : 0;
                case EMPOWERED_COUNTER -> empoweredCounter;
                case RESPONSE_ARMOR -> responseArmor;
                case RESPONSE_DASH -> responseDash;
                case SPECIALIZATION_MASTERY -> specializationMastery ? 1 : 0;
            };
        }
    }
}

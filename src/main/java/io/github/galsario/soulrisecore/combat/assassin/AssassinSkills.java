/*
 * Keeps a per-player cache of Assassin tree ranks as immutable Snapshots, keyed by UUID.
 * initialize registers skill lock and unlock listeners for the class-tree category, and these only
 * flag the player as dirty. The next get() then re-reads ranks from the player's progression NBT.
 * When the result differs from the cached one, get() notifies AssassinRuntime.onSkillsChanged with
 * the old and new snapshots. Reading applies tree gating: row-2 ranks need Deep Stealth, and row-4
 * ranks need exactly one specialization plus three row-2 points.
 */
package io.github.galsario.soulrisecore.combat.assassin;

import io.github.galsario.soulrisecore.progression.tree.ClassTreeProgression;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;

public final class AssassinSkills {
    public static final String ROOT = "assassin_root";
    /**
     * Entries stay until remove or clear is called, for example on logout or server stop.
     */
    private static final Map<UUID, Snapshot> CACHE = new ConcurrentHashMap<>();
    /**
     * UUIDs whose cached snapshot must be rebuilt on the next get.
     */
    private static final Set<UUID> DIRTY = ConcurrentHashMap.newKeySet();
    private static boolean initialized;

    private AssassinSkills() {
    }

    /**
     * The flag and the synchronized modifier make the listener registration and roll hook happen
     * at most once. Later calls return at once.
     */
    public static synchronized void initialize() {
        if (initialized) return;
        initialized = true;
        SkillsAPI.registerSkillUnlockEvent((player, category, skill) -> {
            if (ClassTreeProgression.CATEGORY_ID.equals(category)) markDirty(player);
        });
        SkillsAPI.registerSkillLockEvent((player, category, skill) -> {
            if (ClassTreeProgression.CATEGORY_ID.equals(category)) markDirty(player);
        });
        AssassinRuntime.initializeRollHook();
    }

    public static Snapshot get(ServerPlayer player) {
        UUID id = player.m_20148_();
        Snapshot cached = CACHE.get(id);
        // DIRTY.remove both tests the flag and clears it. A clean cached snapshot is returned
        // without reading NBT.
        if (cached != null && !DIRTY.remove(id)) return cached;
        Snapshot fresh = read(player);
        CACHE.put(id, fresh);
        // Records compare every component. The first read of a player reports EMPTY as the old
        // snapshot and passes true.
        if (cached == null || !cached.equals(fresh)) {
            AssassinRuntime.onSkillsChanged(player, cached == null ? Snapshot.EMPTY : cached, fresh, cached == null);
        }
        return fresh;
    }

    /**
     * All three conditions must hold: the category is unlocked, the assassin_root skill is
     * unlocked, and the player has the soulrise_assassin tag.
     */
    public static boolean hasPuffishRoot(ServerPlayer player) {
        Category category = SkillsAPI.getCategory(ClassTreeProgression.CATEGORY_ID).orElse(null);
        return category != null && category.isUnlocked(player)
                && category.streamUnlockedSkills(player).anyMatch(skill -> ROOT.equals(skill.getId()))
                && player.m_19880_().contains("soulrise_assassin");
    }

    private static Snapshot read(ServerPlayer player) {
        // Without the root, the stored progression compound is deleted, so the player's ranks are
        // lost, not just hidden.
        if (!hasPuffishRoot(player)) {
            AssassinState.clearProgression(player);
            return Snapshot.EMPTY;
        }
        CompoundTag unlocked = AssassinState.progression(player);
        // Row-2 ranks count as zero unless Deep Stealth has at least rank 1.
        boolean rowOne = rank(unlocked, AssassinSkill.DEEP_STEALTH) > 0;
        int deadly = rowOne ? rank(unlocked, AssassinSkill.DEADLY_OPENING) : 0;
        int hidden = rowOne ? rank(unlocked, AssassinSkill.DONT_PRAY_FOR_LUCK) : 0;
        int tempo = rowOne ? rank(unlocked, AssassinSkill.ENOUGH_HOPING) : 0;
        Specialization selection = Specialization.NONE;
        int selected = 0;
        // Counts the specializations that have a rank. selection ends as the last one found.
        for (Specialization specialization : new Specialization[]{Specialization.GUESS, Specialization.COUP, Specialization.HUNTER, Specialization.ADRENALINE}) {
            if (rank(unlocked, specialization.skill()) > 0) {
                selection = specialization;
                selected++;
            }
        }
        // For example, ranks 2, 1 and 0 sum to 3, and with one specialization it is kept. Two
        // specializations, or only 2 row-2 points, give NONE.
        if (deadly + hidden + tempo < 3 || selected != 1) selection = Specialization.NONE;
        boolean hasSpecialization = selection != Specialization.NONE;
        // Every row-4 rank is forced to zero when no specialization survived.
        int mastery = hasSpecialization ? rank(unlocked, AssassinSkill.SPECIALIZATION_MASTERY) : 0;
        return new Snapshot(true, rowOne, deadly, hidden, tempo, selection,
                hasSpecialization ? rank(unlocked, AssassinSkill.FAST_ROLL) : 0,
                hasSpecialization ? rank(unlocked, AssassinSkill.ACCELERATED_EXIT) : 0,
                mastery,
                hasSpecialization ? rank(unlocked, AssassinSkill.VAMPIRISM) : 0);
    }

    private static int rank(CompoundTag unlocked, AssassinSkill skill) {
        return ClassTreeProgression.rank(unlocked, skill);
    }

    public static void markDirty(ServerPlayer player) { DIRTY.add(player.m_20148_()); }
    public static void markAllDirty(Iterable<ServerPlayer> players) { players.forEach(AssassinSkills::markDirty); }
    /**
     * Drops both the cached snapshot and any dirty flag, so the next get reads fresh and reports a
     * first read.
     */
    public static void remove(ServerPlayer player) { CACHE.remove(player.m_20148_()); DIRTY.remove(player.m_20148_()); }
    public static void clear() { CACHE.clear(); DIRTY.clear(); }

    /**
     * NONE carries a null skill, so callers must check hasSpecialization before using skill().
     */
    public enum Specialization {
        NONE(null), GUESS(AssassinSkill.GUESS_WHERE_I_AM), COUP(AssassinSkill.COUP_DE_GRACE),
        HUNTER(AssassinSkill.HUNTER), ADRENALINE(AssassinSkill.ADRENALINE_RUSH);
        private final AssassinSkill skill;
        Specialization(AssassinSkill skill) { this.skill = skill; }
        public AssassinSkill skill() { return skill; }
    }

    /** Immutable snapshot of a player's Assassin class-tree ranks. */
    public record Snapshot(boolean root, boolean deepStealth, int deadlyOpening, int hiddenDuration,
            int attackTempo, Specialization specialization, int hiddenMovement, int acceleratedExit,
            int specializationMastery, int vampirism) {
        public static final Snapshot EMPTY = new Snapshot(false, false, 0, 0, 0, Specialization.NONE, 0, 0, 0, 0);
        public boolean hasSpecialization() { return specialization != Specialization.NONE; }
        public int rowTwoPoints() { return deadlyOpening + hiddenDuration + attackTempo; }
        /**
         * The four specialization skills return 1 only for the selected one, and 0 for all others.
         */
        public int rank(AssassinSkill skill) {
            return switch (skill) {
                case DEEP_STEALTH -> deepStealth ? 1 : 0;
                case DEADLY_OPENING -> deadlyOpening;
                case DONT_PRAY_FOR_LUCK -> hiddenDuration;
                case ENOUGH_HOPING -> attackTempo;
                case GUESS_WHERE_I_AM, COUP_DE_GRACE, HUNTER, ADRENALINE_RUSH ->
                        specialization.skill() == skill ? 1 : 0;
                case FAST_ROLL -> hiddenMovement;
                case ACCELERATED_EXIT -> acceleratedExit;
                case SPECIALIZATION_MASTERY -> specializationMastery;
                case VAMPIRISM -> vampirism;
            };
        }
    }
}

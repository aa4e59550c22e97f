/*
 * Keeps a per-player cached summary of Guardian skill ranks and rebuilds it lazily. Puffish unlock
 * and lock events in the class-tree category only mark the player dirty. The next get rereads
 * stored progression, applies the tree's prerequisite rules, caches the result and tells
 * GuardianRuntime when the summary changed. remove and clear drop entries for one player or for
 * all players.
 */
package io.github.galsario.soulrisecore.combat.guardian;

import io.github.galsario.soulrisecore.progression.tree.ClassTreeProgression;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;

/** Thread-safe Guardian snapshot plus lifecycle transition hook. */
public final class GuardianSkills {
	public static final String ROOT = "tank_root";
	/**
	 * Last computed snapshot per player UUID.
	 */
	private static final Map<UUID, Snapshot> CACHE = new ConcurrentHashMap<>();
	/**
	 * UUIDs whose snapshot must be rebuilt; each entry is consumed by the next get for that
	 * player.
	 */
	private static final Set<UUID> DIRTY = ConcurrentHashMap.newKeySet();
	/**
	 * Guarded by the synchronized initialize, so the listeners register only once even if
	 * initialize is called repeatedly.
	 */
	private static boolean initialized;
	private GuardianSkills() {}

	public static synchronized void initialize() {
		if (initialized) return;
		initialized = true;
		SkillsAPI.registerSkillUnlockEvent((player, category, skill) -> {
			// Only changes in the shared class-tree category matter; the player is just flagged,
			// and recomputation waits for the next get.
			if (ClassTreeProgression.CATEGORY_ID.equals(category)) markDirty(player);
		});
		SkillsAPI.registerSkillLockEvent((player, category, skill) -> {
			if (ClassTreeProgression.CATEGORY_ID.equals(category)) markDirty(player);
		});
	}

	public static Snapshot get(ServerPlayer player) {
		UUID id = player.m_20148_();
		Snapshot previous = CACHE.get(id);
		// DIRTY.remove both tests and clears the flag, so one dirty mark causes exactly one
		// reread; with no cached entry the snapshot is always read.
		if (previous != null && !DIRTY.remove(id)) return previous;
		Snapshot next = read(player);
		CACHE.put(id, next);
		// The first read always notifies GuardianRuntime, passing EMPTY as the old value and true
		// as the last argument; later reads notify only when the record values differ.
		if (previous == null || !previous.equals(next)) GuardianRuntime.onSkillsChanged(player, previous == null ? Snapshot.EMPTY : previous, next, previous == null);
		return next;
	}

	public static boolean hasPuffishRoot(ServerPlayer player) {
		Category category = SkillsAPI.getCategory(ClassTreeProgression.CATEGORY_ID).orElse(null);
		// All three must hold: the category exists and is unlocked, its unlocked skills include
		// tank_root, and the player's m_19880_ collection contains soulrise_tank.
		return category != null && category.isUnlocked(player)
				&& category.streamUnlockedSkills(player).anyMatch(skill -> ROOT.equals(skill.getId()))
				&& player.m_19880_().contains("soulrise_tank");
	}

	public static void markDirty(ServerPlayer player) {
		DIRTY.add(player.m_20148_());
	}

	public static void markAllDirty(Iterable<ServerPlayer> players) {
		players.forEach(GuardianSkills::markDirty);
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
		// Losing the root wipes stored Guardian progression, so a player who regains the root
		// starts from an empty tree.
		if (!hasPuffishRoot(player)) {
			GuardianState.clearProgression(player);
			return Snapshot.EMPTY;
		}
		CompoundTag progression = GuardianState.progression(player);
		int prepared = rank(progression, GuardianSkill.PREPARED_RETALIATION);
		// Row-2 ranks count only when Prepared Retaliation is learned, even if stored ranks exist.
		int initiative = prepared > 0 ? rank(progression, GuardianSkill.INITIATIVE_TRANSFER) : 0;
		int regen = prepared > 0 ? rank(progression, GuardianSkill.RECOVERY_AFTER_GUARD) : 0;
		int absorption = prepared > 0 ? rank(progression, GuardianSkill.ACCUMULATED_ABSORPTION) : 0;
		Specialization specialization = Specialization.NONE;
		int selected = 0;
		for (Specialization candidate : new Specialization[] { Specialization.OATHKEEPER, Specialization.LAST_WALL, Specialization.ADAPTATION, Specialization.DEFERRED_PAIN }) {
			if (rank(progression, candidate.skill()) > 0) { specialization = candidate; selected++; }
		}
		// A specialization applies only with at least 3 row-two points and exactly one row-3 skill
		// ranked; ranks 2/1/0 with only LAST_WALL give LAST_WALL, while LAST_WALL plus ADAPTATION
		// give NONE.
		if (initiative + regen + absorption < 3 || selected != 1) specialization = Specialization.NONE;
		boolean specialized = specialization != Specialization.NONE;
		// Row-4 ranks and mastery are zeroed unless a specialization survived the checks above.
		return new Snapshot(true, prepared > 0, initiative, regen, absorption, specialization,
				specialized ? rank(progression, GuardianSkill.MY_TURN) : 0,
				specialized ? rank(progression, GuardianSkill.BUTTERFLY_AND_POTATOES) : 0,
				specialized ? rank(progression, GuardianSkill.FORTIFIED_GUARD) : 0,
				specialized && rank(progression, GuardianSkill.SPECIALIZATION_MASTERY) > 0);
	}

	private static int rank(CompoundTag progression, GuardianSkill skill) { return ClassTreeProgression.rank(progression, skill); }

	public enum Specialization {NONE(null), OATHKEEPER(GuardianSkill.OATHKEEPER), LAST_WALL(GuardianSkill.LAST_WALL),
		ADAPTATION(GuardianSkill.ADAPTATION), DEFERRED_PAIN(GuardianSkill.DEFERRED_PAIN);
		private final GuardianSkill skill;
		Specialization(GuardianSkill skill) { this.skill = skill; }
		public GuardianSkill skill() { return skill; }
	}

	/**
	 * Record equality compares every field, and get relies on it to decide whether GuardianRuntime
	 * must be told.
	 */
	public record Snapshot(boolean root, boolean preparedRetaliation, int initiativeTransfer, int recoveryAfterGuard,
			int accumulatedAbsorption, Specialization specialization, int myTurn, int butterflyAndPotatoes,
			int fortifiedGuard, boolean specializationMastery) {
		public static final Snapshot EMPTY = new Snapshot(false, false, 0, 0, 0, Specialization.NONE, 0, 0, 0, false);
		public boolean hasSpecialization() { return specialization != Specialization.NONE; }
		public int rowTwoPoints() { return initiativeTransfer + recoveryAfterGuard + accumulatedAbsorption; }
		public int rank(GuardianSkill skill) { return switch (skill) {
			case PREPARED_RETALIATION -> preparedRetaliation ? 1 : 0;
			case INITIATIVE_TRANSFER -> initiativeTransfer;
			case RECOVERY_AFTER_GUARD -> recoveryAfterGuard;
			case ACCUMULATED_ABSORPTION -> accumulatedAbsorption;
			// Only the selected specialization reports rank 1; the other three report 0.
			case OATHKEEPER, LAST_WALL, ADAPTATION, DEFERRED_PAIN -> specialization.skill() == skill ? 1 : 0;
			case MY_TURN -> myTurn; case BUTTERFLY_AND_POTATOES -> butterflyAndPotatoes;
			case FORTIFIED_GUARD -> fortifiedGuard; case SPECIALIZATION_MASTERY -> specializationMastery ? 1 : 0;
		}; }
	}
}

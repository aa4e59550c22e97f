/*
 * Keeps a per-player cache of Snapshot records holding learned Mage ranks and the chosen
 * specialization. A snapshot is rebuilt from the stored progression tag only after the player is
 * marked dirty. initialize registers lock and unlock listeners that mark players dirty, and get
 * consumes that flag, re-reads, and informs MageRuntime only when the snapshot differs.
 */
package io.github.galsario.soulrisecore.combat.mage;

import io.github.galsario.soulrisecore.combat.swordsman.SwordsmanSkills;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeProgression;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;

public final class MageSkills {
	public static final ResourceLocation CATEGORY_ID = SwordsmanSkills.CATEGORY_ID;
	public static final String ROOT = "mage_root";

	private static final Map<UUID, Snapshot> CACHE = new ConcurrentHashMap<>();
	private static final Set<UUID> DIRTY = ConcurrentHashMap.newKeySet();
	/**
	 * Guarded by the synchronized initialize, so runtime setup and listener registration happen
	 * once however often initialize is called.
	 */
	private static boolean initialized;

	private MageSkills() {
	}

	public static synchronized void initialize() {
		if (initialized) return;
		initialized = true;
		MageRuntime.initialize();
		SkillsAPI.registerSkillUnlockEvent((player, categoryId, skillId) -> {
			if (ClassTreeProgression.CATEGORY_ID.equals(categoryId)) markDirty(player);
		});
		SkillsAPI.registerSkillLockEvent((player, categoryId, skillId) -> {
			if (ClassTreeProgression.CATEGORY_ID.equals(categoryId)) markDirty(player);
		});
	}

	// Returns the cached snapshot unless the player was marked dirty; a changed snapshot is pushed to the runtime.
	public static Snapshot get(ServerPlayer player) {
		UUID id = player.m_20148_();
		Snapshot cached = CACHE.get(id);
		// DIRTY.remove both tests and consumes the flag, so one markDirty causes one re-read.
		if (cached != null && !DIRTY.remove(id)) return cached;
		Snapshot refreshed = read(player);
		CACHE.put(id, refreshed);
		// Example: on a player's first call cached is null, so the runtime receives EMPTY as the
		// old snapshot and true as the last argument. A later dirty re-read with identical ranks
		// compares equal by record equality and sends nothing.
		if (cached == null || !cached.equals(refreshed))
			MageRuntime.onSkillsChanged(player, cached == null ? Snapshot.EMPTY : cached, refreshed, cached == null);
		return refreshed;
	}

	public static void markDirty(ServerPlayer player) {
		DIRTY.add(player.m_20148_());
	}

	public static void markAllDirty(Iterable<ServerPlayer> players) {
		players.forEach(MageSkills::markDirty);
	}

	/**
	 * Dropping both entries makes the next get behave like a first read, including the first-read
	 * flag passed to the runtime.
	 */
	public static void remove(ServerPlayer player) {
		CACHE.remove(player.m_20148_());
		DIRTY.remove(player.m_20148_());
	}

	public static void clear() {
		CACHE.clear();
		DIRTY.clear();
	}

	public static boolean hasPuffishRoot(ServerPlayer player) {
		return isRootUnlocked(player);
	}

	private static Snapshot read(ServerPlayer player) {
		boolean root = isRootUnlocked(player);
		// Without the root, stored ranks are deleted rather than kept, so losing the root discards
		// learned Mage progression.
		if (!root) {
			MageState.clearProgression(player);
			return Snapshot.EMPTY;
		}
		CompoundTag progression = MageState.progression(player);
		return new Snapshot(true,
				rank(progression, MageSkill.MAGICAL_POTENTIAL),
				rank(progression, MageSkill.MANA_SHIELD),
				rank(progression, MageSkill.CRITICAL_THINKING),
				rank(progression, MageSkill.MAXIMUM_MANA_OUTPUT),
				specialization(progression),
				rank(progression, MageSkill.SECOND_WIND),
				rank(progression, MageSkill.ALWAYS_READY),
				rank(progression, MageSkill.ETHEREAL_STEP),
				rank(progression, MageSkill.SPECIALIZATION_MASTERY));
	}

	/**
	 * Clamps the tag's value for the skill id into 0..maxRank; a stored 5 for MANA_SHIELD reads as
	 * 3, and a negative value reads as 0.
	 */
	private static int rank(CompoundTag progression, MageSkill skill) {
		return Math.max(0, Math.min(skill.maxRank(), progression.m_128451_(skill.id())));
	}

	private static Specialization specialization(CompoundTag progression) {
		// Checks in fixed order and returns the first positive entry, so if both SIX_EYES and
		// READER were stored, SIX_EYES wins.
		for (MageSkill skill : new MageSkill[] {MageSkill.SIX_EYES, MageSkill.MANA_REINFORCEMENT, MageSkill.READER}) {
			if (progression.m_128451_(skill.id()) > 0) return Specialization.fromSkill(skill);
		}
		return Specialization.NONE;
	}

	private static boolean isRootUnlocked(ServerPlayer player) {
		Category category = SkillsAPI.getCategory(CATEGORY_ID).orElse(null);
		// All conditions must hold: the shared category exists and is unlocked, its unlocked
		// skills include mage_root, and the collection from m_19880_ contains "soulrise_mage".
		return category != null && category.isUnlocked(player)
				&& category.streamUnlockedSkills(player).anyMatch(skill -> ROOT.equals(skill.getId()))
				&& player.m_19880_().contains("soulrise_mage");
	}

	public enum Specialization {
		NONE, SIX_EYES, REINFORCEMENT, READER;

		static Specialization fromSkill(MageSkill skill) {
			return switch (skill) {
				case SIX_EYES -> SIX_EYES;
				case MANA_REINFORCEMENT -> REINFORCEMENT;
				case READER -> READER;
				default -> NONE;
			};
		}
	}

	public record Snapshot(
			boolean root,
			int magicalPotential,
			int manaShield,
			int criticalThinking,
			int maximumManaOutput,
			Specialization specialization,
			int secondWind,
			int alwaysReady,
			int etherealStep,
			int specializationMastery) {
		static final Snapshot EMPTY = new Snapshot(false, 0, 0, 0, 0, Specialization.NONE, 0, 0, 0, 0);
		public boolean hasSpecialization() { return specialization != Specialization.NONE; }
	}
}

/*
 * Searches, for one player and one named target, the structure chunks around the player's position
 * and hands over a compass pointing at the first hit, spreading the work over server ticks.
 * requestExactLocator registers a SearchTask and queues its key; onServerTick then runs at most
 * one candidate check per tick across all players, rotating keys through the queue. processOneStep
 * resolves registry contexts, asks the task's ring walk for the next candidate chunk and tests it;
 * a hit goes to deliver, which stores coordinate text for a single later consumeIssuedTarget call,
 * while a failure goes to failForRetry, which ends the search and sets a cooldown. All state lives
 * in four static collections shared by the event handlers, cleared per player on logout and
 * entirely when the server stops.
 */
package io.github.galsario.soulrisecore.progression;

import io.github.galsario.soulrisecore.SoulRiseCore;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "soulrise_core", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StructureSurveyLocator {
    /**
     * Measured in placement regions, not chunks: each step is multiplied by the placement's
     * spacing, so radius 16 covers a 33 by 33 block of regions around the origin.
     */
    private static final int MAX_REGION_RADIUS = 16;
    /**
     * 30 seconds at 20 ticks per second, 600 ticks.
     */
    private static final long RETRY_COOLDOWN_TICKS = 30 * 20L;
    /**
     * 40 ms; a check taking at least this long is logged, at most MAX_SLOW_LOGS_PER_SEARCH times
     * per search.
     */
    private static final long SLOW_STEP_NANOS = 40_000_000L;
    private static final int MAX_SLOW_LOGS_PER_SEARCH = 3;

    /**
     * Active searches; the queue below may hold keys that are no longer here, and such keys are
     * simply discarded when polled.
     */
    private static final Map<SearchKey, SearchTask> SEARCHES = new HashMap<>();
    private static final ArrayDeque<SearchKey> SEARCH_QUEUE = new ArrayDeque<>();
    /**
     * Coordinate text of finished searches, held until consumeIssuedTarget takes it once.
     */
    private static final Map<SearchKey, String> COMPLETED_TARGETS = new HashMap<>();
    /**
     * Overworld game time before which a failed search for the same player and target may not
     * restart.
     */
    private static final Map<SearchKey, Long> RETRY_AFTER = new HashMap<>();

    private StructureSurveyLocator() {}

    /**
     * Returns true when the target id is known and a search for it is already running, already
     * finished, or newly queued; returns false for an unknown id, a missing overworld, or an
     * active cooldown.
     */
    public static boolean requestExactLocator(ServerPlayer player, String targetId) {
        Target target = Target.fromId(targetId);
        if (target == null) {
            return false;
        }

        SearchKey key = new SearchKey(player.m_20148_(), target);
        // A repeated request never restarts or duplicates a running or finished search.
        if (COMPLETED_TARGETS.containsKey(key) || SEARCHES.containsKey(key)) {
            return true;
        }

        ServerLevel overworld = player.m_20194_().m_129880_(Level.f_46428_);
        if (overworld == null) {
            return false;
        }
        long now = overworld.m_46467_();
        // A key with no cooldown entry compares against 0, so it always passes.
        if (now < RETRY_AFTER.getOrDefault(key, 0L)) {
            return false;
        }

        // Only the player's X and Z matter, and they are used as the origin for the overworld
        // search whatever dimension the player is in.
        ChunkPos origin = new ChunkPos(BlockPos.m_274561_(player.m_20185_(), 0.0D, player.m_20189_()));
        SEARCHES.put(key, new SearchTask(origin.f_45578_, origin.f_45579_, now));
        SEARCH_QUEUE.addLast(key);
        RETRY_AFTER.remove(key);
        SoulRiseCore.LOGGER.info("{} locator queued for {}", target.displayName, player.m_36316_().getName());
        return true;
    }

    /**
     * Hands out the finished coordinate text once and forgets it; returns null for an unknown id
     * or a search that has not finished.
     */
    public static String consumeIssuedTarget(ServerPlayer player, String targetId) {
        Target target = Target.fromId(targetId);
        if (target == null) {
            return null;
        }
        return COMPLETED_TARGETS.remove(new SearchKey(player.m_20148_(), target));
    }

    /**
     * The queued key is left in place and dropped later by onServerTick, because its SEARCHES
     * entry is gone.
     */
    public static void cancel(ServerPlayer player, String targetId) {
        Target target = Target.fromId(targetId);
        if (target == null) {
            return;
        }
        SearchKey key = new SearchKey(player.m_20148_(), target);
        SEARCHES.remove(key);
        COMPLETED_TARGETS.remove(key);
        RETRY_AFTER.remove(key);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work runs only in the END phase, so each tick is counted once.
        if (event.phase != TickEvent.Phase.END || SEARCH_QUEUE.isEmpty()) {
            return;
        }

        // Bounding the loop by the starting queue size lets stale keys be skipped without spinning
        // and keeps a requeued key from being revisited in the same tick.
        int queued = SEARCH_QUEUE.size();
        while (queued-- > 0) {
            SearchKey key = SEARCH_QUEUE.pollFirst();
            if (key == null) {
                return;
            }
            SearchTask task = SEARCHES.get(key);
            if (task == null) {
                continue;
            }
            ServerPlayer player = event.getServer().m_6846_().m_11259_(key.playerId);
            // An offline player's search is abandoned outright, without a cooldown.
            if (player == null) {
                SEARCHES.remove(key);
                COMPLETED_TARGETS.remove(key);
                continue;
            }
            boolean finished = processOneStep(player, key, task);
            // deliver and failForRetry both remove the key from SEARCHES, so only an ongoing
            // search goes back to the tail, giving round-robin turns between players and targets.
            if (!finished && SEARCHES.containsKey(key)) {
                SEARCH_QUEUE.addLast(key);
            }
            // Stops after the first real step, so the whole server does at most one candidate
            // check per tick.
            return;
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        UUID id = player.m_20148_();
        SEARCHES.keySet().removeIf(key -> key.playerId.equals(id));
        COMPLETED_TARGETS.keySet().removeIf(key -> key.playerId.equals(id));
        RETRY_AFTER.keySet().removeIf(key -> key.playerId.equals(id));
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        SEARCHES.clear();
        SEARCH_QUEUE.clear();
        COMPLETED_TARGETS.clear();
        RETRY_AFTER.clear();
    }

    /**
     * Returns true when the search ended and false when it should continue; if deliver cannot give
     * or drop the compass it returns false, the search stays queued, and the next step moves on to
     * the next candidate.
     */
    private static boolean processOneStep(ServerPlayer player, SearchKey key, SearchTask task) {
        ServerLevel level = player.m_20194_().m_129880_(Level.f_46428_);
        if (level == null) {
            failForRetry(player, key, task, "Overworld is unavailable");
            return true;
        }

        // Contexts are resolved from the registries again on every step, so the result depends on
        // the registries current at that tick.
        List<LocatorContext> contexts = resolveContexts(level, key.target);
        if (contexts.isEmpty()) {
            failForRetry(player, key, task, "structure/placement registry entries could not be resolved");
            return true;
        }

        Candidate candidate = task.nextCandidate(level, contexts);
        if (candidate == null) {
            failForRetry(player, key, task, "no valid structure found within placement search radius");
            return true;
        }

        long started = System.nanoTime();
        // Only chunks that pass this placement test get the structure check below; every other
        // chunk counts as START_NOT_PRESENT.
        boolean structureChunk = candidate.context.placement.m_255071_(
                level.m_7726_().m_255415_(),
                candidate.chunk.f_45578_,
                candidate.chunk.f_45579_
        );
        StructureCheckResult presence = structureChunk
                ? level.m_215010_().m_220473_(candidate.chunk, candidate.context.structure, false)
                : StructureCheckResult.START_NOT_PRESENT;
        // The measured time spans both checks, and it feeds the per-search maximum, total and
        // slow-step warnings.
        long elapsed = System.nanoTime() - started;

        task.checkedCandidates++;
        task.maxStepNanos = Math.max(task.maxStepNanos, elapsed);
        task.totalCheckNanos += elapsed;
        if (elapsed >= SLOW_STEP_NANOS && task.slowLogs < MAX_SLOW_LOGS_PER_SEARCH) {
            task.slowLogs++;
            SoulRiseCore.LOGGER.warn("{} incremental locator step took {} ms at candidate {} {} ({})",
                    key.target.displayName, nanosToMillis(elapsed), candidate.chunk.f_45578_, candidate.chunk.f_45579_, presence);
        }

        // Only START_NOT_PRESENT keeps searching; any other check result ends the search with a
        // delivery.
        if (presence == StructureCheckResult.START_NOT_PRESENT) {
            return false;
        }

        // The compass target comes from the placement's position for the candidate chunk, not from
        // the structure's own pieces.
        BlockPos locatePos = candidate.context.placement.m_227039_(candidate.chunk);
        return deliver(player, key, task, locatePos);
    }

    private static List<LocatorContext> resolveContexts(ServerLevel level, Target target) {
        Registry<StructureSet> structureSets = level.m_9598_()
                .m_6632_(Registries.f_256998_)
                .orElse(null);
        Registry<Structure> structures = level.m_9598_()
                .m_6632_(Registries.f_256944_)
                .orElse(null);
        // If either registry is missing, the empty result makes processOneStep pause the search
        // with a cooldown.
        if (structureSets == null || structures == null) {
            return List.of();
        }

        List<LocatorContext> result = new ArrayList<>();
        for (Definition definition : target.definitions) {
            StructureSet set = structureSets.m_7745_(definition.structureSet);
            Structure structure = structures.m_7745_(definition.structure);
            // Only sets with exactly one entry whose structure is the requested one are used; any
            // other definition is skipped rather than failing the search.
            if (set == null || structure == null || set.f_210003_().size() != 1) {
                continue;
            }
            if (set.f_210003_().get(0).f_210026_().m_203334_() != structure) {
                continue;
            }
            StructurePlacement rawPlacement = set.f_210004_();
            // The value checked here is the spacing that nextCandidate multiplies by, so it must
            // be positive for ring offsets to reach other regions.
            if (rawPlacement instanceof RandomSpreadStructurePlacement placement && placement.m_205003_() > 0) {
                result.add(new LocatorContext(structure, placement));
            }
        }
        // Order follows the target's definitions, so Dark Tower can give up to three contexts,
        // tried in turn for each region.
        return result;
    }

    private static boolean deliver(ServerPlayer player, SearchKey key, SearchTask task, BlockPos locatePos) {
        ItemStack compass = createCompass(key.target, locatePos);
        // A full inventory falls back to dropping the compass; only when that drop also yields
        // nothing does delivery fail and the search stay active.
        if (!player.m_36356_(compass)) {
            ItemEntity dropped = player.m_36176_(compass, false);
            if (dropped == null) {
                return false;
            }
        }

        // For example, X 120 and Z -340 give "X 120, Z -340", the text later returned by
        // consumeIssuedTarget.
        String targetText = "X " + locatePos.m_123341_() + ", Z " + locatePos.m_123343_();
        COMPLETED_TARGETS.put(key, targetText);
        SEARCHES.remove(key);
        RETRY_AFTER.remove(key);
        ServerLevel overworld = player.m_20194_().m_129880_(Level.f_46428_);
        // Clamped at zero, and reported as 0 when the overworld is unavailable.
        long searchTicks = overworld == null ? 0L : Math.max(0L, overworld.m_46467_() - task.startedGameTime);
        SoulRiseCore.LOGGER.info(
                "{} locator issued to {} at {} after {} candidates / {} ticks; max step {} ms, check CPU {} ms",
                key.target.displayName,
                player.m_36316_().getName(),
                targetText,
                task.checkedCandidates,
                searchTicks,
                nanosToMillis(task.maxStepNanos),
                nanosToMillis(task.totalCheckNanos)
        );
        return true;
    }

    private static void failForRetry(ServerPlayer player, SearchKey key, SearchTask task, String reason) {
        SEARCHES.remove(key);
        ServerLevel level = player.m_20194_().m_129880_(Level.f_46428_);
        // Without an overworld no cooldown is stored, so a new request can start at once even
        // though the log promises a wait.
        if (level != null) {
            RETRY_AFTER.put(key, level.m_46467_() + RETRY_COOLDOWN_TICKS);
        }
        SoulRiseCore.LOGGER.warn("{} locator paused for {} after {} candidates: {}. Retry allowed after {} seconds.",
                key.target.displayName,
                player.m_36316_().getName(),
                task.checkedCandidates,
                reason,
                RETRY_COOLDOWN_TICKS / 20L);
    }

    private static ItemStack createCompass(Target target, BlockPos locatePos) {
        ItemStack compass = new ItemStack(Items.f_42522_);
        compass.m_41714_(Component.m_237113_(target.compassName).m_130940_(ChatFormatting.GOLD));
        CompoundTag tag = compass.m_41784_();
        // Keeps the located X and Z but uses the target's fixed lodestoneY, 70 for all three
        // targets.
        BlockPos lodestonePos = new BlockPos(locatePos.m_123341_(), target.lodestoneY, locatePos.m_123343_());
        tag.m_128365_("LodestonePos", NbtUtils.m_129224_(lodestonePos));
        tag.m_128359_("LodestoneDimension", Level.f_46428_.m_135782_().toString());
        // With tracking off, the vanilla compass points at the stored position without needing a
        // lodestone block there.
        tag.m_128379_("LodestoneTracked", false);
        // A marker flag plus TargetX and TargetZ integers whose names are built from the target's
        // tag, e.g. "SoulRiseFrostLocatorTargetX".
        tag.m_128379_(target.nbtTag, true);
        tag.m_128405_(target.nbtTag + "TargetX", locatePos.m_123341_());
        tag.m_128405_(target.nbtTag + "TargetZ", locatePos.m_123343_());

        ListTag lore = new ListTag();
        // Lore entries are stored as serialized JSON text strings, the form the display Lore list
        // holds.
        lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_("Target: X " + locatePos.m_123341_() + ", Z " + locatePos.m_123343_()).m_130940_(ChatFormatting.GRAY))));
        lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_("Resolved incrementally without generating search chunks.").m_130940_(ChatFormatting.DARK_GRAY))));
        compass.m_41698_("display").m_128365_("Lore", lore);
        return compass;
    }

    private static long nanosToMillis(long nanos) {
        // Rounds half up after dividing, so 40_000_000 ns gives 40 and 1_500_000 ns gives 2.
        return Math.round(nanos / 1_000_000.0D);
    }

    private enum Target {
        FROST("frost", "Northern Basin", "Northern Basin Compass", "SoulRiseFrostLocator", 70,
                List.of(Definition.of("mowziesmobs:frostmaw_spawns", "mowziesmobs:frostmaw_spawn"))),
        UMVUTHI("umvuthi", "Sunlit Grove", "Sunlit Grove Compass", "SoulRiseUmvuthiLocator", 70,
                List.of(Definition.of("mowziesmobs:umvuthana_groves", "mowziesmobs:umvuthana_grove"))),
        DARK_TOWER("dark_tower", "Dark Tower", "Dark Tower Compass", "SoulRiseDarkTowerLocator", 70, List.of(
                Definition.of("born_in_chaos_v1:dark_tower_forest", "born_in_chaos_v1:dark_tower_forest"),
                Definition.of("born_in_chaos_v1:dark_tower_plain", "born_in_chaos_v1:dark_tower_plain"),
                Definition.of("born_in_chaos_v1:dark_tower_taiga", "born_in_chaos_v1:dark_tower_taiga")
        ));

        private final String id;
        private final String displayName;
        private final String compassName;
        private final String nbtTag;
        private final int lodestoneY;
        private final List<Definition> definitions;

        Target(String id, String displayName, String compassName, String nbtTag, int lodestoneY, List<Definition> definitions) {
            this.id = id;
            this.displayName = displayName;
            this.compassName = compassName;
            this.nbtTag = nbtTag;
            this.lodestoneY = lodestoneY;
            this.definitions = definitions;
        }

        /**
         * Matching ignores case through a root-locale lowercase, so "FROST" and "frost" both give
         * FROST; null or an unknown id gives null.
         */
        private static Target fromId(String id) {
            if (id == null) {
                return null;
            }
            String normalized = id.toLowerCase(Locale.ROOT);
            for (Target target : values()) {
                if (target.id.equals(normalized)) {
                    return target;
                }
            }
            return null;
        }
    }

    private record Definition(ResourceLocation structureSet, ResourceLocation structure) {
        private static Definition of(String set, String structure) {
            return new Definition(ResourceLocation.parse(set), ResourceLocation.parse(structure));
        }
    }

    private record LocatorContext(Structure structure, RandomSpreadStructurePlacement placement) {}

    private record Candidate(LocatorContext context, ChunkPos chunk) {}

    /**
     * Equality by player and target means each player has at most one search, result and cooldown
     * per target.
     */
    private record SearchKey(UUID playerId, Target target) {}

    private static final class SearchTask {
        /**
         * Origin chunk taken from the player's position at request time; later movement does not
         * shift the search.
         */
        private final int originChunkX;
        private final int originChunkZ;
        private final long startedGameTime;
        /**
         * Current ring, in placement regions; after passing MAX_REGION_RADIUS the task has nothing
         * left to offer.
         */
        private int radius;
        private int offsetX;
        private int offsetZ;
        private boolean ringStarted;
        /**
         * Index of the next context to try at the current ring cell, kept between calls so a cell
         * with several contexts is resumed where it stopped.
         */
        private int definitionIndex;
        private int checkedCandidates;
        private int slowLogs;
        private long maxStepNanos;
        private long totalCheckNanos;

        private SearchTask(int originChunkX, int originChunkZ, long startedGameTime) {
            this.originChunkX = originChunkX;
            this.originChunkZ = originChunkZ;
            this.startedGameTime = startedGameTime;
        }

        // Walks the square ring of placement regions at the current radius, yielding one context per call.
        private Candidate nextCandidate(ServerLevel level, List<LocatorContext> contexts) {
            // Radius 0 visits only cell (0, 0); radius r visits the 8r cells on its border, so all
            // rings together cover 1089 regions per context before null is returned.
            while (radius <= MAX_REGION_RADIUS) {
                if (!ringStarted) {
                    offsetX = -radius;
                    offsetZ = -radius;
                    definitionIndex = 0;
                    ringStarted = true;
                }

                while (offsetX <= radius) {
                    while (offsetZ <= radius) {
                        boolean boundary = offsetX == -radius || offsetX == radius || offsetZ == -radius || offsetZ == radius;
                        // Interior cells were already covered by smaller rings, so they are
                        // stepped over without producing a candidate.
                        if (!boundary) {
                            offsetZ++;
                            definitionIndex = 0;
                            continue;
                        }
                        if (definitionIndex < contexts.size()) {
                            LocatorContext context = contexts.get(definitionIndex++);
                            int spacing = context.placement.m_205003_();
                            // Each context uses its own spacing: with spacing 32, origin chunk
                            // (10, -5) and offset (1, -1), the placement is asked about chunk (42,
                            // -37) for that region.
                            ChunkPos chunk = context.placement.m_227008_(
                                    level.m_7328_(),
                                    originChunkX + spacing * offsetX,
                                    originChunkZ + spacing * offsetZ
                            );
                            return new Candidate(context, chunk);
                        }
                        // All contexts for this cell are done, so the index resets for the next
                        // cell.
                        definitionIndex = 0;
                        offsetZ++;
                    }
                    offsetX++;
                    offsetZ = -radius;
                }

                radius++;
                ringStarted = false;
            }
            return null;
        }
    }
}

/*
 * Runs a per-player search, spread across server ticks, for a chamber of one configured structure
 * in the overworld, and gives the player a compass pointing at it. requestExactLocator queues a
 * SearchTask keyed by player UUID. Each tick onServerTick advances at most one queued task by one
 * step through processOneStep and then re-queues it, so several players share the work in turn. A
 * step either picks the next candidate chunk from a widening ring of placement regions, or does
 * one unit of CandidateValidation's phased terrain check. Success records a target string for
 * consumeIssuedTarget and ends the search; running out of regions or failing to resolve the config
 * ends it with a retry cooldown.
 */
package io.github.galsario.soulrisecore.progression;

import dev.latvian.mods.kubejs.core.WithPersistentData;
import io.github.galsario.soulrisecore.SoulRiseCore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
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

/**
 * Finds a Mowzie's Mobs Wrought Chamber near a player, spreading the search over
 * server ticks, and hands out a lodestone-style compass pointing at it.
 */
@Mod.EventBusSubscriber(modid = "soulrise_core", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WroughtSurveyLocator {
    private static final ResourceLocation WROUGHT_STRUCTURE_SET =
        ResourceLocation.fromNamespaceAndPath("mowziesmobs", "wrought_chambers");
    private static final ResourceLocation WROUGHT_STRUCTURE =
        ResourceLocation.fromNamespaceAndPath("mowziesmobs", "wrought_chamber");

    /**
     * The ring radius is counted in placement regions, not chunks, so the search covers up to 16
     * region spacings from the origin in each axis.
     */
    private static final int MAX_REGION_RADIUS = 16;
    private static final int CHAMBER_SCAN_RADIUS = 8;
    /**
     * 30 seconds at 20 ticks per second, which is 600 game ticks; failForRetry divides by 20 again
     * to report it in seconds.
     */
    private static final long RETRY_COOLDOWN_TICKS = 30L * 20L;
    /**
     * A single validation step taking 40 ms or more is logged as slow, but at most three times per
     * search.
     */
    private static final long SLOW_STEP_NANOS = 40_000_000L;
    private static final int MAX_SLOW_LOGS_PER_SEARCH = 3;
    private static final Direction[] HORIZONTAL_DIRECTIONS = new Direction[]{
        Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
    };

    /**
     * Active searches. A UUID stays in SEARCH_QUEUE after cancel or logout, so the tick handler
     * treats a missing task here as "drop this queue entry".
     */
    private static final Map<UUID, SearchTask> SEARCHES = new HashMap<>();
    private static final ArrayDeque<UUID> SEARCH_QUEUE = new ArrayDeque<>();
    /**
     * The target text of a finished search, kept until consumeIssuedTarget, cancel or logout
     * removes it. While present it also blocks new searches.
     */
    private static final Map<UUID, String> COMPLETED_TARGETS = new HashMap<>();
    /**
     * The game time before which requestExactLocator refuses a new search. It is not cleared on
     * logout, so the cooldown survives reconnecting.
     */
    private static final Map<UUID, Long> RETRY_AFTER = new HashMap<>();

    private WroughtSurveyLocator() {}

    /**
     * Returns true when a search is running, already finished, or newly queued. Returns false only
     * when the overworld is missing or the retry cooldown has not passed.
     */
    public static boolean requestExactLocator(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (COMPLETED_TARGETS.containsKey(id) || SEARCHES.containsKey(id)) return true;

        ServerLevel level = player.m_20194_().m_129880_(Level.f_46428_);
        if (level == null) return false;
        long now = level.m_46467_();
        if (now < RETRY_AFTER.getOrDefault(id, 0L)) return false;

        // The search origin is the chunk under the player's horizontal position, and Y is
        // irrelevant. Origin chunk coordinates are stored, not the player, so later movement does
        // not shift the search.
        ChunkPos origin = new ChunkPos(BlockPos.m_274561_(player.m_20185_(), 0.0D, player.m_20189_()));
        SEARCHES.put(id, new SearchTask(origin.f_45578_, origin.f_45579_, now));
        SEARCH_QUEUE.addLast(id);
        RETRY_AFTER.remove(id);
        return true;
    }

    /**
     * Hands out the finished target at most once, because remove returns null on every later call
     * until another search completes.
     */
    public static String consumeIssuedTarget(ServerPlayer player) {
        return COMPLETED_TARGETS.remove(player.m_20148_());
    }

    /**
     * Drops every trace of the player except the queue entry, which the next tick discards because
     * no task matches it.
     */
    public static void cancel(ServerPlayer player) {
        UUID id = player.m_20148_();
        SEARCHES.remove(id);
        COMPLETED_TARGETS.remove(id);
        RETRY_AFTER.remove(id);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase does work, so at most one search step runs per server tick.
        if (event.phase != TickEvent.Phase.END || SEARCH_QUEUE.isEmpty()) return;
        // The size is captured up front, so entries skipped in this pass are not revisited within
        // it. The loop stops after the first entry that actually runs a step.
        int queued = SEARCH_QUEUE.size();
        while (queued-- > 0) {
            UUID id = SEARCH_QUEUE.pollFirst();
            if (id == null) return;
            SearchTask task = SEARCHES.get(id);
            if (task == null) continue;
            ServerPlayer player = event.getServer().m_6846_().m_11259_(id);
            if (player == null) {
                SEARCHES.remove(id);
                continue;
            }
            // Once this KubeJS persistent-data flag is set on the player, the search is abandoned
            // with no compass and no cooldown.
            if (((WithPersistentData) player).kjs$getPersistentData().m_128471_("soulrise_tier1_ferrous_wroughtnaut")) {
                SEARCHES.remove(id);
                RETRY_AFTER.remove(id);
                continue;
            }
            boolean finished = processOneStep(player, task);
            // An unfinished search goes to the back of the queue, giving each waiting player one
            // step in turn. The containsKey check keeps out a task that the step itself removed.
            if (!finished && SEARCHES.containsKey(id)) SEARCH_QUEUE.addLast(id);
            return;
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SEARCHES.remove(player.m_20148_());
            COMPLETED_TARGETS.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        SEARCHES.clear();
        SEARCH_QUEUE.clear();
        COMPLETED_TARGETS.clear();
        RETRY_AFTER.clear();
    }

    /**
     * Returns true when the search is over, either delivered or failed for retry. It returns false
     * to keep it queued, including when deliver cannot place the compass.
     */
    private static boolean processOneStep(ServerPlayer player, SearchTask task) {
        ServerLevel level = player.m_20194_().m_129880_(Level.f_46428_);
        if (level == null) {
            failForRetry(player, task, "Overworld is unavailable");
            return true;
        }

        // The context is resolved again on every step, so registry or config changes take effect
        // at once; any resolution failure ends the search with a cooldown.
        LocatorContext context = resolveContext(level);
        if (context == null) {
            failForRetry(player, task, "live Wrought structure/placement/config could not be resolved");
            return true;
        }

        // With no candidate under validation, the step only selects the next candidate chunk and
        // leaves terrain work to later ticks.
        if (task.validation == null) {
            SearchOffset offset = task.nextOffset();
            if (offset == null) {
                failForRetry(player, task, "no valid Wrought Chamber found within 16 placement regions");
                return true;
            }

            // The origin chunk is shifted by whole spacings, so each ring offset lands in a
            // different placement region. The placement and world seed then give the one potential
            // chunk inside that region.
            int spacing = context.placement.m_205003_();
            ChunkPos candidate = context.placement.m_227008_(
                level.m_7328_(),
                task.originChunkX + spacing * offset.x,
                task.originChunkZ + spacing * offset.z);
            // A candidate that the placement rejects counts as checked without any terrain work.
            if (!context.placement.m_255071_(level.m_7726_().m_255415_(), candidate.f_45578_, candidate.f_45579_)) {
                task.checkedCandidates++;
                return false;
            }
            task.validation = new CandidateValidation(candidate);
            return false;
        }

        // Timing wraps only the validation step, to feed the per-search statistics and the
        // slow-step warning.
        long started = System.nanoTime();
        ValidationResult result = task.validation.step(level, context);
        long elapsed = System.nanoTime() - started;
        task.validationSteps++;
        task.maxStepNanos = Math.max(task.maxStepNanos, elapsed);
        task.totalValidationNanos += elapsed;
        if (elapsed >= SLOW_STEP_NANOS && task.slowLogs < MAX_SLOW_LOGS_PER_SEARCH) {
            task.slowLogs++;
            SoulRiseCore.LOGGER.warn(
                "Wrought exact locator incremental step took {} ms at candidate {} {} (phase {}, step {})",
                nanosToMillis(elapsed), task.validation.candidate.f_45578_, task.validation.candidate.f_45579_,
                task.validation.phase, task.validationSteps);
        }

        // PENDING keeps the same candidate for the next tick. VALID or INVALID clears it so the
        // next step draws a new offset.
        if (result == ValidationResult.PENDING) return false;

        ChunkPos candidate = task.validation.candidate;
        task.validation = null;
        task.checkedCandidates++;
        if (result == ValidationResult.INVALID) return false;

        BlockPos locatePos = context.placement.m_227039_(candidate);
        return deliver(player, task, locatePos);
    }

    /**
     * Returns null unless both registries and both entries exist, and the set holds exactly this
     * one structure. The placement must also be random-spread with a positive spacing, and the
     * height config must be readable.
     */
    private static LocatorContext resolveContext(ServerLevel level) {
        Registry<StructureSet> sets = level.m_9598_().m_6632_(Registries.f_256998_).orElse(null);
        Registry<Structure> structures = level.m_9598_().m_6632_(Registries.f_256944_).orElse(null);
        if (sets == null || structures == null) return null;
        StructureSet set = sets.m_7745_(WROUGHT_STRUCTURE_SET);
        Structure structure = structures.m_7745_(WROUGHT_STRUCTURE);
        if (set == null || structure == null) return null;
        if (set.f_210003_().size() != 1 || set.f_210003_().get(0).f_210026_().m_203334_() != structure) return null;

        StructurePlacement placement = set.f_210004_();
        if (!(placement instanceof RandomSpreadStructurePlacement random) || random.m_205003_() <= 0) return null;
        int[] heights = resolveMowzieHeights(structure);
        if (heights == null) return null;
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState randomState = level.m_7726_().m_214994_();
        return new LocatorContext(structure, random, generator, randomState, heights[0], heights[1]);
    }

    /**
     * Reads the structure config's heightMin/heightMax values via reflection.
     */
    private static int[] resolveMowzieHeights(Structure structure) {
        // Expects the structure class to expose a public getConfig() whose heightMin and heightMax
        // fields each have a no-arg get() returning a Number. Any reflective or cast failure is
        // logged and yields null, which makes resolveContext fail.
        try {
            Method getConfig = structure.getClass().getMethod("getConfig");
            Object config = getConfig.invoke(structure);
            Field heightMin = config.getClass().getField("heightMin");
            Field heightMax = config.getClass().getField("heightMax");
            Number min = (Number) heightMin.get(config).getClass().getMethod("get").invoke(heightMin.get(config));
            Number max = (Number) heightMax.get(config).getClass().getMethod("get").invoke(heightMax.get(config));
            return new int[]{min.intValue(), max.intValue()};
        } catch (ReflectiveOperationException | ClassCastException exception) {
            SoulRiseCore.LOGGER.warn("Unable to read live Mowzie Wrought generation heights", exception);
            return null;
        }
    }

    private static boolean deliver(ServerPlayer player, SearchTask task, BlockPos locatePos) {
        ItemStack compass = createCompass(locatePos);
        // Tries the inventory first, then drops the stack at the player. If both fail, the search
        // is left running and moves on to the next offset.
        if (!player.m_36356_(compass) && player.m_36176_(compass, false) == null) return false;

        UUID id = player.m_20148_();
        String target = "X " + locatePos.m_123341_() + ", Z " + locatePos.m_123343_();
        COMPLETED_TARGETS.put(id, target);
        SEARCHES.remove(id);
        RETRY_AFTER.remove(id);

        ServerLevel level = player.m_20194_().m_129880_(Level.f_46428_);
        // Elapsed game ticks since the request, clamped at zero, and only used for the log line.
        long searchTicks = level == null ? 0L : Math.max(0L, level.m_46467_() - task.startedGameTime);
        SoulRiseCore.LOGGER.info(
            "Wrought exact locator issued to {} at {} after {} candidates / {} ticks / {} incremental steps; max step {} ms, validation CPU {} ms",
            player.m_36316_().getName(), target, task.checkedCandidates, searchTicks,
            task.validationSteps, nanosToMillis(task.maxStepNanos), nanosToMillis(task.totalValidationNanos));
        return true;
    }

    /**
     * Ends the search rather than pausing it: the task is discarded, and a later request starts
     * again from a new origin after the cooldown.
     */
    private static void failForRetry(ServerPlayer player, SearchTask task, String reason) {
        UUID id = player.m_20148_();
        SEARCHES.remove(id);
        ServerLevel level = player.m_20194_().m_129880_(Level.f_46428_);
        // No cooldown is recorded when the overworld is missing, so a new request is allowed
        // immediately.
        if (level != null) RETRY_AFTER.put(id, level.m_46467_() + RETRY_COOLDOWN_TICKS);
        SoulRiseCore.LOGGER.warn(
            "Wrought exact locator paused for {} after {} candidates / {} incremental steps: {}. Retry allowed after {} seconds.",
            player.m_36316_().getName(), task.checkedCandidates, task.validationSteps,
            reason, RETRY_COOLDOWN_TICKS / 20L);
    }

    /**
     * Builds a lodestone-style compass for the overworld, with X and Z taken from the target and Y
     * fixed at 35 whatever the target's height.
     */
    private static ItemStack createCompass(BlockPos target) {
        ItemStack compass = new ItemStack(Items.f_42522_);
        compass.m_41714_(Component.m_237113_("Wrought Chamber Compass").m_130940_(ChatFormatting.GOLD));

        CompoundTag tag = compass.m_41784_();
        BlockPos lodestonePos = new BlockPos(target.m_123341_(), 35, target.m_123343_());
        tag.m_128365_("LodestonePos", NbtUtils.m_129224_(lodestonePos));
        tag.m_128359_("LodestoneDimension", Level.f_46428_.m_135782_().toString());
        // With LodestoneTracked false, vanilla keeps the compass pointing at the position even
        // though no lodestone block exists there.
        tag.m_128379_("LodestoneTracked", false);
        // These marker and coordinate tags are not read anywhere in this class.
        tag.m_128379_("SoulRiseWroughtLocator", true);
        tag.m_128405_("SoulRiseWroughtTargetX", target.m_123341_());
        tag.m_128405_("SoulRiseWroughtTargetZ", target.m_123343_());

        // Lore entries must be JSON-serialised text components stored as strings under
        // display.Lore.
        ListTag lore = new ListTag();
        lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(
            "Exact chamber: X " + target.m_123341_() + ", Z " + target.m_123343_()).m_130940_(ChatFormatting.GRAY))));
        lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(
            "Validated against Mowzie's live biome and underground terrain rules.").m_130940_(ChatFormatting.DARK_GRAY))));
        lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(
            "The chamber itself is underground; follow the compass in the Overworld.")
            .m_130940_(ChatFormatting.DARK_GRAY))));
        compass.m_41698_("display").m_128365_("Lore", lore);
        return compass;
    }

    /**
     * Rounds to the nearest millisecond; for example 1_500_000 ns gives 2 and 40_000_000 ns gives
     * 40.
     */
    private static long nanosToMillis(long nanos) {
        return Math.round(nanos / 1_000_000.0D);
    }

    private record LocatorContext(Structure structure, RandomSpreadStructurePlacement placement,
                                  ChunkGenerator generator, RandomState randomState,
                                  int heightMin, int heightMax) {}

    /**
     * Mutable state of one player's search. It holds the ring cursor used by nextOffset, the
     * statistics used in log lines, and at most one candidate under validation.
     */
    private static final class SearchTask {
        private final int originChunkX;
        private final int originChunkZ;
        private final long startedGameTime;
        private int radius;
        private int offsetX;
        private int offsetZ;
        private boolean ringStarted;
        private int checkedCandidates;
        private int validationSteps;
        private int slowLogs;
        private long maxStepNanos;
        private long totalValidationNanos;
        private CandidateValidation validation;

        private SearchTask(int originChunkX, int originChunkZ, long startedGameTime) {
            this.originChunkX = originChunkX;
            this.originChunkZ = originChunkZ;
            this.startedGameTime = startedGameTime;
        }

        /**
         * Walks square rings of Chebyshev radius 0 to MAX_REGION_RADIUS and returns only border
         * cells. The cursor persists between calls, so each call resumes where the last one
         * stopped. Radius 0 yields (0,0), and radius 1 yields (-1,-1), (-1,0), (-1,1), (0,-1),
         * (0,1) and so on, skipping the interior (0,0). Ring r has 8r cells, so 1089 offsets in
         * all before null.
         */
        private SearchOffset nextOffset() {
            while (radius <= MAX_REGION_RADIUS) {
                if (!ringStarted) {
                    offsetX = -radius;
                    offsetZ = -radius;
                    ringStarted = true;
                }
                while (offsetX <= radius) {
                    while (offsetZ <= radius) {
                        int x = offsetX;
                        int z = offsetZ++;
                        // Interior cells of the square are stepped over without being returned,
                        // because they belonged to earlier, smaller rings.
                        if (x == -radius || x == radius || z == -radius || z == radius) return new SearchOffset(x, z);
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

    private record SearchOffset(int x, int z) {}

    private enum ValidationResult { PENDING, VALID, INVALID }

    private enum ValidationPhase {
        LOCATION, SURFACE_HEIGHT, GRID_COLUMN, DIRECTION_COLUMN
    }

    /**
     * Validates one candidate chunk incrementally; each call to {@code step}
     * does a single small unit of work so the check is spread across ticks.
     */
    private static final class CandidateValidation {
        private final ChunkPos candidate;
        private ValidationPhase phase = ValidationPhase.LOCATION;
        private int heightMin;
        private int heightMax;
        private int centerX;
        private int centerZ;
        /**
         * The scan grid starts at the corner (-8,-8) relative to the chunk centre. advanceGrid
         * moves it in steps of 2, giving 8 by 8 columns at offsets -8 to 6.
         */
        private int gridX = -CHAMBER_SCAN_RADIUS;
        private int gridZ = -CHAMBER_SCAN_RADIUS;
        private BlockPos floor;
        private int directionIndex;
        private int distance;
        private BlockPos.MutableBlockPos cursor;

        private CandidateValidation(ChunkPos candidate) {
            this.candidate = candidate;
        }

        /**
         * Each call does one phase unit, at most one noise-column sample, so a candidate costs
         * many ticks. For example, a grid column that reaches the direction scan can take up to 32
         * more steps.
         */
        private ValidationResult step(ServerLevel level, LocatorContext context) {
            return switch (phase) {
                case LOCATION -> validateLocation(level, context);
                case SURFACE_HEIGHT -> resolveSurfaceHeight(level, context);
                case GRID_COLUMN -> scanGridColumn(level, context);
                case DIRECTION_COLUMN -> scanDirectionColumn(level, context);
            };
        }

        /**
         * A definite answer from the structure check decides the candidate without any terrain
         * sampling. Only an undecided result falls through to the noise-based estimate.
         */
        private ValidationResult validateLocation(ServerLevel level, LocatorContext context) {
            StructureCheckResult presence = level.m_215010_().m_220473_(
                candidate, context.structure, false);
            if (presence == StructureCheckResult.START_NOT_PRESENT) return ValidationResult.INVALID;
            if (presence == StructureCheckResult.START_PRESENT) return ValidationResult.VALID;

            centerX = candidate.m_151390_();
            centerZ = candidate.m_151393_();
            // A configured minimum of -65 is read as -64. A maximum of -65 is replaced by the
            // surface height in the next phase.
            heightMin = context.heightMin == -65 ? -64 : context.heightMin;
            heightMax = context.heightMax;
            phase = ValidationPhase.SURFACE_HEIGHT;
            return ValidationResult.PENDING;
        }

        /**
         * Caps the upper bound at the generated ocean-floor height at the chunk centre. If that
         * leaves no range above heightMin, the candidate is invalid.
         */
        private ValidationResult resolveSurfaceHeight(ServerLevel level, LocatorContext context) {
            int surfaceY = context.generator.m_223235_(centerX, centerZ,
                Heightmap.Types.OCEAN_FLOOR_WG, level, context.randomState);
            if (heightMax == -65 || heightMax > surfaceY) heightMax = surfaceY;
            if (heightMax <= heightMin) return ValidationResult.INVALID;
            phase = ValidationPhase.GRID_COLUMN;
            return ValidationResult.PENDING;
        }

        /**
         * Looks for an open pocket in the band: it scans down from heightMax for the first
         * non-solid block, then further down for the first solid block below it, which becomes the
         * floor. heightMin itself is never sampled.
         */
        private ValidationResult scanGridColumn(ServerLevel level, LocatorContext context) {
            // Every grid column is exhausted once gridX passes the last row, and no pocket with a
            // nearby wall was found.
            if (gridX >= CHAMBER_SCAN_RADIUS) return ValidationResult.INVALID;
            int x = centerX + gridX;
            int z = centerZ + gridZ;
            NoiseColumn column = context.generator.m_214184_(x, z, level, context.randomState);

            int highestNonSolid = Integer.MIN_VALUE;
            for (int y = heightMax; y > heightMin; y--) {
                if (!column.m_183556_(y).m_280296_()) {
                    highestNonSolid = y;
                    break;
                }
            }
            if (highestNonSolid == Integer.MIN_VALUE) {
                advanceGrid();
                return ValidationResult.PENDING;
            }

            for (int y = highestNonSolid; y > heightMin; y--) {
                if (column.m_183556_(y).m_280296_()) {
                    floor = new BlockPos(x, y, z);
                    directionIndex = 0;
                    distance = 1;
                    cursor = floor.m_7494_().m_122032_();
                    phase = ValidationPhase.DIRECTION_COLUMN;
                    return ValidationResult.PENDING;
                }
            }

            advanceGrid();
            return ValidationResult.PENDING;
        }

        /**
         * Walks outward from the floor in one horizontal direction, one column per call, up to 8
         * blocks. A column whose four blocks from floor+1 to floor+4 are all solid counts as a
         * wall and makes the candidate valid. If all four directions find no wall, the next grid
         * column is tried.
         */
        private ValidationResult scanDirectionColumn(ServerLevel level, LocatorContext context) {
            if (directionIndex >= HORIZONTAL_DIRECTIONS.length) {
                advanceGrid();
                phase = ValidationPhase.GRID_COLUMN;
                return ValidationResult.PENDING;
            }
            // After distance 8 in one direction, the next direction restarts from the column
            // directly above the floor.
            if (distance > CHAMBER_SCAN_RADIUS) {
                directionIndex++;
                if (directionIndex >= HORIZONTAL_DIRECTIONS.length) {
                    advanceGrid();
                    phase = ValidationPhase.GRID_COLUMN;
                    return ValidationResult.PENDING;
                }
                distance = 1;
                cursor = floor.m_7494_().m_122032_();
            }

            // Each call moves one block further out and resets Y to one above the floor, undoing
            // the upward moves of the previous check.
            cursor.m_122173_(HORIZONTAL_DIRECTIONS[directionIndex]).m_142448_(floor.m_123342_() + 1);
            NoiseColumn column = context.generator.m_214184_(cursor.m_123341_(), cursor.m_123343_(), level, context.randomState);
            // A non-solid block at any of the four heights ends this column at once and bumps the
            // distance. The cursor climbs only between checks, so it tops out at floor+4.
            for (int y = 1; y <= 4; y++) {
                if (!column.m_183556_(cursor.m_123342_()).m_280296_()) {
                    distance++;
                    return ValidationResult.PENDING;
                }
                if (y < 4) cursor.m_122173_(Direction.UP);
            }
            return ValidationResult.VALID;
        }

        /**
         * Moves to the next grid cell, first along Z and then to the next X row. It clears the
         * floor and cursor so no direction scan carries over to another column.
         */
        private void advanceGrid() {
            gridZ += 2;
            if (gridZ >= CHAMBER_SCAN_RADIUS) {
                gridX += 2;
                gridZ = -CHAMBER_SCAN_RADIUS;
            }
            floor = null;
            cursor = null;
        }
    }
}

/*
 * Computes the class-tree points a player has earned from the skills category and keeps each
 * source's stored value in range. Each capped source adds at most its cap, and the sum is capped
 * again at the episode total. A separate set of sources is held at zero. Sanitizing runs on login
 * and respawn so stored values are clamped before they are read, and setSource applies the same
 * rules to single writes.
 */
package io.github.galsario.soulrisecore.progression.tree;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;

@Mod.EventBusSubscriber(modid = "soulrise_core", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClassTreePointLedger {
    /**
     * Upper bound on the summed points; the per-source caps below add up to exactly 14, so this
     * matches their total.
     */
    public static final int EPISODE_ONE_CAP = 14;

    private static final Map<ResourceLocation, Integer> SOURCE_CAPS = sourceCaps();
    /**
     * Sources that may appear in the category but must hold no points; both sanitize and setSource
     * write 0 for them.
     */
    private static final Set<ResourceLocation> FORCE_ZERO_SOURCES = Set.of(
            id("soulrise", "tier1_boss"),
            id("soulrise", "tier2_boss"),
            id("soulrise", "tier3_boss"),
            id("soulrise", "e1_act1_recovery"),
            id("soulrise", "e1_act2_recovery"),
            id("soulrise", "e1_catacombs_reached"),
            id("soulrise", "e1_episode_resolved"),
            id("soulrise", "dev_inspection")
    );

    private ClassTreePointLedger() {}

    /**
     * Negative stored values count as 0 and each source is clamped to its cap, so 5 stored for a
     * cap-2 source adds 2. With no registered category the result is 0.
     */
    public static int earnedPoints(ServerPlayer player) {
        Category category = category();
        if (category == null) return 0;
        int total = 0;
        for (Map.Entry<ResourceLocation, Integer> entry : SOURCE_CAPS.entrySet()) {
            int stored = Math.max(0, category.getPoints(player, entry.getKey()));
            total += Math.min(entry.getValue(), stored);
        }
        return Math.min(EPISODE_ONE_CAP, total);
    }

    /**
     * Returns true only for a known source. Capped sources store the value clamped to 0..cap (7
     * with cap 3 stores 3), zeroed sources store 0 whatever value is passed, and an unknown id or
     * a null location changes nothing.
     */
    public static boolean setSource(ServerPlayer player, String sourceId, int value) {
        ResourceLocation source = ResourceLocation.m_135820_(sourceId);
        Category category = category();
        if (source == null || category == null) return false;
        Integer cap = SOURCE_CAPS.get(source);
        if (cap != null) {
            category.setPointsSilently(player, source, Math.max(0, Math.min(cap, value)));
            return true;
        }
        if (FORCE_ZERO_SOURCES.contains(source)) {
            category.setPointsSilently(player, source, 0);
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sanitize(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sanitize(player);
    }

    public static void sanitize(ServerPlayer player) {
        Category category = category();
        if (category == null) return;
        for (Map.Entry<ResourceLocation, Integer> entry : SOURCE_CAPS.entrySet()) {
            int stored = category.getPoints(player, entry.getKey());
            int clamped = Math.max(0, Math.min(entry.getValue(), stored));
            // Writes only when clamping changed the value, so sources that are already valid are
            // left untouched.
            if (stored != clamped) category.setPointsSilently(player, entry.getKey(), clamped);
        }
        for (ResourceLocation source : FORCE_ZERO_SOURCES) {
            if (category.getPoints(player, source) != 0) {
                category.setPointsSilently(player, source, 0);
            }
        }
    }

    /**
     * Null when the category is not registered; every caller treats that as nothing to do.
     */
    private static Category category() {
        return SkillsAPI.getCategory(ClassTreeProgression.CATEGORY_ID).orElse(null);
    }

    private static Map<ResourceLocation, Integer> sourceCaps() {
        Map<ResourceLocation, Integer> sources = new LinkedHashMap<>();
        sources.put(id("soulrise", "e1_class_trial"), 1);
        sources.put(id("soulrise", "e1_mutant_creeper"), 1);
        sources.put(id("soulrise", "e1_mutant_skeleton"), 1);
        sources.put(id("soulrise", "e1_wroughtnaut"), 2);
        sources.put(id("soulrise", "e1_supreme_bonescaller"), 1);
        sources.put(id("soulrise", "e1_mutant_enderman"), 1);
        sources.put(id("soulrise", "e1_frostmaw"), 2);
        sources.put(id("soulrise", "e1_mutant_zombie"), 1);
        sources.put(id("soulrise", "e1_umvuthi"), 1);
        sources.put(id("soulrise", "e1_dead_king"), 3);
        return Map.copyOf(sources);
    }

    private static ResourceLocation id(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }
}

// Stand-in for Pufferfish's Skills API: categories read from data, skill unlock/lock listeners, and attribute rewards
// put on again for a player entity that joins or respawns.
package net.puffish.skillsmod.api;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.puffish.skillsmod.impl.CategoryLoader;

@Mod.EventBusSubscriber(modid = "puffish_skills", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkillsAPI {
    private static final List<SkillEventListener> UNLOCK = new CopyOnWriteArrayList<>();
    private static final List<SkillEventListener> LOCK = new CopyOnWriteArrayList<>();

    private SkillsAPI() {
    }

    public interface SkillEventListener {
        void onSkillEvent(ServerPlayer player, ResourceLocation categoryId, String skillId);
    }

    public static Optional<Category> getCategory(ResourceLocation id) {
        return Optional.ofNullable(CategoryLoader.categories().get(id));
    }

    public static void registerSkillUnlockEvent(SkillEventListener listener) {
        UNLOCK.add(listener);
    }

    public static void registerSkillLockEvent(SkillEventListener listener) {
        LOCK.add(listener);
    }

    static void fire(boolean unlock, ServerPlayer player, ResourceLocation categoryId, String skillId) {
        (unlock ? UNLOCK : LOCK).forEach(listener -> listener.onSkillEvent(player, categoryId, skillId));
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        restoreAttributes(event);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        restoreAttributes(event);
    }

    private static void restoreAttributes(PlayerEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        for (Category category : CategoryLoader.categories().values()) {
            category.streamUnlockedSkills(player).forEach(skill -> skill.setAttributes(player, true));
        }
    }
}

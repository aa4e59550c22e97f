// Stand-in for Pufferfish's Skills API: categories read from data, and skill unlock/lock listeners.
package net.puffish.skillsmod.api;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.impl.CategoryLoader;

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
}

// Stand-in for Pufferfish's Skill: a node of a category; its state follows the category rules, unlocking runs its rewards.
package net.puffish.skillsmod.api;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.puffish.skillsmod.impl.PlayerSkills;

public final class Skill {
    public enum State { LOCKED, AFFORDABLE, UNLOCKED }

    private final Category category;
    private final String id;
    private final boolean root;
    private final int cost;
    private final List<Map<String, Object>> rewards;

    Skill(Category category, String id, boolean root, int cost, List<Map<String, Object>> rewards) {
        this.category = category;
        this.id = id;
        this.root = root;
        this.cost = cost;
        this.rewards = rewards;
    }

    public String getId() {
        return id;
    }

    public boolean isRoot() {
        return root;
    }

    public int getCost() {
        return cost;
    }

    // No connections are read, so only roots open: one root at most in an exclusive-root category, when its cost is covered.
    public State getState(ServerPlayer player) {
        if (PlayerSkills.of(player, category.getId()).unlocked.contains(id)) return State.UNLOCKED;
        boolean open = root && category.isUnlocked(player) && category.getPointsLeft(player) >= cost
                && !(category.isExclusiveRoot() && category.streamUnlockedSkills(player).anyMatch(Skill::isRoot));
        return open ? State.AFFORDABLE : State.LOCKED;
    }

    public void unlock(ServerPlayer player) {
        if (!PlayerSkills.of(player, category.getId()).unlocked.add(id)) return;
        runRewards(player, true);
        SkillsAPI.fire(true, player, category.getId(), id);
    }

    public void lock(ServerPlayer player) {
        if (!PlayerSkills.of(player, category.getId()).unlocked.remove(id)) return;
        runRewards(player, false);
        SkillsAPI.fire(false, player, category.getId(), id);
    }

    // Rewards: a command runs on unlock, as the player at permission level 2; an attribute reward's modifier (id fixed by
    // category, skill and reward index) is on while the skill is unlocked.
    private void runRewards(ServerPlayer player, boolean unlock) {
        for (Map<String, Object> reward : rewards) {
            if (unlock && "puffish_skills:command".equals(reward.get("type"))
                    && reward.get("data") instanceof Map<?, ?> data && data.get("command") instanceof String command) {
                player.f_8924_.m_129892_().m_230957_(player.m_20203_().m_81325_(2).m_81324_(), command);
            }
        }
        setAttributes(player, unlock);
    }

    void setAttributes(ServerPlayer player, boolean on) {
        for (int i = 0; i < rewards.size(); i++) {
            if (!"puffish_skills:attribute".equals(rewards.get(i).get("type"))) continue;
            Map<?, ?> data = (Map<?, ?>) rewards.get(i).get("data");
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.m_7745_(new ResourceLocation(String.valueOf(data.get("attribute"))));
            if (attribute == null) throw new IllegalArgumentException("Unknown attribute " + data.get("attribute") + " in skill " + id);
            AttributeInstance instance = player.m_21051_(attribute);
            UUID uuid = UUID.nameUUIDFromBytes((category.getId() + "/" + id + "/" + i).getBytes(StandardCharsets.UTF_8));
            instance.m_22120_(uuid);
            if (on) instance.m_22118_(new AttributeModifier(uuid, "puffish_skills:" + id, ((Number) data.get("value")).doubleValue(),
                    AttributeModifier.Operation.valueOf(String.valueOf(data.get("operation")).toUpperCase(Locale.ROOT))));
        }
    }
}

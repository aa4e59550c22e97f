// Stand-in for Pufferfish's Category: skills and rules read from data, with per-player points and unlocks.
package net.puffish.skillsmod.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.impl.PlayerSkills;

public final class Category {
    private final ResourceLocation id;
    private final boolean unlockedByDefault;
    private final boolean exclusiveRoot;
    private final Map<String, Skill> skills = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public Category(ResourceLocation id, Map<String, Object> rules, Map<String, Object> defs, Map<String, Object> nodes) {
        this.id = id;
        unlockedByDefault = !Boolean.FALSE.equals(rules.get("unlocked_by_default"));
        exclusiveRoot = Boolean.TRUE.equals(rules.get("exclusive_root"));
        for (Map.Entry<String, Object> entry : nodes.entrySet()) {
            Map<String, Object> node = (Map<String, Object>) entry.getValue();
            Object def = defs.get(String.valueOf(node.get("definition")));
            Map<String, Object> definition = def instanceof Map<?, ?> d ? (Map<String, Object>) d : Map.of();
            List<Map<String, Object>> rewards = new ArrayList<>();
            if (definition.get("rewards") instanceof List<?> list) {
                list.forEach(reward -> rewards.add((Map<String, Object>) reward));
            }
            int cost = definition.get("cost") instanceof Number n ? n.intValue() : 1;
            skills.put(entry.getKey(), new Skill(this, entry.getKey(), Boolean.TRUE.equals(node.get("root")), cost, rewards));
        }
    }

    public ResourceLocation getId() {
        return id;
    }

    boolean isExclusiveRoot() {
        return exclusiveRoot;
    }

    public Optional<Skill> getSkill(String skillId) {
        return Optional.ofNullable(skills.get(skillId));
    }

    public Stream<Skill> streamUnlockedSkills(ServerPlayer player) {
        Set<String> unlocked = PlayerSkills.of(player, id).unlocked;
        return skills.values().stream().filter(skill -> unlocked.contains(skill.getId()));
    }

    /**
     * Ignores the player and returns the category's unlocked_by_default rule, whereas Pufferfish
     * keeps category unlocks per player.
     */
    public boolean isUnlocked(ServerPlayer player) {
        return unlockedByDefault;
    }

    public int getPoints(ServerPlayer player, ResourceLocation source) {
        return PlayerSkills.of(player, id).points.getOrDefault(source, 0);
    }

    public void setPointsSilently(ServerPlayer player, ResourceLocation source, int count) {
        PlayerSkills.of(player, id).points.put(source, count);
    }

    // Points from every source minus the cost of the unlocked skills.
    int getPointsLeft(ServerPlayer player) {
        return PlayerSkills.of(player, id).points.values().stream().mapToInt(Integer::intValue).sum()
                - streamUnlockedSkills(player).mapToInt(Skill::getCost).sum();
    }

    // Locks every unlocked skill (running lock rewards and listeners); points stay.
    public void resetSkills(ServerPlayer player) {
        for (Skill skill : streamUnlockedSkills(player).toList()) {
            skill.lock(player);
        }
    }
}

// Stand-in for Pufferfish's Category: skills, connections and rules read from data, with per-player points and unlocks.
package net.puffish.skillsmod.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
    private final int startingPoints;
    private final boolean exclusiveRoot;
    private final int spentPointsLimit;
    private final Map<String, Skill> skills = new LinkedHashMap<>();
    private final Map<String, Set<String>> openers = new HashMap<>();
    private final Map<String, Set<String>> excluders = new HashMap<>();

    @SuppressWarnings("unchecked")
    public Category(ResourceLocation id, Object category, Object definitions, Object skillData, Object connections) {
        this.id = id;
        Map<String, Object> rules = category instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of();
        unlockedByDefault = !Boolean.FALSE.equals(rules.get("unlocked_by_default"));
        startingPoints = number(rules.get("starting_points"), 0);
        exclusiveRoot = Boolean.TRUE.equals(rules.get("exclusive_root"));
        spentPointsLimit = number(rules.get("spent_points_limit"), Integer.MAX_VALUE);
        Map<String, Object> defs = definitions instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of();
        Map<String, Object> nodes = skillData instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of();
        for (Map.Entry<String, Object> entry : nodes.entrySet()) {
            Map<String, Object> node = (Map<String, Object>) entry.getValue();
            Object def = defs.get(String.valueOf(node.get("definition")));
            Map<String, Object> definition = def instanceof Map<?, ?> d ? (Map<String, Object>) d : Map.of();
            List<Map<String, Object>> rewards = new ArrayList<>();
            if (definition.get("rewards") instanceof List<?> list) {
                list.forEach(reward -> rewards.add((Map<String, Object>) reward));
            }
            skills.put(entry.getKey(), new Skill(this, entry.getKey(), Boolean.TRUE.equals(node.get("root")),
                    number(definition.get("cost"), 1), rewards));
        }
        if (connections instanceof List<?> plain) {
            link(plain, openers, true);
        } else if (connections instanceof Map<?, ?> kinds) {
            readKind(kinds.get("normal"), openers);
            readKind(kinds.get("exclusive"), excluders);
        }
    }

    private static void readKind(Object kind, Map<String, Set<String>> into) {
        if (!(kind instanceof Map<?, ?> map)) return;
        if (map.get("bidirectional") instanceof List<?> both) link(both, into, true);
        if (map.get("unidirectional") instanceof List<?> one) link(one, into, false);
    }

    // Each pair [a, b]: a's unlock affects b (and b affects a when bidirectional).
    private static void link(List<?> pairs, Map<String, Set<String>> into, boolean bidirectional) {
        for (Object pair : pairs) {
            List<?> ends = (List<?>) pair;
            String a = String.valueOf(ends.get(0));
            String b = String.valueOf(ends.get(1));
            into.computeIfAbsent(b, k -> new HashSet<>()).add(a);
            if (bidirectional) into.computeIfAbsent(a, k -> new HashSet<>()).add(b);
        }
    }

    private static int number(Object value, int fallback) {
        return value instanceof Number n ? (int) Math.min(Integer.MAX_VALUE, n.longValue()) : fallback;
    }

    public ResourceLocation getId() {
        return id;
    }

    boolean isExclusiveRoot() {
        return exclusiveRoot;
    }

    int getSpentPointsLimit() {
        return spentPointsLimit;
    }

    Set<String> openers(String skill) {
        return openers.getOrDefault(skill, Set.of());
    }

    Set<String> excluders(String skill) {
        return excluders.getOrDefault(skill, Set.of());
    }

    public Optional<Skill> getSkill(String skillId) {
        return Optional.ofNullable(skills.get(skillId));
    }

    public Stream<Skill> streamUnlockedSkills(ServerPlayer player) {
        Set<String> unlocked = PlayerSkills.of(player, id).unlocked;
        return skills.values().stream().filter(skill -> unlocked.contains(skill.getId()));
    }

    public boolean isUnlocked(ServerPlayer player) {
        Boolean state = PlayerSkills.of(player, id).categoryUnlocked;
        return state == null ? unlockedByDefault : state;
    }

    public void unlock(ServerPlayer player) {
        PlayerSkills.of(player, id).categoryUnlocked = true;
    }

    public void lock(ServerPlayer player) {
        PlayerSkills.of(player, id).categoryUnlocked = false;
    }

    public int getPoints(ServerPlayer player, ResourceLocation source) {
        return PlayerSkills.of(player, id).points.getOrDefault(source, 0);
    }

    public void setPointsSilently(ServerPlayer player, ResourceLocation source, int count) {
        PlayerSkills.of(player, id).points.put(source, count);
    }

    public int getPointsTotal(ServerPlayer player) {
        return startingPoints + PlayerSkills.of(player, id).points.values().stream().mapToInt(Integer::intValue).sum();
    }

    public int getSpentPoints(ServerPlayer player) {
        return streamUnlockedSkills(player).mapToInt(Skill::getCost).sum();
    }

    public int getPointsLeft(ServerPlayer player) {
        return getPointsTotal(player) - getSpentPoints(player);
    }

    // Locks every unlocked skill (running lock rewards and listeners); points stay.
    public void resetSkills(ServerPlayer player) {
        for (Skill skill : streamUnlockedSkills(player).toList()) {
            skill.lock(player);
        }
    }

    // Resets skills, drops all points and returns the category to its default lock state.
    public void erase(ServerPlayer player) {
        resetSkills(player);
        PlayerSkills data = PlayerSkills.of(player, id);
        data.points.clear();
        data.categoryUnlocked = null;
    }
}

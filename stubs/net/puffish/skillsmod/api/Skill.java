// Stand-in for Pufferfish's Skill: a node of a category; its state follows the category rules, unlocking runs its rewards.
package net.puffish.skillsmod.api;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.impl.PlayerSkills;

public final class Skill {
    public enum State { LOCKED, AVAILABLE, AFFORDABLE, UNLOCKED, EXCLUDED }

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

    public Category getCategory() {
        return category;
    }

    public boolean isRoot() {
        return root;
    }

    public int getCost() {
        return cost;
    }

    public State getState(ServerPlayer player) {
        PlayerSkills data = PlayerSkills.of(player, category.getId());
        if (data.unlocked.contains(id)) return State.UNLOCKED;
        if (!category.isUnlocked(player)) return State.LOCKED;
        for (String other : category.excluders(id)) {
            if (data.unlocked.contains(other)) return State.EXCLUDED;
        }
        boolean available;
        if (root) {
            available = !category.isExclusiveRoot()
                    || category.streamUnlockedSkills(player).noneMatch(Skill::isRoot);
        } else {
            available = category.openers(id).stream().anyMatch(data.unlocked::contains);
        }
        if (!available) return State.LOCKED;
        boolean affordable = category.getPointsLeft(player) >= cost
                && category.getSpentPoints(player) + cost <= category.getSpentPointsLimit();
        return affordable ? State.AFFORDABLE : State.AVAILABLE;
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

    // Command rewards: "command"/"unlock_command" run on unlock, "lock_command" on lock, as the player at permission level 2.
    private void runRewards(ServerPlayer player, boolean unlock) {
        for (Map<String, Object> reward : rewards) {
            String type = String.valueOf(reward.get("type"));
            if (!type.equals("puffish_skills:command") && !type.equals("command")) continue;
            Object data = reward.get("data");
            if (!(data instanceof Map<?, ?> map)) continue;
            Object command = unlock ? (map.containsKey("unlock_command") ? map.get("unlock_command") : map.get("command"))
                    : map.get("lock_command");
            if (command instanceof String text && !text.isBlank()) {
                player.f_8924_.m_129892_().m_230957_(player.m_20203_().m_81325_(2).m_81324_(), text);
            }
        }
    }
}

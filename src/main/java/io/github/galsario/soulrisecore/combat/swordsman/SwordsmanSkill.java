/*
 * Lists the Swordsman tree's skills as constants. Each has an id used as its progression key, a
 * title, a row, a maximum rank, a per-rank point cost, an icon item id and one effect text per
 * rank. Rows drive the purchase gates in SwordsmanProgression. The three row-3 constants form the
 * specialization choice, and only one of them may be taken.
 */
package io.github.galsario.soulrisecore.combat.swordsman;

import io.github.galsario.soulrisecore.progression.tree.ClassTreeSkill;

import java.util.Arrays;
import java.util.Optional;

public enum SwordsmanSkill implements ClassTreeSkill {
    /**
     * Arguments run id, title, row, maxRank, cost, icon, then the effect texts. Each constant
     * gives exactly maxRank texts, so effectAt has a line for every rank.
     */
    REFINED_REACTION("refined_reaction", "Refined Reaction", 1, 1, 1, "minecraft:clock", "Perfect Parry cooldown: 6 seconds."),
    GOOD_TIMING("good_timing", "Good Timing", 2, 3, 1, "minecraft:clock",
            "Perfect Parry window: 0.35 seconds.", "Perfect Parry window: 0.40 seconds.", "Perfect Parry window: 0.45 seconds."),
    DIRECT_FORCE("direct_force", "Direct Force", 2, 3, 1, "minecraft:iron_sword",
            "Direct sword damage: +8%.", "Direct sword damage: +18%.", "Direct sword damage: +30%."),
    BREAK_DEFENSE("break_defense", "Break Defense", 2, 3, 1, "minecraft:diamond_pickaxe",
            "First eligible counter-window sword hit ignores 40% armor.",
            "First eligible counter-window sword hit ignores 60% armor.",
            "First eligible counter-window sword hit ignores 80% armor."),
    /**
     * Row-3 specializations cost 3 points for their single rank, against 1 per rank in rows 1 and
     * 2.
     */
    BERSERKER("berserker", "Berserker", 3, 1, 3, "minecraft:netherite_axe",
            "Unlocks Wind Cut. Class Ability starts Harvest for 12s with a 20s cooldown; server health chooses T1/T2/T3 regeneration, sword damage and resistance."),
    DUELIST("duelist", "Duelist", 3, 1, 3, "minecraft:golden_sword",
            "Unlocks Wind Cut. Parry window x1.5, cooldown -20%; success adds 3s counter, +20% counter damage, Regeneration II for 5s and -2s current cooldown."),
    SWORD_MASTER("sword_master", "Sword Master", 3, 1, 3, "minecraft:diamond_sword",
            "Unlocks Wind Cut. Sword hits/parries build up to 5 stacks: each gives +5% attack speed/damage and +3% speed; without a refresh, one stack decays every 3s."),
    /**
     * Row 4 needs a chosen specialization. Three of its skills have two ranks at 1 point each.
     */
    EMPOWERED_COUNTER("empowered_counter", "Empowered Counter", 4, 2, 1, "minecraft:blaze_powder",
            "Counter window or Harvest damage: an additional +10%.", "Counter window or Harvest damage: an additional +20%."),
    RESPONSE_ARMOR("response_armor", "Response Armor", 4, 2, 1, "minecraft:iron_chestplate",
            "Successful parry grants +2 armor for 3 seconds.", "Successful parry grants +6 armor for 3 seconds."),
    RESPONSE_DASH("response_dash", "Response Dash", 4, 2, 1, "minecraft:feather",
            "Successful parry or Harvest end grants +15% speed for 3 seconds.", "Successful parry or Harvest end grants +30% speed for 3 seconds."),
    /**
     * Its one generic text is replaced by SwordsmanTreeDefinition.displayEffect with a line for
     * the chosen specialization.
     */
    SPECIALIZATION_MASTERY("specialization_mastery", "Specialization Mastery", 4, 1, 2, "minecraft:nether_star",
            "Upgrades the selected specialization.");

    private final String id;
    private final String title;
    private final int row;
    private final int maxRank;
    private final int cost;
    private final String icon;
    /**
     * Index rank - 1 holds the text for that rank.
     */
    private final String[] effects;

    SwordsmanSkill(String id, String title, int row, int maxRank, int cost, String icon, String... effects) {
        this.id = id;
        this.title = title;
        this.row = row;
        this.maxRank = maxRank;
        this.cost = cost;
        this.icon = icon;
        this.effects = effects;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public int row() {
        return row;
    }

    @Override
    public int maxRank() {
        return maxRank;
    }

    @Override
    public int cost() {
        return cost;
    }

    @Override
    public String icon() {
        return icon;
    }

    @Override
    public String effectAt(int rank) {
        // Ranks outside 1..effects.length, including 0 for an unlearned skill, give "Not
        // learned.". For example, rank 2 of Good Timing returns effects[1], the 0.40 second line.
        return rank > 0 && rank <= effects.length ? effects[rank - 1] : "Not learned.";
    }

    @Override
    public boolean specialization() {
        return this == BERSERKER || this == DUELIST || this == SWORD_MASTER;
    }

    /**
     * Linear search over all constants. Equality is called on each skill's own id, so a null or
     * unknown id gives an empty Optional.
     */
    public static Optional<SwordsmanSkill> byId(String id) {
        return Arrays.stream(values()).filter(skill -> skill.id.equals(id)).findFirst();
    }
}

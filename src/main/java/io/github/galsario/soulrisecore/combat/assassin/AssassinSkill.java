/*
 * Defines the Assassin class-tree skills. Each constant holds its lookup id, display title, tree
 * row, maximum rank, point cost, icon item id and one effect text per rank, and serves them
 * through the ClassTreeSkill accessors. Rows run from 1 to 4. The four row-3 entries form the
 * specialization choice. AssassinSkills reads ranks per constant and keeps at most one
 * specialization, so these constants are the keys for both progression storage and lookup by id.
 */
package io.github.galsario.soulrisecore.combat.assassin;

import io.github.galsario.soulrisecore.progression.tree.ClassTreeSkill;

import java.util.Arrays;
import java.util.Optional;

public enum AssassinSkill implements ClassTreeSkill {
    /**
     * Arguments are id, title, row, maxRank, cost, icon, then the effect texts. Every constant
     * supplies exactly maxRank texts.
     */
    DEEP_STEALTH("deep_stealth", "Deep Stealth", 1, 1, 1, "minecraft:ender_eye",
            "Hidden lasts 3 seconds and grants +0.5 block melee reach while active."),
    DEADLY_OPENING("deadly_opening", "Deadly Opening", 2, 3, 1, "minecraft:iron_sword",
            "Total Opener melee damage bonus becomes +85%.",
            "Total Opener melee damage bonus becomes +120%.",
            "Total Opener melee damage bonus becomes +150%."),
    /**
     * The id and the title differ here. byId matches only the id string, so lookups must use
     * "dont_pray_for_luck".
     */
    DONT_PRAY_FOR_LUCK("dont_pray_for_luck", "Lingering Shadow", 2, 3, 1, "minecraft:clock",
            "Hidden duration is increased by 10%.",
            "Hidden duration is increased by 20%.",
            "Hidden duration is increased by 30%."),
    ENOUGH_HOPING("enough_hoping", "Killer Tempo", 2, 3, 1, "minecraft:sugar",
            "Hidden grants an additional +10% attack speed.",
            "Hidden grants an additional +20% attack speed.",
            "Hidden grants an additional +30% attack speed."),

        /**
         * The row-3 entries cost 3 points and have a single rank. specialization() returns true
         * for exactly these four.
         */
        GUESS_WHERE_I_AM("guess_where_i_am", "Guess Where I Am!", 3, 1, 3, "minecraft:ender_pearl",
            "Every roll grants 0.5s true invisibility; Hidden grants at least 4s true invisibility and Regen 1 equivalent while invisible. Also unlocks Wind Cut on empty melee swings."),
        COUP_DE_GRACE("coup_de_grace", "Coup de Grace!", 3, 1, 3, "minecraft:netherite_sword",
            "Deal +50% attributable damage to targets below 50% health; kills grant a full Hidden with true invisibility. Also unlocks Wind Cut on empty melee swings."),
        HUNTER("hunter", "Hunter", 3, 1, 3, "minecraft:compass",
            "The first Opener melee hit can trigger Bloody Strike: basic bleeding, Weakness 1 and Slowness 1 for 6s, Glowing for 25s, and +10% movement for 16s (25s cooldown). Also unlocks Wind Cut on empty melee swings."),
        ADRENALINE_RUSH("adrenaline_rush", "Adrenaline Rush", 3, 1, 3, "minecraft:golden_apple",
            "Starting an Opener grants 10 temporary HP for 3s (6s cooldown); every third proc removes harmful effects. Also unlocks Wind Cut on empty melee swings."),

    /**
     * AssassinSkills reports row-4 ranks as zero unless one specialization is selected.
     */
    FAST_ROLL("fast_roll", "Shadow Stride", 4, 2, 1, "minecraft:feather",
            "Gain +50% movement speed while Hidden is active.",
            "Gain +90% movement speed while Hidden is active."),
    ACCELERATED_EXIT("accelerated_exit", "Accelerated Exit", 4, 2, 1, "minecraft:blaze_powder",
            "Hidden grants an additional +15% attack speed for its full duration.",
            "Hidden grants an additional +25% attack speed for its full duration."),
    SPECIALIZATION_MASTERY("specialization_mastery", "Specialization Mastery", 4, 2, 1, "minecraft:nether_star",
            "Upgrades the selected Assassin specialization.",
            "Further upgrades the selected Assassin specialization."),
    VAMPIRISM("vampirism", "Vampirism", 4, 2, 1, "minecraft:glistering_melon_slice",
            "If an Opener deals more than 10 HP total damage, heal 4 HP and restore 1 food plus 2 saturation when it ends.",
            "If an Opener deals more than 10 HP total damage, heal 8 HP and restore 2 food plus 4 saturation when it ends.");

    private final String id;
    private final String title;
    private final int row;
    private final int maxRank;
    private final int cost;
    private final String icon;
    /**
     * Element i describes rank i + 1. For example, DEADLY_OPENING rank 2 maps to index 1, the
     * +120% text.
     */
    private final String[] effects;

    AssassinSkill(String id, String title, int row, int maxRank, int cost, String icon, String... effects) {
        this.id = id;
        this.title = title;
        this.row = row;
        this.maxRank = maxRank;
        this.cost = cost;
        this.icon = icon;
        this.effects = effects;
    }

    @Override public String id() { return id; }
    @Override public String title() { return title; }
    @Override public int row() { return row; }
    @Override public int maxRank() { return maxRank; }
    @Override public int cost() { return cost; }
    @Override public String icon() { return icon; }
    /**
     * Ranks of zero or less, or above the number of texts, return "Not learned." instead of
     * throwing.
     */
    @Override public String effectAt(int rank) { return rank <= 0 || rank > effects.length ? "Not learned." : effects[rank - 1]; }
    @Override public boolean specialization() { return this == GUESS_WHERE_I_AM || this == COUP_DE_GRACE || this == HUNTER || this == ADRENALINE_RUSH; }

    /**
     * Scans every constant linearly. The ids are all distinct, so at most one matches, and an
     * unknown id gives an empty Optional.
     */
    public static Optional<AssassinSkill> byId(String id) {
        return Arrays.stream(values()).filter(value -> value.id.equals(id)).findFirst();
    }
}

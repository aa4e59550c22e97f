/*
 * Defines the Marksman class tree as a fixed set of skills, each with its tree row, highest rank,
 * point cost, item icon id and one effect text per rank. The ClassTreeSkill accessors expose these
 * values, effectAt maps a learned rank to its text, specialization picks out the four row-three
 * choices, and byId turns a stored id string back into a constant.
 */
package io.github.galsario.soulrisecore.combat.marksman;

import io.github.galsario.soulrisecore.progression.tree.ClassTreeSkill;

import java.util.Arrays;
import java.util.Optional;

/**
 * Rows run from 1 to 4. In every constant the number of effect strings equals its maxRank, and
 * effectAt relies on that match.
 */
public enum MarksmanSkill implements ClassTreeSkill {
    FOCUS("focus", "Focus", 1, 1, 1, "minecraft:spyglass",
            "After 3 seconds of focus, the next ranged or chakram hit deals +20% damage."),

    FASTER_FOCUS("faster_focus", "Faster Focus", 2, 3, 1, "minecraft:clock",
            "Focus recharge becomes 2.5 seconds.",
            "Focus recharge becomes 2.0 seconds.",
            "Focus recharge becomes 1.3 seconds."),
    HEAVY_SHOT("heavy_shot", "Heavy Shot", 2, 3, 1, "minecraft:anvil",
            "Total Focus damage bonus becomes +25%.",
            "Total Focus damage bonus becomes +35%.",
            "Total Focus damage bonus becomes +50%."),
    RETREAT("retreat", "Retreat", 2, 3, 1, "minecraft:rabbit_foot",
            "A close ranged or chakram hit grants +20% movement for 2 seconds (6 second cooldown).",
            "Also slows the target for 2 seconds.",
            "Movement becomes +40% and the target is slowed for 3 seconds."),

    /**
     * Row three holds the four specializations, each a single rank costing 3 points;
     * MarksmanSkills accepts only one of them at a time.
     */
    SHARPSHOOTER("sharpshooter", "Sharpshooter", 3, 1, 3, "minecraft:spectral_arrow",
            "A ready Focus becomes Deadeye: +55 percentage points damage, 60% armor penetration and Slowness 1 for 6 seconds (9 second cooldown)."),
    HAIL("hail", "Hail", 3, 1, 3, "minecraft:arrow",
            "A ready Focus starts a 3 second Hail: every ranged or chakram hit receives Focus damage (9 second cooldown). Supported arrows/fireworks fly ~30% faster and bows reach full charge ~50% faster."),
    WIND_IMPULSE("wind_impulse", "Wind Impulse", 3, 1, 3, "minecraft:feather",
            "A ranged or chakram hit grants +40% movement and 4 temporary HP for 4 seconds; for 8 seconds, drawing a bow or crossbow no longer slows movement (12 second cooldown)."),
    BLADE_DANCE("blade_dance", "Blade Dance", 3, 1, 3, "minecraft:iron_sword",
            "A direct chakram hit repeats 40% of its resolved damage after 7 ticks (3 second internal cooldown)."),

    AIMING("aiming", "Aiming", 4, 2, 1, "minecraft:target",
            "The second ranged hit on the same marked target within 5 seconds deals +40% damage (6 second cooldown).",
            "The second hit bonus becomes +60%."),
    WEAK_SPOT("weak_spot", "Weak Spot", 4, 2, 1, "minecraft:flint",
            "Focus gains +5 percentage points damage; the next ranged hit ignores 50% armor (6 second cooldown).",
            "Focus gains another +10 percentage points (+15 total); the next ranged hit ignores 100% armor (4 second cooldown)."),
    GET_OUT_OF_HERE("get_out_of_here", "Get Out of Here!", 4, 2, 1, "minecraft:piston",
            "The next ranged hit strongly knocks back through normal knockback resistance and briefly slows its target (10 second cooldown).",
            "Cooldown becomes 6 seconds."),

    /**
     * Its single effect text is generic; MarksmanTreeDefinition.displayEffect replaces it with
     * text for the chosen specialization.
     */
    SPECIALIZATION_MASTERY("specialization_mastery", "Specialization Mastery", 4, 1, 2, "minecraft:nether_star",
            "Upgrades the selected Marksman specialization.");

    private final String id;
    private final String title;
    private final int row;
    private final int maxRank;
    private final int cost;
    private final String icon;
    /**
     * Effect text per rank, stored at index rank - 1.
     */
    private final String[] effects;

    /**
     * The trailing effects arrive in rank order, so the first string describes rank 1.
     */
    MarksmanSkill(String id, String title, int row, int maxRank, int cost, String icon, String... effects) {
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

    @Override
    public String effectAt(int rank) {
        // Ranks outside 1..effects.length, including 0 for an unlearned skill, fall back to a
        // fixed text. For FASTER_FOCUS, rank 2 reads effects[1], the 2.0 second line, while rank 4
        // gives Not learned.
        return rank > 0 && rank <= effects.length ? effects[rank - 1] : "Not learned.";
    }

    @Override
    public boolean specialization() {
        // True only for the row-three constants SHARPSHOOTER, HAIL, WIND_IMPULSE and BLADE_DANCE.
        return this == SHARPSHOOTER || this == HAIL || this == WIND_IMPULSE || this == BLADE_DANCE;
    }

    public static Optional<MarksmanSkill> byId(String id) {
        // Scans all constants in order. An unknown or null id yields an empty Optional, because
        // equals is called on the constant's own id.
        return Arrays.stream(values()).filter(skill -> skill.id.equals(id)).findFirst();
    }
}

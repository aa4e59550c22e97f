/*
 * Fixed catalogue of five playable classes, each carrying a root id, display title, role text, an
 * item id string used as its icon, and three lists of display lines for buffs, debuffs and notes.
 * The values live only in the constants below and are read through plain accessors, while byRootId
 * maps a stored root id back to its class.
 */
package io.github.galsario.soulrisecore.progression;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public enum SoulRiseClass {
    /**
     * Root ids do not follow the titles (Guardian uses "tank_root", Marksman "ranger_root"), so
     * lookups must go through rootId rather than the constant or title.
     */
    SWORDSMAN("swordsman_root", "Swordsman", "Parry and counterattack", "minecraft:iron_sword",
            List.of("+2 melee damage", "+1 armor"), List.of("-70% maximum mana"),
            List.of("Perfect Parry: 0.3s window, 9s cooldown.", "Success: 2s counter window, +30% attack.")),
    GUARDIAN("tank_root", "Guardian", "Defense and retaliation", "minecraft:shield",
            List.of("+4 armor", "+4 maximum health"), List.of("-8% movement speed", "-70% maximum mana"),
            List.of("Knockback: 75% normally, 20% while guarding.", "Hold Guard 5s: +10% damage for 5s, 20s cooldown.")),
    ASSASSIN("assassin_root", "Assassin", "Mobility and hidden burst", "minecraft:ender_pearl",
            List.of("+1 melee damage", "+20% movement speed", "+20% stealth", "50% less fall damage"),
            List.of("-6 maximum health", "-70% maximum mana"),
            List.of("Class Ability activates Hidden with a 10s cooldown.")),
    /**
     * Marksman passes an empty note list, so any code that shows notes must accept a class with
     * none.
     */
    MARKSMAN("ranger_root", "Marksman", "Ranged pressure", "minecraft:crossbow",
            List.of("+20% physical ranged damage", "+10% movement speed"),
            List.of("-4 maximum health", "-70% maximum mana"), List.of()),
    /**
     * Mage is the only class whose debuffs omit the maximum-mana penalty.
     */
    MAGE("mage_root", "Mage", "Spellcasting and mana growth", "minecraft:enchanted_book",
            List.of("+5% movement speed"), List.of("-4 maximum health"),
            List.of("Mana and spell power grow through Magical Potential."));

    private final String rootId;
    private final String title;
    private final String role;
    private final String icon;
    private final List<String> buffLines;
    private final List<String> debuffLines;
    private final List<String> noteLines;

    /**
     * The lists are stored as given; since every constant passes List.of results, the accessors
     * return unmodifiable lists.
     */
    SoulRiseClass(String rootId, String title, String role, String icon,
                  List<String> buffLines, List<String> debuffLines, List<String> noteLines) {
        this.rootId = rootId;
        this.title = title;
        this.role = role;
        this.icon = icon;
        this.buffLines = buffLines;
        this.debuffLines = debuffLines;
        this.noteLines = noteLines;
    }

    public String rootId() {
        return rootId;
    }

    public String title() {
        return title;
    }

    public String role() {
        return role;
    }

    public String icon() {
        return icon;
    }

    public List<String> buffLines() {
        return buffLines;
    }

    public List<String> debuffLines() {
        return debuffLines;
    }

    public List<String> noteLines() {
        return noteLines;
    }

    /**
     * Linear scan over all five constants with a case-sensitive match; a null or unknown id yields
     * an empty Optional because equals never matches, and as no two constants share a root id at
     * most one can match.
     */
    public static Optional<SoulRiseClass> byRootId(String id) {
        return Arrays.stream(values()).filter(choice -> choice.rootId.equals(id)).findFirst();
    }
}

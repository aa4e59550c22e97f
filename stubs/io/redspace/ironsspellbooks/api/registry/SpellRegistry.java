// Stand-in for Iron's Spells' SpellRegistry: the spells by id (a few of each cast type); unknown ids give the none spell.
package io.redspace.ironsspellbooks.api.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.spells.NoneSpell;
import io.redspace.ironsspellbooks.spells.ProjectileSpell;
import io.redspace.ironsspellbooks.spells.blood.RaiseDeadSpell;
import io.redspace.ironsspellbooks.spells.holy.HealSpell;
import io.redspace.ironsspellbooks.spells.lightning.ElectrocuteSpell;
import net.minecraft.resources.ResourceLocation;

public final class SpellRegistry {
    private static final Map<String, AbstractSpell> SPELLS = new LinkedHashMap<>();
    private static final AbstractSpell NONE = register(new NoneSpell());

    static {
        // Only these spells and the none spell exist in this stub, so any other spell id of the
        // mod resolves to none here, where the mod's registry would return that spell.
        register(new ProjectileSpell("irons_spellbooks:firebolt", "Firebolt", "fire", CastType.INSTANT, 0, 15, 5, 30, 0, 6.0F));
        register(new ProjectileSpell("irons_spellbooks:fireball", "Fireball", "fire", CastType.LONG, 40, 50, 10, 400, 0, 12.0F));
        register(new ProjectileSpell("irons_spellbooks:magic_missile", "Magic Missile", "ender", CastType.INSTANT, 0, 8, 2, 60, 3, 4.0F));
        register(new HealSpell());
        register(new RaiseDeadSpell());
        register(new ElectrocuteSpell());
    }

    private SpellRegistry() {
    }

    private static AbstractSpell register(AbstractSpell spell) {
        SPELLS.put(spell.getSpellId(), spell);
        return spell;
    }

    public static AbstractSpell none() {
        return NONE;
    }

    public static AbstractSpell getSpell(String spellId) {
        return SPELLS.getOrDefault(spellId, NONE);
    }

    public static AbstractSpell getSpell(ResourceLocation spellId) {
        return getSpell(spellId.toString());
    }
}

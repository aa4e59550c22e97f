// Stand-in for Iron's Spells' projectile spells (firebolt, fireball, magic missile): shoots a magic projectile.
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.entity.spells.SpellProjectile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class ProjectileSpell extends AbstractSpell {
    private final float baseDamage;

    public ProjectileSpell(String spellId, String name, String school, CastType castType, int castTime,
            int mana, int manaPerLevel, int cooldown, int recasts, float baseDamage) {
        super(spellId, name, school, castType, castTime, mana, manaPerLevel, cooldown, recasts);
        this.baseDamage = baseDamage;
    }

    @Override
    protected void onCast(ServerLevel level, int spellLevel, ServerPlayer caster) {
        SpellProjectile.shoot(level, caster, this, getSpellPower(baseDamage + spellLevel - 1, caster));
    }
}

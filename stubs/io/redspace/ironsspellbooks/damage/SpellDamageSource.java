// Stand-in for Iron's Spells' SpellDamageSource: a damage source of the spell's school damage type that knows its spell.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public class SpellDamageSource extends DamageSource {
    private final AbstractSpell spell;

    public SpellDamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, AbstractSpell spell) {
        super(type, directEntity, causingEntity, null);
        this.spell = spell;
    }

    // Damage type irons_spellbooks:<school>_magic from the causing entity's level.
    public static SpellDamageSource source(Entity directEntity, Entity causingEntity, AbstractSpell spell) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation("irons_spellbooks", spell.getSchool() + "_magic"));
        Holder<DamageType> type = causingEntity.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(key);
        return new SpellDamageSource(type, directEntity, causingEntity, spell);
    }

    public AbstractSpell spell() {
        return spell;
    }
}

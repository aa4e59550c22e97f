// Stand-in for Iron's Spells' AbstractMagicProjectile: a spell projectile owned by its caster, dealing spell damage on hit.
package io.redspace.ironsspellbooks.entity.spells;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public abstract class AbstractMagicProjectile extends Projectile {
    protected AbstractSpell spell;
    protected float damage;

    protected AbstractMagicProjectile(EntityType<? extends AbstractMagicProjectile> type, Level level) {
        super(type, level);
    }

    // Spell damage with this projectile as the direct entity and its owner as the cause; the projectile is then gone.
    protected void onHitEntity(LivingEntity target) {
        Entity owner = m_19749_();
        if (owner != null && spell != null) {
            DamageSources.applyDamage(target, damage, SpellDamageSource.source(this, owner, spell));
        }
        m_146870_();
    }
}

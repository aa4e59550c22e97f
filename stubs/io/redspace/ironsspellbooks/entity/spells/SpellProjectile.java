// Stand-in for Iron's Spells' bolt projectiles: joins the level at the caster's eyes and strikes the first living entity along his look.
package io.redspace.ironsspellbooks.entity.spells;

import java.util.Comparator;
import java.util.Optional;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SpellProjectile extends AbstractMagicProjectile {
    public static final double RANGE = 24.0;
    public static final EntityType<SpellProjectile> TYPE = Registry.m_122965_(BuiltInRegistries.f_256780_,
            new ResourceLocation("irons_spellbooks", "spell_projectile"),
            EntityType.Builder.<SpellProjectile>m_20704_(SpellProjectile::new, MobCategory.MISC).m_20712_("irons_spellbooks:spell_projectile"));

    public SpellProjectile(EntityType<? extends SpellProjectile> type, Level level) {
        super(type, level);
    }

    public static void shoot(ServerLevel level, ServerPlayer caster, AbstractSpell spell, float damage) {
        SpellProjectile projectile = new SpellProjectile(TYPE, level);
        projectile.spell = spell;
        projectile.damage = damage;
        projectile.m_5602_(caster);
        Vec3 from = caster.m_146892_();
        Vec3 to = from.m_82549_(caster.m_20154_().m_82490_(RANGE));
        projectile.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        level.m_7967_(projectile);
        Optional<LivingEntity> hit = level.m_6443_(LivingEntity.class, new AABB(from, to).m_82377_(1.0, 1.0, 1.0),
                        target -> target != caster && target.m_6084_()
                                && target.m_20191_().m_82377_(0.3, 0.3, 0.3).m_82371_(from, to).isPresent())
                .stream().min(Comparator.comparingDouble(target -> target.m_20280_(caster)));
        // The hit is settled at once within RANGE, choosing the nearest target to the caster, and
        // a miss discards the projectile at once. The mod's bolts travel over ticks and can strike
        // blocks.
        if (hit.isPresent()) {
            projectile.onHitEntity(hit.get());
        } else {
            projectile.m_146870_();
        }
    }
}

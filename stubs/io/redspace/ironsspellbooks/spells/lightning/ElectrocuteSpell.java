// Stand-in for Iron's Spells' Electrocute: a continuous spell shocking the nearest living entity within 6 blocks each pulse.
package io.redspace.ironsspellbooks.spells.lightning;

import java.util.Comparator;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public class ElectrocuteSpell extends AbstractSpell {
    private static final double RANGE = 6.0;

    public ElectrocuteSpell() {
        super("irons_spellbooks:electrocute", "Electrocute", "lightning", CastType.CONTINUOUS, 100, 5, 1, 50, 0);
    }

    @Override
    protected void onCast(ServerLevel level, int spellLevel, ServerPlayer caster) {
        level.m_6443_(LivingEntity.class, caster.m_20191_().m_82377_(RANGE, RANGE, RANGE),
                        target -> target != caster && target.m_6084_() && target.m_20280_(caster) <= RANGE * RANGE)
                .stream().min(Comparator.comparingDouble(target -> target.m_20280_(caster)))
                .ifPresent(target -> DamageSources.applyDamage(target, getSpellPower(2.0F + spellLevel - 1, caster),
                        SpellDamageSource.source(caster, caster, this)));
    }
}

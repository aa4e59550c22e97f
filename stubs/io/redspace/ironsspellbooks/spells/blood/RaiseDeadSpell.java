// Stand-in for Iron's Spells' Raise Dead: summons a zombie beside the caster after SpellSummonEvent.
package io.redspace.ironsspellbooks.spells.blood;

import io.redspace.ironsspellbooks.api.events.SpellSummonEvent;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

public class RaiseDeadSpell extends AbstractSpell {
    public RaiseDeadSpell() {
        super("irons_spellbooks:raise_dead", "Raise Dead", "blood", CastType.LONG, 30, 50, 10, 600, 0);
    }

    @Override
    protected void onCast(ServerLevel level, int spellLevel, ServerPlayer caster) {
        // Exactly one zombie is summoned whatever the level. The mod's Raise Dead summons several
        // undead, more at higher levels.
        Entity entity = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation("minecraft", "zombie")).m_20615_(level);
        if (!(entity instanceof LivingEntity creature)) return;
        creature.m_6034_(caster.m_20185_() + 1.5, caster.m_20186_(), caster.m_20189_());
        SpellSummonEvent<LivingEntity> event = new SpellSummonEvent<>(caster, creature, getSpellResource(), spellLevel);
        MinecraftForge.EVENT_BUS.post(event);
        level.m_7967_(event.getCreature());
    }
}

// Stand-in for Iron's Spells' Heal: posts SpellHealEvent and heals the caster.
package io.redspace.ironsspellbooks.spells.holy;

import io.redspace.ironsspellbooks.api.events.SpellHealEvent;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

public class HealSpell extends AbstractSpell {
    public HealSpell() {
        super("irons_spellbooks:heal", "Heal", "holy", CastType.INSTANT, 0, 25, 5, 300, 0);
    }

    @Override
    protected void onCast(ServerLevel level, int spellLevel, ServerPlayer caster) {
        float amount = getSpellPower(4.0F + 2.0F * spellLevel, caster);
        MinecraftForge.EVENT_BUS.post(new SpellHealEvent(caster, caster, amount));
        caster.m_5634_(amount);
    }
}

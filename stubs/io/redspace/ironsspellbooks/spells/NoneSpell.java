// Stand-in for Iron's Spells' NoneSpell: the empty spell returned for unknown ids.
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class NoneSpell extends AbstractSpell {
    public NoneSpell() {
        super("irons_spellbooks:none", "None", "none", CastType.NONE, 0, 0, 0, 0, 0);
    }

    @Override
    protected void onCast(ServerLevel level, int spellLevel, ServerPlayer caster) {
    }
}

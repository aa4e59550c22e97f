// Stand-in for Iron's Spells' PlayerCooldowns: active spell cooldowns by spell id.
package io.redspace.ironsspellbooks.capabilities.magic;

import java.util.LinkedHashMap;
import java.util.Map;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

public class PlayerCooldowns {
    private final Map<String, CooldownInstance> spellCooldowns = new LinkedHashMap<>();

    public Map<String, CooldownInstance> getSpellCooldowns() {
        return spellCooldowns;
    }

    public void addCooldown(AbstractSpell spell, int ticks) {
        if (ticks > 0) spellCooldowns.put(spell.getSpellId(), new CooldownInstance(ticks));
    }

    public boolean isOnCooldown(AbstractSpell spell) {
        CooldownInstance cooldown = spellCooldowns.get(spell.getSpellId());
        return cooldown != null && cooldown.getCooldownRemaining() > 0;
    }

    public void tick() {
        spellCooldowns.values().forEach(CooldownInstance::decrement);
        spellCooldowns.values().removeIf(cooldown -> cooldown.getCooldownRemaining() <= 0);
    }
}

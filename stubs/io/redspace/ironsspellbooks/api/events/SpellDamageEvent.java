// Stand-in for Iron's Spells' SpellDamageEvent: posted before spell damage hits a living target; handlers may change the amount.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.damage.SpellDamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class SpellDamageEvent extends LivingEvent {
    private final SpellDamageSource spellDamageSource;
    private float amount;

    public SpellDamageEvent(LivingEntity target, float amount, SpellDamageSource spellDamageSource) {
        super(target);
        this.spellDamageSource = spellDamageSource;
        this.amount = amount;
    }

    public SpellDamageSource getSpellDamageSource() {
        return spellDamageSource;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}

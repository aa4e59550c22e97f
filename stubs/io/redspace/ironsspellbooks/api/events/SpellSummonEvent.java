// Stand-in for Iron's Spells' SpellSummonEvent: posted with a summoned creature before it joins the level.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;

public class SpellSummonEvent<T extends LivingEntity> extends LivingEvent {
    private final LivingEntity caster;
    private final ResourceLocation spellId;
    private final T creature;

    public SpellSummonEvent(LivingEntity caster, T creature, ResourceLocation spellId, int spellLevel) {
        super(caster);
        this.caster = caster;
        this.creature = creature;
        this.spellId = spellId;
    }

    public LivingEntity getCaster() {
        return caster;
    }

    public T getCreature() {
        return creature;
    }

    public ResourceLocation getSpellId() {
        return spellId;
    }
}

/*
 * Decides whether a damage source can be parried. The tests run in a fixed order: damage-type tags
 * first, then the kind of attacker.
 */
package io.github.galsario.soulrisecore.combat;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ParryDamageClassifier {
    private static final TagKey<DamageType> UNPARRYABLE = TagKey.m_203882_(Registries.f_268580_,
            new ResourceLocation("soulrise_core", "unparryable"));
    private static final TagKey<DamageType> PARRYABLE = TagKey.m_203882_(Registries.f_268580_,
            new ResourceLocation("soulrise_core", "parryable"));

    private ParryDamageClassifier() {
    }

    public static boolean isParryable(DamageSource source) {
        // Null and f_268738_-tagged sources are rejected. The unparryable tag is checked before
        // the parryable one, so it wins when a type carries both.
        if (source == null || source.m_269533_(DamageTypeTags.f_268738_) || source.m_269533_(UNPARRYABLE)) {
            return false;
        }
        if (source.m_269533_(PARRYABLE)) {
            return true;
        }

        // Untagged hits default to parryable when caused by a living attacker or carrying the fallback tag.
        if (source.m_269533_(DamageTypeTags.f_268415_)) {
            return false;
        }
        Entity attacker = source.m_7639_();
        return attacker instanceof LivingEntity || source.m_269533_(DamageTypeTags.f_268524_);
    }
}

// Stand-in for Minecraft's BuiltInRegistries: the code-registered registries, filled by the vanilla constant classes.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

/**
 * Holds only six registries; Minecraft's class has many more, blocks among them.
 */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new Registry<>(Registries.PARTICLE_TYPE);
    public static final Registry<MobEffect> f_256974_ = new Registry<>(Registries.MOB_EFFECT);
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(Registries.ATTRIBUTE);
    /** ITEM */
    public static final DefaultedRegistry<Item> f_257033_ = new DefaultedRegistry<>("air", Registries.f_256913_);
    /** ENTITY_TYPE */
    public static final DefaultedRegistry<EntityType<?>> f_256780_ = new DefaultedRegistry<>("pig", Registries.f_256939_);

    /** All of the above, by registry key name. */
    public static final java.util.List<Registry<?>> ALL = java.util.List.of(
            SOUND_EVENT, PARTICLE_TYPE, f_256974_, ATTRIBUTE, f_257033_, f_256780_);

    static {
        // Bootstrap: load the vanilla constant classes, whose static initialisers register their entries.
        for (String name : new String[]{
                "net.minecraft.sounds.SoundEvents",
                "net.minecraft.core.particles.ParticleTypes",
                "net.minecraft.world.effect.MobEffects",
                "net.minecraft.world.entity.ai.attributes.Attributes",
                "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType"}) {
            // A constant class not on the classpath is skipped without error, leaving its registry
            // empty.
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // not provided by any stand-in
            }
        }
    }
}

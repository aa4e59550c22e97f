// Stand-in for Minecraft's EntityType: a registered kind of entity with its factory, category, size and base attributes.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("minecraft", "player",
            Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F)
                    .attribute(Attributes.f_22281_, 1.0D).attribute(Attributes.f_22279_, 0.1D));
    public static final EntityType<Zombie> ZOMBIE = register("minecraft", "zombie",
            Builder.m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F)
                    .attribute(Attributes.f_22281_, 3.0D).attribute(Attributes.f_22284_, 2.0D).attribute(Attributes.f_22279_, 0.23D));
    public static final EntityType<Skeleton> SKELETON = register("minecraft", "skeleton",
            Builder.m_20704_(Skeleton::new, MobCategory.MONSTER).m_20699_(0.6F, 1.99F).attribute(Attributes.f_22279_, 0.25D));
    public static final EntityType<Pig> PIG = register("minecraft", "pig",
            Builder.m_20704_(Pig::new, MobCategory.CREATURE).m_20699_(0.9F, 0.9F).attribute(Attributes.f_22276_, 10.0D));
    /**
     * Wolves are built as plain TamableAnimal, not vanilla's Wolf class.
     */
    public static final EntityType<TamableAnimal> WOLF = register("minecraft", "wolf",
            Builder.m_20704_(TamableAnimal::new, MobCategory.CREATURE).m_20699_(0.6F, 0.85F)
                    .attribute(Attributes.f_22276_, 8.0D).attribute(Attributes.f_22281_, 2.0D));
    public static final EntityType<Arrow> ARROW = register("minecraft", "arrow",
            Builder.<Arrow>m_20704_(Arrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    public static final EntityType<ThrownTrident> TRIDENT = register("minecraft", "trident",
            Builder.<ThrownTrident>m_20704_(ThrownTrident::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = register("minecraft", "firework_rocket",
            Builder.<FireworkRocketEntity>m_20704_(FireworkRocketEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final EntityType<ItemEntity> ITEM = register("minecraft", "item",
            Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));

    static {
        // The other mods' bosses the mod tracks, as plain monsters.
        String[][] bosses = {
                {"mowziesmobs", "ferrous_wroughtnaut"}, {"mowziesmobs", "frostmaw"}, {"mowziesmobs", "umvuthi"},
                {"mutantmonsters", "mutant_creeper"},
                {"mutantmonsters", "mutant_skeleton"}, {"mutantmonsters", "mutant_enderman"},
                {"irons_spellbooks", "dead_king"}, {"graveyard", "lich"}, {"stalwart_dungeons", "nether_keeper"},
                {"cataclysm", "ignis"}, {"cataclysm", "ender_guardian"}, {"alexscaves", "forsaken"},
                {"born_in_chaos_v1", "supreme_bonescaller"}, {"born_in_chaos_v1", "supreme_bonescaller_not_despawn"},
                {"born_in_chaos_v1", "supreme_bonescaller_stage_2"}};
        for (String[] boss : bosses) {
            register(boss[0], boss[1], Builder.<Monster>m_20704_(Monster::new, MobCategory.MONSTER).m_20699_(1.4F, 3.0F)
                    .attribute(Attributes.f_22276_, 100.0D).attribute(Attributes.f_22281_, 8.0D));
        }
        register("mutantmonsters", "mutant_zombie", Builder.m_20704_(fuzs.mutantmonsters.world.entity.mutant.MutantZombie::new,
                MobCategory.MONSTER).m_20699_(1.8F, 3.2F).attribute(Attributes.f_22276_, 150.0D).attribute(Attributes.f_22281_, 3.0D));
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final Map<Attribute, Double> baseValues;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, Map<Attribute, Double> baseValues) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.baseValues = baseValues;
    }

    private static <T extends Entity> EntityType<T> register(String namespace, String path, Builder<T> builder) {
        return Registry.m_122965_(BuiltInRegistries.f_256780_, new ResourceLocation(namespace, path), builder.m_20712_(path));
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public MobCategory m_20674_() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    // Base value of an attribute for this type (the attribute's default when the type sets none).
    public double baseValue(Attribute attribute) {
        return baseValues.getOrDefault(attribute, attribute.m_22082_());
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return TagLoader.contains(tag, BuiltInRegistries.f_256780_.m_7981_(this));
    }

    // Display name: the registry path in words ("ferrous_wroughtnaut" -> "Ferrous Wroughtnaut").
    public Component getDescription() {
        // Vanilla's getDescription gives a translatable component keyed
        // "entity.<namespace>.<path>"; this stub builds a literal name from the path alone, so two
        // mods' types with the same path get the same name.
        StringBuilder name = new StringBuilder();
        for (String word : descriptionId.split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237113_(name.toString());
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(this);
        return id == null ? descriptionId : id.toString();
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private final Map<Attribute, Double> baseValues = new HashMap<>();

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        // Stand-in for the type's default attribute supplier.
        public Builder<T> attribute(Attribute attribute, double baseValue) {
            baseValues.put(attribute, baseValue);
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            EntityType<T> type = new EntityType<>(factory, category, width, height, Map.copyOf(baseValues));
            // The namespace before ':' is cut off here, while vanilla derives the description id
            // from the full registry key.
            type.descriptionId = name.contains(":") ? name.substring(name.indexOf(':') + 1) : name;
            return type;
        }
    }
}

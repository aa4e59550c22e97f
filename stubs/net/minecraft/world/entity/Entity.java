// Stand-in for Minecraft's Entity: identity, position, motion, tags and persistent data of something in a level.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import dev.latvian.mods.kubejs.core.WithPersistentData;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity implements CommandSource, WithPersistentData {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    // Seeded, so a scripted run gives every entity the same UUID each time.
    private static final Random UUID_SOURCE = new Random(20L);

    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid;
    private Vec3 position = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    /**
     * Starts true and nothing here changes it; vanilla's onGround starts false and is set by
     * collisions in move.
     */
    private boolean onGround = true;
    private boolean shiftKeyDown;
    public boolean f_19812_;
    public int f_19802_;
    public int f_19797_;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = new UUID(UUID_SOURCE.nextLong() & ~0xF000L | 0x4000L,
                UUID_SOURCE.nextLong() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L);
    }

    public int m_19879_() {
        return id;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    // ---- position, rotation and motion ----

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_());
    }

    /**
     * Every type's eye height is 85% of its height here, players included; vanilla players stand
     * with eyes at 1.62.
     */
    public float m_20192_() {
        return type.getHeight() * 0.85F;
    }

    public final Vec3 m_146892_() {
        return m_20182_().add(0.0D, m_20192_(), 0.0D);
    }

    public final AABB m_20191_() {
        double half = type.getWidth() / 2.0D;
        return new AABB(m_20185_() - half, m_20186_(), m_20189_() - half,
                m_20185_() + half, m_20186_() + type.getHeight(), m_20189_() + half);
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    // The unit vector the entity looks along (vanilla's calculateViewVector).
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public boolean m_20096_() {
        return onGround;
    }

    public double m_20280_(Entity other) {
        return m_20182_().distanceToSqr(other.m_20182_());
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    // ---- state ----

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean down) {
        shiftKeyDown = down;
    }

    /**
     * Crouching follows the shift key here; vanilla's isCrouching checks for the CROUCHING pose.
     */
    public boolean m_6047_() {
        return m_6144_();
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.removeEntity(this);
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /**
     * Only the tick counter advances here; vanilla's tick runs baseTick for fire, air, portals,
     * falling and more.
     */
    public void m_8119_() {
        f_19797_++;
    }

    /**
     * Only removal makes an entity invulnerable here; vanilla also honours the Invulnerable flag
     * unless the source bypasses invulnerability.
     */
    public boolean m_6673_(DamageSource source) {
        return m_213877_();
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    // ---- tags and saved data ----

    public Set<String> m_19880_() {
        return tags;
    }

    public boolean m_20049_(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean m_20137_(String tag) {
        return tags.remove(tag);
    }

    // Forge's per-entity data bag.
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /**
     * Saves only OnGround, UUID, Tags and ForgeData before the subclass data; vanilla's
     * saveWithoutId also writes position, motion, rotation, fall distance, fire, air and more.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128379_("OnGround", onGround);
        tag.putUUID("UUID", uuid);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String name : tags) list.add(StringTag.m_129297_(name));
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.copy());
        m_7380_(tag);
        return tag;
    }

    protected void m_7380_(CompoundTag tag) {
    }

    // ---- names, commands and permissions ----

    public Component m_7755_() {
        return type.getDescription();
    }

    public Component m_5446_() {
        return m_7755_();
    }

    public int m_8088_() {
        return 0;
    }

    public boolean m_20310_(int level) {
        return m_8088_() >= level;
    }

    @Override
    public void m_213846_(Component message) {
    }

    public CommandSourceStack m_20203_() {
        ServerLevel serverLevel = level instanceof ServerLevel server ? server : null;
        return new CommandSourceStack(this, serverLevel, m_8088_(), m_20194_(), this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", " + position + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}

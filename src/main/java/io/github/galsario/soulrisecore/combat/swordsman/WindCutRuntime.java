/*
 * Runs wind cuts, which are short-lived slashes that travel forward from a player's eye position
 * and damage what they pass through. handleInput checks that the player has one of four unlocks
 * (swordsman, guardian, assassin or mage), reserves that class's cooldown and records the damage
 * inputs and weapon. It then queues a WindCut in ACTIVE. At the end of each server tick,
 * onServerTick advances every queued cut by at most SPEED_PER_TICK, hits each eligible living
 * entity once per cut, and re-queues the cut until a block stops it or it has covered RANGE.
 * removeOwner may run while that loop is in progress, so CANCELLED_OWNERS holds such cancellations
 * until the tick ends.
 */
package io.github.galsario.soulrisecore.combat.swordsman;

import io.github.galsario.soulrisecore.combat.ClassRuntimeClock;
import io.github.galsario.soulrisecore.combat.assassin.AssassinRuntime;
import io.github.galsario.soulrisecore.combat.assassin.AssassinSkills;
import io.github.galsario.soulrisecore.combat.assassin.AssassinWeaponUtil;
import io.github.galsario.soulrisecore.combat.guardian.GuardianRuntime;
import io.github.galsario.soulrisecore.combat.mage.MageRuntime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.bettercombat.logic.PlayerAttackHelper;
import net.bettercombat.logic.TargetHelper;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "soulrise_core", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WindCutRuntime {
    /**
     * The key is resolved against the level's registry on every hit, in damageSource.
     */
    private static final ResourceKey<DamageType> WIND_CUT_DAMAGE = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("soulrise", "wind_cut")
    );

    /**
     * At 1.6 per tick over 8.0, a cut that hits no block makes five advances: 1.6, 3.2, 4.8, 6.4
     * and 8.0.
     */
    private static final double RANGE = 8.0D;
    private static final double SPEED_PER_TICK = 1.6D;
    /**
     * Both half-extents inflate the swept box and each candidate's own box, so a cut reaches 1.35
     * to each side and 0.85 up or down from its path.
     */
    private static final double HALF_WIDTH = 1.35D;
    private static final double HALF_HEIGHT = 0.85D;
    /**
     * Final damage is (attack + enchantment bonus) * skill multiplier * 0.30; for example (7 + 1)
     * * 1.25 * 0.30 = 3.0.
     */
    private static final float DAMAGE_FACTOR = 0.30F;

    /**
     * Holds the cuts to advance on the next tick. onServerTick swaps this list for a local copy,
     * so survivors and newly fired cuts both land here for the following tick.
     */
    private static final List<WindCut> ACTIVE = new ArrayList<>();
    /**
     * Filled only while processing is true, because removeOwner's removeIf cannot reach the local
     * copy being iterated. It is emptied when each tick ends.
     */
    private static final Set<UUID> CANCELLED_OWNERS = new HashSet<>();
    private static boolean processing;

    private WindCutRuntime() {
    }

    /**
     * Class priority is swordsman, then guardian, assassin and mage, and only the first match
     * reserves a cooldown and supplies the multiplier. The weapon rule, however, follows the
     * assassin flag whenever that flag is set.
     */
    public static void handleInput(ServerPlayer player) {
        SwordsmanSkills.Snapshot skills = SwordsmanSkills.get(player);
        AssassinSkills.Snapshot assassinSkills = AssassinSkills.get(player);
        boolean swordsman = skills.root() && skills.hasSpecialization();
        boolean guardian = GuardianRuntime.isWindCutUnlocked(player);
        boolean assassin = assassinSkills.root() && assassinSkills.hasSpecialization();
        boolean mage = MageRuntime.isWindCutUnlocked(player);
        if ((!swordsman && !guardian && !assassin && !mage) || !player.m_6084_() || player.m_5833_()) return;

        ItemStack weapon = player.m_21205_();
        if (assassin ? !AssassinWeaponUtil.isParryWeapon(weapon) : !SwordAttackUtil.isSword(weapon)) return;
        // Only the swordsman branch reads this tag, so it stays null for the other classes.
        CompoundTag state = swordsman ? SwordsmanState.get(player) : null;

        long now = ClassRuntimeClock.now(player);
        // The capped attack cooldown is rounded up with a floor of 2 ticks; 12.5 becomes 13 and
        // 1.2 becomes 2.
        long nativeDelay = Math.max(2L, (long) Math.ceil(PlayerAttackHelper.getAttackCooldownTicksCapped(player)));
        if (player.m_36403_(0.0F) < 0.9F) return;
        if (swordsman) {
            // Input within one tick of the last recorded sword hit is ignored. With now = 100, a
            // hit at 99 blocks the cut but a hit at 98 does not.
            if (now - state.m_128454_("last_sword_hit_tick") <= 1L) return;
            if (state.m_128454_("wind_cut_ready_tick") > now) return;
            // With now = 100 and a delay of 13, the next cut is allowed from tick 113.
            state.m_128356_("wind_cut_ready_tick", now + nativeDelay);
        } else if (guardian) {
            // The other classes keep their own cooldowns and return false to abort.
            if (!GuardianRuntime.tryReserveWindCut(player, now, nativeDelay)) return;
        } else if (assassin) {
            if (!AssassinRuntime.tryReserveWindCut(player, now, nativeDelay)) return;
        } else if (!MageRuntime.tryReserveWindCut(player, now, nativeDelay)) {
            return;
        }

        // Every cooldown is reserved before the direction check, so an input rejected there still
        // uses up the cooldown.
        player.m_36334_();
        Vec3 direction = player.m_20154_().m_82541_();
        if (direction.m_82556_() < 1.0E-6D) return;

        Vec3 start = player.m_146892_();
        // The multiplier is clamped at zero, and advance skips a hit whose damage is not positive.
        // For a swordsman, a bonus of 0.25 gives 1.25.
        double skillMultiplier = Math.max(0.0D, swordsman
                ? 1.0D + SwordsmanRuntime.swordDamageBonus(player, skills, now)
                : guardian ? GuardianRuntime.windCutDamageMultiplier(player, now)
                : assassin ? AssassinRuntime.windCutDamageMultiplier(player, now)
                : MageRuntime.windCutDamageMultiplier(player, now));
        float attackDamage = (float) player.m_21133_(Attributes.f_22281_);
        // Only the owner's UUID and dimension key are kept, and the owner is looked up again on
        // each tick.
        ACTIVE.add(new WindCut(player.m_20148_(), player.m_9236_().m_46472_(), start, direction,
                attackDamage, skillMultiplier, weapon.m_41777_()));
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 0.75F, 1.25F);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase does work, so each cut advances once per tick.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        List<WindCut> current = new ArrayList<>(ACTIVE);
        ACTIVE.clear();
        // The copy and clear have already happened, so removeOwner calls made from here on must go
        // through CANCELLED_OWNERS.
        processing = true;
        try {
            for (WindCut slash : current) {
                // A cut is dropped without advancing if its owner was cancelled earlier in this
                // tick.
                if (CANCELLED_OWNERS.contains(slash.ownerId)) continue;
                ServerLevel level = server.m_129880_(slash.dimension);
                ServerPlayer owner = server.m_6846_().m_11259_(slash.ownerId);
                // A cut is dropped if its owner is offline, has left the dimension the cut was
                // fired in, or fails the m_6084_ check.
                if (level == null || owner == null || owner.m_284548_() != level || !owner.m_6084_()) continue;
                SwordsmanSkills.Snapshot skills = SwordsmanSkills.get(owner);
                // The unlock is checked again each tick. Cancellation is tested both before and
                // after advance, so a removeOwner call made while advance is dealing damage still
                // stops the cut from being re-queued.
                if ((skills.root() && skills.hasSpecialization() || GuardianRuntime.isWindCutUnlocked(owner)
                        || AssassinRuntime.isWindCutUnlocked(owner) || MageRuntime.isWindCutUnlocked(owner))
                        && !CANCELLED_OWNERS.contains(slash.ownerId)
                        && advance(level, owner, slash)
                        && !CANCELLED_OWNERS.contains(slash.ownerId)) {
                    ACTIVE.add(slash);
                }
            }
        } finally {
            // Both resets sit in finally, so an exception from advance cannot leave processing
            // stuck at true or let cancellations carry into a later tick.
            processing = false;
            CANCELLED_OWNERS.clear();
        }
    }

    /**
     * During processing, ACTIVE holds only cuts that were re-queued, so the owner is also recorded
     * to skip cuts still in the local copy.
     */
    public static void removeOwner(UUID ownerId) {
        ACTIVE.removeIf(slash -> slash.ownerId.equals(ownerId));
        if (processing) CANCELLED_OWNERS.add(ownerId);
    }

    /**
     * Empties both collections but leaves processing unchanged.
     */
    public static void clear() {
        ACTIVE.clear();
        CANCELLED_OWNERS.clear();
    }

    /**
     * Returns true when the cut should stay queued. The step is the smaller of the speed and the
     * remaining range, so a cut at 7.0 travelled moves only 1.0.
     */
    private static boolean advance(ServerLevel level, ServerPlayer owner, WindCut slash) {
        double step = Math.min(SPEED_PER_TICK, RANGE - slash.travelled);
        if (step <= 0.0D) return false;

        Vec3 from = slash.position;
        Vec3 intended = from.m_82549_(slash.direction.m_82490_(step));
        BlockHitResult blockHit = level.m_45547_(new ClipContext(
                from,
                intended,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                owner
        ));
        // When a block is hit, the segment ends at the hit point, and the cut still deals this
        // tick's damage before it is dropped.
        boolean blocked = blockHit.m_6662_() == HitResult.Type.BLOCK;
        Vec3 to = blocked ? blockHit.m_82450_() : intended;
        AABB sweep = new AABB(from, to).m_82377_(HALF_WIDTH, HALF_HEIGHT, HALF_WIDTH);

        // A candidate qualifies if it passes m_6084_, is not the owner and was not hit before by
        // this cut. It must not be FRIENDLY to the owner, and another player qualifies only if
        // owner.m_7099_ allows it. Its box, inflated by the same half-extents, must intersect the
        // segment, and a block-only ray from the segment start to its box centre must meet
        // nothing.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, sweep, candidate ->
                candidate.m_6084_()
                        && candidate != owner
                        && !slash.hitEntities.contains(candidate.m_20148_())
                        && TargetHelper.getRelation(owner, candidate) != TargetHelper.Relation.FRIENDLY
                        && (!(candidate instanceof ServerPlayer otherPlayer) || owner.m_7099_(otherPlayer))
                        && candidate.m_20191_()
                        .m_82377_(HALF_WIDTH, HALF_HEIGHT, HALF_WIDTH)
                        .m_82371_(from, to).isPresent()
                        && hasLineOfSight(level, from,
                        candidate.m_20191_().m_82399_(), owner));
        for (LivingEntity target : targets) {
            // The target is recorded before damage is dealt, so no later step of this cut can hit
            // it again.
            slash.hitEntities.add(target.m_20148_());
            // The bonus is computed for each target from the weapon captured at firing time.
            float enchantmentBonus = EnchantmentHelper.m_44833_(
                    slash.sword,
                    target.m_6336_()
            );
            float damage = (float) ((slash.attackDamage + enchantmentBonus) * slash.skillMultiplier * DAMAGE_FACTOR);
            if (damage > 0.0F) {
                // The source position is the segment start, because slash.position is updated only
                // after this loop.
                target.m_6469_(damageSource(level, owner, slash.position), damage);
            }
        }

        spawnParticles(level, to, slash.direction);
        slash.position = to;
        // The distance actually moved is added, which is less than the full step when a block cut
        // the segment short.
        slash.travelled += from.m_82554_(to);
        // The 1.0E-4 tolerance stops rounding from leaving a sliver of range. At 6.4 + 1.6 = 8.0,
        // the check 8.0001 < 8.0 fails and the cut ends.
        return !blocked && slash.travelled + 1.0E-4D < RANGE;
    }

    private static DamageSource damageSource(ServerLevel level, ServerPlayer owner, Vec3 sourcePosition) {
        Holder<DamageType> holder = level.m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(WIND_CUT_DAMAGE);
        // The direct entity is null and the owner is the causing entity, with the damage
        // positioned at the cut.
        return new DamageSource(holder, null, owner, sourcePosition);
    }

    /**
     * The sight line counts only block colliders and ignores fluids. Line of sight holds only when
     * the clip returns MISS.
     */
    private static boolean hasLineOfSight(ServerLevel level, Vec3 from, Vec3 target, ServerPlayer owner) {
        return level.m_45547_(new ClipContext(
                from,
                target,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                owner
        )).m_6662_() == HitResult.Type.MISS;
    }

    private static void spawnParticles(ServerLevel level, Vec3 center, Vec3 direction) {
        // This side vector is horizontal and perpendicular to the direction. For a straight-up
        // direction it is zero, so all three particles fall on the centre.
        Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        if (side.m_82556_() > 1.0E-6D) {
            side = side.m_82541_().m_82490_(0.72D);
        }
        // Offsets -1, 0 and 1 place one particle each at -0.72, 0 and +0.72 along the side vector,
        // with no spread or speed.
        for (int offset = -1; offset <= 1; offset++) {
            Vec3 point = center.m_82549_(side.m_82490_(offset));
            level.m_8767_(ParticleTypes.f_123766_, point.f_82479_, point.f_82480_, point.f_82481_,
                    1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Holds the state of one cut: fixed inputs captured at firing, plus a position and distance
     * that advance updates. hitEntities belongs to the cut, so another cut can still hit the same
     * entity.
     */
    private static final class WindCut {
        private final UUID ownerId;
        private final ResourceKey<Level> dimension;
        private final Vec3 direction;
        private final float attackDamage;
        private final double skillMultiplier;
        private final ItemStack sword;
        private final Set<UUID> hitEntities = new HashSet<>();
        private Vec3 position;
        private double travelled;

        private WindCut(UUID ownerId, ResourceKey<Level> dimension, Vec3 position, Vec3 direction,
                        float attackDamage, double skillMultiplier, ItemStack sword) {
            this.ownerId = ownerId;
            this.dimension = dimension;
            this.position = position;
            this.direction = direction;
            this.attackDamage = attackDamage;
            this.skillMultiplier = skillMultiplier;
            this.sword = sword;
        }
    }
}

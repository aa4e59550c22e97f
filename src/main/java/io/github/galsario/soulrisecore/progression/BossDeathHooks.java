/*
 * Grants one-time boss victory records to players, stored in KubeJS persistent data. Each hurt
 * event on a tracked boss adds the attacking player to a participant ledger of UUIDs, kept as a
 * pipe-joined string in the boss's Forge persistent data. On a final death that ledger is read,
 * the killer and nearby online FTB party members are added, and each online recipient's first
 * victory is recorded, while offline ones are queued in PendingBossCredits. Login moves older
 * Forge-NBT records into the KubeJS data and applies queued credits that match a known boss. The
 * Supreme Bonescaller's second stage joins as a new entity, so its join event copies the ledger
 * and gauntlet tag across.
 */
package io.github.galsario.soulrisecore.progression;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.latvian.mods.kubejs.core.WithPersistentData;

import io.github.galsario.soulrisecore.SoulRiseCore;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Every handler here runs at LOWEST priority, so it runs after other listeners on the same Forge
 * event.
 */
@Mod.EventBusSubscriber(modid = "soulrise_core", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BossDeathHooks {
    /**
     * Keyed by entity registry id. It must be declared before BOSSES_BY_COMPLETION_KEY because
     * that initializer reads this field, and static fields initialise in textual order: swapping
     * the two would leave this null during class initialisation.
     */
    private static final Map<ResourceLocation, BossDefinition> TRACKED_BOSSES = trackedBosses();
    /**
     * Reverse index used at login to turn a queued completion key back into a definition. It holds
     * only bosses that credit a victory.
     */
    private static final Map<String, BossDefinition> BOSSES_BY_COMPLETION_KEY = bossesByCompletionKey();
    /**
     * Entity id whose join triggers the ledger transfer in onEntityJoinLevel.
     */
    private static final ResourceLocation SUPREME_BONESCALLER_STAGE_TWO =
            id("born_in_chaos_v1", "supreme_bonescaller_stage_2");
    /**
     * Both registry ids the first stage can have. Either one counts as a source for the transfer.
     */
    private static final Set<ResourceLocation> SUPREME_BONESCALLER_INITIAL_FORMS = Set.of(
            id("born_in_chaos_v1", "supreme_bonescaller"),
            id("born_in_chaos_v1", "supreme_bonescaller_not_despawn")
    );
    /**
     * Entity tag that removes an entity from tracking: trackedBoss returns null for it, so a
     * tagged fight neither builds a ledger nor grants credit.
     */
    private static final String GAUNTLET_TARGET_TAG = "soulrise_gauntlet_target";

    /**
     * Key in the boss entity's Forge persistent data that holds its pipe-separated participant
     * UUIDs.
     */
    private static final String PARTICIPANTS_KEY = "soulrise_core_boss_participants";
    /**
     * Flag raised in the player's KubeJS data whenever records change. Login clears only the
     * Forge-side copy.
     */
    private static final String SYNC_PENDING_KEY = "soulrise_core_boss_sync_pending";
    /**
     * 64 × 64 = 4096, the limit for the m_20280_ value checked in expandNearbyPartyMembers.
     */
    private static final double PARTY_CREDIT_RADIUS_SQUARED = 64.0 * 64.0;

    private BossDeathHooks() {
    }

    /**
     * Credits anyone who lands a hit, not only the killer. On each hurt event with positive
     * damage, the attacking player, or the owner of an attacking tamed animal, is added to the
     * boss's ledger.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        // Entities that trackedBoss rejects and hits of zero or less never touch the ledger.
        if (trackedBoss(entity) == null || event.getAmount() <= 0.0F) {
            return;
        }

        // Damage with no player behind it adds nobody.
        ServerPlayer player = resolvePlayer(event.getSource());
        if (player == null) {
            return;
        }

        // The set is decoded fresh and written back only when add reports a new UUID, so repeat
        // hits by the same player leave the stored string unchanged.
        Set<UUID> participants = readParticipants(entity);
        if (participants.add(player.m_20148_())) {
            writeParticipants(entity, participants);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only living entities joining a ServerLevel are handled, because the area search below
        // needs a ServerLevel.
        if (!(event.getEntity() instanceof LivingEntity joined) || !(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        ResourceLocation joinedId = BuiltInRegistries.f_256780_.m_7981_(joined.m_6095_());
        if (!SUPREME_BONESCALLER_STAGE_TWO.equals(joinedId)) {
            return;
        }

        // Stage 2 spawns as a separate entity, so carry the participant ledger and
        // gauntlet tag over from the nearest initial form.
        AABB transferArea = joined.m_20191_().m_82400_(3.0);
        // Among initial forms inside the transfer area, the one with the smallest m_20280_ to
        // stage 2 is chosen. With candidates at 4 and 9, the one at 4 wins.
        LivingEntity initialForm = serverLevel.m_6443_(
                        LivingEntity.class,
                        transferArea,
                        candidate -> SUPREME_BONESCALLER_INITIAL_FORMS.contains(BuiltInRegistries.f_256780_.m_7981_(candidate.m_6095_()))
                )
                .stream()
                .min(Comparator.comparingDouble(candidate -> candidate.m_20280_(joined)))
                .orElse(null);
        // Without a source, stage 2 starts with an empty ledger, so only hits on stage 2 itself
        // and its killer will earn credit.
        if (initialForm == null) {
            SoulRiseCore.LOGGER.warn("Supreme Bonescaller Stage 2 joined without a nearby initial form; no participants were available to transfer");
            return;
        }

        // An empty ledger is not written, which leaves stage 2's data as it was.
        Set<UUID> participants = readParticipants(initialForm);
        if (!participants.isEmpty()) {
            writeParticipants(joined, participants);
        }
        // Copying the tag keeps a gauntlet fight excluded from credit after the stage change.
        if (initialForm.m_19880_().contains(GAUNTLET_TARGET_TAG)) {
            joined.m_20049_(GAUNTLET_TARGET_TAG);
        }

        SoulRiseCore.LOGGER.info(
                "Transferred {} Supreme Bonescaller participant(s) from {} to Stage 2; gauntlet={}",
                participants.size(),
                BuiltInRegistries.f_256780_.m_7981_(initialForm.m_6095_()),
                joined.m_19880_().contains(GAUNTLET_TARGET_TAG)
        );
    }

    /**
     * Grants credit when a tracked boss that credits victories dies for the last time.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        BossDefinition boss = trackedBoss(entity);
        // Carriers have creditsVictory false and stop here, so the first Bonescaller stage only
        // collects a ledger for stage 2 to inherit.
        if (boss == null || !boss.creditsVictory() || !isFinalDeath(entity, boss)) {
            return;
        }

        // Without a server there is no player list or credit store, so nothing can be granted.
        MinecraftServer server = entity.m_20194_();
        if (server == null) {
            return;
        }

        Set<UUID> participants = readParticipants(entity);
        // The killer joins the ledger here as well; because this is a set, a killer already
        // present is not added twice.
        ServerPlayer killer = resolvePlayer(event.getSource());
        if (killer != null) {
            participants.add(killer.m_20148_());
        }

        // Recipients are the ledger plus eligible party members, iterated in insertion order.
        Set<UUID> recipients = expandNearbyPartyMembers(server, entity, participants);
        int onlineRecipients = 0;
        int queuedRecipients = 0;
        int newCredits = 0;
        PendingBossCredits pendingCredits = PendingBossCredits.get(server);
        for (UUID recipientId : recipients) {
            // A null lookup is treated as an offline player.
            ServerPlayer recipient = server.m_6846_().m_11259_(recipientId);
            if (recipient == null) {
                // Offline recipients receive the credit on their next login.
                if (pendingCredits.enqueue(recipientId, boss.completionKey())) {
                    queuedRecipients++;
                }
                continue;
            }

            // Every online recipient counts here, while newCredits counts only those who had no
            // earlier record for this key.
            onlineRecipients++;
            if (recordFirstVictory(recipient, boss)) {
                newCredits++;
            }
        }

        SoulRiseCore.LOGGER.info(
                "SoulRise Core recorded final boss death: entity={}, {} new credit(s), {} online recipient(s), {} deferred recipient(s), killer={}",
                boss.entityId(),
                newCredits,
                onlineRecipients,
                queuedRecipients,
                killer == null ? "none" : killer.m_36316_().getName()
        );
    }

    /**
     * Runs two passes at login. First it migrates older Forge-NBT victory flags into the KubeJS
     * data; then it applies credits that were queued while the player was offline.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        CompoundTag legacyForgeData = player.getPersistentData();
        CompoundTag progressionData = progressionData(player);
        int migrated = 0;
        // Carrier entries share a key with stage 2, so that key is visited more than once. The
        // later visit finds the KubeJS flag already set and the legacy flag removed, so migrated
        // counts the key only once.
        for (BossDefinition boss : TRACKED_BOSSES.values()) {
            if (legacyForgeData.m_128471_(boss.completionKey()) && !progressionData.m_128471_(boss.completionKey())) {
                progressionData.m_128379_(boss.completionKey(), true);
                migrated++;
            }
            // Leave a clean Forge NBT bag behind.
            legacyForgeData.m_128473_(boss.completionKey());
        }
        // Only the Forge-side copy of the sync flag is removed here; the KubeJS copy is left as it
        // is.
        legacyForgeData.m_128473_(SYNC_PENDING_KEY);

        if (migrated > 0) {
            // Request a sync so the migrated records become visible.
            progressionData.m_128379_(SYNC_PENDING_KEY, true);
            player.m_213846_(Component.m_237113_("\u00a7e[SoulRise] Recovered " + migrated
                    + " boss victory record(s) from the previous Core build."));
            SoulRiseCore.LOGGER.info("SoulRise Core migrated {} boss victory record(s) into KubeJS persistent data for {}",
                    migrated, player.m_36316_().getName());
        }

        PendingBossCredits pendingCredits = PendingBossCredits.get(player.f_8924_);
        int deferredCredits = 0;
        // Each matched entry is removed after being applied, even when the player already held the
        // record, so the queue is cleared either way.
        for (String completionKey : pendingCredits.pendingFor(player.m_20148_())) {
            BossDefinition boss = BOSSES_BY_COMPLETION_KEY.get(completionKey);
            // BOSSES_BY_COMPLETION_KEY holds only crediting bosses, so a key absent from it stays
            // in the queue for a later login.
            if (boss == null) {
                // Keep unknown credits queued until a matching boss definition exists.
                SoulRiseCore.LOGGER.warn("Keeping unknown deferred boss credit {} for {} until a matching boss definition exists",
                        completionKey, player.m_36316_().getName());
                continue;
            }
            // deferredCredits counts new first victories, not every queue entry processed.
            if (recordFirstVictory(player, boss)) {
                deferredCredits++;
            }
            pendingCredits.remove(player.m_20148_(), completionKey);
        }
        if (deferredCredits > 0) {
            SoulRiseCore.LOGGER.info("SoulRise Core delivered {} deferred boss victory credit(s) to {} on login",
                    deferredCredits, player.m_36316_().getName());
        }
    }

    /**
     * Returns null when the level's f_46443_ flag is set, when the entity carries the gauntlet
     * tag, or when its id is untracked. Carriers are returned too, so they still collect a ledger.
     */
    private static BossDefinition trackedBoss(LivingEntity entity) {
        if (entity.m_9236_().f_46443_ || entity.m_19880_().contains(GAUNTLET_TARGET_TAG)) {
            return null;
        }
        ResourceLocation entityId = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        return TRACKED_BOSSES.get(entityId);
    }

    /**
     * Bosses without finalLifeNbt count on any death. Otherwise the entity is saved into a fresh
     * tag and the named integer is read: Mutant Zombie with Lives at 2 is not a final death, while
     * Lives at 0 is.
     */
    private static boolean isFinalDeath(LivingEntity entity, BossDefinition boss) {
        if (boss.finalLifeNbt() == null) {
            return true;
        }

        CompoundTag savedEntity = new CompoundTag();
        entity.m_20240_(savedEntity);
        return savedEntity.m_128451_(boss.finalLifeNbt()) <= 0;
    }

    /**
     * Returns true only for the first record of the completion key; in that case it sets the flag,
     * raises the sync flag and sends a chat message. With rewardPoints 2 the message reads "+2
     * permanent class-tree points", with 1 it says "point", and with 0 it only says the victory
     * was recorded. No points are added in this method.
     */
    private static boolean recordFirstVictory(ServerPlayer player, BossDefinition boss) {
        CompoundTag progressionData = progressionData(player);
        if (progressionData.m_128471_(boss.completionKey())) {
            return false;
        }

        progressionData.m_128379_(boss.completionKey(), true);
        // Flag the change for the next progression sync.
        progressionData.m_128379_(SYNC_PENDING_KEY, true);
        if (boss.rewardPoints() > 0) {
            String pointLabel = boss.rewardPoints() == 1 ? "point" : "points";
            player.m_213846_(Component.m_237113_("\u00a76[SoulRise] First victory over " + boss.displayName()
                    + ": +" + boss.rewardPoints() + " permanent class-tree " + pointLabel + "."));
        } else {
            player.m_213846_(Component.m_237113_("\u00a76[SoulRise] First victory over " + boss.displayName()
                    + " recorded."));
        }
        return true;
    }

    /**
     * Victory flags and the sync flag both live in the KubeJS persistent data reached through the
     * WithPersistentData cast.
     */
    private static CompoundTag progressionData(ServerPlayer player) {
        return ((WithPersistentData) player).kjs$getPersistentData();
    }

    /**
     * Starts from a copy of participants, so the whole ledger is always in the result. For each
     * online participant in an FTB party team, the team's online members in the same level object
     * as the boss and within 4096 by m_20280_ are added.
     */
    private static Set<UUID> expandNearbyPartyMembers(MinecraftServer server, LivingEntity defeatedBoss, Set<UUID> participants) {
        Set<UUID> recipients = new LinkedHashSet<>(participants);
        try {
            // If the team manager is not loaded, the ledger is returned unchanged.
            if (!FTBTeamsAPI.api().isManagerLoaded()) {
                return recipients;
            }

            for (UUID participantId : participants) {
                // An offline participant cannot be matched to a team here and is skipped, but
                // still keeps their own credit.
                ServerPlayer participant = server.m_6846_().m_11259_(participantId);
                if (participant == null) {
                    continue;
                }

                Optional<Team> optionalTeam = FTBTeamsAPI.api().getManager().getTeamForPlayer(participant);
                if (optionalTeam.isEmpty() || !optionalTeam.get().isPartyTeam()) {
                    continue;
                }

                for (ServerPlayer member : optionalTeam.get().getOnlineMembers()) {
                    // The level check compares references, not level ids.
                    if (member.m_284548_() == defeatedBoss.m_9236_()
                            && member.m_20280_(defeatedBoss) <= PARTY_CREDIT_RADIUS_SQUARED) {
                        recipients.add(member.m_20148_());
                    }
                }
            }
        } catch (RuntimeException exception) {
            // Proximity expansion is an enhancement, not a prerequisite for recording
            // the directly damaging player's victory.
            SoulRiseCore.LOGGER.error("SoulRise Core could not expand nearby FTB party credit; actual participants remain credited", exception);
        }
        return recipients;
    }

    /**
     * Uses the entity given by m_7639_. That entity is returned if it is a ServerPlayer; for a
     * tamed animal, its owner is returned if the owner is a ServerPlayer; otherwise the result is
     * null.
     */
    private static ServerPlayer resolvePlayer(DamageSource source) {
        Entity causingEntity = source.m_7639_();
        if (causingEntity instanceof ServerPlayer player) {
            return player;
        }
        if (causingEntity instanceof TamableAnimal tamable && tamable.m_269323_() instanceof ServerPlayer owner) {
            return owner;
        }
        return null;
    }

    /**
     * Returns a new mutable set in stored order, so callers may add to it and write it back.
     * Malformed parts are dropped rather than failing the whole read.
     */
    private static Set<UUID> readParticipants(LivingEntity entity) {
        Set<UUID> participants = new LinkedHashSet<>();
        String encoded = entity.getPersistentData().m_128461_(PARTICIPANTS_KEY);
        if (encoded.isEmpty()) {
            return participants;
        }

        // split takes a regular expression, which is why the pipe is escaped.
        for (String value : encoded.split("\\|")) {
            try {
                participants.add(UUID.fromString(value));
            } catch (IllegalArgumentException ignored) {
                // Ignore malformed UUIDs instead of failing the boss death event.
            }
        }
        return participants;
    }

    /**
     * The inverse of readParticipants: {u1, u2} becomes "u1|u2", and an empty set stores the empty
     * string.
     */
    private static void writeParticipants(LivingEntity entity, Set<UUID> participants) {
        String encoded = participants.stream()
                .map(UUID::toString)
                .reduce((left, right) -> left + "|" + right)
                .orElse("");
        entity.getPersistentData().m_128359_(PARTICIPANTS_KEY, encoded);
    }

    private static ResourceLocation id(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /**
     * Only crediting bosses are added, and putIfAbsent keeps the first one seen for a shared key.
     * Map.copyOf makes the result unmodifiable and does not keep insertion order.
     */
    private static Map<String, BossDefinition> bossesByCompletionKey() {
        Map<String, BossDefinition> bosses = new LinkedHashMap<>();
        for (BossDefinition boss : TRACKED_BOSSES.values()) {
            if (boss.creditsVictory()) {
                bosses.putIfAbsent(boss.completionKey(), boss);
            }
        }
        return Map.copyOf(bosses);
    }

    /**
     * Reward points in this table run from 0 to 3. The shorter add overloads default to one point
     * and no final-life field.
     */
    private static Map<ResourceLocation, BossDefinition> trackedBosses() {
        // finalLifeNbt names an integer NBT field that must be at or below zero for a
        // death to count; all other bosses count on their first death. Carriers share
        // a completion key but never credit a victory themselves.
        Map<ResourceLocation, BossDefinition> bosses = new LinkedHashMap<>();

        add(bosses, "mowziesmobs", "ferrous_wroughtnaut", "soulrise_tier1_ferrous_wroughtnaut", "Ferrous Wroughtnaut", 2);
        add(bosses, "mowziesmobs", "frostmaw", "soulrise_tier1_frostmaw", "Frostmaw", 2);
        add(bosses, "mowziesmobs", "umvuthi", "soulrise_e1_umvuthi", "Umvuthi, the Sunbird");
        // Uses the finalLifeNbt overload with the field "Lives" and the default single point.
        add(bosses, "mutantmonsters", "mutant_zombie", "soulrise_tier1_mutant_zombie", "Mutant Zombie", "Lives");

        add(bosses, "irons_spellbooks", "dead_king", "soulrise_tier2_dead_king", "Dead King", 3);
        // The entity path and the completion key differ here: the graveyard lich is recorded under
        // the corrupted champion key.
        add(bosses, "graveyard", "lich", "soulrise_tier2_corrupted_champion", "Corrupted Champion", 0);
        add(bosses, "stalwart_dungeons", "nether_keeper", "soulrise_tier2_nether_keeper", "Nether Keeper", 0);

        add(bosses, "cataclysm", "ignis", "soulrise_tier3_ignis", "Ignis", 0);
        add(bosses, "cataclysm", "ender_guardian", "soulrise_tier3_ender_guardian", "Ender Guardian", 0);
        add(bosses, "alexscaves", "forsaken", "soulrise_tier3_forsaken", "Forsaken", 0);

        add(bosses, "mutantmonsters", "mutant_creeper", "soulrise_e1_mutant_creeper", "Mutant Creeper");
        add(bosses, "mutantmonsters", "mutant_skeleton", "soulrise_e1_mutant_skeleton", "Mutant Skeleton");
        add(bosses, "mutantmonsters", "mutant_enderman", "soulrise_e1_mutant_enderman", "Mutant Enderman");
        // Both first-stage ids collect ledgers under the same key as stage 2, and stage 2's entry
        // is the one that grants credit.
        addCarrier(bosses, "born_in_chaos_v1", "supreme_bonescaller", "soulrise_e1_supreme_bonescaller", "Supreme Bonescaller");
        addCarrier(bosses, "born_in_chaos_v1", "supreme_bonescaller_not_despawn", "soulrise_e1_supreme_bonescaller", "Supreme Bonescaller");
        add(bosses, "born_in_chaos_v1", "supreme_bonescaller_stage_2", "soulrise_e1_supreme_bonescaller", "Supreme Bonescaller");
        return Map.copyOf(bosses);
    }

    /**
     * Carrier entry: no final-life field, zero points and creditsVictory false.
     */
    private static void addCarrier(
            Map<ResourceLocation, BossDefinition> bosses,
            String namespace,
            String path,
            String completionKey,
            String displayName
    ) {
        ResourceLocation entityId = id(namespace, path);
        bosses.put(entityId, new BossDefinition(entityId, completionKey, displayName, null, 0, false));
    }

    /**
     * One point and no final-life field.
     */
    private static void add(
            Map<ResourceLocation, BossDefinition> bosses,
            String namespace,
            String path,
            String completionKey,
            String displayName
    ) {
        add(bosses, namespace, path, completionKey, displayName, null, 1);
    }

    private static void add(
            Map<ResourceLocation, BossDefinition> bosses,
            String namespace,
            String path,
            String completionKey,
            String displayName,
            int rewardPoints
    ) {
        add(bosses, namespace, path, completionKey, displayName, null, rewardPoints);
    }

    private static void add(
            Map<ResourceLocation, BossDefinition> bosses,
            String namespace,
            String path,
            String completionKey,
            String displayName,
            String finalLifeNbt
    ) {
        add(bosses, namespace, path, completionKey, displayName, finalLifeNbt, 1);
    }

    /**
     * Every crediting entry ends up here. A later put with the same entity id replaces the earlier
     * entry.
     */
    private static void add(
            Map<ResourceLocation, BossDefinition> bosses,
            String namespace,
            String path,
            String completionKey,
            String displayName,
            String finalLifeNbt,
            int rewardPoints
    ) {
        ResourceLocation entityId = id(namespace, path);
        bosses.put(entityId, new BossDefinition(entityId, completionKey, displayName, finalLifeNbt, rewardPoints, true));
    }

    /**
     * A null finalLifeNbt means any death counts, and creditsVictory false marks a carrier.
     */
    private record BossDefinition(
            ResourceLocation entityId,
            String completionKey,
            String displayName,
            String finalLifeNbt,
            int rewardPoints,
            boolean creditsVictory
    ) {
    }
}

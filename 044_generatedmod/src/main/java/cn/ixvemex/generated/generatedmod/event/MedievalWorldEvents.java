/*
 * Hooks Forge game events to drive story progress and to keep villages guarded. Login and clone
 * events hand players to StoryProgress. A server player's kill of ELDER_VAMPIRE or CORRUPTED_POPE,
 * or being near a live CorruptedPopeEntity, passes a stage number to StoryProgress.advance. Every
 * 200 server ticks, each level that passes a dimension and game-rule check is scanned around each
 * player, and missing VILLAGE_GUARD NPCs are spawned there until the quota is met or a spawn
 * fails.
 */
package cn.ixvemex.generated.generatedmod.event;

import cn.ixvemex.generated.generatedmod.entity.CorruptedPopeEntity;
import cn.ixvemex.generated.generatedmod.entity.MedievalNpcEntity;
import cn.ixvemex.generated.generatedmod.entity.MedievalRole;
import cn.ixvemex.generated.generatedmod.registry.ModEntities;
import cn.ixvemex.generated.generatedmod.story.StoryProgress;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "custom_world_planner", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MedievalWorldEvents {
    /**
     * Server ticks between village scans; onServerTick runs a scan only when m_129921_ is a
     * multiple of this.
     */
    private static final int VILLAGE_SCAN_INTERVAL = 200;

    private MedievalWorldEvents() { }

    @SubscribeEvent
    public static void onLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            StoryProgress.giveCodexIfNeeded(player);
        }
    }

    @SubscribeEvent
    public static void onClone(final PlayerEvent.Clone event) {
        StoryProgress.copyPersistentProgress(event.getOriginal(), event.getEntity());
    }

    @SubscribeEvent
    public static void onLivingDeath(final LivingDeathEvent event) {
        // The handler ends unless the source's m_7639_ is a ServerPlayer and the dying entity is a
        // MedievalNpcEntity.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || !(event.getEntity() instanceof MedievalNpcEntity npc)) {
            return;
        }
        // Only two roles pass a stage to advance, 2 for ELDER_VAMPIRE and 4 for CORRUPTED_POPE;
        // other NPC deaths do nothing.
        if (npc.role() == MedievalRole.ELDER_VAMPIRE) {
            StoryProgress.advance(player, 2);
        } else if (npc.role() == MedievalRole.CORRUPTED_POPE) {
            StoryProgress.advance(player, 4);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(final TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase, only when f_19797_ is a multiple of 40, and only while the
        // stored stage is below 3, so the box query stops once stage 3 is reached.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 40 != 0 || StoryProgress.stage(player) >= 3) {
            return;
        }
        final AABB arena = player.m_20191_().m_82400_(48.0D);
        // One CorruptedPopeEntity passing m_6084_ inside the player's box grown by 48 blocks is
        // enough to pass stage 3 to advance.
        if (!player.m_284548_().m_6443_(CorruptedPopeEntity.class, arena, pope -> pope.m_6084_()).isEmpty()) {
            StoryProgress.advance(player, 3);
        }
    }

    @SubscribeEvent
    public static void onServerTick(final TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % VILLAGE_SCAN_INTERVAL != 0) {
            return;
        }
        for (final ServerLevel level : event.getServer().m_129785_()) {
            // Guard upkeep runs only in the level equal to Level.f_46428_, and only while the
            // f_46134_ game rule is on.
            if (level.m_46472_() == Level.f_46428_ && level.m_46469_().m_46207_(GameRules.f_46134_)) {
                maintainVillageGuards(level);
            }
        }
    }

    private static void maintainVillageGuards(final ServerLevel level) {
        // The set is created on each call, so de-duplication by cell covers one scan of one level.
        final Set<Long> scannedAreas = new HashSet<>();
        for (final ServerPlayer player : level.m_6907_()) {
            final BlockPos center = player.m_20183_();
            if (!level.m_8802_(center)) {
                continue;
            }
            // One scan per 64x64 block cell, even when several players share it
            final long areaKey = ((long) (center.m_123341_() >> 6) & 0xFFFFFFFFL) | (((long) (center.m_123343_() >> 6) & 0xFFFFFFFFL) << 32);
            // add returns false for a cell already seen in this scan. The key puts cell x in the
            // low 32 bits and cell z in the high 32 bits. The masks stop a negative cell, such as
            // x = -1 giving cell -1, from sign-extending over the z half.
            if (!scannedAreas.add(areaKey)) {
                continue;
            }
            final AABB area = new AABB(center).m_82377_(48.0D, 18.0D, 48.0D);
            // Adults are villagers that pass m_6084_ and fail m_6162_; guards are
            // MedievalNpcEntity instances that pass m_6084_ and have the VILLAGE_GUARD role.
            final int adults = level.m_6443_(Villager.class, area, villager -> villager.m_6084_() && !villager.m_6162_()).size();
            final int guards = level.m_6443_(MedievalNpcEntity.class, area, npc -> npc.m_6084_() && npc.role() == MedievalRole.VILLAGE_GUARD).size();
            // The quota is (adults + 3) / 4, passed to Mth.m_14045_ with bounds 1 and 6; for
            // example, 9 adults give 12 / 4 = 3.
            final int desired = Mth.m_14045_((adults + 3) / 4, 1, 6);
            // Starting at the current guard count spawns only the shortfall: 1 guard against a
            // quota of 3 tries indices 1 and 2. The first failed spawn ends the loop for this
            // cell.
            for (int index = guards; index < desired; index++) {
                if (!spawnVillageGuard(level, center, index)) {
                    break;
                }
            }
        }
    }

    private static boolean spawnVillageGuard(final ServerLevel level, final BlockPos center, final int index) {
        final MedievalNpcEntity guard = (MedievalNpcEntity) ((EntityType) ModEntities.VILLAGE_GUARD.get()).m_20615_(level);
        if (guard == null) {
            return false;
        }
        for (int attempt = 0; attempt < 12; attempt++) {
            // Seeds vary with guard index and attempt, so each try points another way, and the 7 +
            // attempt multiplier grows the offset from 7 on the first try to 18 on the twelfth.
            final int angleSeed = index * 11 + attempt * 7;
            final int x = center.m_123341_() + Mth.m_14143_(Mth.m_14089_(angleSeed) * (7 + attempt));
            final int z = center.m_123343_() + Mth.m_14143_(Mth.m_14031_(angleSeed) * (7 + attempt));
            final BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, center.m_123342_(), z));
            if (!level.m_46749_(surface) || !level.m_8802_(surface)) {
                continue;
            }
            guard.m_7678_(surface.m_123341_() + 0.5D, surface.m_123342_(), surface.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
            // A position failing m_45786_ moves on to the next attempt; after twelve misses the
            // method returns false.
            if (level.m_45786_(guard)) {
                guard.m_6518_(level, level.m_6436_(surface), MobSpawnType.EVENT, null, null);
                guard.m_21530_();
                // The result of m_7967_ decides whether the caller goes on to the next guard.
                return level.m_7967_(guard);
            }
        }
        return false;
    }
}

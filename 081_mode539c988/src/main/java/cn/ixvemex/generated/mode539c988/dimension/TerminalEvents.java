/*
 * Drives periodic activity in the terminal dimension from the server tick. Nothing runs unless
 * that level exists and has players, and then only on every 60th game tick. On those ticks it
 * builds the lobby if needed, generates structures around each non-spectator and advances the
 * boss, all against the level's shared TerminalWorldData. Every 240 ticks it may play station
 * announcements and spawn at most one sky train. Every 1200 ticks, on a one-in-three roll, it may
 * send at most one passing train through a rail site.
 */
package cn.ixvemex.generated.mode539c988.dimension;

import cn.ixvemex.generated.mode539c988.entity.TrainEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class TerminalEvents {
    private TerminalEvents() {
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        ServerLevel level = event.getServer().getLevel(TerminalDimension.KEY);
        if (level == null || level.players().isEmpty()) {
            return;
        }

        long time = level.getGameTime();
        // Because 240 and 1200 are multiples of 60, the later checks only ever see ticks that
        // already passed this gate; tick 1200, for example, passes all three.
        if (time % 60L != 0L) {
            return;
        }

        TerminalWorldData data = TerminalWorldData.get(level);
        // The lobby step is attempted only while returnPortalBuilt is still false.
        if (!data.returnPortalBuilt) {
            TerminalStructures.ensureLobby(level, data);
        }
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator()) {
                TerminalStructures.aroundPlayer(level, data, player.blockPosition());
            }
        }

        // 站台语音只在玩家靠近站台时触发。
        if (time % 240L == 0L) {
            for (ServerPlayer player : level.players()) {
                if (!player.isSpectator()) {
                    tryStationAnnouncement(level, data, player);
                }
            }
        }

        // 空中列车是环境氛围：只有玩家附近空域没有空中列车时才生成一列。
        if (time % 240L == 0L) {
            for (ServerPlayer player : level.players()) {
                // Stop at the first player who gets a train, so one cycle adds at most one sky
                // train; a failed attempt moves on to the next player.
                if (!player.isSpectator() && trySkyTrain(level, player)) {
                    break;
                }
            }
        }

        TerminalBoss.tick(level, data);

        // 低频随机生成穿站列车，每次最多一列。
        if (time % 1200L == 0L && level.random.nextInt(3) == 0) {
            for (ServerPlayer player : level.players()) {
                if (!player.isSpectator() && tryPassingTrain(level, data, player)) {
                    break;
                }
            }
        }
    }

    /**
     * Sites are checked in list order. The first site within 20 blocks on X and 22 on Z, whose
     * loaded roof block is white concrete, ends the search. It plays the announcement with a
     * 7-in-8 chance, and on the 1-in-8 skip no later site is tried.
     */
    private static void tryStationAnnouncement(ServerLevel level, TerminalWorldData data, ServerPlayer player) {
        for (TerminalWorldData.RailSite site : data.railSites) {
            // 限制高度，避免跨楼层误响。
            if (Math.abs(player.getY() - 2.0D) > 12.0D) {
                return;
            }
            if (Math.abs(player.getX() - site.x()) > 20.0D || Math.abs(player.getZ() - site.z()) > 22.0D) {
                continue;
            }
            BlockPos roof = new BlockPos(site.x() + 7, 7, site.z());
            if (!level.hasChunkAt(roof) || !level.getBlockState(roof).is(Blocks.WHITE_CONCRETE)) {
                continue;
            }
            if (level.random.nextInt(8) == 0) {
                return;
            }
            level.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.AMBIENT, 0.85F, 1.4F);
            // nextInt(4) + 1 gives 1 to 4, choosing one of four announcement keys.
            int number = level.random.nextInt(4) + 1;
            player.displayClientMessage(Component.translatable("message.mod_e539c988.station_announcement." + number), true);
            return;
        }
    }

    private static boolean trySkyTrain(ServerLevel level, ServerPlayer player) {
        // Any sky train inside this box, 110 blocks out horizontally and 85 vertically, blocks a
        // new one.
        AABB nearby = player.getBoundingBox().inflate(110.0D, 85.0D, 110.0D);
        if (!level.getEntitiesOfClass(TrainEntity.class, nearby, TrainEntity::isSkyTrain).isEmpty()) {
            return false;
        }
        boolean alongZ = level.random.nextBoolean();
        boolean forward = level.random.nextBoolean();
        // 航线与玩家的横向偏移为 5 到 17 格，随机取左右。
        double side = 5.0D + level.random.nextInt(13);
        if (level.random.nextBoolean()) {
            side = -side;
        }
        // The route height is 13 to 22 blocks above the player.
        double yy = player.getY() + 13.0D + level.random.nextInt(10);
        // 起点和终点分别在玩家前后 24 格处。
        double distance = 24.0D;
        Vec3 center = new Vec3(player.getX(), yy, player.getZ());
        // With alongZ true, forward true and side 9, begin is (x+9, yy, z-24) and end is (x+9, yy,
        // z+24). With alongZ false the axes swap, so the 48-block line runs along X.
        Vec3 begin = center.add(alongZ ? side : (forward ? -distance : distance), 0.0D, alongZ ? (forward ? -distance : distance) : side);
        Vec3 end = center.add(alongZ ? side : (forward ? distance : -distance), 0.0D, alongZ ? (forward ? distance : -distance) : side);
        // Both ends must lie in loaded chunks; otherwise this player is skipped and the caller
        // tries the next one.
        if (!level.hasChunkAt(BlockPos.containing(begin)) || !level.hasChunkAt(BlockPos.containing(end))) {
            return false;
        }
        TrainEntity train = TrainEntity.createDilemmaTrain(level, begin, List.of(end));
        train.setSkyTrain(true);
        if (!level.addFreshEntity(train)) {
            return false;
        }
        level.playSound(null, BlockPos.containing(begin), SoundEvents.MINECART_RIDING, SoundSource.AMBIENT, 0.75F, 0.45F);
        return true;
    }

    /**
     * Picks the first site where the player is within 10 of y 2, within 16 across the track and at
     * least 3 blocks inside either end. With halfLength 40, a player 38 along the track fails
     * because 38 > 37.
     */
    private static boolean tryPassingTrain(ServerLevel level, TerminalWorldData data, ServerPlayer player) {
        for (TerminalWorldData.RailSite site : data.railSites) {
            if (Math.abs(player.getY() - 2.0D) > 10.0D) {
                continue;
            }
            double lateral = site.alongZ() ? Math.abs(player.getX() - site.x()) : Math.abs(player.getZ() - site.z());
            double longitudinal = site.alongZ() ? Math.abs(player.getZ() - site.z()) : Math.abs(player.getX() - site.x());
            if (lateral > 16.0D || longitudinal > site.halfLength() - 3) {
                continue;
            }
            BlockPos check = new BlockPos(site.x(), 1, site.z());
            if (!level.hasChunkAt(check)) {
                continue;
            }
            int half = site.halfLength();
            boolean forward = level.random.nextBoolean();
            // The train runs the full site length, end to end, centred on the track block at y
            // 1.12.
            Vec3 begin = new Vec3(site.x() + 0.5D, 1.12D, site.z() + 0.5D)
                    .add(site.alongZ() ? 0.0D : (forward ? -half : half), 0.0D, site.alongZ() ? (forward ? -half : half) : 0.0D);
            Vec3 end = new Vec3(site.x() + 0.5D, 1.12D, site.z() + 0.5D)
                    .add(site.alongZ() ? 0.0D : (forward ? half : -half), 0.0D, site.alongZ() ? (forward ? half : -half) : 0.0D);
            TrainEntity train = TrainEntity.createDilemmaTrain(level, begin, List.of(end));
            // True is returned whatever addFreshEntity gives, so the caller stops at the first
            // site reached here.
            level.addFreshEntity(train);
            level.playSound(null, check, SoundEvents.END_PORTAL_SPAWN, SoundSource.AMBIENT, 0.8F, 0.6F);
            return true;
        }
        return false;
    }
}

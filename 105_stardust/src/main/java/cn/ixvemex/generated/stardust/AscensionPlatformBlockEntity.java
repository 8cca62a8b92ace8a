/*
 * Runs a three-phase ascension ritual on the server. When a starshot hit reaches onStarshotHit and
 * the player and surroundings qualify, it records the player, their level and a start height, then
 * enters phase 1. tick then drives phase 1, a particle column rising to the top height; phase 2,
 * particles converging on the player for level × 20 ticks; and phase 3, a one-second wait before
 * performAscension and a sync. Every tick also refreshes the block's IRON_COUNT and SKY_OPEN
 * state, and the ritual resets if its player is gone, not a mage or at a different level.
 */
package cn.ixvemex.generated.stardust;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class AscensionPlatformBlockEntity extends BlockEntity {
    private static final String PHASE_TAG = "RitualPhase";
    private static final String TICKS_TAG = "RitualTicks";
    private static final String PLAYER_TAG = "RitualPlayer";
    private static final String START_Y_TAG = "RitualStartY";
    private static final String REQUIRED_LEVEL_TAG = "RitualRequiredLevel";

    /**
     * 0 is idle, 1 rising, 2 converging and 3 completing; tick sends any value above 2 to the
     * completion step.
     */
    private int ritualPhase;
    private int ritualTicks;
    private UUID ritualPlayer;
    private int ritualStartY;
    /**
     * Level captured at the start. tick aborts the ritual if the player's level differs from it,
     * and it sets both the convergence length and the particle spread.
     */
    private int ritualRequiredLevel;

    public AscensionPlatformBlockEntity(BlockPos pos, BlockState state) {
        super(StardustBlockEntities.ASCENSION_PLATFORM.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, AscensionPlatformBlockEntity platform) {
        if (level.f_46443_) {
            return;
        }

        // The state refresh runs even while idle, so iron and sky changes show without needing a
        // neighbour update.
        updateState(level, pos);
        if (platform.ritualPhase == 0) {
            return;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // The ritual is aborted if its player leaves, stops being a mage or changes level
        ServerPlayer player = platform.findPlayer(serverLevel);
        if (player == null || !StardustData.isMage(player) || StardustData.level(player) != platform.ritualRequiredLevel) {
            platform.resetRitual();
            return;
        }

        if (platform.ritualPhase == 1) {
            platform.tickRising(serverLevel);
        } else if (platform.ritualPhase == 2) {
            platform.tickConvergence(serverLevel, player);
        } else {
            platform.tickCompletion(serverLevel, player);
        }
    }

    public static void updateState(Level level, BlockPos pos) {
        if (level.f_46443_) {
            return;
        }

        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof AscensionPlatformBlock)) {
            return;
        }

        int count = countStarIron(level, pos);
        boolean skyOpen = level.m_45527_(pos.m_7494_());
        // Writes only when a value differs, so an unchanged platform causes no block update each
        // tick; flag 3 notifies neighbours and sends the change to clients.
        if (state.m_61143_(AscensionPlatformBlock.IRON_COUNT) != count
                || state.m_61143_(AscensionPlatformBlock.SKY_OPEN) != skyOpen) {
            level.m_7731_(pos, state.m_61124_(AscensionPlatformBlock.IRON_COUNT, count).m_61124_(AscensionPlatformBlock.SKY_OPEN, skyOpen), 3);
        }
    }

    // Counts star iron blocks in the 3x3 layer directly below the platform
    private static int countStarIron(Level level, BlockPos pos) {
        int count = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                cursor.m_122178_(pos.m_123341_() + x, pos.m_123342_() - 1, pos.m_123343_() + z);
                if (level.m_8055_(cursor).m_60713_(StardustBlocks.STAR_IRON_BLOCK.get())) {
                    count++;
                }
            }
        }
        return count;
    }

    public void onStarshotHit(ServerPlayer player) {
        // A hit during a running ritual is ignored, so it can neither restart the ritual nor
        // switch it to another player.
        if (f_58857_ == null || f_58857_.f_46443_ || ritualPhase != 0 || !canStart(player)) {
            return;
        }

        ritualPlayer = player.m_20148_();
        ritualRequiredLevel = StardustData.level(player);
        // The column and the start particles begin one block above the platform.
        ritualStartY = f_58858_.m_123342_() + 1;
        ritualTicks = 0;
        ritualPhase = 1;
        m_6596_();

        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.0f, 0.8f);
        if (f_58857_ instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123810_, f_58858_.m_123341_() + 0.5, ritualStartY, f_58858_.m_123343_() + 0.5, 24, 0.35, 0.15, 0.35, 0.02);
        }
    }

    private boolean canStart(Player player) {
        // The player must be a mage with full experience and below level 11, the level at which
        // LEVEL_MAX is awarded.
        if (!StardustData.isMage(player) || !StardustData.experienceFull(player) || StardustData.level(player) >= 11) {
            return false;
        }
        if (f_58857_ == null) {
            return false;
        }
        // Outside the aether the ritual needs a clear night
        boolean aether = "aether".equals(f_58857_.m_46472_().m_135782_().m_135827_());
        if (!aether && (!f_58857_.m_46462_() || f_58857_.m_46471_() || f_58857_.m_46470_())) {
            return false;
        }
        if (!f_58857_.m_45527_(f_58858_.m_7494_())) {
            return false;
        }
        // Iron needed equals the player's level capped at 9: a level-4 mage needs 4 of the 9
        // cells, while levels 9 and 10 both need all 9.
        return countStarIron(f_58857_, f_58858_) >= Math.min(9, StardustData.level(player));
    }

    private int ritualTopY(ServerLevel level) {
        // The top is 30 blocks above the start, clamped to one below the level's height limit.
        return Math.min(ritualStartY + 30, level.m_151558_() - 1);
    }

    private void tickRising(ServerLevel level) {
        ritualTicks++;
        int targetY = ritualTopY(level);
        // The column climbs one block every 5 ticks, so a full 30-block rise takes 150 ticks, and
        // less if the height limit lowers the target.
        int currentY = Math.min(targetY, ritualStartY + ritualTicks / 5);
        if (ritualTicks % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, f_58858_.m_123341_() + 0.5, currentY, f_58858_.m_123343_() + 0.5, 3, 0.12, 0.10, 0.12, 0.01);
            level.m_8767_(ParticleTypes.f_123790_, f_58858_.m_123341_() + 0.5, currentY, f_58858_.m_123343_() + 0.5, 2, 0.10, 0.08, 0.10, 0.01);
        }
        if (currentY >= targetY) {
            ritualPhase = 2;
            ritualTicks = 0;
            m_6596_();
        }
    }

    private void tickConvergence(ServerLevel level, ServerPlayer player) {
        ritualTicks++;
        if (ritualTicks % 20 == 0) {
            // Spread grows with level and is at least 1: particles spawn within ±level blocks
            // horizontally and between topY − 1 and topY + 2 vertically.
            int radius = Math.max(1, ritualRequiredLevel);
            int topY = ritualTopY(level);
            for (int i = 0; i < 5; i++) {
                double x = f_58858_.m_123341_() + 0.5 + (level.m_213780_().m_188500_() * 2.0 - 1.0) * radius;
                double z = f_58858_.m_123343_() + 0.5 + (level.m_213780_().m_188500_() * 2.0 - 1.0) * radius;
                double y = topY + level.m_213780_().m_188500_() * 3.0 - 1.0;
                // Velocity is the unit vector from the spawn point toward the player, scaled to
                // 0.65; a count of 0 makes the speed and offsets be sent as that motion.
                Vec3 velocity = player.m_146892_().m_82492_(x, y, z).m_82541_().m_82490_(0.65);
                level.m_8624_(player, ParticleTypes.f_123790_, true, x, y, z, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0);
            }
            player.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0));
            level.m_8767_(ParticleTypes.f_123815_, player.m_20185_(), player.m_20227_(0.6), player.m_20189_(), 4, 0.15, 0.15, 0.15, 0.03);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12211_.m_203334_(), SoundSource.PLAYERS, 1.0f, 1.0f);
        }
        // Phase 2 lasts level × 20 ticks: a level-5 mage converges for 100 ticks and gets pulses
        // at ticks 20, 40, 60, 80 and 100 before phase 3 starts.
        if (ritualTicks >= ritualRequiredLevel * 20) {
            ritualPhase = 3;
            ritualTicks = 0;
            m_6596_();
        }
    }

    private void tickCompletion(ServerLevel level, ServerPlayer player) {
        ritualTicks++;
        // Fires once, 20 ticks into phase 3, and the reset at its end returns the platform to
        // idle.
        if (ritualTicks == 20) {
            level.m_8767_(ParticleTypes.f_123790_, player.m_20185_(), player.m_20227_(1.0), player.m_20189_(), 180, 1.3, 1.2, 1.3, 0.08);
            level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20227_(1.0), player.m_20189_(), 60, 0.8, 1.0, 0.8, 0.08);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0f, 1.0f);
            StardustData.performAscension(player);
            // The sync comes after performAscension, so the data sent includes the ascension's
            // changes.
            Network.sync(player);
            resetRitual();
        }
    }

    private ServerPlayer findPlayer(ServerLevel level) {
        return ritualPlayer == null ? null : level.m_7654_().m_6846_().m_11259_(ritualPlayer);
    }

    /**
     * ritualStartY and ritualRequiredLevel are left as they are, because onStarshotHit overwrites
     * both before the next ritual starts.
     */
    private void resetRitual() {
        ritualPhase = 0;
        ritualTicks = 0;
        ritualPlayer = null;
        m_6596_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        ritualPhase = tag.m_128451_(PHASE_TAG);
        ritualTicks = tag.m_128451_(TICKS_TAG);
        // The player id is read only if present, since saving leaves it out whenever no ritual
        // player is set.
        ritualPlayer = tag.m_128403_(PLAYER_TAG) ? tag.m_128342_(PLAYER_TAG) : null;
        ritualStartY = tag.m_128451_(START_Y_TAG);
        ritualRequiredLevel = tag.m_128451_(REQUIRED_LEVEL_TAG);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_(PHASE_TAG, ritualPhase);
        tag.m_128405_(TICKS_TAG, ritualTicks);
        if (ritualPlayer != null) {
            tag.m_128362_(PLAYER_TAG, ritualPlayer);
        }
        tag.m_128405_(START_Y_TAG, ritualStartY);
        tag.m_128405_(REQUIRED_LEVEL_TAG, ritualRequiredLevel);
    }

    @Override
    public Packet m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }
}

package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class VoidGuard {
    // How far to search outward (in blocks) for ground.
    private static final int SEARCH_RADIUS = 48;
    // Ticks to wait before retrying a failed rescue (cheap cooldown so we don't scan every tick).
    private static final long RETRY_DELAY = 40;
    // Protection window handed to LaunchFallGuard after a rescue.
    private static final long FALL_GRACE = 100;
    // How many blocks below the column top to probe.
    private static final int EXTRA_DEPTH_PROBE = 8;
    /**
     * Game-time tick before which no new rescue attempt is made; stored in the entity's persistent
     * data.
     */
    private static final String NEXT_TRY = "ChiyouVoidGuardNextTry";

    private VoidGuard() {}

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Spectators and dead players are never rescued.
        if (!player.m_6084_() || player.m_5833_()) return;
        if (!ChiyouSwordItem.carried(player)) return;
        if (ShadowlessEscape.isActive(player)) return;
        if (Phase2WorldEvents.actionsBlocked(player)) return;
        ServerLevel level = player.m_284548_();
        if (!playerInDanger(level, player)) return;
        rescueIfInDanger(player);
    }

    /** Gives the boss the same void rescue as players. */
    public static void rescueBossIfInDanger(MoonRainbowWarden boss) {
        if (!(boss.m_9236_() instanceof ServerLevel level)) return;
        if (!boss.m_6084_()) return;
        Vec3 pos = boss.m_20182_();
        // Checks the same void conditions as players do, but leaves out the stuck-in-block checks.
        boolean inVoid = Double.isNaN(pos.f_82480_) || Double.isInfinite(pos.f_82480_)
                || pos.f_82480_ < level.m_141937_() - 1.0
                || !level.m_6857_().m_61937_(boss.m_20183_());
        if (inVoid) rescueIfInDanger(boss);
    }

    private static void rescueIfInDanger(net.minecraft.world.entity.LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        CompoundTag data = entity.getPersistentData();
        // An absent key reads as 0, so the first attempt always runs.
        if (now < data.m_128454_(NEXT_TRY)) return;
        BlockPos safe = findSafeGround(level, entity);
        if (safe == null) {
            // No safe ground found: retry later rather than scanning every tick.
            data.m_128356_(NEXT_TRY, now + RETRY_DELAY);
            return;
        }
        rescue(level, entity, safe);
    }

    private static boolean playerInDanger(ServerLevel level, ServerPlayer player) {
        Vec3 pos = player.m_20182_();
        if (Double.isNaN(pos.f_82480_) || Double.isInfinite(pos.f_82480_)) return true;
        // Below the build range / low void.
        if (pos.f_82480_ < level.m_141937_() - 1.0) return true;
        // Outside the world border.
        if (!level.m_6857_().m_61937_(player.m_20183_())) return true;
        // Stuck inside a block.
        if (player.m_5830_()) return true;
        BlockPos feet = player.m_20183_();
        // Buried with both feet and head in this block.
        return level.m_8055_(feet).m_60713_(Blocks.f_152499_) && level.m_8055_(feet.m_7494_()).m_60713_(Blocks.f_152499_);
    }

    private static BlockPos findSafeGround(ServerLevel level, net.minecraft.world.entity.LivingEntity entity) {
        int cx = Mth.m_14107_(entity.m_20185_());
        int cz = Mth.m_14107_(entity.m_20189_());
        // First try a tight ring near their current column, then widen outward.
        BlockPos best = scanRings(level, entity, cx, cz);
        if (best != null) return best;
        // World spawn as a last resort so an escape still lands somewhere real.
        BlockPos spawn = level.m_220360_();
        // Falls back to scanning rings around world spawn, so a rescue can succeed even when
        // nothing near the entity is standable.
        return scanRings(level, entity, spawn.m_123341_(), spawn.m_123343_());
    }

    private static BlockPos scanRings(ServerLevel level, net.minecraft.world.entity.LivingEntity entity, int cx, int cz) {
        // Checks at most 1 + 8·(1+…+48) = 9409 columns per centre, nearest ring first.
        for (int radius = 0; radius <= SEARCH_RADIUS; radius++) {
            int cells = radius == 0 ? 1 : 8 * radius;
            for (int i = 0; i < cells; i++) {
                int x = cx, z = cz;
                if (radius > 0) {
                    // Walk the perimeter of a square ring.
                    int side = i / (2 * radius);
                    int step = i % (2 * radius);
                    switch (side) {
                        case 0 -> { x = cx - radius; z = cz - radius + step; }
                        case 1 -> { x = cx + step; z = cz + radius; }
                        case 2 -> { x = cx + radius; z = cz + radius - step; }
                        default -> { x = cx + radius - step; z = cz - radius; }
                    }
                }
                BlockPos spot = standableColumn(level, entity, x, z);
                if (spot != null) return spot;
            }
        }
        return null;
    }

    /** Find a spot at or just below the top of this column that is safe to stand on. */
    private static BlockPos standableColumn(ServerLevel level, net.minecraft.world.entity.LivingEntity entity, int x, int z) {
        // Unloaded columns are skipped so the scan never loads chunks.
        if (!level.m_46805_(new BlockPos(x, 0, z))) return null;
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        BlockPos spot = standableAt(level, entity, x, top, z);
        if (spot != null) return spot;
        // Also probes up to 8 blocks below the heightmap top, stopping above the minimum build
        // height.
        int y = top - 1;
        for (int step = 0; step < EXTRA_DEPTH_PROBE && y > level.m_141937_(); step++, y--) {
            spot = standableAt(level, entity, x, y, z);
            if (spot != null) return spot;
        }
        return null;
    }

    private static BlockPos standableAt(ServerLevel level, net.minecraft.world.entity.LivingEntity entity, int x, int y, int z) {
        BlockPos feet = new BlockPos(x, y, z);
        if (level.m_151570_(feet) || !level.m_46805_(feet)) return null;
        if (!level.m_6857_().m_61937_(feet)) return null;
        // The entity's bounding box must fit at the spot, centred in the block.
        if (!entity.m_20229_(x + 0.5 - entity.m_20185_(), y - entity.m_20186_(), z + 0.5 - entity.m_20189_())) return null;
        BlockState floor = level.m_8055_(feet.m_7495_());
        if (!floor.m_280555_()) return null;
        // A floor that holds a fluid, such as a waterlogged block, is turned down.
        if (!floor.m_60819_().m_76178_()) return null;
        // These floor blocks are never accepted as landing spots.
        if (floor.m_60713_(Blocks.f_152499_) || floor.m_60713_(Blocks.f_50128_) || floor.m_60713_(Blocks.f_50450_)
                || floor.m_60713_(Blocks.f_50083_) || floor.m_60713_(Blocks.f_50084_)) return null;
        // The feet block must not hold any fluid.
        if (!level.m_8055_(feet).m_60819_().m_76178_()) return null;
        return feet;
    }

    private static void rescue(ServerLevel level, net.minecraft.world.entity.LivingEntity entity, BlockPos spot) {
        Vec3 from = entity.m_20182_();
        double x = spot.m_123341_() + 0.5;
        double y = spot.m_123342_();
        double z = spot.m_123343_() + 0.5;

        // Clear no-gravity before moving them to safety.
        entity.m_20242_(false);
        if (entity instanceof ServerPlayer player) {
            // The player overload of the teleport call is used so the position is also sent to
            // their client.
            player.m_6021_(x, y, z);
        } else {
            entity.m_6021_(x, y, z);
        }
        entity.m_20256_(Vec3.f_82478_);
        // Fall distance and velocity are reset so the drop into the void does no damage on
        // landing.
        entity.m_183634_();
        // Keeps fall protection active for 100 ticks after the rescue.
        LaunchFallGuard.protect(entity, level.m_46467_() + FALL_GRACE);
        // Forces a motion sync so clients see the zeroed velocity.
        entity.f_19864_ = true;

        level.m_8767_(ParticleTypes.f_123810_, from.f_82479_, from.f_82480_ + 1.0, from.f_82481_, 26, 0.55, 0.75, 0.55, 0.03);
        level.m_8767_(ParticleTypes.f_123760_, x, y + 1.0, z, 24, 0.45, 0.7, 0.45, 0.0);
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.7f);
        level.m_6263_(null, x, y, z, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.3f);

        if (entity instanceof ServerPlayer player) {
            player.m_5661_(Component.m_237113_("虚空守护 · 已把你送回最近的安全地面")
                    .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
        }
    }
}

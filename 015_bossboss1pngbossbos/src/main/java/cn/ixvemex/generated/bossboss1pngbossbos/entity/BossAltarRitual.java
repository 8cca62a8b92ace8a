/*
 * Watches block placements for three fixed altar layouts and turns each completed one into a
 * 100-tick ritual that ends by spawning a boss. onBlockPlaced sorts the placed block by kind, and
 * the matching tryStart scan searches nearby positions for an altar anchor. start then records a
 * Pending entry in the shared ACTIVE list, plays a sound, sends a shake and tells nearby players.
 * onServerTick counts each entry down, drawing effects through emitSigil on each tick. On the last
 * tick it removes the entry and calls finish, which clears the altar's used blocks and spawns the
 * boss. ACTIVE is static, so every tick each entry is matched back to its server and dimension.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongBeast;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongContent;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class BossAltarRitual {
    /**
     * Length of every ritual in server ticks; start, onServerTick and emitSigil all count against
     * it.
     */
    public static final int RITUAL_TICKS = 100;

    /**
     * Only sizes the box of players told by start: 48 blocks each way in x and z, 24 below and 48
     * above the sigil height.
     */
    private static final double SHAKE_RANGE = 96.0D;

    private enum Kind { WARDEN, WITHER, NAILONG }

    /**
     * One running ritual. It keeps the server and a dimension key rather than a level, so
     * onServerTick can drop it when the server differs or the key no longer resolves. witherAxis
     * matters only for WITHER; the other kinds are given NORTH. ticksLeft is the only field that
     * changes.
     */
    private static final class Pending {
        final MinecraftServer server;
        final ResourceKey<Level> dimension;
        final BlockPos anchor;
        final Kind kind;
        final Direction witherAxis;
        int ticksLeft = RITUAL_TICKS;

        Pending(MinecraftServer server, ResourceKey<Level> dimension, BlockPos anchor,
                Kind kind, Direction witherAxis) {
            this.server = server;
            this.dimension = dimension;
            this.anchor = anchor;
            this.kind = kind;
            this.witherAxis = witherAxis;
        }
    }

    /**
     * Shared by all levels. CopyOnWriteArrayList iterates over a snapshot, so onServerTick may
     * remove entries inside its loop without a ConcurrentModificationException.
     */
    private static final List<Pending> ACTIVE = new CopyOnWriteArrayList<>();

    /**
     * Runs for each entity block placement and ignores levels that are not ServerLevel. The three
     * checks are separate ifs. Blocks.f_50312_ is in both the warden and wither lists, so it runs
     * both scans, and one placement can start more than one ritual.
     */
    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        BlockState placed = event.getPlacedBlock();
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos at = event.getPos();
        if (isWardenPiece(placed)) {
            tryStartWarden(level, at);
        }
        if (isWitherPiece(placed)) {
            tryStartWither(level, at);
        }
        if (isNailongPiece(placed)) {
            tryStartNailong(level, at);
        }
    }

    /**
     * The four block types of the warden altar; placing any of them starts a scan.
     */
    private static boolean isWardenPiece(BlockState placed) {
        return placed.m_60713_(Blocks.f_50723_) || placed.m_60713_(Blocks.f_50312_)
                || placed.m_60713_(Blocks.f_220857_) || placed.m_60713_(Blocks.f_220858_);
    }

    private static boolean isWitherPiece(BlockState placed) {
        return placed.m_60713_(Blocks.f_50135_) || placed.m_60713_(Blocks.f_50134_)
                || placed.m_60713_(Blocks.f_50333_) || placed.m_60713_(Blocks.f_50312_);
    }

    /**
     * Covers both torch block types that isTorchOnFace accepts.
     */
    private static boolean isNailongPiece(BlockState placed) {
        return placed.m_60713_(Blocks.f_50074_) || placed.m_60713_(Blocks.f_50268_)
                || placed.m_60713_(Blocks.f_50141_) || placed.m_60713_(Blocks.f_50081_)
                || placed.m_60713_(Blocks.f_50082_);
    }

    /**
     * Scans the 5x5x5 cube around the placed block (125 candidates) for an anchor. The warden
     * layout reaches one block sideways and two down from its anchor, so any piece lies inside the
     * cube. Only the first match not already pending is started.
     */
    private static void tryStartWarden(ServerLevel level, BlockPos at) {
        for (int dy = -2; dy <= 2; dy++)
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos center = at.m_7918_(dx, dy, dz);
                    if (isWardenAltar(level, center) && !alreadyPending(level, center, Kind.WARDEN)) {
                        start(level, center, Kind.WARDEN, Direction.NORTH);
                        return;
                    }
                }
    }

    /**
     * Same search over five levels and a 7x7 area (245 candidates). The first center whose layout
     * matches on either axis and is not pending starts with that axis.
     */
    private static void tryStartWither(ServerLevel level, BlockPos at) {
        for (int dy = -2; dy <= 2; dy++)
            for (int dx = -3; dx <= 3; dx++)
                for (int dz = -3; dz <= 3; dz++) {
                    BlockPos center = at.m_7918_(dx, dy, dz);
                    Direction axis = witherAxisAt(level, center);
                    if (axis != null && !alreadyPending(level, center, Kind.WITHER)) {
                        start(level, center, Kind.WITHER, axis);
                        return;
                    }
                }
    }

    /**
     * Seven levels tall because the layout stacks two blocks above the gold center. A block placed
     * at the top position is found with dy = -2.
     */
    private static void tryStartNailong(ServerLevel level, BlockPos at) {
        for (int dy = -3; dy <= 3; dy++)
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos center = at.m_7918_(dx, dy, dz);
                    if (isNailongAltar(level, center) && !alreadyPending(level, center, Kind.NAILONG)) {
                        start(level, center, Kind.NAILONG, Direction.NORTH);
                        return;
                    }
                }
    }

    /**
     * Checks three stacked positions: the anchor must be Blocks.f_220858_ and
     * shriekerPos.m_7495_() must be Blocks.f_220857_. The next m_7495_ step is the platform
     * center, and its nine positions (dx, dz in -1..1) must all be Blocks.f_50723_.
     */
    private static boolean isWardenAltar(ServerLevel level, BlockPos shriekerPos) {
        if (!level.m_8055_(shriekerPos).m_60713_(Blocks.f_220858_)) return false;
        BlockPos catalyst = shriekerPos.m_7495_();
        if (!level.m_8055_(catalyst).m_60713_(Blocks.f_220857_)) return false;
        // 3x3 platform with skulls on the corners.
        BlockPos platform = catalyst.m_7495_();
        if (!level.m_8055_(platform).m_60713_(Blocks.f_50723_)) return false;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (!level.m_8055_(platform.m_7918_(dx, 0, dz)).m_60713_(Blocks.f_50723_)) return false;
        // Stepping by 2 visits only dx, dz of -1 and +1, giving the four corner offsets one level
        // up from the platform.
        for (int dx = -1; dx <= 1; dx += 2)
            for (int dz = -1; dz <= 1; dz += 2)
                if (!level.m_8055_(platform.m_7918_(dx, 1, dz)).m_60713_(Blocks.f_50312_)) return false;
        return true;
    }

    /**
     * Only EAST and SOUTH are tried, EAST first, since matchWitherT accepts the end blocks in
     * either order. null means no layout at center.
     */
    private static Direction witherAxisAt(ServerLevel level, BlockPos center) {
        if (matchWitherT(level, center, Direction.EAST)) return Direction.EAST;
        if (matchWitherT(level, center, Direction.SOUTH)) return Direction.SOUTH;
        return null;
    }

    // Center block with two different end blocks along the axis (either order),
    // and a skull on top of each of the three.
    private static boolean matchWitherT(ServerLevel level, BlockPos center, Direction axis) {
        if (!level.m_8055_(center).m_60713_(Blocks.f_50135_)) return false;
        BlockPos endA = center.m_121945_(axis.m_122424_());
        BlockPos endB = center.m_121945_(axis);
        boolean ends = (level.m_8055_(endA).m_60713_(Blocks.f_50134_) && level.m_8055_(endB).m_60713_(Blocks.f_50333_))
                || (level.m_8055_(endA).m_60713_(Blocks.f_50333_) && level.m_8055_(endB).m_60713_(Blocks.f_50134_));
        if (!ends) return false;
        // All three top positions must pass isWitherSkull.
        return isWitherSkull(level, endA.m_7494_())
                && isWitherSkull(level, center.m_7494_())
                && isWitherSkull(level, endB.m_7494_());
    }

    /**
     * Accepts Blocks.f_50312_ or Blocks.f_50313_. Only the first is in isWitherPiece, so placing
     * f_50313_ as the last piece starts no scan.
     */
    private static boolean isWitherSkull(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60713_(Blocks.f_50312_) || state.m_60713_(Blocks.f_50313_);
    }

    /**
     * goldCenter and all nine positions at dx, dz in -1..1 on its level must be Blocks.f_50074_.
     * Its m_7494_ must be f_50268_ and the next one f_50141_. Each of the four side neighbours of
     * the f_50268_ position must pass isTorchOnFace for its direction.
     */
    private static boolean isNailongAltar(ServerLevel level, BlockPos goldCenter) {
        if (!level.m_8055_(goldCenter).m_60713_(Blocks.f_50074_)) return false;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (!level.m_8055_(goldCenter.m_7918_(dx, 0, dz)).m_60713_(Blocks.f_50074_)) return false;
        BlockPos emerald = goldCenter.m_7494_();
        if (!level.m_8055_(emerald).m_60713_(Blocks.f_50268_)) return false;
        if (!level.m_8055_(emerald.m_7494_()).m_60713_(Blocks.f_50141_)) return false;
        for (Direction face : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            BlockState torch = level.m_8055_(emerald.m_121945_(face));
            if (!isTorchOnFace(torch, face)) return false;
        }
        return true;
    }

    /**
     * A Blocks.f_50082_ that has WallTorchBlock.f_58119_ passes only when that value equals the
     * side it sits on; the NORTH neighbour must hold NORTH. A f_50082_ without the property fails,
     * and any other block passes only if it is f_50081_.
     */
    private static boolean isTorchOnFace(BlockState state, Direction face) {
        if (state.m_60713_(Blocks.f_50082_) && state.m_61138_(WallTorchBlock.f_58119_)) {
            return state.m_61143_(WallTorchBlock.f_58119_) == face;
        }
        return state.m_60713_(Blocks.f_50081_);
    }

    /**
     * Linear scan of ACTIVE on kind, dimension and anchor, so one altar cannot start twice while
     * its ritual runs. Once onServerTick removes the entry, the anchor can start again.
     */
    private static boolean alreadyPending(ServerLevel level, BlockPos anchor, Kind kind) {
        for (Pending pending : ACTIVE) {
            if (pending.kind == kind && pending.dimension.equals(level.m_46472_())
                    && pending.anchor.equals(anchor)) return true;
        }
        return false;
    }

    /**
     * Registers the ritual and gives feedback at once. The sigil height is anchor y - 1 for WARDEN
     * and y + 1 otherwise. With an anchor at y = 64, the warden platform center is at 62 with its
     * top face at 63. A gold or wither center at 64 has its top face at 65.
     */
    private static void start(ServerLevel level, BlockPos anchor, Kind kind, Direction axis) {
        ACTIVE.add(new Pending(level.m_7654_(), level.m_46472_(), anchor, kind, axis));
        double cx = anchor.m_123341_() + 0.5D;
        double topY = kind == Kind.WARDEN ? anchor.m_123342_() - 1D : anchor.m_123342_() + 1D;
        double cz = anchor.m_123343_() + 0.5D;
        // Played once, one block above the sigil height, at volume 2.5 and pitch 0.7. The chained
        // ternary picks f_11736_ for NAILONG, f_12563_ for WITHER and f_215750_ for WARDEN.
        level.m_6263_(null, cx, topY + 1D, cz,
                kind == Kind.NAILONG ? SoundEvents.f_11736_ : kind == Kind.WITHER
                        ? SoundEvents.f_12563_ : SoundEvents.f_215750_,
                SoundSource.MASTER, 2.5F, 0.7F);
        // The only shake sent during the count, with RITUAL_TICKS and 0.9F; finish sends its own.
        Phase2Network.sendShake(level, cx, topY, cz, RITUAL_TICKS, 0.9F);
        String key = switch (kind) {
            case WARDEN -> "boss.boss_boss_1_png_boss_bos.altar.awaken";
            case WITHER -> "boss.boss_boss_1_png_boss_bos.altar.wither";
            case NAILONG -> "boss.boss_boss_1_png_boss_bos.altar.nailong";
        };
        Component notice = Component.m_237115_(key).m_130940_(ChatFormatting.LIGHT_PURPLE);
        // Example: with topY = 63 the box covers x and z ±48 around the center and y from 39 to
        // 111. Each ServerPlayer that level.m_45976_ returns for it gets the notice.
        for (ServerPlayer player : level.m_45976_(ServerPlayer.class, new AABB(
                cx - SHAKE_RANGE / 2D, topY - SHAKE_RANGE / 4D, cz - SHAKE_RANGE / 2D,
                cx + SHAKE_RANGE / 2D, topY + SHAKE_RANGE / 2D, cz + SHAKE_RANGE / 2D))) {
            player.m_5661_(notice, true);
        }
    }

    /**
     * Acts only in the END phase and returns at once when nothing is queued.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        for (Pending ritual : ACTIVE) {
            // An entry whose server is not this event's server is dropped without finishing; the
            // static list can still hold entries from an earlier server.
            if (ritual.server != event.getServer()) {
                ACTIVE.remove(ritual);
                continue;
            }
            // The level is looked up by key on each tick; a null result drops the entry.
            ServerLevel level = event.getServer().m_129880_(ritual.dimension);
            if (level == null) {
                ACTIVE.remove(ritual);
                continue;
            }
            // Decrements before testing: ticksLeft runs 99 down to 1 with emitSigil drawing,
            // giving 99 effect ticks. The tick that reaches 0 finishes the ritual.
            ritual.ticksLeft--;
            if (ritual.ticksLeft > 0) {
                emitSigil(level, ritual);
            } else {
                // Removed before finish runs, so even if finish throws, the entry is not handled
                // again on later ticks.
                ACTIVE.remove(ritual);
                finish(level, ritual);
            }
        }
    }

    /**
     * Draws one tick of effects from elapsed (1 to 99 here) and the level's game time from
     * m_46467_.
     */
    private static void emitSigil(ServerLevel level, Pending ritual) {
        int elapsed = RITUAL_TICKS - ritual.ticksLeft;
        BlockPos anchor = ritual.anchor;
        double cx = anchor.m_123341_() + 0.5D;
        double cz = anchor.m_123343_() + 0.5D;
        // The extra 0.06 lifts particles just above the top face computed as in start.
        double topY = (ritual.kind == Kind.WARDEN ? anchor.m_123342_() - 1D : anchor.m_123342_() + 1D) + 0.06D;
        long time = level.m_46467_();

        Vector3f[] palette = switch (ritual.kind) {
            case WARDEN -> new Vector3f[] {
                    new Vector3f(0.55F, 0.16F, 0.92F),
                    new Vector3f(0.75F, 0.42F, 1.0F),
                    new Vector3f(0.33F, 0.05F, 0.62F)};
            case WITHER -> new Vector3f[] {
                    new Vector3f(0.18F, 0.18F, 0.18F),
                    new Vector3f(0.55F, 0.08F, 0.08F),
                    new Vector3f(0.85F, 0.85F, 0.85F)};
            case NAILONG -> new Vector3f[] {
                    new Vector3f(1.0F, 0.85F, 0.15F),
                    new Vector3f(0.2F, 0.85F, 0.3F),
                    new Vector3f(1.0F, 0.95F, 0.55F)};
        };
        // Three expanding dust rings, each offset in phase, fading as they grow.
        for (int ring = 0; ring < 3; ring++) {
            // Rings are offset by 34 ticks, about a third of the ritual. cycle minus
            // Mth.m_14107_(cycle) serves as each ring's growth fraction. For a fraction of 0.5,
            // radius is 1.15 + 2.625 = 3.775 and the dust float is 1 - 0.275 = 0.725.
            double cycle = ((elapsed + ring * 34D) / RITUAL_TICKS);
            cycle -= Mth.m_14107_(cycle);
            double radius = 1.15D + cycle * 5.25D;
            float alpha = (float) (1.0D - cycle * 0.55D);
            Vector3f color = palette[ring % palette.length];
            // About seven points per block of radius with a floor of 14. Radius 3.775 gives 26
            // points; radius 1.885 gives 13, raised to 14.
            int points = Math.max(14, (int) (radius * 7D));
            // Rings turn with game time at 0.14 radians per tick and start 2.1 radians apart.
            double spin = time * 0.14D + ring * 2.1D;
            for (int i = 0; i < points; i++) {
                double angle = Math.PI * 2D * i / points + spin;
                // i % 3 lifts successive points by 0, 0.05 or 0.1 above topY.
                level.m_8767_(new DustParticleOptions(color, alpha),
                        cx + Math.cos(angle) * radius, topY + (i % 3) * 0.05D,
                        cz + Math.sin(angle) * radius, 1, 0D, 0D, 0D, 0D);
            }
        }
        // On even elapsed ticks, three particles 120 degrees apart circle at radius 0.8. Their
        // rise cycles through 20 steps of 0.15, from 0 to 2.85. Example: time 5 and i 1 give (15 +
        // 7) % 20 = 2, so 0.3 above topY + 0.6.
        if (elapsed % 2 == 0) {
            double angle = time * 0.35D;
            for (int i = 0; i < 3; i++) {
                double theta = angle + i * (Math.PI * 2D / 3D);
                double rise = ((time * 3L + i * 7L) % 20L) * 0.15D;
                level.m_8767_(ritual.kind == Kind.WITHER ? ParticleTypes.f_123762_ : ParticleTypes.f_123760_,
                        cx + Math.cos(theta) * 0.8D, topY + 0.6D + rise, cz + Math.sin(theta) * 0.8D,
                        1, 0D, 0D, 0D, 0.01D);
            }
        }
        // Every eighth tick, a burst of 10 particles spread 1.4 across and 0.2 up.
        if (elapsed % 8 == 0) {
            level.m_8767_(ParticleTypes.f_123809_, cx, topY + 0.1D, cz, 10,
                    1.4D, 0.2D, 1.4D, 0.06D);
        }
        // The sound interval shrinks as elapsed grows: max(4, 20 - elapsed / 6) with integer
        // division. At elapsed 60 it is 10 and the sound plays; from elapsed 96 on it is 4. Pitch
        // climbs 0.004 per tick, reaching 1.096 at elapsed 99.
        if (elapsed % Math.max(4, 20 - elapsed / 6) == 0) {
            level.m_6263_(null, cx, topY + 1D, cz,
                    ritual.kind == Kind.NAILONG ? SoundEvents.f_12210_.m_203334_()
                            : SoundEvents.f_215762_,
                    SoundSource.MASTER, 3.0F, 0.7F + elapsed * 0.004F);
        }
    }

    /**
     * Dispatches by kind; only WITHER needs the stored axis.
     */
    private static void finish(ServerLevel level, Pending ritual) {
        switch (ritual.kind) {
            case WARDEN -> finishWarden(level, ritual.anchor);
            case WITHER -> finishWither(level, ritual.anchor, ritual.witherAxis);
            case NAILONG -> finishNailong(level, ritual.anchor);
        }
    }

    /**
     * The layout is not checked again here. The anchor and catalyst positions are removed whatever
     * they then hold. Only the corners are tested for Blocks.f_50312_, and the nine platform
     * blocks stay.
     */
    private static void finishWarden(ServerLevel level, BlockPos shriekerPos) {
        BlockPos platform = shriekerPos.m_6625_(2); // platform center
        level.m_46961_(shriekerPos, false);
        level.m_46961_(shriekerPos.m_7495_(), false); // catalyst
        for (int dx = -1; dx <= 1; dx += 2)
            for (int dz = -1; dz <= 1; dz += 2) {
                BlockPos skull = platform.m_7918_(dx, 1, dz);
                if (level.m_8055_(skull).m_60713_(Blocks.f_50312_)) level.m_46961_(skull, false);
            }
        double cx = platform.m_123341_() + 0.5D;
        double cz = platform.m_123343_() + 0.5D;
        // The finish shake passes 18 and 1.7F, unlike the 100 and 0.9F passed at start.
        Phase2Network.sendShake(level, cx, platform.m_123342_() + 1D, cz, 18, 1.7F);
        level.m_6263_(null, cx, platform.m_123342_() + 1D, cz,
                SoundEvents.f_11913_, SoundSource.MASTER, 4.0F, 0.4F);
        // Spawns at platform.m_7494_() with MobSpawnType.TRIGGERED. The server-wide message goes
        // out only when m_262496_ returns a boss.
        MoonRainbowWarden boss = GeneratedMod.MOON_RAINBOW_WARDEN.get()
                .m_262496_(level, platform.m_7494_(), MobSpawnType.TRIGGERED);
        if (boss != null) {
            level.m_7654_().m_6846_().m_240416_(Component.m_237115_(
                    "boss.boss_boss_1_png_boss_bos.altar.emerge").m_130940_(ChatFormatting.DARK_PURPLE), false);
        }
    }

    /**
     * Removes the three top positions first, then the two ends and the center, none of them tested
     * first.
     */
    private static void finishWither(ServerLevel level, BlockPos center, Direction axis) {
        BlockPos left = center.m_121945_(axis.m_122424_());
        BlockPos right = center.m_121945_(axis);
        level.m_46961_(left.m_7494_(), false);
        level.m_46961_(center.m_7494_(), false);
        level.m_46961_(right.m_7494_(), false);
        level.m_46961_(left, false);
        level.m_46961_(right, false);
        level.m_46961_(center, false);
        // Matching blocks beside the center, across the axis, are removed too.
        BlockPos wingA = center.m_121945_(axis.m_122427_());
        BlockPos wingB = center.m_121945_(axis.m_122428_());
        if (level.m_8055_(wingA).m_60713_(Blocks.f_50135_)) level.m_46961_(wingA, false);
        if (level.m_8055_(wingB).m_60713_(Blocks.f_50135_)) level.m_46961_(wingB, false);
        double cx = center.m_123341_() + 0.5D;
        double cz = center.m_123343_() + 0.5D;
        Phase2Network.sendShake(level, cx, center.m_123342_() + 1D, cz, 18, 1.7F);
        level.m_6263_(null, cx, center.m_123342_() + 1D, cz,
                SoundEvents.f_12563_, SoundSource.MASTER, 4.0F, 0.7F);
        // When a boss is returned, it gets m_31510_(220) before the dark red broadcast.
        LegendaryWither boss = GeneratedMod.LEGENDARY_WITHER.get()
                .m_262496_(level, center.m_7494_(), MobSpawnType.TRIGGERED);
        if (boss != null) {
            boss.m_31510_(220);
            level.m_7654_().m_6846_().m_240416_(Component.m_237115_(
                    "boss.boss_boss_1_png_boss_bos.altar.wither_emerge").m_130940_(ChatFormatting.DARK_RED), false);
        }
    }

    /**
     * Removes the block two above goldCenter, the four torch positions and the f_50268_ block,
     * leaving the nine gold blocks. The boss spawns at the emptied f_50268_ position.
     */
    private static void finishNailong(ServerLevel level, BlockPos goldCenter) {
        BlockPos emerald = goldCenter.m_7494_();
        level.m_46961_(emerald.m_7494_(), false);
        for (Direction face : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            level.m_46961_(emerald.m_121945_(face), false);
        }
        level.m_46961_(emerald, false);
        double cx = goldCenter.m_123341_() + 0.5D;
        double cz = goldCenter.m_123343_() + 0.5D;
        Phase2Network.sendShake(level, cx, goldCenter.m_123342_() + 1D, cz, 18, 1.7F);
        level.m_6263_(null, cx, goldCenter.m_123342_() + 1D, cz,
                SoundEvents.f_11913_, SoundSource.MASTER, 4.0F, 0.6F);
        NailongBeast boss = NailongContent.BEAST.get()
                .m_262496_(level, goldCenter.m_7494_(), MobSpawnType.TRIGGERED);
    }
}

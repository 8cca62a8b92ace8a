/*
 * Drives the worn demon wings: per-tick cooldown and dash counters, an altitude cap, a small glide
 * speed-up, cancelling the checked damage while moving fast, halved fall damage, and crash
 * impacts. All state lives as tags in the entity's persistent data, which both client and server
 * read. When the client is gliding fast, it sweeps the space ahead and previews crushed blocks
 * locally, then sends an impact packet. The server's onImpact checks that packet against real
 * movement, range, direction, build permission and hardness before it damages or breaks anything.
 * A dash starts in requestDash on the server and is replayed each tick by tickDash until
 * finishDashStep counts it down.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DemonWingsEvents {
    /**
     * A Y of 150 or above ends gliding and removes upward motion, both in playerTick and in
     * dashVelocity.
     */
    public static final double MAX_FLIGHT_ALTITUDE = 150.0D;
    public static final int DASH_TICKS = 16;
    /**
     * Set by requestDash and lowered by one on every END player tick, so 220 ticks is 11 seconds
     * at the usual 20 ticks per second.
     */
    public static final int COOLDOWN_TICKS = 220;
    public static final double DASH_DISTANCE = 45.0D;
    /**
     * 无动力滑翔的基础提速倍率。
     */
    private static final double SPEED_MULT = 1.05D;
    /**
     * Compared against the squared horizontal speed, so the real threshold is 2.25 * 2.25 =
     * 5.0625.
     */
    private static final double MAX_GLIDE_H = 2.25D;
    /** 贴脸撞击：每 1.0 格/tick 速度换算成直接伤害。 */
    private static final double CRASH_DAMAGE_PER_SPEED = 12.0D;
    /** 撞击伤害上限。 */
    public static final float MAX_CRASH_DAMAGE = 60.0F;
    /** 硬度不超过此值的方块可被冲碎，更硬的方块直接终止滑翔。 */
    public static final float MAX_CRUSH_HARDNESS = 1.5F;
    /**
     * Durability taken for each entity hit and for each block the server actually breaks.
     */
    public static final int CRASH_DURABILITY_COST = 5;
    /**
     * Cap on blocks crushed in one run; reaching it zeroes motion and ends the glide on both
     * sides.
     */
    public static final int CRUSH_MAX_BLOCKS = 13;
    /**
     * A crush run counts as new once more than 60 ticks have passed since the last crushed block.
     */
    private static final long CRUSH_RESET_TICKS = 60L;
    /**
     * Grace period after the last gliding tick during which the checked damage is still cancelled.
     */
    private static final long KINETIC_FALL_WINDOW = 3L;
    /**
     * Keys for the per-entity persistent data; client and server read the same names.
     */
    private static final String TAG_COOLDOWN = "bf_demon_wings_cd";
    private static final String TAG_DASH = "bf_demon_wings_dash";
    private static final String TAG_DX = "bf_demon_wings_dx";
    private static final String TAG_DY = "bf_demon_wings_dy";
    private static final String TAG_DZ = "bf_demon_wings_dz";
    private static final String TAG_GLIDE_AT = "bf_demon_wings_glide_at";
    private static final String TAG_CRUSH_COUNT = "bf_demon_wings_crush";
    private static final String TAG_CRUSH_AT = "bf_demon_wings_crush_at";

    /** 撞击包模式：冲碎方块 / 撞击生物 / 终止滑翔。 */
    public static final int IMPACT_CRUSH = 0;
    /**
     * Mode values carried in the impact packet; onImpact branches on them, and any other value is
     * ignored.
     */
    public static final int IMPACT_ENTITY = 1;
    public static final int IMPACT_STOP = 2;

    private DemonWingsEvents() {
    }

    /**
     * 每 tick 处理：冷却递减、冲刺推进；
     * - 海拔 ≥ {@link #MAX_FLIGHT_ALTITUDE} 时终止滑翔，且禁止继续上升。
     * - 滑翔中施加轻微提速（见 {@link #applyGlideBoost}），客户端检测前方撞击。
     */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase runs, so each counter changes once per tick, after movement.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        CompoundTag data = player.getPersistentData();
        int cooldown = data.m_128451_(TAG_COOLDOWN);
        if (cooldown > 0) {
            data.m_128405_(TAG_COOLDOWN, cooldown - 1);
        }
        // The dash runs before the worn check, so a dash already started keeps pushing even if the
        // wings come off.
        int dash = data.m_128451_(TAG_DASH);
        if (dash > 0) {
            tickDash(player, data, dash);
        }
        // Without wings the crush run is forgotten, and neither the altitude cap nor the glide
        // logic applies.
        if (!DemonWingsWear.isWorn(player)) {
            clearCrushState(data);
            return;
        }
        // At the cap, gliding stops and only positive vertical motion is zeroed; horizontal motion
        // and falling are kept.
        if (player.m_20186_() >= MAX_FLIGHT_ALTITUDE) {
            if (player.m_21255_()) {
                player.m_36321_();
            }
            if (!player.m_20096_()) {
                Vec3 motion = player.m_20184_();
                if (motion.f_82480_ > 0.0D) {
                    player.m_20334_(motion.f_82479_, 0.0D, motion.f_82481_);
                    player.f_19864_ = true;
                }
            }
        }
        if (player.m_21255_()) {
            // Stamped on every gliding tick; isKineticContext measures its 3-tick grace period
            // from this value.
            data.m_128356_(TAG_GLIDE_AT, player.m_9236_().m_46467_());
            // No speed-up during a dash, so the fixed dash velocity is not multiplied.
            if (dash <= 0) {
                applyGlideBoost(player);
            }
            // Only the client side runs the forward scan; the server learns of impacts only from
            // the packet that onImpact handles.
            if (player.m_9236_().f_46443_ && player.m_7578_()) {
                handleGlideImpact(player, data);
            }
        } else if (data.m_128451_(TAG_CRUSH_COUNT) > 0) {
            clearCrushState(data);
        }
    }

    /**
     * 请求滑翔：穿戴时可在空中发起，已在滑翔或飞行中则忽略。
     */
    public static void requestGlide(ServerPlayer player) {
        if (!DemonWingsWear.isWorn(player)) {
            return;
        }
        // Refuses the listed ground, fluid, riding, effect, already-gliding and flight states, so
        // a glide can only start in open air.
        if (player.m_20096_() || player.m_20069_() || player.m_20159_()
                || player.m_21023_(MobEffects.f_19620_) || player.m_21255_()
                || player.m_150110_().f_35935_) {
            return;
        }
        player.m_36320_();
    }

    /**
     * 轻微基础提速：水平速度超过 {@link #MAX_GLIDE_H} 时不再加速。
     */
    private static void applyGlideBoost(LivingEntity entity) {
        Vec3 v = entity.m_20184_();
        // Below the cap the whole vector, vertical part included, is scaled by 1.05. Example:
        // horizontal 2.205 passes and becomes about 2.315, after which boosting stops, so the cap
        // can be overshot by up to 5%.
        if (v.m_165925_() > MAX_GLIDE_H * MAX_GLIDE_H) {
            return;
        }
        entity.m_20256_(v.m_82490_(SPEED_MULT));
    }

    @SubscribeEvent
    public static void kineticImpact(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player) || !DemonWingsWear.isWorn(player)) {
            return;
        }
        DamageSource source = event.getSource();
        // Only the one damage type and the one tag checked here are affected; all other damage
        // passes through.
        if (!source.m_276093_(DamageTypes.f_268576_) && !source.m_269533_(DamageTypeTags.f_268549_)) {
            return;
        }
        if (!isKineticContext(player)) {
            return;
        }
        // Cancelling the attack stops the damage entirely, and the fall distance is reset so it
        // cannot turn into fall damage later.
        event.setCanceled(true);
        player.m_183634_();
    }

    private static boolean isKineticContext(Player player) {
        // Kinetic while gliding, while dashing, or shortly after a glide. Example: last glide at
        // tick 1000 gives true at 1003 and false at 1004.
        if (player.m_21255_() || dashTicks(player) > 0) {
            return true;
        }
        long lastGlide = player.getPersistentData().m_128454_(TAG_GLIDE_AT);
        return player.m_9236_().m_46467_() - lastGlide <= KINETIC_FALL_WINDOW;
    }

    // ────────────────── 贴脸动能撞击 ──────────────────
    // 扫掠前方 AABB：优先命中生物，否则检查可冲碎的方块；过硬方块终止滑翔。

    private static void handleGlideImpact(Player player, CompoundTag data) {
        Vec3 v = player.m_20184_();
        double speed = v.m_82553_();
        // Below 0.45 blocks per tick, nothing counts as a crash.
        if (speed < 0.45D) {
            return;
        }
        // The bounding box stretched along this tick's velocity, covering the space the player is
        // about to move through.
        AABB forward = player.m_20191_().m_82383_(v);
        LivingEntity target = nearestCrashTarget(player, forward);
        // An entity hit takes priority over blocks; the glide ends locally at once, and the server
        // applies the damage.
        if (target != null) {
            Phase2Network.sendWingImpact(DemonWingsEvents.IMPACT_ENTITY, target.m_19879_(), speed, null);
            clearCrushState(data);
            endCrashGlide(player, data);
            return;
        }
        Crash crash = scanCrushable(player, forward);
        // One hard block anywhere in the sweep stops the glide, even if soft blocks were also
        // found.
        if (crash.hard) {
            clearCrushState(data);
            endCrashGlide(player, data);
            Phase2Network.sendWingImpact(DemonWingsEvents.IMPACT_STOP, 0, speed, null);
            return;
        }
        if (crash.soft.isEmpty()) {
            return;
        }
        long gameTime = player.m_9236_().m_46467_();
        // A gap of more than 60 ticks since the last crush restarts the count; the server repeats
        // this same rule.
        if (gameTime - data.m_128454_(TAG_CRUSH_AT) > CRUSH_RESET_TICKS) {
            data.m_128405_(TAG_CRUSH_COUNT, 0);
        }
        int count = data.m_128451_(TAG_CRUSH_COUNT);
        // Each crushed block slows the player by the share of the cap already used, and the
        // factors compound. Example: starting from 0, two blocks keep 12/13 then 11/13, about 78%
        // in total. The block that reaches the cap breaks out of the loop before any scaling.
        for (BlockPos pos : crash.soft) {
            previewCrush(player.m_9236_(), pos);
            count++;
            data.m_128405_(TAG_CRUSH_COUNT, count);
            data.m_128356_(TAG_CRUSH_AT, gameTime);
            if (count >= CRUSH_MAX_BLOCKS) {
                break;
            }
            double keep = 1.0D - (double) count / CRUSH_MAX_BLOCKS;
            v = v.m_82490_(keep);
        }
        player.m_20256_(v);
        // The full soft list is sent even if the loop stopped early; the server applies its own
        // checks and its own cap.
        Phase2Network.sendWingImpact(IMPACT_CRUSH, 0, speed, crash.soft);
        if (count >= CRUSH_MAX_BLOCKS) {
            player.m_20256_(Vec3.f_82478_);
            clearCrushState(data);
            endCrashGlide(player, data);
            Phase2Network.sendWingImpact(DemonWingsEvents.IMPACT_STOP, 0, speed, null);
        }
    }

    /**
     * 服务端处理撞击包：生物直接伤害 / 非硬方块逐个破坏（封顶 {@link #CRUSH_MAX_BLOCKS}）/ 终止滑翔。
     * 包内数据经实际速度、飞行方向、目标距离、建造权限与硬度校验。
     */
    public static void onImpact(ServerPlayer player, int mode, int entityId, double speed, int[] blocks) {
        // Packets arrive at any time, so the server requires the wings to be worn and the player
        // to be gliding right now.
        if (!DemonWingsWear.isWorn(player) || !player.m_21255_()) {
            return;
        }
        // 服务端玩家的 motion 不随客户端移动更新：以本 tick 实际位移为真实速度与飞行方向
        Vec3 moved = player.m_20182_().m_82492_(player.f_19854_, player.f_19855_, player.f_19856_);
        // The damage speed is the smaller of the claimed and the measured speed, clamped to 0..8.
        // Example: claimed 3.0 but moved 2.2 gives 2.2, which is 26.4 damage.
        double clamped = Mth.m_14008_(Math.min(speed, moved.m_82553_()), 0.0D, 8.0D);
        CompoundTag data = player.getPersistentData();
        Level level = player.m_9236_();
        if (mode == IMPACT_ENTITY) {
            // Uses the same filter as nearestCrashTarget: a living non-player, non-armor-stand
            // that isn't the sender.
            if (!(level.m_6815_(entityId) instanceof LivingEntity target) || target == player
                    || !target.m_6084_() || target instanceof Player || target instanceof ArmorStand) {
                return;
            }
            // The target must be within 8 blocks and in front: the direction to it must have a
            // positive dot product with this tick's movement.
            if (target.m_20270_(player) > 8.0D
                    || target.m_20182_().m_82546_(player.m_20182_()).m_82526_(moved) <= 0.0D) {
                return;
            }
            // Clamped to 1..60. Example: speed 8 gives 96, which is capped at 60; speed 0.05 gives
            // 0.6, which is raised to 1.
            float damage = Mth.m_14036_((float) (clamped * CRASH_DAMAGE_PER_SPEED), 1.0F, MAX_CRASH_DAMAGE);
            target.m_6469_(player.m_269291_().m_269333_(player), damage);
            consumeCrashDurability(player);
            clearCrushState(data);
            endCrashGlide(player, data);
            return;
        }
        if (mode == IMPACT_STOP) {
            clearCrushState(data);
            endCrashGlide(player, data);
            return;
        }
        // Crush packets must be a flat list of x, y, z triples; anything else is dropped.
        if (mode != IMPACT_CRUSH || blocks == null || blocks.length % 3 != 0) {
            return;
        }
        long gameTime = level.m_46467_();
        if (gameTime - data.m_128454_(TAG_CRUSH_AT) > CRUSH_RESET_TICKS) {
            data.m_128405_(TAG_CRUSH_COUNT, 0);
        }
        int count = data.m_128451_(TAG_CRUSH_COUNT);
        for (int i = 0; i + 2 < blocks.length; i += 3) {
            BlockPos pos = new BlockPos(blocks[i], blocks[i + 1], blocks[i + 2]);
            // Each block must be within 12 of the player's block position, not behind the
            // direction of movement (a zero dot product is allowed), and one the player may
            // interact with.
            if (!pos.m_123314_(player.m_20183_(), 12.0D)
                    || Vec3.m_82512_(pos).m_82546_(player.m_20182_()).m_82526_(moved) < 0.0D
                    || !level.m_7966_(player, pos)) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) {
                continue;
            }
            float hardness = state.m_60800_(level, pos);
            // Same rule as scanCrushable: negative hardness, as for unbreakable blocks, or
            // anything harder than 1.5 is skipped.
            if (hardness < 0.0F || hardness > MAX_CRUSH_HARDNESS) {
                continue;
            }
            // Posting the Forge break event lets other handlers veto; a cancelled event skips the
            // block.
            if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
                continue;
            }
            crushBlock(player, pos);
            consumeCrashDurability(player);
            count++;
            data.m_128405_(TAG_CRUSH_COUNT, count);
            data.m_128356_(TAG_CRUSH_AT, gameTime);
            if (count >= CRUSH_MAX_BLOCKS) {
                break;
            }
        }
        // Reaching the cap ends the glide server-side, whether or not a STOP packet follows.
        if (count >= CRUSH_MAX_BLOCKS) {
            clearCrushState(data);
            endCrashGlide(player, data);
        }
    }

    /**
     * 客户端预览：本地先把命中的方块置为空气，真正的破坏与掉落由服务端完成。
     */
    private static void previewCrush(Level level, BlockPos pos) {
        if (level.m_8055_(pos).m_60795_()) {
            return;
        }
        // Only a local visual change; the server's crushBlock does the real removal and the drops.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 50);
    }

    private static LivingEntity nearestCrashTarget(Player player, AABB forward) {
        // Picks the living candidate in the sweep with the smallest squared distance to the
        // player; players and armor stands are never targets.
        List<LivingEntity> hits = player.m_9236_().m_6443_(LivingEntity.class, forward,
                e -> e != player && e.m_6084_() && !(e instanceof Player) && !(e instanceof ArmorStand));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : hits) {
            double d = e.m_20280_(player);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    /**
     * Result of one sweep: the crushable positions, in scan order, plus whether any blocking block
     * was too hard.
     */
    private static final class Crash {
        final List<BlockPos> soft = new ArrayList<>();
        boolean hard;
    }

    private static Crash scanCrushable(Player player, AABB forward) {
        Level level = player.m_9236_();
        Crash crash = new Crash();
        AABB current = player.m_20191_();
        // Collision boxes whose top is below feet + 0.4 are ignored, so the floor and low steps
        // don't stop a glide. Example: feet at 64.0, a box topping out at 64.5 counts and one at
        // 64.06 does not.
        double feetLimit = current.f_82289_ + 0.4D;
        // Visits every block cell the forward box touches, using the floored bounds on each axis
        // inclusively.
        for (int x = Mth.m_14107_(forward.f_82288_); x <= Mth.m_14107_(forward.f_82291_); x++) {
            for (int y = Mth.m_14107_(forward.f_82289_); y <= Mth.m_14107_(forward.f_82292_); y++) {
                for (int z = Mth.m_14107_(forward.f_82290_); z <= Mth.m_14107_(forward.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) {
                        continue;
                    }
                    VoxelShape shape = state.m_60812_(level, pos);
                    if (shape.m_83281_()) {
                        continue;
                    }
                    boolean blocking = false;
                    for (AABB local : shape.m_83299_()) {
                        AABB box = local.m_82386_(x, y, z);
                        // A box blocks only if it meets the sweep, isn't already overlapping the
                        // player's current box, and rises above the feet limit.
                        if (box.m_82381_(forward) && !box.m_82381_(current) && box.f_82292_ >= feetLimit) {
                            blocking = true;
                            break;
                        }
                    }
                    if (!blocking) {
                        continue;
                    }
                    float hardness = state.m_60800_(level, pos);
                    if (hardness < 0.0F || hardness > MAX_CRUSH_HARDNESS) {
                        // Marks the sweep as hard but keeps scanning, so soft blocks are still
                        // listed.
                        crash.hard = true;
                        continue;
                    }
                    crash.soft.add(pos);
                }
            }
        }
        return crash;
    }

    private static void crushBlock(Player player, BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        ItemStack tool = new ItemStack(Items.f_42395_);
        tool.m_41663_(Enchantments.f_44985_, 1);
        // Drops are worked out with a newly built tool stack carrying one enchantment level; the
        // following call removes the block with its drop flag false, so items come only from here.
        Block.m_49881_(state, level, pos, blockEntity, player, tool);
        level.m_46953_(pos, false, player);
        level.m_46796_(2001, pos, Block.m_49956_(state));
    }

    /**
     * Ends the glide, resets fall distance and clears the dash tags so any running dash stops; the
     * cooldown is kept.
     */
    private static void endCrashGlide(Player player, CompoundTag data) {
        player.m_36321_();
        player.m_183634_();
        data.m_128473_(TAG_DASH);
        data.m_128473_(TAG_DX);
        data.m_128473_(TAG_DY);
        data.m_128473_(TAG_DZ);
    }

    private static void clearCrushState(CompoundTag data) {
        data.m_128473_(TAG_CRUSH_COUNT);
        data.m_128473_(TAG_CRUSH_AT);
    }

    private static void consumeCrashDurability(Player player) {
        ItemStack wings = DemonWingsWear.wornStack(player);
        if (wings.m_41619_()) {
            return;
        }
        // Takes 5 durability from the worn stack, and the break callback reports the chest slot.
        wings.m_41622_(CRASH_DURABILITY_COST, player, e -> e.m_21166_(EquipmentSlot.CHEST));
    }

    /**
     * Writes the dash tags and motion in one step so a client-side tickDash replays the same
     * velocity the server chose.
     */
    public static void applySyncedDashState(Player player, int dashTicks, int cooldownTicks, Vec3 velocity) {
        CompoundTag data = player.getPersistentData();
        data.m_128405_(TAG_DASH, dashTicks);
        data.m_128405_(TAG_COOLDOWN, cooldownTicks);
        data.m_128347_(TAG_DX, velocity.f_82479_);
        data.m_128347_(TAG_DY, velocity.f_82480_);
        data.m_128347_(TAG_DZ, velocity.f_82481_);
        player.m_20256_(velocity);
        player.f_19812_ = true;
    }

    public static int dashTicks(LivingEntity entity) {
        // Non-players always report 0, so dashes and cooldowns exist only for players.
        return entity instanceof Player player ? player.getPersistentData().m_128451_(TAG_DASH) : 0;
    }

    public static int cooldownTicks(LivingEntity entity) {
        return entity instanceof Player player ? player.getPersistentData().m_128451_(TAG_COOLDOWN) : 0;
    }

    public static boolean isDashing(LivingEntity entity) {
        return dashTicks(entity) > 0;
    }

    public static Vec3 dashVelocity(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // Missing tags give a zero vector; above the altitude cap, a rising dash loses its
        // vertical part.
        Vec3 velocity = new Vec3(data.m_128459_(TAG_DX), data.m_128459_(TAG_DY), data.m_128459_(TAG_DZ));
        if (entity.m_20186_() >= MAX_FLIGHT_ALTITUDE && velocity.f_82480_ > 0.0D) {
            return new Vec3(velocity.f_82479_, 0.0D, velocity.f_82481_);
        }
        return velocity;
    }

    /**
     * The only place in this code that counts a dash down. At the last step, an exit velocity
     * longer than 1 is normalized to length 1. Example: a 2.8125 dash leaves at 1.0. All dash tags
     * are then removed.
     */
    public static void finishDashStep(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        int next = data.m_128451_(TAG_DASH) - 1;
        if (next <= 0) {
            Vec3 exitVelocity = dashVelocity(entity);
            if (exitVelocity.m_82556_() > 1.0D) {
                entity.m_20256_(exitVelocity.m_82541_());
            }
            data.m_128473_(TAG_DASH);
            data.m_128473_(TAG_DX);
            data.m_128473_(TAG_DY);
            data.m_128473_(TAG_DZ);
        } else {
            data.m_128405_(TAG_DASH, next);
        }
    }

    /**
     * Re-applies the stored velocity every tick and clears fall distance, but doesn't decrement
     * the counter; finishDashStep does that.
     */
    private static void tickDash(Player player, CompoundTag data, int remaining) {
        Vec3 velocity = dashVelocity(player);
        player.m_20256_(velocity);
        player.f_19864_ = true;
        player.m_183634_();
        player.f_19812_ = true;
        player.f_19789_ = 0.0F;
        if (player.m_9236_() instanceof ServerLevel level) {
            // A near-zero velocity can't be normalized, so particles appear at the player's middle
            // instead of 0.85 blocks behind.
            Vec3 back = velocity.m_82556_() < 1.0E-6D ? Vec3.f_82478_ : velocity.m_82541_().m_82490_(-0.85D);
            double x = player.m_20185_() + back.f_82479_;
            double y = player.m_20186_() + player.m_20206_() * 0.5D + back.f_82480_;
            double z = player.m_20189_() + back.f_82481_;
            level.m_8767_(GeneratedMod.DEMON_WING_SPARK.get(), x, y, z, 8, 0.3D, 0.3D, 0.3D, 0.08D);
            level.m_8767_(ParticleTypes.f_123810_, x, y, z, 3, 0.18D, 0.18D, 0.18D, 0.03D);
        }
    }

    /**
     * 非玩家生物穿戴时同样获得滑翔提速。
     */
    @SubscribeEvent
    public static void livingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Players are handled in playerTick; other entities only get the boost, using the
        // chest-slot check.
        if (entity instanceof Player) {
            return;
        }
        if (DemonWingsWear.isChestWorn(entity) && entity.m_21255_()) {
            applyGlideBoost(entity);
        }
    }

    /**
     * 穿戴时坠落伤害减半。
     */
    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        if (DemonWingsWear.isWorn(event.getEntity())) {
            // Multiplies the current multiplier, so it stacks with other reductions.
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.5F);
        }
    }

    /**
     * Starts a dash only when the player wears the wings, is gliding, has no cooldown and no
     * active dash, and is on the server.
     */
    public static void requestDash(ServerPlayer player) {
        if (!DemonWingsWear.isWorn(player)) {
            return;
        }
        if (!player.m_21255_()) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        int cooldown = data.m_128451_(TAG_COOLDOWN);
        if (cooldown > 0) {
            return;
        }
        if (data.m_128451_(TAG_DASH) > 0) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Vec3 look = player.m_20154_();
        // A look vector that can't be normalized falls back to +Z.
        if (look.m_82556_() < 1.0E-6D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            look = look.m_82541_();
        }
        // 45 / 16 = 2.8125 blocks per tick, which covers 45 blocks over 16 ticks if nothing gets
        // in the way.
        double speed = DASH_DISTANCE / DASH_TICKS;
        data.m_128405_(TAG_DASH, DASH_TICKS);
        data.m_128405_(TAG_COOLDOWN, COOLDOWN_TICKS);
        data.m_128347_(TAG_DX, look.f_82479_ * speed);
        data.m_128347_(TAG_DY, look.f_82480_ * speed);
        data.m_128347_(TAG_DZ, look.f_82481_ * speed);
        player.m_20334_(look.f_82479_ * speed, look.f_82480_ * speed, look.f_82481_ * speed);
        player.f_19864_ = true;
        player.f_19812_ = true;
        player.m_183634_();
        // The client gets the same ticks, cooldown and velocity, so both sides step the dash
        // identically.
        Phase2Network.sendWingDashState(player, DASH_TICKS, COOLDOWN_TICKS, look.m_82490_(speed));
        Phase2Network.sendWingRing(level, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5D, player.m_20189_());
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11932_, SoundSource.PLAYERS, 1.25F, 0.72F);
    }
}

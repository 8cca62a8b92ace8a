/*
 * Runs a timed skill for a player holding ChiyouSwordItem. request checks the conditions and calls
 * begin. begin records the cast tick, a countdown of ticks and a wall-clock deadline in persistent
 * data, sets f_19794_ and no-gravity, and adds a speed effect. Each tick the handler decrements
 * the countdown, reapplies that state and the speed effect, and deflects nearby projectiles on
 * even ticks. It calls end at zero or on death, and end restores physics, sets up LaunchFallGuard
 * and moves the player out of blocks. The login, respawn and dimension-change handlers keep the
 * stored keys and Phase2Network.sendVanish in step, and an attack handler cancels some damage
 * while the skill is active.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class ShadowlessEscape {

    /**
     * 220 ticks; together with UNTIL_MS this assumes 50 ms per tick.
     */
    public static final int DURATION = 11 * 20;
    /**
     * 1100 ticks counted from the cast tick, so the active time counts toward the cooldown.
     */
    public static final int COOLDOWN = 55 * 20;
    public static final int SPEED_AMPLIFIER = 1;

    private static final double DEFLECT_RADIUS = 3.2D;
    /**
     * Added to the current tick to form the absolute deadline passed to LaunchFallGuard.
     */
    private static final long FALL_GRACE = 5 * 20L;

    private static final int EJECT_RANGE = 24;
    /**
     * UNTIL stores remaining ticks rather than a time, LAST_CAST stores a tick, and UNTIL_MS
     * stores epoch milliseconds.
     */
    private static final String UNTIL = "ChiyouEscapeLeft";
    private static final String LAST_CAST = "ChiyouEscapeLastCast";
    private static final String UNTIL_MS = "ChiyouEscapeDeadlineMs";

    private ShadowlessEscape() {}

    public static boolean isActive(LivingEntity entity) {
        // Always false on a client-side level, whatever the stored value is.
        if (entity.m_9236_().f_46443_) return false;
        return entity.getPersistentData().m_128454_(UNTIL) > 0L;
    }

    public static long remaining(LivingEntity entity) {
        return Math.max(0L, entity.getPersistentData().m_128454_(UNTIL));
    }

    /**
     * A stored value of zero or less counts as never cast. With a cast at tick 1000 and now 1500,
     * 1100 - 500 = 600 ticks remain.
     */
    public static long cooldownLeft(LivingEntity entity) {
        long last = entity.getPersistentData().m_128454_(LAST_CAST);
        if (last <= 0L) return 0L;
        return Math.max(0L, COOLDOWN - (entity.m_9236_().m_46467_() - last));
    }

    public static void request(ServerPlayer player) {
        if (player.m_5833_() || !player.m_6084_()) return;
        if (!ChiyouSwordItem.heldInHand(player)) {
            notify(player, "无影遁形要把蚩尤剑拿在手里", ChatFormatting.RED);
            return;
        }
        if (Phase2WorldEvents.actionsBlocked(player)) return;
        if (isActive(player)) {
            notify(player, "已经在无影遁形里了", ChatFormatting.GRAY);
            return;
        }
        long left = cooldownLeft(player);
        if (left > 0L) {
            // Rounds up to whole seconds: 21 ticks gives 40 / 20 = 2, and 20 ticks gives 1.
            notify(player, "无影遁形冷却中：" + (left + 19) / 20 + " 秒", ChatFormatting.GRAY);
            return;
        }
        ServerLevel level = player.m_284548_();
        begin(level, player);
    }

    private static void begin(ServerLevel level, ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // LAST_CAST is written here and is never cleared by end, respawn or login, so the cooldown
        // runs on regardless of how the skill ends.
        data.m_128356_(LAST_CAST, level.m_46467_());
        data.m_128356_(UNTIL, DURATION);
        // Wall-clock deadline so the remaining time can be restored after a relog.
        data.m_128356_(UNTIL_MS, System.currentTimeMillis() + DURATION * 50L);

        player.f_19794_ = true;
        player.m_20242_(true);
        player.m_6853_(false);
        player.m_183634_();
        cleanupStaleFlight(player);
        applySpeed(player, DURATION);

        Phase2Network.sendVanish(player, DURATION, COOLDOWN);

        Vec3 pos = player.m_20182_();
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11852_,
                player.m_5720_(), 0.85F, 1.6F);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_12642_,
                player.m_5720_(), 1.0F, 0.65F);
        burst(level, player, 26);

        notify(player, "无影遁形 · 11 秒内无视地形：直接往墙里走，空格上升、潜行下降", ChatFormatting.DARK_AQUA);
        // Every other ServerPlayer within 48 blocks of the caster's box gets the announcement.
        for (ServerPlayer other : level.m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(48.0D), p -> p != player)) {
            other.m_5661_(Component.m_237113_("「" + player.m_7755_().getString() + "」遁入无形")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
        }
    }

    private static void applySpeed(ServerPlayer player, int ticks) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, ticks,
                SPEED_AMPLIFIER, true, false, true));
    }


    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag data = player.getPersistentData();
        // Only players with a positive countdown get past this point, and the countdown drops by
        // one each tick.
        long left = data.m_128454_(UNTIL);
        if (left <= 0L) return;
        left--;
        data.m_128356_(UNTIL, left);
        ServerLevel level = player.m_284548_();

        // A death ends the skill silently, while running out plays the closing effects.
        if (!player.m_6084_() || left <= 0L) {
            end(level, player, !player.m_6084_());
            return;
        }

        // Reapplied on every tick so the state holds for the whole countdown, not just at begin.
        player.f_19794_ = true;
        player.m_20242_(true);
        player.m_6853_(false);
        if (player.m_21255_()) player.m_36321_();
        if (player.f_19789_ > 0.0F) player.m_183634_();

        if (!player.m_21023_(MobEffects.f_19596_)) {
            // If the speed effect is gone it is reapplied for left + 1 ticks, which still covers
            // the final tick.
            applySpeed(player, (int) left + 1);
        }
        // Deflection runs on ticks where f_19797_ is even, and particles every fifth tick.
        if (player.f_19797_ % 2 == 0) deflectProjectiles(level, player);
        if (player.f_19797_ % 5 == 0) {
            level.m_8767_(ParticleTypes.f_123762_,
                    player.m_20185_(), player.m_20186_() + 0.6D, player.m_20189_(),
                    3, 0.32D, 0.5D, 0.32D, 0.005D);
            level.m_8767_(ParticleTypes.f_235898_,
                    player.m_20185_(), player.m_20186_() + 1.1D, player.m_20189_(),
                    1, 0.25D, 0.3D, 0.25D, 0.01D);
        }
    }

    private static void end(ServerLevel level, ServerPlayer player, boolean silent) {
        CompoundTag data = player.getPersistentData();
        // Both keys are zeroed so isActive, login and resync treat the skill as over.
        data.m_128356_(UNTIL, 0L);
        data.m_128356_(UNTIL_MS, 0L);
        player.f_19794_ = false;
        player.m_20242_(false);
        player.m_183634_();
        cleanupStaleFlight(player);

        // Protection lasts until FALL_GRACE (100) ticks after now. It is set up before the player
        // is moved out of any block.
        LaunchFallGuard.protect(player, level.m_46467_() + FALL_GRACE);
        ejectFromBlocks(level, player);

        // A duration of 0 together with the remaining cooldown lets the client switch the skill
        // off.
        Phase2Network.sendVanish(player, 0, (int) cooldownLeft(player));

        if (!silent) {
            Vec3 pos = player.m_20182_();
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11852_,
                    player.m_5720_(), 0.7F, 1.0F);
            burst(level, player, 18);
            notify(player, "无影遁形散去 · 冷却 55 秒", ChatFormatting.GRAY);
        }
    }

    /**
     * Skipped for players for whom m_7500_ or m_5833_ holds, and when f_35937_ is set. Otherwise
     * both flight flags are cleared and m_6885_ is called, but only if one of them was set.
     */
    private static void cleanupStaleFlight(ServerPlayer player) {
        if (player.m_7500_() || player.m_5833_()) return;
        Abilities abilities = player.m_150110_();
        if (abilities.f_35937_) return;
        if (abilities.f_35936_ || abilities.f_35935_) {
            abilities.f_35936_ = false;
            abilities.f_35935_ = false;
            player.m_6885_();
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag data = player.getPersistentData();
        // Respawn wipes the active state directly, without end's fall guard, ejection or effects.
        data.m_128356_(UNTIL, 0L);
        data.m_128356_(UNTIL_MS, 0L);
        player.f_19794_ = false;
        player.m_20242_(false);
        cleanupStaleFlight(player);
        Phase2Network.sendVanish(player, 0, (int) cooldownLeft(player));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag data = player.getPersistentData();
        long left = data.m_128454_(UNTIL);
        boolean wasActive = left > 0L;
        // The stored tick count is not trusted after time offline; the ticks are recomputed from
        // the deadline, and a missing deadline ends the skill.
        if (left > 0L) {
            // Recompute the remaining ticks from the stored wall-clock deadline.
            long deadline = data.m_128454_(UNTIL_MS);
            if (deadline <= 0L) {
                left = 0L;
            } else {
                // A deadline 3000 ms ahead gives 60 ticks, and a deadline already passed clamps to
                // 0.
                left = Math.max(0L, (deadline - System.currentTimeMillis()) / 50L);
            }
            data.m_128356_(UNTIL, left);
        }
        if (left > 0L) {
            resync(player);
        } else if (wasActive) {
            // A skill that ran out while offline ends as it would have in game, which also clears
            // the flight state below.
            end(player.m_284548_(), player, true);
        } else {
            // Not active: physics and flight flags are reset anyway, and the deadline key is
            // cleared.
            player.f_19794_ = false;
            player.m_20242_(false);
            data.m_128356_(UNTIL_MS, 0L);
            cleanupStaleFlight(player);
        }
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // resync does nothing when no ticks remain, so this is harmless for players who aren't
        // using the skill.
        resync(player);
    }

    private static void resync(ServerPlayer player) {
        long left = remaining(player);
        if (left <= 0L) return;
        player.f_19794_ = true;
        player.m_20242_(true);
        player.m_6853_(false);
        applySpeed(player, (int) left);
        Phase2Network.sendVanish(player, (int) left, (int) cooldownLeft(player));
    }

    private static void ejectFromBlocks(ServerLevel level, ServerPlayer player) {
        double x = player.m_20185_();
        double z = player.m_20189_();
        // Returns at once when the player is neither inside a block nor blocked at the current
        // position.
        if (!player.m_5830_() && player.m_20229_(0.0D, 0.0D, 0.0D)) return;
        // Search upwards and downwards for free space, then fall back to the surface.
        for (int i = 0; i <= EJECT_RANGE; i++) {
            double up = player.m_20186_() + i;
            if (player.m_20229_(0.0D, i, 0.0D)) {
                player.m_6021_(x, up, z);
                return;
            }
            if (i > 0) {
                double down = player.m_20186_() - i;
                if (player.m_20229_(0.0D, -i, 0.0D)) {
                    player.m_6021_(x, down, z);
                    return;
                }
            }
        }
        int fx = Mth.m_14107_(x);
        int fz = Mth.m_14107_(z);
        // The fallback tries the 8 heights from the MOTION_BLOCKING top upward. If all fail, the
        // player is not moved.
        if (level.m_46805_(new BlockPos(fx, 0, fz))) {
            int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, fx, fz);
            for (int i = 0; i < 8; i++) {
                double up = top + i;
                if (player.m_20229_(0.0D, up - player.m_20186_(), 0.0D)) {
                    player.m_6021_(x, up, z);
                    return;
                }
            }
        }
    }


    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void damage(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isActive(player)) return;
        DamageSource source = event.getSource();
        // These three damage types are cancelled outright while the skill is active.
        if (source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268444_)
                || source.m_276093_(DamageTypes.f_268724_)) {
            event.setCanceled(true);
            return;
        }
        Entity direct = source.m_7640_();
        Entity cause = source.m_7639_();
        // A hit counts as a projectile if either the direct or the causing entity is a Projectile,
        // and it is cancelled with a small burst.
        if (direct instanceof Projectile || cause instanceof Projectile) {
            event.setCanceled(true);
            burst(player.m_284548_(), player, 6);
        }
    }


    private static void deflectProjectiles(ServerLevel level, ServerPlayer player) {
        AABB scan = player.m_20191_().m_82400_(DEFLECT_RADIUS);
        Vec3 center = player.m_20299_(0.5F);
        boolean deflected = false;
        for (Projectile projectile : level.m_6443_(Projectile.class, scan,
                p -> canDeflect(player, p))) {
            // The push points from the player's centre to the projectile. If the two nearly
            // coincide, a random horizontal direction with an upward 1 is used instead.
            Vec3 away = projectile.m_20182_().m_82546_(center);
            if (away.m_82556_() < 1.0E-4D) {
                away = new Vec3(level.f_46441_.m_188500_() - 0.5D, 1.0D, level.f_46441_.m_188500_() - 0.5D);
            }
            // The projectile gets a new velocity of 1.35 along the push plus 0.22 upward, and
            // f_19864_ is set.
            projectile.m_20256_(away.m_82541_().m_82490_(1.35D).m_82520_(0.0D, 0.22D, 0.0D));
            projectile.f_19864_ = true;
            level.m_8767_(ParticleTypes.f_123759_,
                    projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(),
                    1, 0.05D, 0.05D, 0.05D, 0.02D);
            deflected = true;
        }
        // Since deflection only runs on even ticks, the sound can play only on ticks divisible by
        // 8.
        if (deflected && player.f_19797_ % 8 == 0) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12346_, SoundSource.PLAYERS, 0.9F, 1.15F);
        }
    }

    private static boolean canDeflect(ServerPlayer player, Projectile projectile) {
        // Projectiles owned by the player and those at rest are left alone.
        if (projectile.m_19749_() == player) return false;
        return projectile.m_20184_().m_82556_() > 1.0E-6D;
    }


    /**
     * The second and third counts have a floor of 2. A count of 26 gives 26, 6 and 4; 18 gives 18,
     * 4 and 3; 6 gives 6, 2 and 2.
     */
    private static void burst(ServerLevel level, LivingEntity player, int count) {
        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();
        level.m_8767_(ParticleTypes.f_123796_, x, y + 0.9D, z,
                count, 0.42D, 0.75D, 0.42D, 0.012D);
        level.m_8767_(ParticleTypes.f_235898_, x, y + 1.3D, z,
                Math.max(2, count / 4), 0.30D, 0.60D, 0.30D, 0.02D);
        level.m_8767_(ParticleTypes.f_123810_, x, y + 0.4D, z,
                Math.max(2, count / 6), 0.50D, 0.50D, 0.50D, 0.01D);
    }

    /**
     * All status messages share this bold, coloured form and go through m_5661_ with true.
     */
    private static void notify(ServerPlayer player, String text, ChatFormatting color) {
        player.m_5661_(
                Component.m_237113_(text).m_130944_(color, ChatFormatting.BOLD), true);
    }
}

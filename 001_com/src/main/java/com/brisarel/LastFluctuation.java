/*
 * Drives a worn item, ModItems.UNIFORMITY found through CurioCompat, that slowly charges and then
 * turns one hit into a custom damage strike. Charge and remaining uses are kept in the stack's tag
 * under TAG_CHARGE and TAG_LEFT. The tick handler adds one charge per configured interval until
 * chargeNeeded is reached. When the charged wearer hurts another living entity, onLivingHurt
 * cancels that hit, deals multiplied damage through strike, may add a LifeScar, resets the charge
 * and spends one use, handing back HEAT_DEATH when the uses run out. Separately, onLivingDamage
 * forces damage taken by a wearer to the configured uniform amount.
 */
package com.brisarel;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class LastFluctuation {

    public static final String TAG_CHARGE = "FluctuationCharge";
    public static final String TAG_LEFT = "FluctuationLeft";

    /**
     * LOWEST priority makes this listener run after the others on the damage event, so the amount
     * it sets is the one left on the event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        EventListenerGuard.run("LastFluctuation.onLivingDamage", () -> onLivingDamageInner(event));
    }

    private static void onLivingDamageInner(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        double uniform = EternityConfig.UNIFORM_DAMAGE.get();
        // A uniform value of 0 or below turns the override off. For example, uniform 2.0 makes a
        // 15-damage hit and a 0.5-damage hit both deal 2.
        if (uniform <= 0.0) return;
        if (!isWornBy(player)) return;
        // The 1e-4 tolerance skips rewriting an amount that already matches the uniform value.
        if (Math.abs(event.getAmount() - uniform) > 1e-4) {
            event.setAmount((float) uniform);
        }
    }

    public static boolean isWornBy(Player player) {
        ItemStack u = worn(player);
        return u != null && !u.m_41619_();
    }

    private LastFluctuation() {}

    public static final ResourceKey<DamageType> FLUCTUATION_DAMAGE = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("eternity", "last_fluctuation"));

    public static DamageSource source(Level level, Player attacker) {
        Holder<DamageType> holder = level.m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(FLUCTUATION_DAMAGE);
        return new DamageSource(holder, attacker);
    }

    /**
     * Returns the empty stack rather than null when the item is unregistered or the finder finds
     * nothing, so callers only need to test for emptiness.
     */
    public static ItemStack worn(Player player) {
        if (ModItems.UNIFORMITY == null) {
            return ItemStack.f_41583_;
        }
        ItemStack found = CurioCompat.finder()
                .apply(player, ModItems.UNIFORMITY.get());
        return found == null ? ItemStack.f_41583_ : found;
    }

    public static int charge(ItemStack u) {
        // A stack with no tag counts as zero charge.
        if (u.m_41619_() || !u.m_41782_()) return 0;
        return u.m_41783_().m_128451_(TAG_CHARGE);
    }

    public static int left(ItemStack u) {
        if (!u.m_41619_() && u.m_41782_() && u.m_41783_().m_128441_(TAG_LEFT)) {
            return u.m_41783_().m_128451_(TAG_LEFT);
        }
        return defaultUses();   // 没有记录时按配置默认次数
    }

    public static void setCharge(ItemStack u, int charge) {
        if (u.m_41619_()) return;
        // Negative inputs are stored as 0.
        u.m_41784_().m_128405_(TAG_CHARGE, Math.max(0, charge));
    }

    public static void setLeft(ItemStack u, int left) {
        if (u.m_41619_()) return;
        u.m_41784_().m_128405_(TAG_LEFT, Math.max(0, left));
    }

    public static int chargeNeeded() {
        return EternityConfig.UNIFORMITY_CHARGE_NEEDED.get();
    }

    public static int defaultUses() {
        return EternityConfig.UNIFORMITY_USES.get();
    }

    /**
     * Clamped to chargeNeeded, so a stack holding extra charge reports at most the requirement.
     */
    public static int chargeOf(Player player) {
        return Math.min(chargeNeeded(), charge(worn(player)));
    }

    public static boolean ready(Player player) {
        ItemStack u = worn(player);
        return !u.m_41619_() && left(u) > 0 && charge(u) >= chargeNeeded();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        EventListenerGuard.run("LastFluctuation.onPlayerTick", () -> onPlayerTickInner(event));
    }

    private static void onPlayerTickInner(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_5833_()) return;
        ItemStack u = worn(player);
        // Nothing charges once the uses are spent, or once the charge already meets the need.
        if (u.m_41619_() || left(u) <= 0) return;
        final int need = chargeNeeded();
        final int cur = charge(u);
        if (cur >= need) return;
        // The interval is at least 1 second and is converted at 20 ticks per second. Charge is
        // added when the level's m_46467_ value is a multiple of the interval; for example, 5
        // seconds gives one charge every 100 ticks, so a need of 10 fills in about 1000 ticks.
        int every = Math.max(1, EternityConfig.UNIFORMITY_CHARGE_SECONDS.get());
        long interval = (long) every * 20L;   // 转 tick
        if (interval > 0 && player.m_9236_().m_46467_() % interval == 0L) {
            setCharge(u, cur + 1);
        }
    }

    /**
     * HIGHEST priority runs this before other hurt listeners, so listeners that skip cancelled
     * events never see the original hit.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        EventListenerGuard.run("LastFluctuation.onLivingHurt", () -> onLivingHurtInner(event));
    }

    private static void onLivingHurtInner(LivingHurtEvent event) {
        if (event.getSource().m_276093_(FLUCTUATION_DAMAGE)) return;   // 我们自己造的伤害，不再二次触发
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        LivingEntity target = event.getEntity();
        if (target == player) return;    // 不对自己出手
        if (!(target.m_9236_() instanceof ServerLevel level)) return;

        ItemStack u = worn(player);
        if (u.m_41619_() || left(u) <= 0) return;
        if (charge(u) < chargeNeeded()) return;

        double mul = EternityConfig.UNIFORMITY_DAMAGE_MULTIPLIER.get();
        // The strike deals at least 1; for example, 6 raw with multiplier 3.0 strikes for 18,
        // while 0.2 with 3.0 is raised to 1.
        float damage = (float) Math.max(1.0, event.getAmount() * mul);
        // The original hit is replaced by the strike below, which uses FLUCTUATION_DAMAGE, so the
        // check at the top of this method ignores it.
        event.setCanceled(true);

        strike(player, target, level, damage);

        double scarRatio = EternityConfig.UNIFORMITY_SCAR_RATIO.get();
        if (scarRatio > 0.0) {
            // The scar is a fraction of the strike damage; for example, 18 times 0.5 adds 9.
            LifeScar.add(target, damage * scarRatio, player, 5);
        }

        setCharge(u, 0);
        // left(u) falls back to defaultUses when no tag exists, so the first release writes
        // defaultUses minus 1.
        int nowLeft = left(u) - 1;
        setLeft(u, nowLeft);
        if (nowLeft <= 0) {
            exhaust(player, u);
        } else {
            player.m_5661_(Component.m_237110_(
                            "message.eternity.uniformity_released", new Object[]{nowLeft, chargeNeeded()})
                    .m_130940_(ChatFormatting.DARK_RED), true);
        }

        countTowardsLongNight(player, level);
    }

    private static void exhaust(ServerPlayer player, ItemStack g) {
        // 散成灰烬，交回「熵寂」；归一之躯也就此停止。
        ItemStack ash = new ItemStack(ModItems.HEAT_DEATH.get());
        if (!player.m_150109_().m_36054_(ash)) player.m_36176_(ash, false);   // 背包满就掉脚下，不吞物品
        g.m_41774_(1);
        player.m_5661_(Component.m_237115_("message.eternity.uniformity_spent")
                        .m_130940_(ChatFormatting.DARK_GRAY), false);
        player.f_36095_.m_38946_();   // 让穿戴栏里消失的归一同步给客户端
    }

    /**
     * Counts only when LONG_NIGHT is held in the main hand, or else the off hand, and is not yet
     * unflawed. The sound and message play only when countRelease returns true.
     */
    private static void countTowardsLongNight(Player player, ServerLevel level) {
        if (ModItems.LONG_NIGHT == null) return;   // 长夜恶刃尚未注册
        ItemStack night = null;
        if (player.m_21205_().m_150930_(ModItems.LONG_NIGHT.get())) {
            night = player.m_21205_();
        } else if (player.m_21206_().m_150930_(ModItems.LONG_NIGHT.get())) {
            night = player.m_21206_();
        }
        if (night == null || LongNightItem.isUnflawed(night)) return;
        if (!LongNightItem.countRelease(night)) return;
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215771_,
                SoundSource.PLAYERS, 0.9F, 0.6F);
        player.m_5661_(Component.m_237115_("message.eternity.long_night_unflawed")
                .m_130940_(ChatFormatting.DARK_RED), false);
    }

    /**
     * Returns what PiercingDamage.pierce reports, using the level that PiercingDamage.levelFor
     * picks for this attacker and target.
     */
    public static boolean strike(ServerPlayer attacker, LivingEntity target, ServerLevel level, float damage) {
        return PiercingDamage.pierce(source(level, attacker), target, damage, "归一",
                PiercingDamage.levelFor(attacker, target));
    }
}

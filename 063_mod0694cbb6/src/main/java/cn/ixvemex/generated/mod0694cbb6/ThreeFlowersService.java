/*
 * Grants and maintains a protective state for players and omega bosses whose blade carries the
 * three-flowers effect, judged by has(). The START-phase server player tick does the upkeep: it
 * builds a per-player State in the weak STATES map, strips effects, tops up STRONG and NORMAL
 * effects, adds a knockback modifier, resets several player values and refreshes the "until"
 * timestamp that sync and tracking send to clients. Event handlers cancel attacks, hurt, damage
 * and death on holders and boost their crits, indirect hits and experience. remove() undoes the
 * per-player changes and runs when the effect lapses or the player dies, logs out, is cloned or
 * the server stops. GRANTING lets this class add effects past its own blocking handler.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThreeFlowersService {
    /**
     * Key of this class's sub-compound inside the "PlayerPersisted" tag built by data().
     */
    private static final String DATA = "brainhole_three_flowers";
    private static final String CLIENT_ACTIVE = "brainhole_three_flowers_active";
    private static final String CLIENT_UNTIL = "brainhole_three_flowers_until";
    private static final UUID KNOCKBACK = UUID.fromString("af8df375-0562-465e-8d32-952713c94629");
    private static final List<MobEffect> STRONG = List.of(
            MobEffects.f_19600_, MobEffects.f_19606_, MobEffects.f_19605_, MobEffects.f_19598_,
            MobEffects.f_19603_, MobEffects.f_19618_, MobEffects.f_19621_);
    private static final List<MobEffect> NORMAL = List.of(
            MobEffects.f_19607_, MobEffects.f_19608_, MobEffects.f_19611_);
    /**
     * Weak keys let a player dropped elsewhere vanish from the map; remove() is the normal way
     * entries leave.
     */
    private static final Map<ServerPlayer, State> STATES = new WeakHashMap<>();
    /**
     * Set only around grant, copy and restore calls so that blocksEffect returns false and
     * effect() does not deny this class's own effects.
     */
    private static final ThreadLocal<Boolean> GRANTING = ThreadLocal.withInitial(() -> false);

    private static final class State {
        /**
         * Instances this class applied, kept so remove() can tell them apart by identity from
         * later replacements.
         */
        final Map<MobEffect, MobEffectInstance> granted = new HashMap<>();
        /**
         * First foreign instance found for each effect before it was overwritten, restored by
         * remove().
         */
        final Map<MobEffect, MobEffectInstance> previous = new HashMap<>();
        final long started;
        boolean ultimate;
        long lastRescueVisual = Long.MIN_VALUE;
        boolean rescuing;
        State(long started) { this.started = started; }
    }

    /**
     * Bosses qualify only when omega, initialized, passing the m_213877_ check, enabled in config
     * and holding a blade with the effect. Players need the config flags and then either the
     * client-side CLIENT_ACTIVE flag or any non-empty inventory slot whose blade has the effect.
     */
    public static boolean has(LivingEntity entity) {
        if (entity instanceof MyriadSwordBoss boss) {
            return boss.isOmega() && boss.initialized() && !boss.m_213877_()
                    && AddonConfig.get().enabled() && AddonConfig.get().seEnabled()
                    && AddonData.effectEnabled(GeneratedMod.THREE_FLOWERS)
                    && BladeCompat.state(boss.m_21205_()).map(s -> BladeCompat.hasEffect(s,
                    GeneratedMod.THREE_FLOWERS)).orElse(false);
        }
        if (!(entity instanceof Player player) || player.m_150109_() == null || player.m_5833_()
                || !AddonConfig.get().enabled() || !AddonConfig.get().seEnabled()
                || !AddonData.effectEnabled(GeneratedMod.THREE_FLOWERS)) {
            return false;
        }
        if (player.m_9236_().f_46443_ && player.getPersistentData().m_128471_(CLIENT_ACTIVE)) return true;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && BladeCompat.state(stack).map(s -> BladeCompat.hasEffect(s,
                    GeneratedMod.THREE_FLOWERS)).orElse(false)) return true;
        }
        return false;
    }
    /**
     * Returns this class's compound nested under "PlayerPersisted", creating each level when
     * missing, so callers can read and write without null checks.
     */
    private static CompoundTag data(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_("PlayerPersisted")) root.m_128365_("PlayerPersisted", new CompoundTag());
        CompoundTag persisted = root.m_128469_("PlayerPersisted");
        if (!persisted.m_128441_(DATA)) persisted.m_128365_(DATA, new CompoundTag());
        return persisted.m_128469_(DATA);
    }
    private static long now(ServerPlayer player) { return player.f_8924_.m_129783_().m_46467_(); }
    public static boolean ignoresCooldown(LivingEntity entity) { return has(entity); }
    /**
     * Same test as has(), so every holder counts as ultimate and the ultimate branches below run
     * for all holders.
     */
    public static boolean ultimate(LivingEntity entity) { return has(entity); }
    /**
     * Harmful effects are blocked on both sides; on the server every effect is blocked for a
     * holder, since ultimate equals has. While GRANTING is set nothing is blocked.
     */
    public static boolean blocksEffect(LivingEntity target, MobEffect effect) {
        if (GRANTING.get() || !has(target)) return false;
        if (effect.m_19483_() == MobEffectCategory.HARMFUL) return true;
        return !target.m_9236_().f_46443_ && ultimate(target);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs first among PlayerTickEvent listeners, on the START phase and on the server only.
        if (event.phase != TickEvent.Phase.START || !(event.player instanceof ServerPlayer player)) return;
        // A player at zero health is rescued before the has() check, so the rescue runs even if
        // the player would be removed on the next line.
        if (player.m_21223_() <= 0.0F) rescue(player);
        if (!has(player) || !player.m_6084_()) { remove(player); return; }
        long now = now(player);
        // The lambda captures this tick's time, so state.started == now only on the tick the state
        // is created, which triggers the one-time message and sync.
        State state = STATES.computeIfAbsent(player, key -> new State(now));
        ThreeFlowersMovement.tick(player);
        CompoundTag data = data(player);
        data.m_128473_("next");
        // The effect window is pushed 200 ticks ahead every tick, so clients see about 200 ticks
        // remaining while it holds.
        data.m_128356_("until", now + 200L);
        if (state.started == now) player.m_5661_(Component.m_237113_("三花归一：本模组SE/SA无冷却，攻击必中必暴，最终伤害×" + AbilityTuning.FLOWERS_DAMAGE.get()), true);
        boolean ultimate = ultimate(player);
        // Iterates a copy because entries are removed while looping. Harmful effects go; when
        // ultimate, so does anything not in STRONG or NORMAL.
        for (MobEffectInstance effect : List.copyOf(player.m_21220_())) if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL
            || ultimate && !STRONG.contains(effect.m_19544_()) && !NORMAL.contains(effect.m_19544_())) player.m_21195_(effect.m_19544_());
        // GRANTING must cover these calls or effect() would deny the effects being applied.
        GRANTING.set(true);
        try {
            for (MobEffect effect : STRONG) grant(player, state, effect, AbilityTuning.FLOWERS_BUFF.ticks() - 1);
            for (MobEffect effect : NORMAL) grant(player, state, effect, 0);
            // A MyriadBossPlayer proxy mirrors the effects it just received onto its boss,
            // provided the boss itself qualifies.
            if (player instanceof MyriadBossPlayer proxy && has(proxy.boss())) {
                for (MobEffect effect : STRONG) copyGrantedEffect(player, proxy.boss(), effect);
                for (MobEffect effect : NORMAL) copyGrantedEffect(player, proxy.boss(), effect);
            }
        } finally { GRANTING.remove(); }
        AttributeInstance resistance = player.m_21051_(Attributes.f_22278_);
        // Added once per player, checked by UUID, and taken off by UUID in remove().
        if (resistance != null && resistance.m_22111_(KNOCKBACK) == null) resistance.m_22118_(
                new AttributeModifier(KNOCKBACK, "三花聚顶·击退抗性255", 255, AttributeModifier.Operation.ADDITION));
        player.m_20095_();
        player.m_146917_(0);
        player.m_20301_(player.m_6062_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(20.0F);
        player.m_36324_().m_150378_(0.0F);
        SeveranceService.remove(player);
        QiBanService.remove(player);
        // Sends the remaining time when the ultimate flag changes, every 20 ticks of the player's
        // tick count, and on the first tick.
        if (state.ultimate != ultimate || player.f_19797_ % 20 == 0 || state.started == now) sync(player);
        state.ultimate = ultimate;
    }
    /**
     * Copies the player's instance to the boss when the boss lacks the effect, has a lower
     * amplifier, or has the same amplifier and m_267633_(220) is true.
     */
    private static void copyGrantedEffect(ServerPlayer player, MyriadSwordBoss boss, MobEffect effect) {
        MobEffectInstance granted = player.m_21124_(effect);
        MobEffectInstance current = boss.m_21124_(effect);
        if (granted == null || !(current == null || current.m_19564_() < granted.m_19564_()
                || current.m_19564_() == granted.m_19564_() && current.m_267633_(220))) return;
        boss.m_147207_(new MobEffectInstance(granted), player);
    }
    /**
     * Refreshes a 600-tick instance at the given amplifier. A stronger current instance is left
     * alone, for example amplifier 3 against a grant of 2. An equal one is replaced only when
     * m_267633_(220) is true. The first instance that was not applied here is copied into previous
     * before it is overwritten.
     */
    private static void grant(ServerPlayer player, State state, MobEffect effect, int amplifier) {
        MobEffectInstance current = player.m_21124_(effect), own = state.granted.get(effect);
        if (current != null && current.m_19564_() > amplifier) return;
        if (current != null && current.m_19564_() == amplifier && !current.m_267633_(220)) return;
        if (current != null && current != own && !state.previous.containsKey(effect)) state.previous.put(effect, new MobEffectInstance(current));
        player.m_147207_(new MobEffectInstance(effect, 600, amplifier, true, false, true), player);
        state.granted.put(effect, player.m_21124_(effect));
    }

    /**
     * Safe to call with no state, as on every tick of a non-holder: the movement cleanup and the
     * knockback modifier removal still run before the early return.
     */
    public static void remove(ServerPlayer player) {
        ThreeFlowersMovement.remove(player);
        State state = STATES.remove(player);
        AttributeInstance resistance = player.m_21051_(Attributes.f_22278_);
        if (resistance != null) resistance.m_22120_(KNOCKBACK);
        if (state == null) return;
        // Identity comparison removes an effect only if the instance on the player is still the
        // one grant recorded.
        for (var entry : state.granted.entrySet()) if (player.m_21124_(entry.getKey()) == entry.getValue()) player.m_21195_(entry.getKey());
        GRANTING.set(true);
        try {
            long elapsed = Math.max(0L, now(player) - state.started);
            for (MobEffectInstance previous : state.previous.values()) {
                // Remaining time is the saved duration minus the time since the state started. For
                // example, 1200 saved with 300 elapsed gives 900, and 1500 elapsed gives 0, so
                // nothing is re-added. When m_267577_ reports true, -1 is passed instead.
                int remaining = previous.m_267577_() ? -1 : (int) Math.max(0L, previous.m_19557_() - elapsed);
                if (remaining != 0) player.m_7292_(new MobEffectInstance(previous.m_19544_(), remaining,
                        previous.m_19564_(), previous.m_19571_(), previous.m_19572_(), previous.m_19575_()));
            }
        } finally { GRANTING.remove(); }
        data(player).m_128473_("next");
        data(player).m_128473_("until");
        RefiningNetwork.sendFlowers(player, false, 0);
    }
    /**
     * Sends the ticks left until "until", clamped at zero when the stored time has passed or is
     * absent.
     */
    private static void sync(ServerPlayer player) { RefiningNetwork.sendFlowers(player, true, (int) Math.max(0L, data(player).m_128454_("until") - now(player))); }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void effect(MobEffectEvent.Applicable event) {
        // Registered with the lowest priority and receiveCanceled, so this DENY result overrides
        // what earlier listeners set.
        if (blocksEffect(event.getEntity(), event.getEffectInstance().m_19544_())) event.setResult(Event.Result.DENY);
    }
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void attack(LivingAttackEvent event) { if (ultimate(event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void hurt(LivingHurtEvent event) {
        if (ultimate(event.getEntity())) event.setCanceled(true);
        else if (!event.isCanceled() && !XuanweiService.isShared(event.getSource())
                && ultimate(AbsoluteDamageService.attacker(event.getSource()))) {
            float amount = event.getAmount();
            LivingEntity owner = AbsoluteDamageService.attacker(event.getSource());
            if (event.getSource().m_7640_() != owner) {
                amount = (float) Math.min(Float.MAX_VALUE, amount * 1.5D);
                if (owner instanceof ServerPlayer player) player.m_5704_(event.getEntity());
            }
            event.setAmount(amount);
        }
    }
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void damage(LivingDamageEvent event) { if (ultimate(event.getEntity())) event.setCanceled(true); }
    /**
     * Bosses delegate to their own rescue. For a holder player it clears the linked services and
     * the dead flag, strips harmful effects and restores full health, returning true so death()
     * cancels the death.
     */
    public static boolean rescue(LivingEntity entity) {
        if (entity instanceof MyriadSwordBoss boss) return boss.rescueFlowers();
        if (!(entity instanceof ServerPlayer player) || player.m_213877_() || !has(player)) return false;
        float maximum = player.m_21233_();
        // No rescue when maximum health is non-finite or not positive.
        if (!Float.isFinite(maximum) || maximum <= 0.0F) return false;
        State state = STATES.computeIfAbsent(player, key -> new State(now(player)));
        // Re-entry during a rescue, for example a death event fired by a call inside it, reports
        // success without repeating the work; the finally clears the flag.
        if (state.rescuing) return true;
        state.rescuing = true;
        try {
            SeveranceService.remove(player); QiBanService.remove(player); ((AbsoluteLivingAccess) player).brainhole$setDead(false);
            player.f_20919_ = 0; player.f_19789_ = 0.0F; player.m_20095_(); player.m_146917_(0); player.m_20301_(player.m_6062_());
            for (MobEffectInstance effect : List.copyOf(player.m_21220_())) if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) player.m_21195_(effect.m_19544_());
            player.m_21153_(maximum); ((AbsoluteLivingAccess) player).brainhole$writeRawHealth(maximum);
            long time = now(player);
            // Feedback is throttled to once per 10 ticks: rescues at 100, 105 and 110 show
            // feedback at 100 and 110. The MIN_VALUE check comes first because time -
            // Long.MIN_VALUE would overflow.
            if (state.lastRescueVisual == Long.MIN_VALUE || time - state.lastRescueVisual >= 10L) {
                state.lastRescueVisual = time;
                player.f_8906_.m_9829_(new ClientboundSetHealthPacket(maximum, player.m_36324_().m_38702_(), player.m_36324_().m_38722_()));
                player.m_5661_(Component.m_237115_("message.slashblade_brainhole_sa_se.three_flowers_rescue"), true);
                rescueBloom(player); sync(player);
            }
            return true;
        } finally { state.rescuing = false; }
    }
    // Three coloured dust spirals converging above the rescued player, then a gold burst.
    private static void rescueBloom(ServerPlayer player) {
        DustParticleOptions[] petals = new DustParticleOptions[] {
                new DustParticleOptions(new Vector3f(1.0F, 0.17F, 0.23F), 1.3F),
                new DustParticleOptions(new Vector3f(0.69F, 0.30F, 1.0F), 1.3F),
                new DustParticleOptions(new Vector3f(1.0F, 0.97F, 0.85F), 1.3F)};
        // Lines sit at yaws 0, 120 and 240 degrees. Each has 8 points, with t running from 0 to 1:
        // radius shrinks from 0.85 to 0 while height drops 1.15 from half a block above the head,
        // ending 0.65 below head height on the axis.
        for (int line = 0; line < 3; line++) {
            double yaw = line * Math.PI * 2.0D / 3.0D;
            for (int point = 0; point < 8; point++) {
                double t = point / 7.0D;
                double radius = 0.85D * (1.0D - t);
                player.m_284548_().m_8767_(petals[line], player.m_20185_() + Math.cos(yaw) * radius,
                        player.m_20186_() + player.m_20206_() + 0.5D - t * 1.15D,
                        player.m_20189_() + Math.sin(yaw) * radius, 2, 0.035D, 0.035D, 0.035D, 0.0D);
            }
        }
        player.m_284548_().m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.77F, 0.22F), 1.5F),
                player.m_20185_(), player.m_20186_() + player.m_20206_() + 0.3D, player.m_20189_(), 24, 0.35D, 0.2D, 0.35D, 0.0D);
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void death(LivingDeathEvent event) { if (rescue(event.getEntity()) || ultimate(event.getEntity())) event.setCanceled(true); }
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void critical(CriticalHitEvent event) {
        if (ultimate(event.getEntity())) {
            event.setResult(Event.Result.ALLOW);
            // Keeps any larger modifier already set, so a crit does at least 1.5 times damage.
            event.setDamageModifier(Math.max(1.5F, event.getDamageModifier()));
        }
    }
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void xp(PlayerXpEvent.XpChange event) {
        if (!event.getEntity().m_9236_().f_46443_ && has(event.getEntity())) {
            int amount = ThreeFlowersTiming.scaleExperience(event.getAmount());
            // Caps a positive gain so that adding it to f_36079_, read as at least 0, cannot pass
            // Integer.MAX_VALUE: with f_36079_ at Integer.MAX_VALUE - 5, a scaled 100 becomes 5.
            if (amount > 0) amount = (int) Math.min(Integer.MAX_VALUE - (long) Math.max(0,
                    event.getEntity().f_36079_), amount);
            event.setAmount(amount);
        }
    }
    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer) {
            if (event.getTarget() instanceof ServerPlayer owner && has(owner)) {
                RefiningNetwork.sendFlowersTo(viewer, owner, true, (int) Math.max(0L,
                        data(owner).m_128454_("until") - now(owner)));
            } else if (event.getTarget() instanceof MyriadSwordBoss boss && has(boss)) {
                // Bosses store no "until", so a fixed 200 ticks is sent.
                RefiningNetwork.sendFlowersTo(viewer, boss, true, 200);
            }
        }
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() instanceof ServerPlayer player) remove(player); }
    @SubscribeEvent public static void clone(PlayerEvent.Clone event) {
        if (event.getOriginal() instanceof ServerPlayer old && event.getEntity() instanceof ServerPlayer next) {
            remove(old); data(next).m_128473_("next"); data(next).m_128473_("until");
        }
    }
    /**
     * Iterates a copy because remove() deletes from STATES.
     */
    @SubscribeEvent public static void stop(ServerStoppingEvent event) { for (ServerPlayer player : List.copyOf(STATES.keySet())) remove(player); STATES.clear(); }
    private ThreeFlowersService() {}
}

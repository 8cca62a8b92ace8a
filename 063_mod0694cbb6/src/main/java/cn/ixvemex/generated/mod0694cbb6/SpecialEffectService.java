/*
 * Runs three blade special effects on the server. tick, once per player, first tries the one-time
 * disintegration effect. It then releases chaos (wither plus gradual equipment wear on nearby
 * living entities) on a fixed interval, or on every call when ThreeFlowersService.ignoresCooldown
 * holds. onKill raises a held blade's base attack for the evolution echo effect, and for player
 * killers CasketCompat updates stored blades. Fractional durability loss is carried per item stack
 * in a shared map until clear empties it.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public final class SpecialEffectService {
    /** 保存各装备累计耐久损耗的小数部分；弱引用键不会阻止物品被回收。 */
    private static final Map<ItemStack, Double> DURABILITY_FRACTIONS
        = Collections.synchronizedMap(new WeakHashMap<>());

    public static void tick(ServerPlayer player) {
        if (!AddonConfig.get().enabled() || !AddonConfig.get().seEnabled() || player.m_5833_()) return;
        tryDisintegration(player);
        // 忽略冷却时每次都释放，否则按固定间隔释放
        if ((ThreeFlowersService.ignoresCooldown(player) || player.f_19797_ % AbilityTuning.RELEASE_INTERVAL.ticks() == 0)) chaosRelease(player);
    }

    private static void tryDisintegration(ServerPlayer player) {
        // Proceeds only if m_21223_() is below m_21233_() times DISINTEGRATION_THRESHOLD.
        if (!AddonData.effectEnabled(GeneratedMod.DISINTEGRATION) || player.m_21223_() >= player.m_21233_() * AbilityTuning.DISINTEGRATION_THRESHOLD.asFloat()) return;
        var blade = effectBlade(player, GeneratedMod.DISINTEGRATION);
        if (blade.m_41619_()) return;
        ISlashBladeState state = BladeCompat.state(blade).orElse(null);
        // The effect is removed from the blade, so each blade triggers disintegration only once.
        if (state == null || !state.removeSpecialEffect(GeneratedMod.DISINTEGRATION)) return;
        state.setNonEmpty();
        PermanentHealthService.addDisintegrationBonus(player);
        float absorption = AbilityTuning.DISINTEGRATION_ABSORPTION.asFloat();
        if (absorption > 0) {
            // For example, absorption 10 gives ceil(2.5) − 1 = 2, and absorption 3 gives 0. The
            // later call keeps whichever is larger, the previous value or the configured one.
            int amplifier = Math.max(0, (int) Math.ceil(absorption / 4.0) - 1);
            float previous = player.m_6103_();
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, AbilityTuning.DISINTEGRATION_DURATION.ticks(), amplifier, false, true, true));
            player.m_7911_(Math.max(previous, absorption));
        }
        FormlessService.sync(player, blade);
    }

    private static void chaosRelease(ServerPlayer player) {
        if (!AddonData.effectEnabled(GeneratedMod.CHAOS_RELEASE)) return;
        var blade = effectBlade(player, GeneratedMod.CHAOS_RELEASE);
        if (blade.m_41619_()) return;
        double CHAOS_RADIUS = AbilityTuning.RELEASE_RADIUS.get();
        for (var target : player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(CHAOS_RADIUS),
            candidate -> candidate != player && candidate.m_6084_() && candidate.m_20280_(player) <= CHAOS_RADIUS * CHAOS_RADIUS)) {
            // Lasts 10 ticks and is reapplied on each release. An amplifier setting of 1 becomes
            // amplifier 0.
            target.m_147207_(new MobEffectInstance(MobEffects.f_19615_, 10, AbilityTuning.RELEASE_WITHER.ticks() - 1, false, true, true), player);
            damageEquipment(target);
        }
    }

    private static void damageEquipment(LivingEntity target) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            var stack = target.m_6844_(slot);
            if (stack.m_41619_() || !stack.m_41763_() || stack.m_41776_() <= 0) continue;
            // The remainder carries over between releases. For example, 250 × 0.001 = 0.25 per
            // release, so every fourth release deducts one point.
            double accumulated = DURABILITY_FRACTIONS.getOrDefault(stack, 0.0) + stack.m_41776_() * AbilityTuning.RELEASE_DURABILITY.get();
            int damage = (int) accumulated;
            if (damage > 0) {
                accumulated -= damage;
                // 按原版方式扣耐久，破碎时广播该槽位的破碎事件。
                stack.m_41622_(damage, target, ignored -> target.m_21166_(slot));
            }
            // Broken stacks are removed so their remainder is not kept.
            if (!stack.m_41619_()) DURABILITY_FRACTIONS.put(stack, accumulated);
            else DURABILITY_FRACTIONS.remove(stack);
        }
    }

    /** 击杀时若主手拔刀剑带有进化回响，永久提升其基础攻击。 */
    public static void onKill(LivingDeathEvent event) {
        if (!AddonConfig.get().enabled() || !AddonConfig.get().seEnabled() || !AddonData.effectEnabled(GeneratedMod.EVOLUTION_ECHO)) return;
        var source = event.getSource().m_7639_();
        // If the damage source entity is not living, the fallback is the entity's m_21232_().
        var killer = (source instanceof LivingEntity direct ? direct : event.getEntity().m_21232_());
        if (killer == null) return;
        var held = killer.m_21205_();
        var state = BladeCompat.state(held).orElse(null);
        if (state != null && BladeCompat.hasEffect(state, GeneratedMod.EVOLUTION_ECHO)) {
            // Adds to the base attack cumulatively, once for each kill.
            state.setBaseAttackModifier(state.getBaseAttackModifier() + AbilityTuning.EVOLUTION_ATTACK.asFloat());
            state.setNonEmpty();
            if (killer instanceof ServerPlayer swordsman) FormlessService.sync(swordsman, held);
        }
        // 同时进化玩家收纳的拔刀剑
        if (killer instanceof ServerPlayer player) CasketCompat.evolveStoredBlades(player);
    }

    private static ItemStack effectBlade(ServerPlayer player, ResourceLocation effect) {
        // The main hand wins when both hands carry the effect.
        if (hasEffect(player.m_21205_(), effect)) return player.m_21205_();
        if (hasEffect(player.m_21206_(), effect)) return player.m_21206_();
        return ItemStack.f_41583_;
    }

    private static boolean hasEffect(ItemStack stack, ResourceLocation effect) {
        return BladeCompat.state(stack)
            .map(state -> BladeCompat.hasEffect(state, effect)).orElse(false);
    }

    /** 清空累计的耐久损耗余量。 */
    public static void clear() { DURABILITY_FRACTIONS.clear(); }

    private SpecialEffectService() {}
}

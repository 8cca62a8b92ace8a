/*
 * Applies a player's hit to a target and, when the technique applies and a per-player cooldown
 * allows, runs the follow-up: it advances the held blade's combo and posts SlashBlade HitEvents
 * for that blade and for each casket blade. The damage takes one of two paths:
 * AbsoluteDamageService, or the custom sword_spirit damage type. Thread-local flags mark whether a
 * base hit, a dispatch or a combo step is in progress, so hooks elsewhere can read isolatesCasket,
 * comboTarget and independentOwner during these calls. Each flag is restored or removed in finally
 * blocks, so nested or failing calls leave no stale value. LAST_EFFECT holds per-player
 * timestamps; remove and clear drop them.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Map;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

public final class SwordSpiritTechniqueService {
    /**
     * Weak keys let players no longer referenced elsewhere drop out; the value is the m_46467_
     * reading taken when an effect was last allowed.
     */
    private static final Map<ServerPlayer, Long> LAST_EFFECT = new WeakHashMap<>();
    /**
     * Set only while the follow-up combo and HitEvent dispatch runs, so a nested hurt from inside
     * that dispatch never dispatches again.
     */
    private static final ThreadLocal<Boolean> DISPATCHING = new ThreadLocal<>();
    /**
     * Set around the base damage call so re-entrant code can tell that the current hit is the
     * underlying one.
     */
    private static final ThreadLocal<Boolean> BASE_HIT = new ThreadLocal<>();
    /**
     * Holds the attacking player only while the sword_spirit damage source is being applied on the
     * non-technique path.
     */
    private static final ThreadLocal<LivingEntity> INDEPENDENT_OWNER = new ThreadLocal<>();
    /**
     * Returns the owner only if one is set and the source is the sword_spirit damage type; any
     * other source, or a call outside that damage call, gets null.
     */
    public static LivingEntity independentOwner(DamageSource source) {
        LivingEntity owner = INDEPENDENT_OWNER.get();
        return owner != null && source.m_276093_(ResourceKey.m_135785_(Registries.f_268580_, GeneratedMod.id("sword_spirit"))) ? owner : null;
    }
    /**
     * Holds the target only for the length of progressCombo; every other time it is empty.
     */
    private static final ThreadLocal<LivingEntity> COMBO_TARGET = new ThreadLocal<>();
    public static LivingEntity comboTarget() { return COMBO_TARGET.get(); }
    /** 宝鉴多刀底层命中只保留基础效果；独立剑灵伤害由剑灵钩子处理。 */
    public static boolean isolatesCasket() { return DISPATCHING.get() != null || BASE_HIT.get() != null; }

    /**
     * Requires the global switch, the SE switch, the effect's data toggle and a blade state that
     * carries the effect and is neither broken nor sealed; a stack without a blade state yields
     * false.
     */
    public static boolean active(ItemStack blade) {
        return AddonConfig.get().enabled() && AddonConfig.get().seEnabled()
                && AddonData.effectEnabled(GeneratedMod.SWORD_SPIRIT_TECHNIQUE)
                && BladeCompat.state(blade).map(state -> state.hasSpecialEffect(GeneratedMod.SWORD_SPIRIT_TECHNIQUE)
                && !state.isBroken() && !state.isSealed()).orElse(false);
    }

    /**
     * The casket alone can enable the technique even when the held item is not active.
     */
    private static boolean activeFor(ServerPlayer player) {
        return active(player.m_21205_()) || CasketCompat.hasTechnique(player);
    }

    /**
     * Only the technique case is wrapped in BladeContactService.during; the result is whether the
     * target took the hit.
     */
    public static boolean hurt(ServerPlayer player, LivingEntity target, float damage) {
        if (activeFor(player)) {
            return BladeContactService.during(player, target,
                    () -> hurtAndDispatch(player, target, damage));
        }
        return hurtAndDispatch(player, target, damage);
    }

    private static boolean hurtAndDispatch(ServerPlayer player, LivingEntity target, float damage) {
        ItemStack blade = player.m_21205_();
        ISlashBladeState state = BladeCompat.state(blade).orElse(null);
        // The technique path needs a blade state on the held item, so a casket-only player holding
        // a non-blade falls back to the sword_spirit damage path.
        boolean technique = state != null && activeFor(player);
        // The prior value is kept so that a nested call restores the outer flag instead of
        // clearing it.
        Boolean previous = BASE_HIT.get();
        BASE_HIT.set(Boolean.TRUE);
        boolean hurt;
        try {
            if (technique) {
                // The damage source here comes from m_269075_ with the player as attacker.
                hurt = AbsoluteDamageService.hurt(target, player.m_269291_().m_269075_(player), damage);
            } else {
                ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_,
                        GeneratedMod.id("sword_spirit"));
                // The source is built from the registry holder for the sword_spirit key, which is
                // the same key that independentOwner matches.
                DamageSource source = new DamageSource(player.m_284548_().m_9598_()
                        .m_175515_(Registries.f_268580_).m_246971_(key));
                LivingEntity previousOwner = INDEPENDENT_OWNER.get();
                INDEPENDENT_OWNER.set(player);
                try {
                    hurt = target.m_6469_(source, damage);
                } finally {
                    if (previousOwner == null) INDEPENDENT_OWNER.remove(); else INDEPENDENT_OWNER.set(previousOwner);
                }
            }
        } finally {
            if (previous == null) BASE_HIT.remove(); else BASE_HIT.set(previous);
        }
        // Effects follow only a successful technique hit outside an active dispatch; allowEffect
        // is checked last, so a missed hit does not consume the cooldown.
        if (hurt && technique && DISPATCHING.get() == null && allowEffect(player)) {
            DISPATCHING.set(Boolean.TRUE);
            try {
                // 隐藏宝鉴中的剑灵刀后推进主刀连击并投递命中，再逐个为宝鉴刀投递命中（不触发连击效果）。
                CasketCompat.withTechniqueBladesHidden(player, storedBlades -> {
                    progressCombo(blade, state, player, target);
                    dispatchHit(blade, state, player, target, true);
                    // Stored blades are posted with comboEffect false, so they fire HitEvents
                    // without running hitEffect or moving the combo again.
                    CasketTechniqueBridge.batch(player, () -> {
                        for (ItemStack stored : storedBlades) {
                            BladeCompat.state(stored).ifPresent(storedState -> CasketTechniqueBridge.blade(player, stored,
                                    () -> dispatchHit(stored, storedState, player, target, false)));
                        }
                    });
                });
            } finally {
                // Removed rather than restored, because this block is entered only when the flag
                // was empty.
                DISPATCHING.remove();
            }
        }
        return hurt;
    }

    /**
     * Sets COMBO_TARGET so handlers reached from onLeftClickEntity or progressCombo can read the
     * target through comboTarget.
     */
    private static void progressCombo(ItemStack blade, ISlashBladeState state, ServerPlayer player, LivingEntity target) {
        COMBO_TARGET.set(target);
        try {
            // 优先用 SlashBlade 的左键命中入口推进连击；非 ItemSlashBlade 时直接推进状态。
            if (blade.m_41720_() instanceof ItemSlashBlade slashBlade) {
                slashBlade.onLeftClickEntity(blade, player, target);
            } else {
                state.progressCombo(player);
            }
        } finally {
            COMBO_TARGET.remove();
        }
    }

    /** 为指定刀投递 HitEvent；事件未被取消且 comboEffect 为真时运行当前动作的 hitEffect。 */
    private static void dispatchHit(ItemStack blade, ISlashBladeState state, ServerPlayer player,
                                    LivingEntity target, boolean comboEffect) {
        // The combo is resolved before the event is posted; if the registry has no entry for the
        // id, hitEffect is skipped.
        ResourceLocation comboId = state.resolvCurrentComboState(player);
        ComboState combo = ComboStateRegistry.REGISTRY.get().getValue(comboId);
        SlashBladeEvent.HitEvent event = new SlashBladeEvent.HitEvent(blade, state, target, player);
        // post returns true when a listener cancels the event, and in that case the method stops
        // before hitEffect.
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        // 主手动作的 Combo 已在 dispatchHit 前统一推进；这里只运行对应动作的 hitEffect，
        // 避免插刀/宝鉴把一次 SE 攻击误推进为多层连击。
        if (comboEffect && combo != null) combo.hitEffect(target, player);
    }
    /**
     * Passes on the first call, when ignoresCooldown is true, or once the interval has elapsed;
     * e.g. previous 100, interval 20: now 110 gives 10 < 20, so false, and now 120 passes. Each
     * pass stores now, even when the cooldown was bypassed.
     */
    private static boolean allowEffect(ServerPlayer player) {
        long now = player.m_284548_().m_46467_();
        Long previous = LAST_EFFECT.get(player);
        if (!ThreeFlowersService.ignoresCooldown(player) && previous != null
                && now - previous < AbilityTuning.TECHNIQUE_INTERVAL.ticks()) return false;
        LAST_EFFECT.put(player, now);
        return true;
    }
    /**
     * Per-player cleanup, which also clears that player's casket state.
     */
    public static void remove(ServerPlayer player) { LAST_EFFECT.remove(player); CasketCompat.remove(player); }
    public static void clear() {
        // The thread-locals are cleared only for the calling thread.
        LAST_EFFECT.clear(); CasketCompat.clear(); DISPATCHING.remove(); BASE_HIT.remove(); COMBO_TARGET.remove(); INDEPENDENT_OWNER.remove();
    }
    private SwordSpiritTechniqueService() {}
}

package cn.ixvemex.generated.slashbladecasket.compat;

import cn.ixvemex.generated.slashbladecasket.ModComponents;

import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Set;

import mods.flammpfeil.slashblade.capability.slashblade.BladeStateAccess;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.capability.slashblade.SlashBladeDataComponents;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.registry.combo.ComboState;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;

/** Adaptation of SlashBlade combo and art calls for isolated summoned blade copies. */
public final class SummonedBladeAdapter {
    public static final ResourceLocation NONE = id("none");
    private static final ResourceLocation FIRST = id("combo_a1");
    private static final ResourceLocation SECOND = id("combo_a2");
    private static final ResourceLocation THIRD = id("combo_a3");
    /**
     * Messages already logged, capped at 32 entries by warn.
     */
    private static final Set<String> WARNED = new HashSet<>();

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("slashblade", path); }
    /**
     * Throws when the stack carries no blade state; callers must pass blades.
     */
    private static ISlashBladeState state(ItemStack blade) { return BladeStateAccess.of(blade).orElseThrow(); }
    private static ComboState combo(ResourceLocation key) {
        // Unknown or null keys map to null rather than throwing.
        return key != null && ComboStateRegistry.REGISTRY.containsKey(key) ? ComboStateRegistry.REGISTRY.get(key) : null;
    }

    public static boolean usable(ItemStack blade) {
        return BladeCompat.isBlade(blade) && BladeStateAccess.getData(blade).map(d -> !d.broken() && !d.sealed()).orElse(false);
    }

    /** The prototype must never attach itself to an original sword's runtime container. */
    public static ItemStack isolatedCopy(ItemStack source) {
        // Dropping both runtime components and custom data keeps the copy from sharing runtime
        // state with the source.
        ItemStack out = source.copy();
        out.remove(SlashBladeDataComponents.BLADE_RUNTIME_STATE.get());
        out.remove(ModComponents.BLADE_RUNTIME.get());
        out.remove(DataComponents.CUSTOM_DATA);
        out.set(ModComponents.SUMMONED_PROJECTION.get(), true);
        return out;
    }

    /** Fingerprint: every data component except runtime state and wear, with kill and proud soul counts zeroed. */
    public static ItemStack fingerprint(ItemStack source) {
        ItemStack key = source.copy();
        key.remove(SlashBladeDataComponents.BLADE_RUNTIME_STATE.get());
        key.remove(ModComponents.BLADE_RUNTIME.get());
        key.remove(DataComponents.DAMAGE);  // The original's wear is not part of its combat identity.
        // Counters are zeroed so that kills and proud souls gained later do not change the
        // fingerprint.
        ISlashBladeState state = state(key);
        state.setKillCount(0);
        state.setProudSoulCount(0);
        return key;
    }

    /**
     * Clears runtime state, combo and target, and the caster's last processed tick marker, so the
     * next start begins fresh.
     */
    public static void reset(ItemStack blade, LivingEntity caster) {
        blade.remove(SlashBladeDataComponents.BLADE_RUNTIME_STATE.get());
        ISlashBladeState state = state(blade);
        state.setComboSeq(NONE);
        state.setLastActionTime(caster.level().getGameTime());
        // -1 means no target.
        state.setTargetEntityId(-1);
        caster.getPersistentData().remove("slashblade.lastProcessedTick");
    }

    public static boolean canSA(ItemStack blade) {
        ResourceLocation key = state(blade).getSlashArtsKey();
        return key != null && !NONE.equals(key) && SlashArtsRegistry.REGISTRY.containsKey(key)
                && SlashArtsRegistry.REGISTRY.get(key) != null;
    }

    public static boolean running(ItemStack blade) {
        ResourceLocation key = state(blade).getComboSeq();
        return !NONE.equals(key) && combo(key) != null;
    }

    public static ResourceLocation nextBasic(ResourceLocation current) {
        // Cycles a1 -> a2 -> a3 -> a1; any other key, NONE included, restarts at a1.
        return FIRST.equals(current) ? SECOND : SECOND.equals(current) ? THIRD : FIRST;
    }

    /** Only the three basic combo steps are accepted from event listeners. */
    public static boolean safeBasic(ResourceLocation key) {
        return FIRST.equals(key) || SECOND.equals(key) || THIRD.equals(key);
    }

    /** Starts the blade's slash art when requested, otherwise the next basic combo step. */
    public static boolean start(ItemStack blade, LivingEntity caster, LivingEntity target, boolean saInput) {
        ISlashBladeState state = state(blade);
        // The target is recorded before either branch, so a failed start still leaves it set.
        state.setTargetEntityId(target.getId());
        if (saInput) {
            if (!canSA(blade)) return false;
            state.setComboSeq(NONE);
            state.setLastActionTime(caster.level().getGameTime());
            // Bound the charge values before narrowing them to int.
            long require = state.getFullChargeTicks(caster);
            long reception = SlashArts.getJustReceptionSpan(caster);
            // Values outside 0..72000 abort. With require 20 and reception 5, the charge passed is
            // 26, and never less than 3.
            if (require < 0 || require > 72000 || reception < 0 || reception > 72000) return false;
            ResourceLocation seq = state.doChargeAction(caster,
                    (int) Math.max(3L, require + reception + 1L));
            // A start counts only if the returned sequence resolves to a registered combo.
            return seq != null && !NONE.equals(seq) && running(blade);
        }
        ResourceLocation next = nextBasic(state.getComboSeq());
        // Listeners may replace the next step, but the result is rejected unless it is one of the
        // three basic steps and is registered.
        SlashBladeEvent.NextComboEvent evt = NeoForge.EVENT_BUS.post(new SlashBladeEvent.NextComboEvent(blade, state, caster, next));
        next = evt.getNextCombo();
        if (!safeBasic(next) || combo(next) == null) return false;
        // Clearing the sequence first makes updateComboSeq start from an empty combo.
        state.setComboSeq(NONE);
        state.updateComboSeq(caster, next);
        return running(blade);
    }

    public static void tick(ItemStack blade, LivingEntity caster, boolean saInput) {
        ISlashBladeState state = state(blade);
        ResourceLocation seq = state.getComboSeq();
        ComboState combo = combo(seq);
        // Unregistered or NONE sequences do nothing, and leave the state as it was.
        if (combo == null || NONE.equals(seq)) return;
        long elapsed = caster.level().getGameTime() - state.getLastActionTime();
        // 80 ticks, about four seconds at 20 ticks per second, is the upper limit; a negative gap
        // means the clock moved backwards.
        if (elapsed < 0 || elapsed > 80) {
            reset(blade, caster);  // A stalled or out-of-range combo releases the source item.
            return;
        }
        // Only art input advances past a timed-out node; a bad successor ends the run.
        if (saInput && elapsed * 50 > combo.getTimeoutMS()) {
            SlashBladeEvent.NextOfTimeOutComboEvent evt = NeoForge.EVENT_BUS.post(new SlashBladeEvent.NextOfTimeOutComboEvent(blade, state, caster, combo.getNextOfTimeout(caster)));
            ResourceLocation override = evt.getNextCombo();
            // A successor equal to the current node would loop forever, so it also ends the run.
            if (combo(override) == null || seq.equals(override) || NONE.equals(override)) {
                reset(blade, caster);
                return;
            }
            state.updateComboSeq(caster, override);
            combo = combo(state.getComboSeq());
        }
        if (combo != null) combo.tickAction(caster);
    }

    public static boolean updateEffects(ItemStack blade, LivingEntity caster) {
        // Posts with an empty slot index 0 and the selected flag; returns false when a listener
        // cancels.
        return !NeoForge.EVENT_BUS.post(new SlashBladeEvent.UpdateEvent(blade, state(blade), caster.level(), caster, 0, true)).isCanceled();
    }

    public static void hit(ItemStack blade, LivingEntity caster, LivingEntity target, boolean basicInput) {
        ISlashBladeState state = state(blade);
        SlashBladeEvent.HitEvent evt = NeoForge.EVENT_BUS.post(new SlashBladeEvent.HitEvent(blade, state, target, caster));
        ComboState combo = combo(state.getComboSeq());
        // Combo hit effects are applied only for basic input.
        if (basicInput && !evt.isCanceled() && combo != null) combo.hitEffect(target, caster);
    }

    public static void warn(Throwable error) {
        // Warnings are deduplicated by exception class and message; once 32 distinct keys are
        // stored, further ones are dropped silently.
        String key = error.getClass().getName() + ": " + error.getMessage();
        if (WARNED.size() < 32 && WARNED.add(key))
            LogUtils.getLogger().warn("剑匣召剑招式不兼容，已隔离此次执行并保留原刀：{}", key, error);
    }

    /**
     * Lets the warning cap and dedup start over.
     */
    public static void clearWarnings() { WARNED.clear(); }
    private SummonedBladeAdapter() {}
}

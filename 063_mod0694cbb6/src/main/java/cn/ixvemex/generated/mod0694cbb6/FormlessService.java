/*
 * Gives a blade the formless effect, which swaps its skin at random intervals for another one from
 * SkinPool and charges a cost for each swap. toggle attaches or removes the effect, along with a
 * TAG compound that keeps the original skin and the last one applied. tick counts down a timer for
 * each stack and applies swaps. restore puts the original skin back only when the blade still
 * shows the last applied one.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class FormlessService {
    public static final String TAG = "naodao_formless";
    /**
     * Ticks left until the next swap, kept for each stack in a weak-keyed map.
     */
    private static final Map<ItemStack, Integer> TIMERS = new WeakHashMap<>();
    /**
     * Stacks that failed; tick skips them until toggle removes them or clear runs.
     */
    private static final Set<ItemStack> FAILED = Collections.newSetFromMap(new WeakHashMap<>());

    private FormlessService() {
    }

    /**
     * Returns a message for the player. If the effect is present, it restores the skin, removes
     * the effect and TAG, and resets the timer and failure state. If not, and config allows it and
     * the pool is not empty, it attaches the effect and saves the current skin as the original.
     */
    public static String toggle(ServerPlayer player, ItemStack blade) {
        ISlashBladeState state = BladeCompat.state(blade).orElse(null);
        if (state == null) {
            return "请拿一把重锋命名刀；木刀等简化刀不支持修改外观。";
        }
        CompoundTag data = blade.m_41737_(TAG);
        boolean enabled = BladeCompat.hasEffect(state);
        if (enabled) {
            restore(blade, state);
            BladeCompat.effect(state, false);
            blade.m_41749_(TAG);
            TIMERS.remove(blade);
            FAILED.remove(blade);
            sync(player, blade);
            return "已移除无形无相，并恢复原外观。";
        }
        if (!AddonConfig.get().enabled() || !AddonConfig.get().seEnabled() || !AddonData.formlessEnabled()) {
            return "无形无相已被配置关闭。";
        }
        if (SkinPool.get(player).isEmpty()) {
            return "未找到可用的模型与贴图组合；没有修改这把刀。";
        }
        BladeCompat.effect(state, true);
        data = blade.m_41698_(TAG);
        data.m_128379_("enabled", true);
        data.m_128365_("original", BladeCompat.skin(state).save());
        FAILED.remove(blade);
        TIMERS.put(blade, interval(player));
        sync(player, blade);
        return "已附加无形无相：放在背包中也会随机变换外观；再次执行命令可移除。";
    }

    /**
     * When the effect is detached or disabled, this restores a changed skin and drops TAG if the
     * effect is detached, then returns. Otherwise it counts the timer down and swaps when it
     * reaches zero, or on every call while ThreeFlowersService.ignoresCooldown holds.
     */
    public static void tick(ServerPlayer player, ItemStack blade) {
        if (blade.m_41619_() || FAILED.contains(blade)) {
            return;
        }
        ISlashBladeState state = BladeCompat.state(blade).orElse(null);
        if (state == null) {
            return;
        }
        CompoundTag data = blade.m_41737_(TAG);
        boolean attached = BladeCompat.hasEffect(state);
        boolean enabled = attached
                && AddonConfig.get().enabled()
                && AddonConfig.get().seEnabled()
                && AddonData.formlessEnabled();
        if (!enabled) {
            TIMERS.remove(blade);
            if (data != null) {
                boolean changed = data.m_128441_("last");
                if (changed) {
                    restore(blade, state);
                }
                if (!attached) {
                    blade.m_41749_(TAG);
                    changed = true;
                }
                if (changed) {
                    sync(player, blade);
                }
            }
            return;
        }
        if (player.m_5833_()) {
            return;
        }
        // Rebuilds TAG for a blade that has the effect but no data, saving its current skin as the
        // original.
        if (data == null) {
            data = blade.m_41698_(TAG);
            data.m_128379_("enabled", true);
            data.m_128365_("original", BladeCompat.skin(state).save());
        }
        // A timer of 1 becomes 0 here and triggers a swap; a timer of 5 is stored as 4.
        int remaining = TIMERS.computeIfAbsent(blade, ignored -> interval(player)) - 1;
        if (remaining > 0 && !ThreeFlowersService.ignoresCooldown(player)) {
            TIMERS.put(blade, remaining);
            return;
        }
        // The timer is reset before the pool and cost checks, so a failed check waits a full
        // interval before the next attempt.
        TIMERS.put(blade, interval(player));
        BladeCompat.Skin current = BladeCompat.skin(state);
        // Only skins that differ from the current one are candidates, so a swap always changes the
        // look.
        List<BladeCompat.Skin> choices = SkinPool.get(player).stream().filter(skin -> !skin.equals(current)).toList();
        if (choices.isEmpty() || !SkillEngine.canPay(player, AbilityConfig.formlessCost())) {
            return;
        }
        // If the current skin is not the last one applied here, it came from elsewhere, so it
        // becomes the new original to restore.
        if (!data.m_128441_("last") || !current.equals(BladeCompat.Skin.load(data.m_128469_("last")))) {
            data.m_128365_("original", current.save());
        }
        BladeCompat.Skin chosen = choices.get(player.m_217043_().m_188503_(choices.size()));
        BladeCompat.apply(state, chosen);
        data.m_128365_("last", chosen.save());
        SkillEngine.pay(player, AbilityConfig.formlessCost());
        sync(player, blade);
        SkillEngine.visual(player, false, true, true);
    }

    /**
     * Accepts the minimum and maximum in either order; with 100 and 20, the result is 20 plus
     * m_188503_(81).
     */
    private static int interval(ServerPlayer player) {
        int min = Math.min(AbilityConfig.formlessMinimum(), AbilityConfig.formlessMaximum());
        int max = Math.max(AbilityConfig.formlessMinimum(), AbilityConfig.formlessMaximum());
        return min + player.m_217043_().m_188503_(max - min + 1);
    }

    /**
     * Leaves the skin alone if it no longer matches last, so changes made since the last swap are
     * kept; last is removed either way.
     */
    private static void restore(ItemStack blade, ISlashBladeState state) {
        CompoundTag data = blade.m_41737_(TAG);
        if (data == null) {
            return;
        }
        if (data.m_128441_("original")
                && data.m_128441_("last")
                && BladeCompat.skin(state).equals(BladeCompat.Skin.load(data.m_128469_("last")))) {
            BladeCompat.apply(state, BladeCompat.Skin.load(data.m_128469_("original")));
        }
        data.m_128473_("last");
    }

    public static void sync(ServerPlayer player, ItemStack blade) {
        blade.m_41749_("naodao_legacy_visual");
        blade.getShareTag();
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        // f_36096_ is handled separately only when it is a different menu from f_36095_, so one
        // menu is not handled twice.
        if (player.f_36096_ != player.f_36095_) {
            player.f_36096_.m_38946_();
        }
    }

    /**
     * Set.add returns false for a stack that already failed, so the warning is logged once per
     * stack until the stack is cleared.
     */
    public static void failure(ItemStack blade, Exception exception) {
        if (FAILED.add(blade)) {
            RepeatedWarnings.warn(
                    RepeatedWarnings.Kind.FORMLESS,
                    "此刀的无形无相已暂停，避免反复报错；重新附加 SE 可重试",
                    exception);
        }
    }

    public static void clear() {
        TIMERS.clear();
        FAILED.clear();
    }
}

package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;
import cn.ixvemex.generated.seobj28seseseses.data.SeEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CabinetEffects {
    /**
     * Re-entrancy flag: hitting with virtual blades can fire the main-hand hit hook again, and
     * this stops that recursion on the same thread.
     */
    private static final ThreadLocal<Boolean> HITTING = ThreadLocal.withInitial(() -> false);

    /**
     * Search order is main hand, offhand, cursor-carried stack, main inventory, then Curios; the
     * first match wins.
     */
    public static ItemStack heldCabinet(Player player) {
        ItemStack main = player.getMainHandItem();
        if (CabinetLogic.isCabinetStack(main)) return main;
        ItemStack off = player.getOffhandItem();
        if (CabinetLogic.isCabinetStack(off)) return off;
        ItemStack carried = player.containerMenu.getCarried();
        if (CabinetLogic.isCabinetStack(carried)) return carried;
        for (ItemStack stack : player.getInventory().items) if (CabinetLogic.isCabinetStack(stack)) return stack;
        return CuriosCompat.findCabinet(player);
    }

    /**
     * The creative flag is ignored; aggregation always passes false.
     */
    public static Collection<SeEntry> aggregateSe(ItemStack cabinet, boolean ignoredCreative) {
        List<List<SeEntry>> perBlade = new ArrayList<>();
        for (ItemStack blade : CabinetData.loadBlades(cabinet)) if (!blade.isEmpty()) perBlade.add(SeResolver.of(blade));
        return SeResolver.aggregate(perBlade, false);
    }

    public static void refresh(Player player) {
        // Server side only; client levels return immediately.
        if (player.level().isClientSide) return;
        ItemStack cabinet = heldCabinet(player);
        // Without a cabinet, all per-player compat state is dropped so stale blades stop acting.
        if (cabinet.isEmpty()) {
            CabinetInventoryBridge.forget(player);
            RecastingCompat.forget(player);
            GlobalSeEventCompat.forget(player);
            return;
        }
        NonNullList<ItemStack> blades = CabinetInventoryBridge.blades(player, cabinet);
        boolean hasUsableBlade = false;
        for (ItemStack blade : blades) {
            if (!blade.isEmpty() && SlashBladeBridge.isBlade(blade)) {
                hasUsableBlade = true;
                break;
            }
        }
        if (!hasUsableBlade) {
            RecastingCompat.forget(player);
            GlobalSeEventCompat.forget(player);
            return;
        }
        RecastingCompat.discoverEventTypes();
        RecastingCompat.trackMainHand(player);
        GlobalSeEventCompat.refresh(player, cabinet, blades);
        boolean[] changed = {false};
        // 整批刀共用一个伪主手上下文。
        VirtualMainHandContext.runBatch(player, () -> {
            for (int i = 0; i < blades.size(); i++) {
                ItemStack blade = blades.get(i);
                if (blade.isEmpty() || !SlashBladeBridge.isBlade(blade)) continue;
                // Every blade ticks as if in the selected hotbar slot, matching a held blade.
                int virtualSlot = player.getInventory().selected;
                VirtualMainHandContext.run(player, blade,
                        () -> SlashBladeBridge.safeInventoryTick(blade, player.level(), player, virtualSlot, true));
                // Writes capability state back to NBT after each tick so the later flush saves it.
                SlashBladeBridge.pushStateToNbt(blade);
                changed[0] = true;
            }
        });
        if (changed[0]) CabinetInventoryBridge.markDirty(player);
    }

    public static void onMainHandBladeHit(Player player, LivingEntity target) {
        // Dead or null targets are skipped, as are nested calls caused by the hits below.
        if (Boolean.TRUE.equals(HITTING.get()) || target == null || !target.isAlive()) return;
        ItemStack actualMain = player.getInventory().getSelected();
        if (!SlashBladeBridge.isBlade(actualMain)) return;
        ItemStack cabinet = heldCabinet(player);
        if (cabinet.isEmpty()) { CabinetInventoryBridge.forget(player); return; }
        NonNullList<ItemStack> blades = CabinetInventoryBridge.blades(player, cabinet);
        boolean[] changed = {false};
        HITTING.set(true);
        try {
            VirtualMainHandContext.runBatch(player, () -> {
                for (ItemStack blade : blades) {
                    if (blade.isEmpty() || !SlashBladeBridge.isBlade(blade)) continue;
                    VirtualMainHandContext.run(player, blade, () -> SlashBladeBridge.safeHurtEnemy(blade, target, player));
                    SlashBladeBridge.pushStateToNbt(blade);
                    changed[0] = true;
                }
            });
        } finally { HITTING.remove(); }
        if (changed[0]) CabinetInventoryBridge.markDirty(player);
    }

    public static void forget(Player player) {
        CabinetInventoryBridge.forget(player);
        RecastingCompat.forget(player);
        GlobalSeEventCompat.forget(player);
        EffectChainGuard.clear(player);
    }

    // Intentionally a no-op.
    public static void stripGraftFrom(ItemStack ignored) {
    }

    private CabinetEffects() {}
}

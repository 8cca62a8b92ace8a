/*
 * Protects blades carrying the absolute-retention effect from being swapped for seal wrappers or
 * lost from the main hand. While the effect is active, per-player snapshots are taken: one anchor
 * per slot plus a main-hand anchor. These stay usable for 40 game ticks after they were last
 * refreshed. The hooks preventReplacement and preventInventoryReplacement veto wrapper swaps. tick
 * refreshes snapshots and unseals blades, or else restores wrapped slots; it also restores an
 * emptied main hand and deletes the dropped copy. remove and clear discard this state.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * 保护带绝对保留效果的拔刀剑：阻止封印包装替换，并恢复被缴械的主手刀。
 */
public final class AbsoluteRetentionService {
    // 快照的有效时长（tick）。
    private static final long SNAPSHOT_LIFETIME = 40L;

    // 以弱引用持有玩家，玩家对象释放后自动清理。
    private static final Map<Player, Map<Integer, Anchor>> ANCHORS = new WeakHashMap<>();
    /**
     * Last blade seen in the main hand, with the selected slot index at that time.
     */
    private static final Map<Player, Anchor> HANDS = new WeakHashMap<>();
    /**
     * A restored main-hand blade and the game time of the restore, kept so the matching drop can
     * be deleted within 3 ticks.
     */
    private static final Map<Player, Recovery> RECOVERIES = new WeakHashMap<>();

    private record Anchor(int slot, ItemStack stack, long tick) {
    }

    private record Recovery(ItemStack stack, long tick) {
    }

    private AbsoluteRetentionService() {
    }

    /**
     * Empty stacks are never active. All three switches must be on, and the stack's blade state
     * must carry the effect.
     */
    public static boolean active(ItemStack stack) {
        return !stack.m_41619_()
            && AddonConfig.get().enabled()
            && AddonConfig.get().seEnabled()
            && AddonData.effectEnabled(GeneratedMod.ABSOLUTE_RETENTION)
            && BladeCompat.state(stack)
                .map(state -> BladeCompat.hasEffect(state, GeneratedMod.ABSOLUTE_RETENTION))
                .orElse(false);
    }

    public static boolean active(Player player) {
        if (player == null || !AddonConfig.get().enabled()
            || !AddonConfig.get().seEnabled()
            || !AddonData.effectEnabled(GeneratedMod.ABSOLUTE_RETENTION)) {
            return false;
        }
        // One active blade in any inventory slot protects the whole player.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (active(player.m_150109_().m_8020_(slot))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 效果启用时记录快照，并阻止主手被封印包装替换。
     */
    public static boolean preventReplacement(
        Player player, EquipmentSlot slot, ItemStack replacement
    ) {
        // Client calls and slots other than the main hand never block. A snapshot is taken
        // whenever the effect is active, even when the replacement is allowed.
        if (player.m_9236_().f_46443_ || slot != EquipmentSlot.MAINHAND) {
            return false;
        }
        boolean active = active(player);
        if (active) {
            remember(player);
        }
        return active && isSealWrapper(replacement);
    }

    /**
     * 阻止背包槽位被封印包装替换；效果已失效时仍保护快照有效期内的槽位。
     */
    public static boolean preventInventoryReplacement(
        Player player, int slot, ItemStack replacement
    ) {
        // Only seal wrappers are ever blocked here.
        if (player == null || player.m_9236_().f_46443_
            || !isSealWrapper(replacement)) {
            return false;
        }
        if (active(player)) {
            remember(player);
            return true;
        }

        // && binds tighter than ||. The slot is kept if its own anchor is fresh, or if it is the
        // selected slot and the hand anchor is fresh.
        Anchor anchor = ANCHORS.getOrDefault(player, Map.of()).get(slot);
        Anchor handAnchor = HANDS.get(player);
        return fresh(player, anchor)
            || slot == player.m_150109_().f_35977_
            && fresh(player, handAnchor);
    }

    public static void tick(ServerPlayer player) {
        // Snapshots are refreshed before the hand check below, so a blade still in hand keeps a
        // current anchor.
        if (active(player)) {
            remember(player);
            unsealInventory(player);
        } else {
            restoreWrappedAnchors(player);
        }

        // 主手变空或被封印包装替换、原刀又不在背包中时，恢复原刀并记录以清除掉落物。
        Anchor handAnchor = HANDS.get(player);
        // Restores only if the selected slot is still the one recorded with the anchor.
        if (fresh(player, handAnchor)
            && handAnchor.slot() == player.m_150109_().f_35977_) {
            ItemStack held = player.m_21205_();
            // Restoring is skipped if an identical stack of at least the same count is still in
            // the inventory, an open container or on the cursor, which prevents duplicating the blade.
            if ((held.m_41619_() || isSealWrapper(held))
                && !containsExactStack(player, handAnchor.stack())) {
                restore(player, handAnchor);
                RECOVERIES.put(
                    player,
                    new Recovery(
                        handAnchor.stack().m_41777_(),
                        player.m_9236_().m_46467_()
                    )
                );
            }
        }
        // Pruning runs after restoring, so an anchor on its last fresh tick can still be used.
        prune(player);
        removeDisarmDrop(player);
    }

    public static boolean allowAttack(Player player) {
        return player != null && !player.m_9236_().f_46443_
            && !player.m_21205_().m_41619_()
            && active(player);
    }

    /**
     * Anchors whose slot now holds neither an active blade nor a wrapper are dropped, since the
     * blade left legitimately. Wrapped slots keep their old anchor and tick, so they stay
     * restorable for at most 40 ticks.
     */
    private static void remember(Player player) {
        long now = player.m_9236_().m_46467_();
        Map<Integer, Anchor> anchors =
            ANCHORS.computeIfAbsent(player, ignored -> new HashMap<>());
        anchors.entrySet().removeIf(entry -> {
            ItemStack current = player.m_150109_().m_8020_(entry.getKey());
            return !active(current) && !isSealWrapper(current);
        });
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (active(stack)) {
                anchors.put(slot, new Anchor(slot, stack.m_41777_(), now));
            }
        }

        // 记录当前主手上的刀。
        ItemStack held = player.m_21205_();
        // Any blade with a state qualifies here, not only one with the effect, as long as it is
        // not a wrapper.
        if (isProtectableBlade(held)) {
            HANDS.put(
                player,
                new Anchor(player.m_150109_().f_35977_, held.m_41777_(), now)
            );
        }
    }

    /**
     * Clears the seal on every sealed blade state in the inventory, not only blades with the
     * effect.
     */
    private static void unsealInventory(ServerPlayer player) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            BladeCompat.state(stack).ifPresent(state -> {
                if (state.isSealed()) {
                    state.setSealed(false);
                    state.setNonEmpty();
                }
            });
        }
    }

    private static void restoreWrappedAnchors(ServerPlayer player) {
        Map<Integer, Anchor> anchors = ANCHORS.get(player);
        if (anchors == null) {
            return;
        }

        // Only fresh anchors whose slot currently holds a wrapper are written back.
        for (Anchor anchor : anchors.values()) {
            if (fresh(player, anchor)
                && isSealWrapper(player.m_150109_().m_8020_(anchor.slot()))) {
                restore(player, anchor);
            }
        }
    }

    /**
     * Writes the snapshot back into its slot, then calls the inventory and open-menu update
     * methods.
     */
    private static void restore(Player player, Anchor anchor) {
        player.m_150109_().m_6836_(anchor.slot(), anchor.stack().m_41777_());
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
    }

    /**
     * Inclusive bound: an anchor from tick 100 is fresh through tick 140 and stale at 141.
     */
    private static boolean fresh(Player player, Anchor anchor) {
        return anchor != null
            && player.m_9236_().m_46467_() - anchor.tick() <= SNAPSHOT_LIFETIME;
    }

    private static boolean isProtectableBlade(ItemStack stack) {
        return !stack.m_41619_()
            && !isSealWrapper(stack)
            && BladeCompat.state(stack).isPresent();
    }

    /**
     * Checks the inventory, then every slot of the open menu, then the cursor.
     */
    private static boolean containsExactStack(Player player, ItemStack expected) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (covers(player.m_150109_().m_8020_(slot), expected)) {
                return true;
            }
        }

        for (Slot menuSlot : player.f_36096_.f_38839_) {
            if (covers(menuSlot.m_7993_(), expected)) {
                return true;
            }
        }

        // 也检查光标上拿着的物品。
        // The carried stack covers a blade that is being held on the cursor mid-drag.
        return covers(player.f_36096_.m_142621_(), expected);
    }

    /** An identical stack of at least the expected count. */
    private static boolean covers(ItemStack stack, ItemStack expected) {
        // A matching stack counts if its count is at least the expected one. Count 2 covers an
        // expected count of 1.
        return stack.m_41613_() >= expected.m_41613_()
            && ItemStack.m_150942_(stack, expected);
    }

    /**
     * Wrappers are recognised by registry path alone, in any namespace.
     */
    private static boolean isSealWrapper(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        ResourceLocation id =
            BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        String path = id.m_135815_();
        return path.equals("sealed_item") || path.equals("sealed_weapon");
    }

    private static void prune(Player player) {
        long now = player.m_9236_().m_46467_();
        Map<Integer, Anchor> anchors = ANCHORS.get(player);
        if (anchors != null) {
            // The strict > matches the inclusive bound in fresh. Empty per-player maps are removed
            // entirely.
            anchors.values()
                .removeIf(anchor -> now - anchor.tick() > SNAPSHOT_LIFETIME);
            if (anchors.isEmpty()) {
                ANCHORS.remove(player);
            }
        }
        Anchor handAnchor = HANDS.get(player);
        if (handAnchor != null
            && now - handAnchor.tick() > SNAPSHOT_LIFETIME) {
            HANDS.remove(player);
        }
    }

    private static void removeDisarmDrop(ServerPlayer player) {
        Recovery recovery = RECOVERIES.get(player);
        if (recovery == null) {
            return;
        }
        long age = player.m_9236_().m_46467_() - recovery.tick();
        // A recovery from tick 200 is still searched at 203 and discarded at 204.
        if (age > 3L) {
            RECOVERIES.remove(player);
            return;
        }

        // 清除恢复后刚掉落在附近的同一把刀。
        List<ItemEntity> matches =
            player.m_284548_().m_6443_(
                ItemEntity.class,
                player.m_20191_().m_82400_(4.0D),
                item -> item.m_32059_() <= 4
                    && ItemStack.m_150942_(
                    item.m_32055_(),
                    recovery.stack()
                )
            );
        if (matches.isEmpty()) {
            return;
        }
        // Only the first match is deleted and the recovery is cleared, so at most one drop is
        // removed per restore.
        matches.get(0).m_146870_();
        RECOVERIES.remove(player);
    }

    /**
     * Drops all three snapshots for one player.
     */
    public static void remove(Player player) {
        ANCHORS.remove(player);
        HANDS.remove(player);
        RECOVERIES.remove(player);
    }

    /**
     * Drops every player's snapshots.
     */
    public static void clear() {
        ANCHORS.clear();
        HANDS.clear();
        RECOVERIES.clear();
    }
}

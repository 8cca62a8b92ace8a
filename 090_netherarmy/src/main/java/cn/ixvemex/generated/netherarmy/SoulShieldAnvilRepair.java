package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Anvil durability repair for crystal equipment.
 *
 * <ul>
 *   <li>{@link NetherCrystalShardItem}: each shard repairs {@value #REPAIR_PER_SHARD} durability, at no XP cost.</li>
 *   <li>{@link NetherCrystalIngotItem}: a full durability restore at an XP cost that grows by
 *       {@value #FULL_REPAIR_COST_INCREMENT} with each previous ingot repair (5, 10, 15, ..., capped at 39).</li>
 * </ul>
 *
 * <p>Repairs are only offered when there is no rename text.
 */
public final class SoulShieldAnvilRepair {

    /** Durability restored by one {@link NetherCrystalShardItem}. */
    public static final int REPAIR_PER_SHARD = 10;

    /** XP cost of the first full (crystal ingot) repair. */
    public static final int FULL_REPAIR_BASE_COST = 5;

    /** Additive increment per prior full repair. */
    public static final int FULL_REPAIR_COST_INCREMENT = 5;

    /** Upper bound on the full repair cost. */
    public static final int FULL_REPAIR_MAX_COST = 39;

    /**
     * Persisted count of how many times the item has been fully repaired with ingots, driving the
     * escalating cost.
     */
    static final String INGET_REPAIR_COUNT_KEY = "netherarmy_crystal_ingot_repairs";

    private static final Component REPAIR_TITLE = Component.translatable("container.repair");

    private SoulShieldAnvilRepair() {
    }

    private static boolean isCrystalRepairable(ItemStack stack) {
        return stack.is(GeneratedMod.SOUL_SHIELD.get())
                || stack.is(GeneratedMod.DISHA_BATTLE_AXE.get())
                || stack.is(GeneratedMod.ROYAL_LONGSWORD.get())
                || stack.is(GeneratedMod.NETHER_CRYSTAL_HELMET.get())
                || stack.is(GeneratedMod.NETHER_CRYSTAL_CHESTPLATE.get())
                || stack.is(GeneratedMod.NETHER_CRYSTAL_LEGGINGS.get())
                || stack.is(GeneratedMod.NETHER_CRYSTAL_BOOTS.get());
    }

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack material = event.getRight();
        if (!isCrystalRepairable(left) || material.isEmpty()) {
            return;
        }
        // Leave renaming to vanilla.
        if (event.getName() != null && !event.getName().isBlank()
                && !event.getName().equals(left.getHoverName().getString())) {
            return;
        }
        if (material.is(GeneratedMod.NETHER_CRYSTAL_SHARD.get())) {
            applyShardRepair(event, left, material);
        } else if (material.is(GeneratedMod.NETHER_CRYSTAL_INGOT.get())) {
            applyIngotRepair(event, left);
        }
        // Other materials get no repair here.
    }

    /**
     * Partial durability repair: each shard mends {@value #REPAIR_PER_SHARD} damage, at no XP cost, consuming
     * only as many shards as needed.
     */
    private static void applyShardRepair(AnvilUpdateEvent event, ItemStack left, ItemStack shards) {
        int damage = left.getDamageValue();
        if (damage <= 0) {
            return;
        }
        // This is the ceiling of damage divided by 10, limited by the stack size. For example, 25
        // damage with 64 shards uses 3 shards and ends at 0 damage. With 2 shards it uses 2 and
        // leaves 5 damage.
        int used = Math.min(shards.getCount(), (damage + REPAIR_PER_SHARD - 1) / REPAIR_PER_SHARD);
        ItemStack output = left.copy();
        output.setDamageValue(Math.max(0, damage - used * REPAIR_PER_SHARD));
        event.setOutput(output);
        // A zero cost only works because SoulShieldAnvilMenu allows zero-cost pickup; the vanilla
        // menu would refuse it.
        event.setCost(0L);
        event.setMaterialCost(used);
    }

    /**
     * Full durability repair for one crystal ingot, with a cost that grows per use; the count of previous
     * ingot repairs is kept in the item's custom data.
     */
    private static void applyIngotRepair(AnvilUpdateEvent event, ItemStack left) {
        int damage = left.getDamageValue();
        if (damage <= 0) {
            // Canceling the update clears the anvil output, so an undamaged item cannot be
            // "repaired" with an ingot and bump its counter.
            event.setCanceled(true);
            return;
        }
        // The cost is based on the count before this repair. The stored count is clamped so
        // previous + 1 cannot overflow an int.
        long previous = readIngotRepairCount(left);
        ItemStack output = left.copy();
        output.setDamageValue(0);
        var custom = output.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag is changed and written back as a new CustomData, so the input stack's data is
        // never altered.
        CompoundTag tag = custom.copyTag();
        tag.putInt(INGET_REPAIR_COUNT_KEY, (int) Math.min(Integer.MAX_VALUE - 1L, previous + 1L));
        output.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        event.setOutput(output);
        // Costs run 5, 10, 15, 20, 25, 30, 35, and then stay at 39 from the eighth repair onward.
        event.setCost(Math.min(FULL_REPAIR_MAX_COST, FULL_REPAIR_BASE_COST + FULL_REPAIR_COST_INCREMENT * previous));
        event.setMaterialCost(1);
    }

    private static long readIngotRepairCount(ItemStack stack) {
        var custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = custom.copyTag();
        // A missing key or a key with a non-int type counts as zero, and negative stored values
        // are clamped up to zero.
        if (!tag.contains(INGET_REPAIR_COUNT_KEY, net.minecraft.nbt.Tag.TAG_INT)) {
            return 0L;
        }
        return Math.max(0, tag.getInt(INGET_REPAIR_COUNT_KEY));
    }

    /**
     * Right-clicking an anvil opens {@link SoulShieldAnvilMenu} instead of the vanilla anvil menu, so that
     * zero-cost results can be taken.
     */
    @SubscribeEvent
    public static void onRightClickAnvil(PlayerInteractEvent.RightClickBlock event) {
        var level = event.getLevel();
        // The off-hand click is skipped, so each right-click opens the menu only once.
        if (level.isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        BlockPos pos = event.getPos();
        if (!level.getBlockState(pos).is(BlockTags.ANVIL)) {
            return;
        }
        Player player = event.getEntity();
        if (player.isSpectator()) {
            return;
        }
        // Sneaking with a held item that does not bypass sneak use: leave the click to vanilla.
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        boolean hasHeld = !main.isEmpty() || !off.isEmpty();
        // Sneaking with something in hand skips opening the menu unless both held stacks allow
        // sneak use. An empty stack counts here as well.
        boolean skipBlockUse = player.isSecondaryUseActive() && hasHeld
                && (!main.doesSneakBypassUse(level, pos, player) || !off.doesSneakBypassUse(level, pos, player));
        if (skipBlockUse) {
            return;
        }
        // Canceling stops vanilla from also opening its own anvil menu.
        event.setCanceled(true);
        player.openMenu(new SimpleMenuProvider(
                (windowId, inventory, user) -> new SoulShieldAnvilMenu(windowId, inventory,
                        ContainerLevelAccess.create(level, pos)),
                REPAIR_TITLE), pos);
        player.awardStat(Stats.INTERACT_WITH_ANVIL);
    }
}

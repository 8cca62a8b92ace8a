package cn.ixvemex.generated.slashbladecasket.menu;

import cn.ixvemex.generated.slashbladecasket.CabinetData;
import cn.ixvemex.generated.slashbladecasket.ModItems;
import cn.ixvemex.generated.slashbladecasket.data.CabinetContents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side actions that change a cabinet stack: tier upgrades, heart injection and summon-mode
 * cycling. Each returns true only when the cabinet data was changed.
 */
public final class CabinetActions {
    public record Cost(ResourceLocation id, int count) {
        public Item item() { return BuiltInRegistries.ITEM.get(id); }
    }

    private static Cost cost(String id, int count) { return new Cost(ResourceLocation.parse(id), count); }
    /**
     * Indexed by the current tier: the cost at index n buys the step from tier n to n+1. A cabinet
     * at tier 8 or above cannot be upgraded further.
     */
    public static final Cost[] UPGRADE_COSTS = {
            cost("minecraft:iron_block", 1), cost("minecraft:gold_block", 1),
            cost("minecraft:diamond_block", 1), cost("minecraft:netherite_block", 1),
            cost("slashblade:proudsoul_sphere", 64), cost("slashblade:proudsoul_crystal", 64),
            cost("slashblade:proudsoul_trapezohedron", 64),
            cost("slashblade_casket:creative_cabinet_upgrade", 1)
    };

    /**
     * Removes count of item from the main inventory and offhand. Creative players pay nothing but
     * still get true. The client and spectators always get false.
     */
    public static boolean consume(Player player, Item item, int count) {
        if (player.level().isClientSide || player.isSpectator()) return false;
        if (player.getAbilities().instabuild) return true;
        int found = 0;
        // Main inventory (0-35) and offhand (40); armor slots are skipped.
        for (int i = 0; i < 41; i++) {
            if (i >= 36 && i != 40) continue;
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) found += stack.getCount();
        }
        // All matching stacks are counted before anything is removed, so a shortfall leaves the
        // inventory untouched.
        if (found < count) {
            player.displayClientMessage(Component.translatable("message.slashblade_casket.upgrade_missing", item.getDescription(), count), true);
            return false;
        }
        // Takes from the lowest slot first. For example, stacks of 40 and 30 with count 64 become
        // 0 and 6.
        for (int i = 0; i < 41 && count > 0; i++) {
            if (i >= 36 && i != 40) continue;
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) {
                int used = Math.min(count, stack.getCount());
                stack.shrink(used);
                count -= used;
            }
        }
        player.getInventory().setChanged();
        return true;
    }

    public static boolean upgrade(Player player, ItemStack cabinet) {
        CabinetContents data = CabinetData.get(cabinet);
        // Once the tier has run past the end of the cost table there is nothing left to pay for.
        if (data.tier() >= UPGRADE_COSTS.length) return false;
        Cost cost = UPGRADE_COSTS[data.tier()];
        if (!consume(player, cost.item(), cost.count())) return false;
        CabinetData.set(cabinet, data.withTier(data.tier() + 1));
        // The message shows the new tier counted from 1. Tier 0 becoming 1 is shown as 2.
        player.displayClientMessage(Component.translatable("message.slashblade_casket.upgraded", data.tier() + 2), true);
        return true;
    }

    public static boolean inject(Player player, ItemStack cabinet, int slot) {
        CabinetContents data = CabinetData.get(cabinet);
        // Only the first eight slots can hold a heart, and one bit of heartMask is used per slot.
        // A slot that already has its bit set is refused before any heart is consumed.
        if (slot < 0 || slot >= Math.min(8, data.slotCount()) || (data.heartMask() & (1 << slot)) != 0) return false;
        if (!consume(player, ModItems.FREE_SWORD_HEART.get(), 1)) return false;
        CabinetData.set(cabinet, data.withHeartMask(data.heartMask() | 1 << slot));
        player.displayClientMessage(Component.translatable("message.slashblade_casket.heart.injected", slot + 1), true);
        return true;
    }

    public static boolean cycleMode(Player player, ItemStack cabinet) {
        CabinetContents data = CabinetData.get(cabinet);
        // The first use awakens the cabinet and uses up a spirit. Only later uses cycle the mode.
        if (!data.awakened()) {
            if (!consume(player, ModItems.CABINET_SPIRIT.get(), 1)) return false;
            CabinetData.set(cabinet, data.withAwakened(true));
            player.displayClientMessage(Component.translatable("message.slashblade_casket.awakened"), true);
            return true;
        }
        // There are three summon modes, 0 to 2, and they wrap around: 2 goes back to 0.
        int next = (data.summonMode() + 1) % 3;
        CabinetData.set(cabinet, data.withSummonMode(next));
        player.displayClientMessage(Component.translatable("message.slashblade_casket.mode." + next), true);
        return true;
    }

    private CabinetActions() {
    }
}

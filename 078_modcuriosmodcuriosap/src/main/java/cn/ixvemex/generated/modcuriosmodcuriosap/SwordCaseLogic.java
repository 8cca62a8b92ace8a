/*
 * Sword-case rules used by the network handler, the tests and the flying swords. Flight mode is
 * stored as a boolean tag on the worn case item, which is what the server reads. A static client
 * flag is flipped at once on key press and later replaced by the server's FlightState. On a swing,
 * launchVolley checks the tag, empties every hotbar slot that holds a sword, and spawns one
 * FlyingSwordEntity per slot with the slot number stored on it. deployedSlots reads those numbers
 * back, and findLandingSlot uses them to avoid filling a slot whose sword is still out.
 */
package cn.ixvemex.generated.modcuriosmodcuriosap;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * 剑匣规则：穿戴判定、飞行模式开关（存于剑匣物品上，客户端另有乐观标记）、
 * 可放飞的剑、已放飞的槽位、落点、目标、伤害与齐射。
 */
public final class SwordCaseLogic {
    /** 剑匣上保存飞行模式的标签键。 */
    public static final String FLIGHT_TAG = "SwordCaseFlight";
    /** 本地玩家的飞行模式（客户端乐观翻转，服务端回传后校正）。 */
    private static boolean clientFlight;

    private SwordCaseLogic() {
    }

    /** 提示显示：客户端用本地状态，否则用剑匣上的标记。 */
    public static boolean flightStateForDisplay(Level level, ItemStack stack) {
        // A null level, such as a tooltip drawn with no world, falls back to the tag on the stack.
        return level != null && level.isClientSide ? clientFlight : flightFlagOf(stack);
    }

    public static Optional<ItemStack> equippedCase(Player player) {
        // Searches every curio slot for the first JianxiaItem. It yields empty both when the
        // player has no curios inventory and when no case is worn.
        return CuriosApi.getCuriosInventory(player)
                .map(handler -> handler.findFirstCurio(stack -> stack.getItem() instanceof JianxiaItem).map(SlotResult::stack))
                .orElse(Optional.empty());
    }

    public static boolean hasCaseEquipped(Player player) {
        return equippedCase(player).isPresent();
    }

    public static boolean isFlightEnabled(Player player) {
        // The player argument is not read. The result is the single client-side flag, so the tests
        // call this with null.
        return clientFlight;
    }

    public static void flipClientFlightState() {
        clientFlight = !clientFlight;
    }

    static void setClientFlightState(boolean enabled) {
        clientFlight = enabled;
    }

    public static boolean flightFlagOf(ItemStack stack) {
        // A stack without a tag reads as off. A tag that lacks the key also reads as false.
        return stack.hasTag() && stack.getTag().getBoolean(FLIGHT_TAG);
    }

    /** 服务端：剑匣是否处于飞行模式。 */
    static boolean isFlightOn(Player player) {
        // Reads only the item tag, so this returns false when no case is worn.
        return equippedCase(player).map(SwordCaseLogic::flightFlagOf).orElse(false);
    }

    /** 服务端：翻转所穿剑匣的飞行模式，返回新状态（未穿戴时为 false）。 */
    static boolean toggleFlight(Player player) {
        return equippedCase(player).map(stack -> {
            boolean enabled = !flightFlagOf(stack);
            // Writes to the worn stack itself, so the mode stays with that case item.
            stack.getOrCreateTag().putBoolean(FLIGHT_TAG, enabled);
            return enabled;
        }).orElse(false);
    }

    /** 快捷栏（0-8）中可放飞的剑。 */
    public static List<Integer> availableSwordSlots(Player player) {
        // Returns hotbar indices in ascending order. Any SwordItem counts, and an empty or
        // non-sword slot is skipped.
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            if (player.getInventory().items.get(i).getItem() instanceof SwordItem) {
                slots.add(i);
            }
        }
        return slots;
    }

    /** 玩家仍在飞行中的飞剑的原槽位（按同步的主人与槽位，客户端也可用）。 */
    public static Set<Integer> deployedSlots(Player player) {
        // The TreeSet keeps the slot numbers sorted and without duplicates. Swords more than 128
        // blocks beyond the player's box are not found and not counted.
        Set<Integer> slots = new TreeSet<>();
        for (FlyingSwordEntity sword : player.level().getEntitiesOfClass(FlyingSwordEntity.class,
                player.getBoundingBox().inflate(128.0), sword -> sword.isOwnedBy(player))) {
            slots.add(sword.getHomeSlot());
        }
        return slots;
    }

    /** 背包中第一个不属于已放飞槽位、空或可叠加这把剑的槽位；没有则 -1。 */
    public static int findLandingSlot(Inventory inventory, Set<Integer> deployed, ItemStack stack) {
        for (int i = 0; i < inventory.items.size(); i++) {
            ItemStack current = inventory.items.get(i);
            // Because && binds tighter than ||, a slot qualifies when it is not deployed and is
            // either empty or holds the same item with the same tags and has room. For example,
            // with deployed {0}, a full stack in slot 1 and an empty slot 2, the result is 2.
            if (!deployed.contains(i) && (current.isEmpty() || ItemStack.isSameItemSameTags(current, stack)
                    && current.getCount() + stack.getCount() <= current.getMaxStackSize())) {
                return i;
            }
        }
        return -1;
    }

    /** 敌对生物（怪物类）才是目标。 */
    public static boolean acceptableTarget(LivingEntity target, Player owner) {
        // Only living MONSTER-category entities qualify, and the owner is excluded.
        return target != owner && target.isAlive() && target.getType().getCategory() == MobCategory.MONSTER;
    }

    /** 飞剑伤害：剑的攻击伤害（玩家基础 1 + 剑的加成）乘以齐射增益。 */
    public static float flyingSwordDamage(Player owner, ItemStack sword, LivingEntity target, double volleyBuff) {
        // A diamond sword with getDamage 6 gives 1 + 6 = 7, and a volleyBuff of 1.0 leaves it at
        // 7. A stack that is not a sword deals 1 × volleyBuff. owner and target do not affect the
        // number.
        float damage = 1.0F + (sword.getItem() instanceof SwordItem item ? item.getDamage() : 0.0F);
        return (float) (damage * volleyBuff);
    }

    /** 命中后的效果：与近战命中相同（剑的耐久等）。 */
    public static void applyPostHitEffects(Player owner, ItemStack sword, LivingEntity target) {
        sword.hurtEnemy(target, owner);
    }

    /** 服务端齐射：穿戴剑匣且处于飞行模式时，把快捷栏中的剑全部放飞。 */
    static void launchVolley(ServerPlayer player) {
        // Checks the server-side tag, not the client flag, so an optimistic client flip alone
        // cannot launch swords.
        if (!isFlightOn(player)) {
            return;
        }
        List<Integer> slots = availableSwordSlots(player);
        // With no swords the loop does not run, so slots.size() is never used as a divisor when it
        // is zero.
        for (int i = 0; i < slots.size(); i++) {
            int slot = slots.get(i);
            ItemStack sword = player.getInventory().items.get(slot);
            // The slot is cleared before the entity is spawned, so the same stack is not left in
            // the inventory while it also flies.
            player.getInventory().items.set(slot, ItemStack.EMPTY);
            // Spreads the swords evenly around a full turn. With three swords the angles are 0,
            // about 2.094 and about 4.189 radians.
            player.level().addFreshEntity(new FlyingSwordEntity(player.level(), player, sword, slot,
                    1.0, 1.0, i * Math.PI * 2 / slots.size(), FlyingSwordEntity.DEFAULT_TRAIL_COLOR));
        }
    }
}

/*
 * Looks up an item in a player's Curios slots by reflection, so the mod has no compile-time link
 * to Curios. findEquipped calls the static getCuriosInventory, then findFirstCurio on the returned
 * handler, then unwraps the slot result. Any empty Optional along the way, and any reflection or
 * linkage error, gives ItemStack.EMPTY.
 */
package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * 可选的 Curios 兼容：仅在 Curios 已加载时通过反射查找饰品栏中装备的物品；
 * 未安装 Curios 或反射失败时返回空物品。
 */
public final class CuriosCompat {

    private static final String CURIOS_API = "top.theillusivec4.curios.api.CuriosApi";

    private CuriosCompat() {
    }

    public static boolean isEquipped(Player player) {
        // Defaults to the mechanical arm item.
        return isEquipped(player, GeneratedMod.MECHANICAL_ARM.get());
    }

    public static boolean isEquipped(Player player, Item item) {
        return !findEquipped(player, item).isEmpty();
    }

    public static ItemStack findEquipped(Player player, Item item) {
        // Checking the mod list first avoids loading classes when Curios is absent.
        if (!ModList.get().isLoaded("curios")) {
            return ItemStack.EMPTY;
        }
        try {
            Class<?> api = Class.forName(CURIOS_API);
            Method getInventory = api.getMethod("getCuriosInventory", LivingEntity.class);
            Object result = getInventory.invoke(null, player);
            if (!(result instanceof Optional<?> optional) || optional.isEmpty()) {
                return ItemStack.EMPTY;
            }
            Object handler = optional.get();
            Method findFirstCurio = handler.getClass().getMethod("findFirstCurio", Item.class);
            Object curioResult = findFirstCurio.invoke(handler, item);
            if (!(curioResult instanceof Optional<?> curio) || curio.isEmpty()) {
                return ItemStack.EMPTY;
            }
            Object slotResult = curio.get();
            // Accepts either a plain stack or a result object with a stack() accessor; any other
            // result gives EMPTY.
            if (slotResult instanceof ItemStack stack) {
                return stack;
            }
            Method stackMethod = slotResult.getClass().getMethod("stack");
            Object stackResult = stackMethod.invoke(slotResult);
            return stackResult instanceof ItemStack itemStack ? itemStack : ItemStack.EMPTY;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return ItemStack.EMPTY;
        }
    }
}

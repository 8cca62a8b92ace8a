/*
 * Reads optional data from the Tough As Nails mod and touches it only when ModList reports it
 * loaded. temperatureLevel finds a static temperature method by reflection once and returns the
 * name of the enum constant it yields. isWoolArmor looks up the four wool armour items in the item
 * registry once and checks stacks against that list. Any failure, or a disabled temperature
 * system, leaves results at null or false.
 */
package cn.ixvemex.generated.disease;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 与 Tough As Nails 的软兼容层——只在玩家真的装了 ToughAsNails 时才触碰它。
 *
 * 提供两件事：
 *  1. 温度等级（{@link #temperatureLevel}）。
 *  2. 羊毛盔甲判定（{@link #isWoolArmor}）。
 *
 * mod 未装一切返回 null/false。温度探针反射缓存并一次性容错：
 * TaN API 缺失/异常时自动降级。
 */
final class TanCompat {

    private static final String TAN_ID = "toughasnails";
    // TaN 羊毛盔甲的注册名
    private static final String[] WOOL_ARMOR_IDS = {
            "wool_helmet", "wool_chestplate", "wool_leggings", "wool_boots"
    };

    // 惰性解析（只在装了 TaN 时触碰，且一次性；类/方法缺失/异常一律关闭探针）
    private static boolean probed;
    private static boolean hookOk;
    private static Method getTemperatureForPlayer; // TemperatureHelper.getTemperatureForPlayer(Player)

    // 惰性解析的羊毛盔甲索引
    private static boolean woolProbed;
    private static final List<Item> WOOL_ARMOR = new ArrayList<>();

    private TanCompat() {
    }

    /** 玩家当前 TaN 温度等级的枚举名；未装 TaN / TaN 温度系统关闭 / 异常时 null。 */
    static String temperatureLevel(Player player) {
        if (!ModList.get().isLoaded(TAN_ID)) return null;
        probe();
        if (!hookOk) return null;
        try {
            // The method is static, so the receiver is null; a result that is not an enum gives
            // null instead of a name.
            Object level = getTemperatureForPlayer.invoke(null, player);
            return level instanceof Enum<?> e ? e.name() : null;
        } catch (Throwable t) {
            // The flag is static, so after one failing call the hook stays off for the rest of the
            // run.
            hookOk = false; // 出错后不再调用
            return null;
        }
    }

    /** 该物品是否为 TaN 羊毛盔甲（未装 TaN → 永远 false）。 */
    static boolean isWoolArmor(ItemStack stack) {
        if (stack.m_41619_() || !ModList.get().isLoaded(TAN_ID)) return false;
        if (!woolProbed) {
            // The flag is set before the lookup, and absent registry entries are skipped, so the
            // list may hold fewer than four items and is never rebuilt.
            woolProbed = true;
            for (String name : WOOL_ARMOR_IDS) {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(TAN_ID, name));
                if (item != null) WOOL_ARMOR.add(item);
            }
        }
        return WOOL_ARMOR.contains(stack.m_41720_());
    }

    private static void probe() {
        if (probed) return;
        // Marking probed first means a failing probe is never retried.
        probed = true;
        try {
            Class<?> helper = Class.forName("toughasnails.api.temperature.TemperatureHelper");
            // TaN 温度系统关闭时当作无温度等级
            Object enabled = helper.getMethod("isTemperatureEnabled").invoke(null);
            // A false or null result returns here with hookOk still false, so temperatureLevel
            // gives null.
            if (!Boolean.TRUE.equals(enabled)) return;
            getTemperatureForPlayer = helper.getMethod("getTemperatureForPlayer", Player.class);
            hookOk = true;
        } catch (Throwable t) {
            hookOk = false;
        }
    }
}

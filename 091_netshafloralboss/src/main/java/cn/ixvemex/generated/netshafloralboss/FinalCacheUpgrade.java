/*
 * Fills one chest at a fixed position with five gift items, placing each at most once. Bit i of an
 * int kept in the chest's persistent data records that GIFTS[i] was placed. When all five bits are
 * set, the realm data gets finalCacheVersion 1 and is marked dirty.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

final class FinalCacheUpgrade {
    private static final String[] GIFTS = {
        "verdant_oath_helmet", "verdant_oath_chestplate", "verdant_oath_leggings", "verdant_oath_boots", "oath_greatsword"
    };

    static void update(ServerLevel level, RealmTravel.RealmData data) {
        // Runs only when m_46467_ is a multiple of 40, so there is at most one pass per 40 ticks.
        if (level.m_46467_() % 40L != 0L) {
            return;
        }
        // floorMod keeps the offset in 0 to 10 even when m_7328_ returns a negative value, so z
        // lies in 112 to 122. For example, -3 gives 8 and z = 120.
        BlockPos pos = new BlockPos(3, 161, 112 + Math.floorMod(level.m_7328_(), 11));
        if (!level.m_46805_(pos) || !(((Object) level.m_7702_(pos)) instanceof ChestBlockEntity chest)) {
            return;
        }
        int mask = chest.getPersistentData().m_128451_("NetshaFinalGiftsR36");
        for (int i = 0; i < GIFTS.length; i++) {
            if ((mask & (1 << i)) != 0) {
                continue;
            }
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("netsha_floral_boss", GIFTS[i]));
            // A gift absent from the registry, or one that finds no empty slot, leaves its bit
            // clear and is tried again on a later pass.
            if (item == null) {
                continue;
            }
            for (int slot = 0; slot < chest.m_6643_(); slot++) {
                if (chest.m_8020_(slot).m_41619_()) {
                    chest.m_6836_(slot, new ItemStack(item));
                    mask |= 1 << i;
                    break;
                }
            }
        }
        chest.getPersistentData().m_128405_("NetshaFinalGiftsR36", mask);
        chest.m_6596_();
        // 31 is binary 11111, one bit for each of the five GIFTS entries.
        if (mask == 31) {
            data.finalCacheVersion = 1;
            data.m_77762_();
        }
    }
}

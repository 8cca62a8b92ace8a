/*
 * Opens a 27-slot gift chest for a locked, living player, stored in the player's FinalDeparture
 * record. The box is rebuilt from the saved HiddenEquipment list, or on first use is seeded with
 * five gifts. Every slot is then upgraded, apples are topped up, and the result is saved back. A
 * listener saves again after each edit, and the menu stays usable only near the cache.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

final class HiddenEquipment {
    static void open(ServerPlayer player) {
        if (!HiddenEncounter.locked(player) || !player.m_6084_()) {
            return;
        }
        CompoundTag record = FinalDeparture.record(player);
        SimpleContainer box = new SimpleContainer(27);
        if (record.m_128441_("HiddenEquipment")) {
            // List type 10 reads compound entries; with no saved list, gifts 0 to 4 fill slots 10
            // to 14.
            box.m_7797_(record.m_128437_("HiddenEquipment", 10));
        } else {
            for (int i = 0; i < 5; i++) {
                box.m_6836_(10 + i, AwakeningEquipment.gift(i));
            }
        }
        for (int i = 0; i < box.m_6643_(); i++) {
            AwakeningEquipment.upgrade(box.m_8020_(i));
        }
        // Tops up empty slots with apple stacks, at most three over the record's lifetime.
        int apples = record.m_128451_("GiftAppleStacksR57");
        for (int slot = 0; slot < box.m_6643_() && apples < 3; slot++) {
            if (box.m_8020_(slot).m_41619_()) {
                box.m_6836_(slot, new ItemStack(Items.f_42437_, 64));
                apples++;
            }
        }
        record.m_128405_("GiftAppleStacksR57", apples);
        record.m_128365_("HiddenEquipment", box.m_7927_());
        FinalDeparture.dirty(player);
        // Saves after each edit, so items taken or left in the box persist.
        box.m_19164_(c -> {
            record.m_128365_("HiddenEquipment", box.m_7927_());
            FinalDeparture.dirty(player);
        });
        player.m_5893_(new SimpleMenuProvider((id, inv, who) -> new DepartureChestMenu(id, inv, box,
                () -> HiddenEncounter.locked(player) && player.m_6084_()
                        && player.m_20238_(Vec3.m_82512_(HiddenEncounter.cachePos(player.m_284548_()))) < 64),
                Component.m_237115_("container.netsha.hidden_equipment")));
    }

    private HiddenEquipment() {
    }
}

// Stand-in for NeoForge's IMenuTypeExtension: a menu type whose client menu reads extra data from a buffer.
package net.neoforged.neoforge.common.extensions;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension<T> {
    /** Made without extra data (an empty buffer) when the type's plain create is called. */
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>((int id, Inventory inventory) -> factory.create(id, inventory, new RegistryFriendlyByteBuf(Unpooled.buffer())));
    }
}

// Stand-in for NeoForge's IMenuTypeExtension: a menu type whose client menu is made from a buffer the
// server wrote (NeoForge patches it into every MenuType; the stand-in's are made by create).
package net.neoforged.neoforge.common.extensions;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension<T> {
    T create(int windowId, Inventory playerInv, RegistryFriendlyByteBuf extraData);

    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new Type<>(factory);
    }

    /** A menu type made from a factory that reads the buffer (the plain create reads an empty one). */
    final class Type<T extends AbstractContainerMenu> extends MenuType<T> implements IMenuTypeExtension<T> {
        private final IContainerFactory<T> factory;

        Type(IContainerFactory<T> factory) {
            // The plain create gets an empty buffer here; NeoForge's factory passes null.
            super((id, inventory) -> factory.create(id, inventory, new RegistryFriendlyByteBuf(Unpooled.buffer())));
            this.factory = factory;
        }

        @Override
        public T create(int windowId, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
            return factory.create(windowId, playerInv, extraData);
        }
    }
}

// Stand-in for Forge's IForgeMenuType: a menu type whose client menu is made from a buffer the server
// wrote (Forge patches it into every MenuType; the stand-in's are made by create).
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

public interface IForgeMenuType<T> {
    T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData);

    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new Type<>(factory);
    }

    /** A menu type made from a factory that reads the buffer. */
    final class Type<T extends AbstractContainerMenu> extends MenuType<T> implements IForgeMenuType<T> {
        private final IContainerFactory<T> factory;

        Type(IContainerFactory<T> factory) {
            super(factory);
            this.factory = factory;
        }

        @Override
        public T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData) {
            return factory.create(windowId, playerInv, extraData);
        }
    }
}

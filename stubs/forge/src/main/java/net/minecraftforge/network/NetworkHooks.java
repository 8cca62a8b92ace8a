// Stand-in for Forge's NetworkHooks: opens a menu on the server and, for the player the client plays
// as, its screen on the client, whose menu is made from the buffer the server wrote (the open screen
// packet). The server's menu then sends its data values to the client's.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.common.extensions.IForgeMenuType;

public final class NetworkHooks {
    private NetworkHooks() {
    }

    /** The packet that shows a mod's entity to a client (the stand-in's is the vanilla add-entity packet). */
    public static net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getEntitySpawningPacket(net.minecraft.world.entity.Entity entity) {
        return new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(entity);
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        openScreen(player, containerSupplier, buf -> buf.writeBlockPos(pos));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        int id = player.nextContainerCounter();
        AbstractContainerMenu menu = containerSupplier.createMenu(id, player.getInventory(), player);
        if (menu == null) {
            return;
        }
        // The written data is not checked for size here, unlike Forge, which throws when it is
        // empty or over its packet limit.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(buf);
        // A menu that is already open is replaced without being closed, where Forge closes it
        // first.
        player.containerMenu = menu;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID()) && menu.getType() instanceof IForgeMenuType<?> type) {
            AbstractContainerMenu clientMenu = (AbstractContainerMenu) type.create(id, minecraft.player.getInventory(), buf);
            minecraft.player.containerMenu = clientMenu;
            menu.synchronizer = clientMenu::setData;
            MenuScreens.getScreenFactory((net.minecraft.world.inventory.MenuType) menu.getType(), minecraft, id, containerSupplier.getDisplayName())
                .ifPresent(factory -> minecraft.setScreen(((MenuScreens.ScreenConstructor) factory).create(clientMenu, minecraft.player.getInventory(), containerSupplier.getDisplayName())));
        }
        menu.broadcastChanges();
    }
}

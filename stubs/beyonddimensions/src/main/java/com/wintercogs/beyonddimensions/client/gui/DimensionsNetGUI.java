// Stand-in for Beyond Dimensions' net screen: the player's net's items as text, over the player's
// inventory slots (placed as vanilla places them); the stand-in's key "key.beyonddimensions.open_net"
// opens it, making the player's net first if it has none. It reads the net of the client's server (in
// the same process), as the menu would sync it.
package com.wintercogs.beyonddimensions.client.gui;

import com.mojang.blaze3d.platform.InputConstants;
import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "beyonddimensions", value = Dist.CLIENT)
public class DimensionsNetGUI extends AbstractContainerScreen<DimensionsNetGUI.NetMenu> {
    private static final KeyMapping KEY = new KeyMapping("key.beyonddimensions.open_net", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, "Beyond Dimensions");

    public DimensionsNetGUI(NetMenu menu, Inventory inventory) {
        super(menu, inventory, Component.literal("Dimensions Net"));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int y = topPos + 18;
        for (KeyAmount stored : DimensionsNet.getOrCreateNet(minecraft.player).getUnifiedStorage().getStorage()) {
            ItemStack stack = stored.getStack();
            graphics.drawString(font, BuiltInRegistries.ITEM.getKey(stack.getItem()) + (stack.hasTag() ? stack.getTag().toString() : "") + " x" + stored.amount(), leftPos + 8, y, 0x404040, false);
            y += 10;
        }
    }

    /** The player's 36 inventory slots: the main inventory in three rows, the hotbar below. */
    public static final class NetMenu extends AbstractContainerMenu {
        public NetMenu(Inventory inventory) {
            super(null, 0);
            for (int i = 0; i < 36; i++) {
                addSlot(new Slot(inventory, i, 8 + i % 9 * 18, i < 9 ? 142 : 84 + (i / 9 - 1) * 18));
            }
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    }

    @Mod.EventBusSubscriber(modid = "beyonddimensions", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            event.register(KEY);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END && KEY.consumeClick()) {
            DimensionsNet.getOrCreateNet(Minecraft.getInstance().player);
            Inventory inventory = Minecraft.getInstance().player.getInventory();
            Minecraft.getInstance().setScreen(new DimensionsNetGUI(new NetMenu(inventory), inventory));
        }
    }
}

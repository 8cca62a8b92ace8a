package cn.ixvemex.generated.slashbladecasket.client;

import cn.ixvemex.generated.slashbladecasket.CabinetAccess;
import cn.ixvemex.generated.slashbladecasket.ModItems;
import cn.ixvemex.generated.slashbladecasket.compat.BladeCompat;
import cn.ixvemex.generated.slashbladecasket.net.CabinetHotkeyPayload;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "slashblade_casket", value = Dist.CLIENT)
public final class ClientKeys {
    public static final KeyMapping MODE = new KeyMapping("key.slashblade_casket.summon_mode",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_V, "key.categories.slashblade_casket");

    public static final KeyMapping OPEN = new KeyMapping("key.slashblade_casket.open",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_G, "key.categories.slashblade_casket");

    private static int heldTicks;
    private static int heldSlot = -1;

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        boolean mode = false;
        boolean open = false;
        // All queued clicks are drained every tick, even when the press is then ignored, so
        // presses do not pile up behind a screen or pause.
        while (MODE.consumeClick())
            mode = true;
        while (OPEN.consumeClick())
            open = true;
        // Any blocking state also resets the hold counter, so a hold never carries across it.
        if (mc.player == null || mc.level == null || mc.screen != null || mc.isPaused() || !mc.player.isAlive()
                || mc.player.isSpectator() || mc.player.isUsingItem()) { heldTicks = 0; heldSlot = -1; return; }
        // A mode press uses the awakened cabinet slot; opening uses the first cabinet found.
        int cabinet = findCabinet(mc.player, mode);
        int selected = mc.player.getInventory().selected;
        if (open) {
            int toOpen = findCabinet(mc.player, false);
            if (toOpen >= 0)
                PacketDistributor.sendToServer(new CabinetHotkeyPayload(toOpen, selected, -2));
            heldTicks = 0;
            heldSlot = -1;
            return;
        }
        if (mode)
            PacketDistributor.sendToServer(new CabinetHotkeyPayload(-3, selected, -1));
        // Holding the selected hotbar key with a blade in hand opens the quick swap wheel.
        if (cabinet < 0 || !mc.options.keyHotbarSlots[selected].isDown() || !BladeCompat.isBlade(mc.player.getMainHandItem())) { heldTicks = 0; heldSlot = -1; return; }
        // Switching to another hotbar key starts the hold count over.
        if (heldSlot != selected) {
            heldSlot = selected;
            heldTicks = 0;
        }
        // Opens after 15 held ticks, about three quarters of a second at 20 ticks per second, and
        // resets so it does not reopen at once.
        if (++heldTicks >= 15) {
            heldTicks = 0;
            heldSlot = -1;
            mc.setScreen(new QuickSwapWheelScreen(cabinet, selected, CabinetAccess.get(mc.player, cabinet)));
        }
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        if (!event.getItemStack().is(ModItems.SWORD_CABINET.get()))
            return;
        event.getToolTip().add(Component.translatable("tooltip.slashblade_casket.open_key",
                OPEN.getTranslatedKeyMessage()).withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * With awakenedOnly the mode slot is used; otherwise any cabinet found counts; below zero
     * means none.
     */
    private static int findCabinet(Player player, boolean awakenedOnly) {
        return awakenedOnly ? CabinetAccess.modeSlot(player)
                : CabinetAccess.find(player, stack -> true);
    }
}

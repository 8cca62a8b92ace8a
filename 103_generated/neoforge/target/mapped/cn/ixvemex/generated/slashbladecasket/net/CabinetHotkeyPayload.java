package cn.ixvemex.generated.slashbladecasket.net;

import cn.ixvemex.generated.slashbladecasket.CabinetAccess;
import cn.ixvemex.generated.slashbladecasket.CabinetCombat;
import cn.ixvemex.generated.slashbladecasket.CabinetData;
import cn.ixvemex.generated.slashbladecasket.ModItems;
import cn.ixvemex.generated.slashbladecasket.compat.BladeCompat;
import cn.ixvemex.generated.slashbladecasket.data.CabinetContents;
import cn.ixvemex.generated.slashbladecasket.menu.CabinetMenu;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * bladeSlot -2 opens the menu, -1 cycles the summon mode, and 0-7 swaps the held blade with that
 * casket slot.
 */
public record CabinetHotkeyPayload(int cabinetSlot, int heldSlot, int bladeSlot) implements CustomPacketPayload {
    /** Marker that lets the server resolve the cabinet slot itself when cycling the summon mode. */
    public static final int AUTO_SLOT = -3;
    public static final Type<CabinetHotkeyPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("slashblade_casket", "hotkey"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CabinetHotkeyPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CabinetHotkeyPayload::cabinetSlot,
            ByteBufCodecs.VAR_INT, CabinetHotkeyPayload::heldSlot,
            ByteBufCodecs.VAR_INT, CabinetHotkeyPayload::bladeSlot,
            CabinetHotkeyPayload::new
    );
    /**
     * Weak keys let entries disappear with their player. It holds the last tick on which each
     * player used a hotkey.
     */
    private static final Map<ServerPlayer, Integer> LAST_USE = new WeakHashMap<>();

    @Override public Type<CabinetHotkeyPayload> type() { return TYPE; }
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("4").playToServer(TYPE, CODEC, (p, context) -> handle(p, context));
    }

    private static void handle(CabinetHotkeyPayload packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only acts when no other menu is open and no item is in use.
            if (!(context.player() instanceof ServerPlayer player) || !player.isAlive() || player.isSpectator()
                    || player.containerMenu != player.inventoryMenu || player.isUsingItem()) return;
            // A mode-cycle request with the auto marker lets the server pick the cabinet slot.
            int resolved = packet.cabinetSlot == AUTO_SLOT && packet.bladeSlot == -1
                    ? CabinetAccess.modeSlot(player) : packet.cabinetSlot;
            // The selected slot reported by the client must match the server. Any bladeSlot
            // outside -2 to 7 is dropped.
            if (!CabinetAccess.validSlot(resolved) || packet.heldSlot != player.getInventory().selected
                    || packet.bladeSlot < -2 || packet.bladeSlot >= 8) return;
            // With no earlier entry the default is 10 ticks ago, so the first press passes. After
            // that there must be at least 6 ticks between presses.
            int last = LAST_USE.getOrDefault(player, player.tickCount - 10);
            if (player.tickCount - last < 6) return;

            ItemStack cabinet = CabinetAccess.get(player, resolved);
            if (!cabinet.is(ModItems.SWORD_CABINET.get())) return;
            if (packet.bladeSlot == -2) {
                LAST_USE.put(player, player.tickCount);
                // Opens using the raw slot from the packet, not the resolved one. The open method
                // checks again that the stack is a cabinet.
                CabinetMenu.open(player, packet.cabinetSlot);
                return;
            }
            CabinetContents data = CabinetData.get(cabinet);
            if (packet.bladeSlot == -1) {
                if (!data.awakened()) return;
                data = data.withSummonMode((data.summonMode() + 1) % 3);
                CabinetData.set(cabinet, data);
            } else {
                // The held blade cannot be swapped with a cabinet that is itself the held item.
                // Both items must be blades, so an empty casket slot is never filled this way.
                if (packet.cabinetSlot == packet.heldSlot || packet.bladeSlot >= data.slotCount()) return;
                ItemStack held = player.getMainHandItem();
                ItemStack casketBlade = data.blades().get(packet.bladeSlot);
                if (!BladeCompat.isBlade(held) || !BladeCompat.isBlade(casketBlade)) return;
                java.util.List<ItemStack> blades = new ArrayList<>(data.blades());
                // The casket keeps a copy of the held blade, and the hand receives a copy of the
                // casket blade.
                blades.set(packet.bladeSlot, held.copy());
                CabinetData.set(cabinet, data.withBlades(blades));
                player.getInventory().setItem(packet.heldSlot, casketBlade.copy());
            }

            LAST_USE.put(player, player.tickCount);
            CabinetCombat.forget(player);
            CabinetAccess.changed(player, cabinet);
            player.inventoryMenu.broadcastChanges();
        });
    }
}

package cn.ixvemex.generated.seobj28seseseses.mixin;

import cn.ixvemex.generated.seobj28seseseses.logic.VirtualMainHandContext;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.network.ServerPlayerConnection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Opens a virtual main-hand interaction around the server handling of container click and creative
 * slot packets.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerInventoryPacketInteractionMixin {
    @Unique
    private static final ThreadLocal<Deque<AutoCloseable>> SWORD_CABINET$PACKET_INTERACTIONS =
            ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * Placed after the thread check call, so when that call cuts the packet off to be run on the
     * server thread, nothing has been pushed on the network thread yet.
     */
    @Inject(
            method = "handleContainerClick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/server/level/ServerLevel;)V",
                    shift = At.Shift.AFTER
            ),
            remap = false
    )
    private void swordCabinet$beginContainerPacket(ServerboundContainerClickPacket packet, CallbackInfo ci) {
        swordCabinet$beginPacketInteraction();
    }

    @Inject(
            method = "handleContainerClick",
            at = @At("RETURN"),
            remap = false
    )
    private void swordCabinet$endContainerPacket(ServerboundContainerClickPacket packet, CallbackInfo ci) {
        swordCabinet$endPacketInteraction();
    }

    /**
     * Same placement as the container click handler, for creative slot packets.
     */
    @Inject(
            method = "handleSetCreativeModeSlot",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/server/level/ServerLevel;)V",
                    shift = At.Shift.AFTER
            ),
            remap = false
    )
    private void swordCabinet$beginCreativeSlotPacket(ServerboundSetCreativeModeSlotPacket packet, CallbackInfo ci) {
        swordCabinet$beginPacketInteraction();
    }

    /**
     * Fires on every return, including the early one taken when the packet is handed off; the
     * empty check in the end step absorbs that.
     */
    @Inject(
            method = "handleSetCreativeModeSlot",
            at = @At("RETURN"),
            remap = false
    )
    private void swordCabinet$endCreativeSlotPacket(ServerboundSetCreativeModeSlotPacket packet, CallbackInfo ci) {
        swordCabinet$endPacketInteraction();
    }

    @Unique
    private void swordCabinet$beginPacketInteraction() {
        // The player is read from the connection at the moment the packet is handled, not from the
        // packet.
        ServerPlayer player = ((ServerPlayerConnection) this).getPlayer();
        SWORD_CABINET$PACKET_INTERACTIONS.get().push(VirtualMainHandContext.beginInventoryInteraction(player));
    }

    @Unique
    private void swordCabinet$endPacketInteraction() {
        // A separate stack from the menu mixin, so the packet scope and the nested slot-click
        // scope close independently.
        Deque<AutoCloseable> interactions = SWORD_CABINET$PACKET_INTERACTIONS.get();

        if (interactions.isEmpty()) {
            SWORD_CABINET$PACKET_INTERACTIONS.remove();
            return;
        }

        try {
            interactions.pop().close();
        } catch (Exception ignored) {
            // Best effort restore.
        }

        // Removing the thread-local once empty keeps threads from holding on to an emptied deque.
        if (interactions.isEmpty()) {
            SWORD_CABINET$PACKET_INTERACTIONS.remove();
        }
    }
}

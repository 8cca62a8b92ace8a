/*
 * Carries a client request naming one item kind. The server handler builds that stack, adds it to
 * the player's inventory, drops the leftover beside the player if it does not all fit, and shows a
 * green action-bar message. The kind travels as a UTF-8 string capped at 64 characters, and any
 * kind other than the two constants is ignored.
 */
package cn.ixvemex.generated.mod654b0a3c;

import io.netty.buffer.ByteBuf;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 客户端 → 服务端：给予物品包。
 *
 * kind 取 SHULKER / TORCH，服务端把对应物品放入玩家背包，背包满时掉落在玩家身边。
 */
public class GiveItemPacket implements CustomPacketPayload {

    public static final String SHULKER = "shulker_box";
    public static final String TORCH   = "torch";

    public static final Type<GiveItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("better_chain_destruction_north_grass", "give_item"));

    /**
     * The 64 is a maximum string length for the codec; a longer kind cannot be encoded or decoded.
     */
    public static final StreamCodec<ByteBuf, GiveItemPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.stringUtf8(64), p -> p.kind, GiveItemPacket::new);

    private final String kind;

    public GiveItemPacket(String kind) { this.kind = kind; }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(GiveItemPacket pkt, IPayloadContext ctx) {
        // Handling stops unless the context player is a ServerPlayer.
        if (!(ctx.player() instanceof ServerPlayer player)) return;

        ItemStack stack;
        if (SHULKER.equals(pkt.kind)) {
            stack = new ItemStack(Items.SHULKER_BOX);
        } else if (TORCH.equals(pkt.kind)) {
            stack = new ItemStack(Items.TORCH, 64);
        } else return;

        // The name and count are read before add, because Inventory.add shrinks the stack it
        // stores. The message therefore reports the full 64 torches even when only part of them
        // fit.
        Component name = stack.getHoverName().copy();
        int count = stack.getCount();
        boolean fits = player.getInventory().add(stack);
        // Only the remainder that could not be stored is dropped.
        if (!fits && !stack.isEmpty()) player.drop(stack, false);
        // The last argument, true, sends the message to the action bar rather than to chat.
        player.displayClientMessage(
                Component.translatable(fits ? "msg.chainminer.gained" : "msg.chainminer.gained_full", name, count)
                        .withStyle(ChatFormatting.GREEN), true);
    }
}

/*
 * Defines the one client-to-server payload that carries a decree's selected model ids, together
 * with its wire codec and handler registration. sendSelection wraps the client's list in a Save
 * payload. On the server, handleSave runs on the main thread, finds the decree in the player's
 * hands and passes the list to RoyalDecreeItem.applySelection, which writes it to the item and to
 * the world.
 */
package cn.ixvemex.generated.touhoumaidbell;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** 王室诏书客户端→服务端：提交多选模型。 */
public final class RoyalDecreePackets {

    /**
     * Wire format: a VarInt count followed by that many UTF-8 strings.
     */
    private static final StreamCodec<ByteBuf, List<String>> MODELS = StreamCodec.of(
            (buf, models) -> {
                ByteBufCodecs.VAR_INT.encode(buf, models.size());
                for (String model : models) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, model);
                }
            },
            buf -> {
                int size = ByteBufCodecs.VAR_INT.decode(buf);
                List<String> models = new ArrayList<>();
                // 最多读 512 个，防止恶意包撑爆内存
                for (int i = 0; i < size && models.size() < 512 && buf.isReadable(); i++) {
                    models.add(ByteBufCodecs.STRING_UTF8.decode(buf));
                }
                return models;
            });

    private RoyalDecreePackets() {
    }

    public record Save(List<String> models) implements CustomPacketPayload {
        public static final Type<Save> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("touhou_maid_bell", "decree_save"));
        /**
         * Reuses the list codec, mapping it to and from the record's single field.
         */
        public static final StreamCodec<ByteBuf, Save> CODEC =
                MODELS.map(Save::new, Save::models);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Protocol version "1"; handlers run on the main thread because handleSave edits item
        // stacks and world saved data.
        PayloadRegistrar registrar = event.registrar("1").executesOn(HandlerThread.MAIN);
        registrar.playToServer(Save.TYPE, Save.CODEC, RoyalDecreePackets::handleSave);
    }

    /** 客户端发送诏书多选结果。 */
    public static void sendSelection(List<String> models) {
        // Sends a copy, so later changes to the caller's list do not alter the payload.
        PacketDistributor.sendToServer(new Save(new ArrayList<>(models)));
    }

    private static void handleSave(Save payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        // The main hand wins when it holds a decree; otherwise the offhand is checked.
        ItemStack held = RoyalDecreeItem.isDecree(player.getMainHandItem())
                ? player.getMainHandItem()
                : player.getOffhandItem();
        if (!RoyalDecreeItem.isDecree(held)) {
            player.displayClientMessage(Component.translatable("touhou_maid_bell.decree.not_in_hand"), true);
            return;
        }
        List<String> models = new ArrayList<>(payload.models());
        // An empty submission becomes the default model, and the player is told.
        if (models.isEmpty()) {
            models.add(RoyalCourtSavedData.DEFAULT_MODEL);
            player.displayClientMessage(Component.translatable("touhou_maid_bell.decree.empty"), true);
        }
        RoyalDecreeItem.applySelection(held, player.serverLevel(), player, models);
    }
}

/*
 * Carries a player's three chosen element ids from client to server and applies them there. The
 * codec writes and reads each id as a UTF string capped at 16 characters. The server handler runs
 * on the main thread through enqueueWork, turns the ids into elements with
 * ElementTalentData.fromIds and passes them to ElementTalentData.choose. Only a successful choice
 * awards the advancement and sends the confirmation message.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record ElementTalentActionPayload(String first, String second, String third) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ElementTalentActionPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "element_talent_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ElementTalentActionPayload> STREAM_CODEC = StreamCodec.of((buf, p) -> {
        buf.writeUtf(p.first, 16); buf.writeUtf(p.second, 16); buf.writeUtf(p.third, 16);
    }, buf -> new ElementTalentActionPayload(buf.readUtf(16), buf.readUtf(16), buf.readUtf(16)));

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(TYPE, STREAM_CODEC, (p, c) -> c.enqueueWork(() -> {
            // A sender that is not a ServerPlayer, or one failing ArcaneCodexItem.hasAccess, is
            // ignored with no reply, so the packet changes nothing.
            if (!(c.player() instanceof ServerPlayer player) || !ArcaneCodexItem.hasAccess(player)) return;
            // fromIds drops unknown ids and repeats, and choose needs exactly three distinct
            // elements on a player who has not chosen yet. For example, fire, fire, ice becomes
            // two elements and is rejected.
            if (ElementTalentData.choose(player, ElementTalentData.fromIds(new String[]{p.first, p.second, p.third}))) {
                MagicProgression.awardAdvancement(player, "element_resonance");
                player.displayClientMessage(Component.translatable("message.dimensional_mana.element_choice_complete"), false);
            }
        }));
    }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

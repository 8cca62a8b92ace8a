/*
 * Carries a client's qi request to the server, where the action string chooses the progression
 * call. `targetId` names the skill or ability for "upgrade" and "assign", while `slot` is used by
 * "assign", "select" and "clear". Handling runs on the server thread through `enqueueWork`.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public record QiActionPayload(String action, String targetId, int slot)
        implements CustomPacketPayload {
    public static final Type<QiActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "qi_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, QiActionPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> {
                // The writer and reader use the same length limits, 24 and 32 characters; longer
                // strings fail to encode or decode.
                buf.writeUtf(payload.action, 24);
                // A null target is sent as an empty string, so the server side never decodes a
                // null id.
                buf.writeUtf(payload.targetId == null ? "" : payload.targetId, 32);
                buf.writeVarInt(payload.slot);
            }, buf -> new QiActionPayload(buf.readUtf(24), buf.readUtf(32), buf.readVarInt()));
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(TYPE, STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> {
            // Requests without a server player are ignored.
            if (!(context.player() instanceof ServerPlayer player))
                return;
            switch (payload.action) {
                case "upgrade" -> QiProgression.upgradeSkill(player,
                        QiProgression.Skill.byId(payload.targetId));
                case "assign" -> QiProgression.assign(player,
                        QiProgression.Ability.byId(payload.targetId), payload.slot);
                case "select" -> QiProgression.selectSlot(player, payload.slot);
                case "clear" -> QiProgression.clearSlot(player, payload.slot);
                case "cast" -> QiSkills.castSelected(player);
                // Unrecognised actions do nothing.
                default -> {}
            }
        }));
    }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

/*
 * Client-to-server request to upgrade one named skill. The server handles it on its main thread,
 * checks codex access, applies the upgrade and syncs progress back to the player.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpgradeSkillPayload(String skillId) implements CustomPacketPayload {
    public static final Type<UpgradeSkillPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "upgrade_skill")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, UpgradeSkillPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> buf.writeUtf(payload.skillId(), 32),
                    buf -> new UpgradeSkillPayload(buf.readUtf(32)));

    public static void register(RegisterPayloadHandlersEvent event) {
        // "1" is the protocol version both sides register this payload under.
        event.registrar("1").playToServer(TYPE, STREAM_CODEC, (UpgradeSkillPayload payload, IPayloadContext context) -> {
            // enqueueWork moves handling off the network thread onto the server thread.
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    if (!ArcaneCodexItem.hasAccess(player)) {
                        return;
                    }
                    MagicProgression.Skill skill = MagicProgression.Skill.byId(payload.skillId());
                    // Progress is sent back only when the upgrade reports success. A failed
                    // upgrade sends nothing.
                    if (MagicProgression.upgradeSkill(player, skill)) {
                        ProgressSyncPayload.send(player);
                    }
                }
            });
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

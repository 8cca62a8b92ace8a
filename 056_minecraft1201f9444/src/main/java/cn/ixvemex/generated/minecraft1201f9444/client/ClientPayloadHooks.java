package cn.ixvemex.generated.minecraft1201f9444.client;

import cn.ixvemex.generated.minecraft1201f9444.Networking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Static bridges from packet handlers to the client-only GUI. */
public final class ClientPayloadHooks {
    private ClientPayloadHooks() {}

    /** Open the editor, or reload the profile in place if the editor is already open. */
    public static void openEditor(Networking.OpenEditor m) {
        Minecraft mc = Minecraft.getInstance();
        String name = m.entityName().getString();
        // Only the JSON reaches an already open editor; this message's typeId and entity name are
        // then ignored.
        if (mc.screen instanceof SkillEditorScreen s) {
            s.replaceProfile(m.json());
        } else {
            mc.setScreen(new SkillEditorScreen(m.typeId(), name, m.json()));
        }
    }

    public static void onSaveAck(Networking.SaveAck m) {
        Minecraft mc = Minecraft.getInstance();
        // An ack that arrives after the editor has closed is discarded.
        if (mc.screen instanceof SkillEditorScreen s) s.onSaveResult(m.ok(), m.message());
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        // With no connection, the payload is silently dropped.
        if (conn != null) conn.send(payload);
    }
}

/*
 * Defines a four-message channel for the skill editor round trip. The client asks to edit an
 * entity. The server has the skill engine learn that entity, loads its editable set and replies
 * with it as JSON. The client opens or refreshes the editor screen and later sends the edited JSON
 * back. The server stores it and answers with a success flag and a message. Every handler queues
 * its work for the main thread and marks the packet handled at once. Both server-bound handlers
 * drop requests from senders that fail the m_7500_ check. The shared GSON instance writes the set
 * going out and reads the edited set coming back.
 */
package cn.ixvemex.generated.minecraft1201f9444;

import cn.ixvemex.generated.minecraft1201f9444.client.SkillEditorScreen;
import cn.ixvemex.generated.minecraft1201f9444.skill.EntitySkillSet;
import cn.ixvemex.generated.minecraft1201f9444.skill.SkillEngine;
import cn.ixvemex.generated.minecraft1201f9444.skill.SkillStore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 网络层：SimpleChannel + 消息类。客户端↔服务端双向通信。
 */
public final class Networking {

    private static final String PROTOCOL = "3";
    /** 共用的 Gson 实例（不转义 HTML）。 */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * The channel is registered as visual_entity_skill_edit:main, and both acceptance predicates
     * compare the peer's version against PROTOCOL, so client and server must carry the same
     * string.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        ResourceLocation.fromNamespaceAndPath(SkillEditorMod.MOD_ID, "main"),
        () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals
    );

    private Networking() {}

    /** 注册四种消息，id 0-3。 */
    public static void init() {
        // Ids 0 to 3 are the wire discriminators; renumbering them without changing PROTOCOL
        // leaves client and server disagreeing. This must run before any message is sent, which
        // the mod constructor does.
        CHANNEL.messageBuilder(RequestOpen.class, 0, NetworkDirection.PLAY_TO_SERVER)
            .encoder(RequestOpen::encode)
            .decoder(RequestOpen::new)
            .consumerMainThread(RequestOpen::handle)
            .add();
        CHANNEL.messageBuilder(OpenEditor.class, 1, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(OpenEditor::encode)
            .decoder(OpenEditor::new)
            .consumerMainThread(OpenEditor::handle)
            .add();
        CHANNEL.messageBuilder(SaveProfile.class, 2, NetworkDirection.PLAY_TO_SERVER)
            .encoder(SaveProfile::encode)
            .decoder(SaveProfile::new)
            .consumerMainThread(SaveProfile::handle)
            .add();
        CHANNEL.messageBuilder(SaveAck.class, 3, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SaveAck::encode)
            .decoder(SaveAck::new)
            .consumerMainThread(SaveAck::handle)
            .add();
    }

    // ==== 消息定义 ====

    /** 客户端 → 服务端：右键生物时请求开面板。 */
    public static final class RequestOpen {
        public final int entityId;

        /**
         * entityId is the id the client sees for the clicked entity; the server resolves it again
         * in the sender's level.
         */
        public RequestOpen(int entityId) {
            this.entityId = entityId;
        }

        public RequestOpen(FriendlyByteBuf buf) {
            this.entityId = buf.readInt();
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeInt(entityId);
        }

        public static void handle(RequestOpen msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null || !player.m_7500_()) return; // 权限：必须创造模式
                Level level = player.m_9236_();
                if (!(level instanceof ServerLevel serverLevel)) return;
                Entity target = serverLevel.m_6815_(msg.entityId);
                // Unknown ids and non-living entities end the request with no reply, so nothing
                // opens on the client.
                if (!(target instanceof LivingEntity living)) return;

                // 先让技能引擎学习该生物，再取可编辑的配置。
                SkillEngine.learnOf(living);

                // A null set also ends silently. Otherwise the whole set is serialized and sent
                // only to the requesting player, with the display name taken from the living
                // target.
                EntitySkillSet set = SkillStore.editableFor(living);
                if (set == null) return;
                String json = GSON.toJson(set);
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new OpenEditor(msg.entityId, set.entityTypeId, living.m_5446_(), json));
            });
            context.setPacketHandled(true);
        }
    }

    /** 服务端 → 客户端：下发某种生物的配置，打开面板。 */
    public static final class OpenEditor {
        public final int entityId;
        public final String typeId;
        public final Component entityName;
        public final String json;

        public OpenEditor(int entityId, String typeId, Component entityName, String json) {
            this.entityId = entityId;
            this.typeId = typeId;
            this.entityName = entityName;
            this.json = json;
        }

        /**
         * Reads must follow the order encode writes: int id, type id string, name component, then
         * the JSON. The JSON uses the same 0x40000 bound on both sides, so change both together.
         */
        public OpenEditor(FriendlyByteBuf buf) {
            this.entityId = buf.readInt();
            this.typeId = buf.m_130277_();
            this.entityName = buf.m_130238_();
            this.json = buf.m_130136_(0x40000);
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeInt(entityId);
            buf.m_130070_(typeId);
            buf.m_130083_(entityName);
            buf.m_130072_(json, 0x40000);
        }

        public static void handle(OpenEditor msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            // The client-only call sits inside a nested supplier, so ClientHooks and the screen
            // class are touched only when this runs on the client.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHooks.openEditor(msg)));
            context.setPacketHandled(true);
        }
    }

    /** 客户端 → 服务端：保存编辑后的配置（整张 EntitySkillSet 的 JSON）。 */
    public static final class SaveProfile {
        public final String json;

        public SaveProfile(String json) {
            this.json = json;
        }

        public SaveProfile(FriendlyByteBuf buf) {
            // Uses the same 0x40000 bound as encode; the two must stay equal.
            this.json = buf.m_130136_(0x40000);
        }

        public void encode(FriendlyByteBuf buf) {
            buf.m_130072_(json, 0x40000);
        }

        public static void handle(SaveProfile msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null || !player.m_7500_()) return;
                // ok starts false and info starts as the generic failure, so JSON that parses to
                // null, or that has a null or empty entityTypeId, gets save_failed without any
                // save being attempted.
                boolean ok = false;
                Component info = Lang.msg("save_failed", "Save failed");
                try {
                    // Any exception from parsing or saving is caught below. For example, malformed
                    // JSON yields parse_failed carrying the exception message, with ok still
                    // false.
                    EntitySkillSet set = GSON.fromJson(msg.json, EntitySkillSet.class);
                    if (set != null && set.entityTypeId != null && !set.entityTypeId.isEmpty()) {
                        // onProfileChanged runs only after the store reports that the write
                        // succeeded.
                        ok = SkillStore.saveProfile(set);
                        if (ok) {
                            // 通知技能引擎配置已变更。
                            SkillEngine.onProfileChanged();
                            // The reply names the profiles folder and the per-type file, each cut
                            // down to its last path element.
                            info = Lang.msg("saved", "Saved to %1$s/%2$s (one file per mob type, shareable; applies to every world on this server)",
                                    String.valueOf(SkillStore.profilesDir().getFileName()),
                                    String.valueOf(SkillStore.profileFile(set.entityTypeId).getFileName()));
                        } else {
                            info = Lang.msg("write_failed", "Failed to write the config file, check the log");
                        }
                    }
                } catch (Exception e) {
                    info = Lang.msg("parse_failed", "Config parse error: %1$s", String.valueOf(e.getMessage()));
                }
                // Every sender that passes the check gets exactly one SaveAck, whatever the
                // outcome; rejected senders get none.
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SaveAck(ok, info));
            });
            context.setPacketHandled(true);
        }
    }

    /** 服务端 → 客户端：保存结果回执（弹窗提示用）。 */
    public static final class SaveAck {
        public final boolean ok;
        public final Component message;

        public SaveAck(boolean ok, Component message) {
            this.ok = ok;
            this.message = message;
        }

        public SaveAck(FriendlyByteBuf buf) {
            this.ok = buf.readBoolean();
            // Read order matches encode: the flag first, then the component.
            this.message = buf.m_130238_();
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeBoolean(ok);
            buf.m_130083_(message);
        }

        public static void handle(SaveAck msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHooks.onSaveAck(msg)));
            context.setPacketHandled(true);
        }
    }

    /** 客户端侧钩子：仅在 CLIENT 侧类加载时解析（DistExecutor.unsafeRunWhenOn lambda），保证服务端类图干净。 */
    public static final class ClientHooks {
        private ClientHooks() {}

        /**
         * If an editor screen is already showing, only its JSON is swapped in place; typeId and
         * the name from the message are used only when a new screen is opened.
         */
        public static void openEditor(OpenEditor msg) {
            Minecraft mc = Minecraft.m_91087_();
            String name = msg.entityName.getString();
            if (mc.f_91080_ instanceof SkillEditorScreen sc) {
                sc.replaceProfile(msg.json);          // 面板已开：热切换目标
            } else {
                mc.m_91152_(new SkillEditorScreen(msg.typeId, name, msg.json));
            }
        }

        /**
         * A save result that arrives after the editor has been closed is dropped.
         */
        public static void onSaveAck(SaveAck msg) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91080_ instanceof SkillEditorScreen sc) {
                sc.onSaveResult(msg.ok, msg.message);
            }
        }
    }
}

/*
 * Carries the Grail menu's network traffic between server and client. The server lists stored
 * heroes, records an open-Grail session under the player's UUID and sends the list, so the client
 * opens its screen. From that screen the client sends a summon request or asks for a hero's stored
 * visual tag. The server answers a visual request only while that player's session is in
 * ServantManager.OPEN_GRAIL, so openGrail must run first. Handlers run on the main thread, and
 * client classes are reached only behind client-dist checks.
 */
package cn.ixvemex.generated.modf9eb8b1b.network;

import cn.ixvemex.generated.modf9eb8b1b.GeneratedMod;
import cn.ixvemex.generated.modf9eb8b1b.client.GrailPreview;
import cn.ixvemex.generated.modf9eb8b1b.client.GrailScreen;
import cn.ixvemex.generated.modf9eb8b1b.spirit.HeroView;
import cn.ixvemex.generated.modf9eb8b1b.spirit.ServantManager;
import cn.ixvemex.generated.modf9eb8b1b.spirit.ThroneStorage;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetwork {
    private ModNetwork() {
    }

    public static final String KEY = "mod_f9eb8b1b.";

    public static void register(RegisterPayloadHandlersEvent event) {
        // Protocol version "1" is shared by all four payloads. HandlerThread.MAIN makes every
        // handler run on the main game thread, so handlers can touch level, storage and screen
        // state directly.
        PayloadRegistrar registrar = event.registrar("1").executesOn(HandlerThread.MAIN);
        // S2C handlers must only reference client-only classes inside client-dist branches.
        if (FMLEnvironment.dist.isClient()) {
            registrar.playToClient(GrailOpenPayload.TYPE, GrailOpenPayload.CODEC, (p, ctx) -> onGrailOpen(p, ctx));
            registrar.playToClient(HeroVisualPayload.TYPE, HeroVisualPayload.CODEC, (p, ctx) -> onHeroVisual(p, ctx));
        } else {
            // A dedicated server still registers both client-bound types, with empty handlers, so
            // it can encode and send them; only the handler bodies differ by side.
            registrar.playToClient(GrailOpenPayload.TYPE, GrailOpenPayload.CODEC, (p, ctx) -> {});
            registrar.playToClient(HeroVisualPayload.TYPE, HeroVisualPayload.CODEC, (p, ctx) -> {});
        }
        registrar.playToServer(SummonPayload.TYPE, SummonPayload.CODEC, (p, ctx) -> onSummon(p, ctx));
        registrar.playToServer(HeroVisualRequestPayload.TYPE, HeroVisualRequestPayload.CODEC, (p, ctx) -> onHeroVisualRequest(p, ctx));
    }

    /**
     * Copies each stored throne entry into a HeroView (id, name, gear) for the client.
     */
    public static void openGrail(ServerPlayer player, BlockPos pos) {
        var entries = ThroneStorage.list(player.level().registryAccess());
        List<HeroView> views = new ArrayList<>();
        for (var e : entries) views.add(new HeroView(e.id(), e.name(), e.gear()));
        // The session is stored before the packet goes out, so a visual request sent once the
        // screen opens finds it. A new put replaces any earlier session for the same player,
        // moving it to this position and dimension.
        ServantManager.OPEN_GRAIL.put(player.getUUID(), new ServantManager.GrailSession(player.level().dimension(), pos));
        PacketDistributor.sendToPlayer(player, new GrailOpenPayload(views));
    }

    // Dist-safe S2C handlers: reference only payloads here, client classes only inside client branches.
    private static void onGrailOpen(GrailOpenPayload p, IPayloadContext ctx) {
        openClientScreen(p);
    }

    private static void openClientScreen(GrailOpenPayload p) {
        if (FMLEnvironment.dist.isClient()) {
            // The screen gets the decoded hero list as is; its title comes from a translation key.
            Minecraft.getInstance().setScreen(new GrailScreen(Component.translatable("mod_f9eb8b1b.screen.title"), p.heroes()));
        }
    }

    private static void onSummon(SummonPayload p, IPayloadContext ctx) {
        // The instanceof check drops calls without a server player. The hero id is passed to
        // ServantManager.summon unchecked.
        if (ctx.player() instanceof ServerPlayer sp) ServantManager.summon(sp, p.heroId());
    }

    private static void onHeroVisualRequest(HeroVisualRequestPayload p, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp) {
            // only allow while the Grail is open
            if (!ServantManager.OPEN_GRAIL.containsKey(sp.getUUID())) return;
            // Any exception while reading storage is swallowed, so a bad hero id just gets no
            // reply. A null or empty tag also sends nothing, and the client preview for that id
            // stays unchanged.
            try {
                CompoundTag maidTag = ThroneStorage.readMaidTag(p.heroId());
                if (maidTag != null && !maidTag.isEmpty()) {
                    PacketDistributor.sendToPlayer(sp, new HeroVisualPayload(p.heroId(), maidTag));
                }
            } catch (Exception ignored) {
            }
        }
    }

    private static void onHeroVisual(HeroVisualPayload p, IPayloadContext ctx) {
        applyClientPreview(p);
    }

    private static void applyClientPreview(HeroVisualPayload p) {
        if (FMLEnvironment.dist.isClient()) {
            // Forwards the hero id and its visual tag to the client preview.
            GrailPreview.onVisual(p.heroId(), p.visual());
        }
    }

    // --- payloads ---

    public record GrailOpenPayload(List<HeroView> heroes) implements CustomPacketPayload {
        /**
         * The "grail_open" id is under the mod's namespace and must resolve the same on both sides
         * for the payload to match.
         */
        public static final Type<GrailOpenPayload> TYPE = new Type<>(GeneratedMod.id("grail_open"));
        public static final StreamCodec<RegistryFriendlyByteBuf, GrailOpenPayload> CODEC = new StreamCodec<>() {
            @Override
            public GrailOpenPayload decode(RegistryFriendlyByteBuf buf) {
                // Wire format is a VarInt count followed by that many HeroView records. The count
                // is written first in encode, so both methods must keep this order. For example,
                // two heroes give a count of 2, then two records.
                int n = buf.readVarInt();
                List<HeroView> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) list.add(HeroView.CODEC.decode(buf));
                return new GrailOpenPayload(list);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, GrailOpenPayload value) {
                buf.writeVarInt(value.heroes().size());
                for (HeroView h : value.heroes()) HeroView.CODEC.encode(buf, h);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record SummonPayload(String heroId) implements CustomPacketPayload {
        public static final Type<SummonPayload> TYPE = new Type<>(GeneratedMod.id("summon_hero"));
        /**
         * Wire format is a single UTF-8 string holding the hero id.
         */
        public static final StreamCodec<ByteBuf, SummonPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SummonPayload::heroId, SummonPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Client asks the server (after the Grail is open) for a hero's stored visual preview.
    public record HeroVisualRequestPayload(String heroId) implements CustomPacketPayload {
        public static final Type<HeroVisualRequestPayload> TYPE = new Type<>(GeneratedMod.id("hero_visual_request"));
        public static final StreamCodec<ByteBuf, HeroVisualRequestPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, HeroVisualRequestPayload::heroId, HeroVisualRequestPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Server -> client: the selected hero's recorded visual NBT (maid tag).
    public record HeroVisualPayload(String heroId, CompoundTag visual) implements CustomPacketPayload {
        public static final Type<HeroVisualPayload> TYPE = new Type<>(GeneratedMod.id("hero_visual"));
        /**
         * Fields are written in this order: hero id string, then the compound tag. The decode
         * order must match.
         */
        public static final StreamCodec<ByteBuf, HeroVisualPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, HeroVisualPayload::heroId,
            ByteBufCodecs.COMPOUND_TAG, HeroVisualPayload::visual,
            HeroVisualPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // --- client helpers ---

    public static void sendToServer(CustomPacketPayload payload) {
        // Sends any payload to the server over the current client connection. Only the two
        // server-bound types registered above have handlers there.
        PacketDistributor.sendToServer(payload);
    }
}

/*
 * Defines the mod's network protocol: five client-to-server requests (rename, create, dispose,
 * validate a wand selection, open the menu) and five server-to-client updates (wand selection,
 * existing-residence preview, selection status, HUD values, protection notice). Each message is a
 * record payload paired with a type id under the more_than_decoration namespace and a stream
 * codec, and register binds all three together with a handler. Server handlers hand requests to
 * ResidenceService or HomesteadWandItem, while client handlers forward payloads to ClientWandState
 * or ClientHudState. The validate request is answered with a SelectionStatusPayload sent back to
 * the same player.
 */
package cn.ixvemex.generated.generatedmod;

import cn.ixvemex.generated.generatedmod.client.ClientHudState;
import cn.ixvemex.generated.generatedmod.client.ClientWandState;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Network {
    /**
     * VERSION is the protocol version handed to the registrar. The order of fields in each
     * composite codec fixes the order on the wire, and both sides use the same codec object.
     * String fields are capped at 64 characters, except the HUD name, which is capped at 32. Block
     * positions travel as packed longs in VAR_LONG form, except in CREATE_CODEC, which writes six
     * plain ints and then the name. Unit codecs write nothing and always decode to the single
     * instance they were given.
     */
    private static final String VERSION = "2"; public static final CustomPacketPayload.Type<RenamePayload> RENAME_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("more_than_decoration", "rename_residence")); public static final CustomPacketPayload.Type<CreatePayload> CREATE_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("more_than_decoration", "create_residence")); public static final CustomPacketPayload.Type<DisposePayload> DISPOSE_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("more_than_decoration", "dispose_residence")); public static final CustomPacketPayload.Type<ValidateSelectionPayload> VALIDATE_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("more_than_decoration", "validate_selection")); public static final CustomPacketPayload.Type<OpenMenuPayload> OPEN_MENU_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("more_than_decoration", "open_homestead")); public static final CustomPacketPayload.Type<WandStatePayload> WAND_STATE_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("more_than_decoration", "wand_state")); public static final CustomPacketPayload.Type<ResidencePreviewPayload> PREVIEW_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("more_than_decoration", "residence_preview")); public static final CustomPacketPayload.Type<SelectionStatusPayload> STATUS_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("more_than_decoration", "selection_status")); public static final CustomPacketPayload.Type<HudPayload> HUD_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("more_than_decoration", "decor_hud")); public static final CustomPacketPayload.Type<ProtectionNoticePayload> PROTECTION_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("more_than_decoration", "protection_notice")); public static final StreamCodec<RegistryFriendlyByteBuf, RenamePayload> RENAME_CODEC = StreamCodec.composite(ByteBufCodecs.stringUtf8(64), RenamePayload::name, ByteBufCodecs.stringUtf8(64), RenamePayload::residenceId, RenamePayload::new); public static final StreamCodec<RegistryFriendlyByteBuf, CreatePayload> CREATE_CODEC = StreamCodec.of((buf, payload) -> { buf.writeInt(payload.firstX()); buf.writeInt(payload.firstY()); buf.writeInt(payload.firstZ()); buf.writeInt(payload.secondX()); buf.writeInt(payload.secondY()); buf.writeInt(payload.secondZ()); buf.writeUtf(payload.name(), 64); }, buf -> new CreatePayload(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readUtf(64))); public static final StreamCodec<RegistryFriendlyByteBuf, DisposePayload> DISPOSE_CODEC = StreamCodec.composite(ByteBufCodecs.stringUtf8(64), DisposePayload::residenceId, DisposePayload::new); public static final StreamCodec<RegistryFriendlyByteBuf, ValidateSelectionPayload> VALIDATE_CODEC = StreamCodec.composite(ByteBufCodecs.VAR_LONG, ValidateSelectionPayload::first, ByteBufCodecs.VAR_LONG, ValidateSelectionPayload::second, ValidateSelectionPayload::new); public static final StreamCodec<RegistryFriendlyByteBuf, OpenMenuPayload> OPEN_MENU_CODEC = StreamCodec.unit(new OpenMenuPayload()); public static final StreamCodec<RegistryFriendlyByteBuf, WandStatePayload> WAND_STATE_CODEC = StreamCodec.composite(ByteBufCodecs.BOOL, WandStatePayload::hasFirst, ByteBufCodecs.VAR_LONG, WandStatePayload::first, ByteBufCodecs.VAR_INT, WandStatePayload::maxSpan, WandStatePayload::new); public static final StreamCodec<RegistryFriendlyByteBuf, ResidencePreviewPayload> PREVIEW_CODEC = StreamCodec.composite(ByteBufCodecs.VAR_LONG, ResidencePreviewPayload::minPos, ByteBufCodecs.VAR_LONG, ResidencePreviewPayload::maxPos, ResidencePreviewPayload::new); public static final StreamCodec<RegistryFriendlyByteBuf, SelectionStatusPayload> STATUS_CODEC = StreamCodec.composite(ByteBufCodecs.BOOL, SelectionStatusPayload::valid, ByteBufCodecs.stringUtf8(64), SelectionStatusPayload::reason, ByteBufCodecs.VAR_LONG, SelectionStatusPayload::first, ByteBufCodecs.VAR_LONG, SelectionStatusPayload::second, SelectionStatusPayload::new); public static final StreamCodec<RegistryFriendlyByteBuf, HudPayload> HUD_CODEC = StreamCodec.composite(ByteBufCodecs.BOOL, HudPayload::present, ByteBufCodecs.stringUtf8(32), HudPayload::name, ByteBufCodecs.VAR_INT, HudPayload::current, HudPayload::new); public static final StreamCodec<RegistryFriendlyByteBuf, ProtectionNoticePayload> PROTECTION_CODEC = StreamCodec.unit(new ProtectionNoticePayload());
    /**
     * Every handler runs its work through ctx.enqueueWork, so it runs on the game thread rather
     * than the network thread. Server handlers act only when the context player is a ServerPlayer.
     * On a successful create, the player's wand selection is cleared and the residence name is
     * reported. An IllegalArgumentException from create is turned into a failure message built
     * from its text. Validate unpacks both longs with BlockPos.of, then replies with valid set to
     * true only when validationError returned null. It sends an empty reason in place of null and
     * echoes the original packed positions.
     */
    private Network() { } public static void register(RegisterPayloadHandlersEvent event) { PayloadRegistrar registrar = event.registrar(VERSION); registrar.playToServer(RENAME_TYPE, RENAME_CODEC, (payload, ctx) -> ctx.enqueueWork(() -> { if (ctx.player() instanceof ServerPlayer player) ResidenceService.rename(player, payload.residenceId(), payload.name()); })); registrar.playToServer(CREATE_TYPE, CREATE_CODEC, (payload, ctx) -> ctx.enqueueWork(() -> { if (ctx.player() instanceof ServerPlayer player) { try { Residence residence = ResidenceService.create(player, new BlockPos(payload.firstX(), payload.firstY(), payload.firstZ()), new BlockPos(payload.secondX(), payload.secondY(), payload.secondZ()), payload.name()); HomesteadWandItem.clearSelection(player); player.sendSystemMessage(Component.translatable("message.more_than_decoration.residence_created", residence.name())); } catch (IllegalArgumentException ex) { player.sendSystemMessage(Component.translatable("message.more_than_decoration.create_failed", ex.getMessage())); } } })); registrar.playToServer(DISPOSE_TYPE, DISPOSE_CODEC, (payload, ctx) -> ctx.enqueueWork(() -> { if (ctx.player() instanceof ServerPlayer player) ResidenceService.dispose(player, payload.residenceId()); })); registrar.playToServer(VALIDATE_TYPE, VALIDATE_CODEC, (payload, ctx) -> ctx.enqueueWork(() -> { if (ctx.player() instanceof ServerPlayer player) { BlockPos first = BlockPos.of(payload.first()); BlockPos second = BlockPos.of(payload.second()); String error = ResidenceService.validationError(player, first, second); PacketDistributor.sendToPlayer(player, new SelectionStatusPayload(error == null, error == null ? "" : error, payload.first(), payload.second())); } })); registrar.playToServer(OPEN_MENU_TYPE, OPEN_MENU_CODEC, (payload, ctx) -> ctx.enqueueWork(() -> { if (ctx.player() instanceof ServerPlayer player) HomesteadWandItem.openMenu(player); })); registrar.playToClient(WAND_STATE_TYPE, WAND_STATE_CODEC, (payload, ctx) -> ctx.enqueueWork(() -> ClientWandState.setSelection(payload))); registrar.playToClient(PREVIEW_TYPE, PREVIEW_CODEC, (payload, ctx) -> ctx.enqueueWork(() -> ClientWandState.showExisting(payload))); registrar.playToClient(STATUS_TYPE, STATUS_CODEC, (payload, ctx) -> ctx.enqueueWork(() -> ClientWandState.setStatus(payload))); registrar.playToClient(HUD_TYPE, HUD_CODEC, (payload, ctx) -> ctx.enqueueWork(() -> ClientHudState.update(payload))); registrar.playToClient(PROTECTION_TYPE, PROTECTION_CODEC, (payload, ctx) -> ctx.enqueueWork(ClientHudState::showProtection)); }
    /**
     * The name is encoded before residenceId, and both are limited to 64 characters. The id
     * travels as a string and is passed to ResidenceService.rename unparsed.
     */
    public record RenamePayload(String name, String residenceId) implements CustomPacketPayload { public Type<? extends CustomPacketPayload> type() { return RENAME_TYPE; } }
    /**
     * Holds the two selection corners as separate coordinates; the handler rebuilds them into
     * BlockPos values in the order first, then second.
     */
    public record CreatePayload(int firstX, int firstY, int firstZ, int secondX, int secondY, int secondZ, String name) implements CustomPacketPayload { public Type<? extends CustomPacketPayload> type() { return CREATE_TYPE; } }
    /**
     * Carries the residence id as a string of at most 64 characters.
     */
    public record DisposePayload(String residenceId) implements CustomPacketPayload { public Type<? extends CustomPacketPayload> type() { return DISPOSE_TYPE; } }
    /**
     * Both fields are packed block positions, because the handler decodes them with BlockPos.of.
     */
    public record ValidateSelectionPayload(long first, long second) implements CustomPacketPayload { public Type<? extends CustomPacketPayload> type() { return VALIDATE_TYPE; } }
    /**
     * Has no fields; receiving it only asks the server to open the menu for the sender.
     */
    public record OpenMenuPayload() implements CustomPacketPayload { public Type<? extends CustomPacketPayload> type() { return OPEN_MENU_TYPE; } }
    /**
     * first is only meaningful when hasFirst is true. maxSpan is an int sent as VAR_INT, and the
     * whole payload goes to ClientWandState.setSelection.
     */
    public record WandStatePayload(boolean hasFirst, long first, int maxSpan) implements CustomPacketPayload { public Type<? extends CustomPacketPayload> type() { return WAND_STATE_TYPE; } }
    /**
     * minPos and maxPos are packed block positions; the client receives them through
     * ClientWandState.showExisting.
     */
    public record ResidencePreviewPayload(long minPos, long maxPos) implements CustomPacketPayload { public Type<? extends CustomPacketPayload> type() { return PREVIEW_TYPE; } }
    /**
     * When built by the validate handler, valid is true exactly when the reason is empty, and
     * first and second are the positions the client asked about.
     */
    public record SelectionStatusPayload(boolean valid, String reason, long first, long second) implements CustomPacketPayload { public Type<? extends CustomPacketPayload> type() { return STATUS_TYPE; } }
    /**
     * name is limited to 32 characters on the wire. present and current are delivered as-is to
     * ClientHudState.update.
     */
    public record HudPayload(boolean present, String name, int current) implements CustomPacketPayload { public Type<? extends CustomPacketPayload> type() { return HUD_TYPE; } }
    /**
     * Carries no data; its arrival alone triggers ClientHudState.showProtection.
     */
    public record ProtectionNoticePayload() implements CustomPacketPayload { public Type<? extends CustomPacketPayload> type() { return PROTECTION_TYPE; } }
}

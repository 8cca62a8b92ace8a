/*
 * Defines every custom network payload this mod exchanges and wires each one to a handler under a
 * single protocol version. Client code calls the static send helpers, which build a payload record
 * and pass it to PacketDistributor. On the server, the matching handler registered in register
 * defers its body with enqueueWork, checks who the player is riding, their role, whether the block
 * is loaded and how far away it is, then calls into vehicle, block or item code. The one
 * server-to-client payload, SpeakerPlayPacket, is passed to the static playSpeakerSound callback,
 * which client code must set beforehand. Each record supplies its own TYPE from payloadType and a
 * CODEC whose write order must match its read order.
 */
package cn.ixvemex.generated.wasd323232.network;

import cn.ixvemex.generated.wasd323232.ModEventHandlers;
import cn.ixvemex.generated.wasd323232.SignTextData;
import cn.ixvemex.generated.wasd323232.block.ModBlocks;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlock;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlockEntity;
import cn.ixvemex.generated.wasd323232.entity.VillagerSeatEntity;
import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity;
import cn.ixvemex.generated.wasd323232.item.ItemData;
import cn.ixvemex.generated.wasd323232.item.ModItems;
import cn.ixvemex.generated.wasd323232.item.SelectionWandItem;
import cn.ixvemex.generated.wasd323232.item.VehicleBlueprintData;
import cn.ixvemex.generated.wasd323232.sound.VillagerVanillaSounds;
import cn.ixvemex.generated.wasd323232.util.ModuleNames;
import cn.ixvemex.generated.wasd323232.util.Msg;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Holds only static members and nested records; the private constructor stops instances from being
 * made.
 */
public final class ModPackets {
    /**
     * Version string handed to the registrar; every payload below is registered under it, so both
     * sides must use the same value.
     */
    private static final String PROTOCOL = "1";

    private ModPackets() {
    }

    /**
     * Each handler runs its body inside enqueueWork, so the body runs on the main game thread
     * rather than the network thread, where world and entity state can be read and changed.
     * Handlers that fail a check return without replying to the client.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL);

        // Input is applied only when the sender is riding a villager vehicle and is its driver;
        // input from other passengers is dropped without any reply. The final argument is always
        // false on this path.
        registrar.playToServer(VehicleInputPacket.TYPE, VehicleInputPacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player
                            && player.getVehicle() instanceof VillagerVehicleEntity vehicle
                            && vehicle.isDriver(player)) {
                        vehicle.applyClientInput(packet.strafe(), packet.forward(), packet.jumping(), packet.descending(), packet.flyToggle(), packet.hoverToggle(), false);
                    }
                }));

        // Unlike the input handler, this one has no driver check, so any rider of a villager
        // vehicle can ask to be let off.
        registrar.playToServer(VehicleDismountPacket.TYPE, VehicleDismountPacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player
                            && player.getVehicle() instanceof VillagerVehicleEntity vehicle) {
                        vehicle.stopPassenger(player);
                    }
                }));

        // Any rider may cycle seats; the vehicle decides where the player moves next.
        registrar.playToServer(CycleVehicleSeatPacket.TYPE, CycleVehicleSeatPacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player
                            && player.getVehicle() instanceof VillagerVehicleEntity vehicle) {
                        vehicle.cycleSeat(player);
                    }
                }));

        // Only the driver can toggle the propeller; a packet from a passenger is ignored.
        registrar.playToServer(PropellerTogglePacket.TYPE, PropellerTogglePacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player
                            && player.getVehicle() instanceof VillagerVehicleEntity vehicle
                            && vehicle.isDriver(player)) {
                        vehicle.requestPropellerToggle();
                    }
                }));

        // The strength carried by the packet is stored on the vehicle first, and only then is the
        // beam toggle requested.
        registrar.playToServer(UfoBeamTogglePacket.TYPE, UfoBeamTogglePacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player
                            && player.getVehicle() instanceof VillagerVehicleEntity vehicle
                            && vehicle.isDriver(player)) {
                        vehicle.setBeamStrengthAmplifier(packet.strength());
                        vehicle.requestBeamToggle();
                    }
                }));

        // Changes only the strength and never toggles the beam. It also needs the vehicle to
        // report a UFO core, so the packet has no effect on a vehicle without one.
        registrar.playToServer(UfoBeamStrengthPacket.TYPE, UfoBeamStrengthPacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player
                            && player.getVehicle() instanceof VillagerVehicleEntity vehicle
                            && vehicle.isDriver(player)
                            && vehicle.hasUfoCore()) {
                        vehicle.setBeamStrengthAmplifier(packet.strength());
                    }
                }));

        // The vehicle is looked up by entity id in the sender's level rather than taken from what
        // the player rides, so a player on foot can start operating a weapon. They must stand
        // within 8 blocks of it (64 is 8 squared), and the vehicle must have an active weapon.
        registrar.playToServer(WeaponOperatePacket.TYPE, WeaponOperatePacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player
                            && player.level().getEntity(packet.entityId()) instanceof VillagerVehicleEntity vehicle
                            && vehicle.hasActiveWeapon()
                            && player.distanceToSqr(vehicle) <= 64.0D) {
                        // Resolves the client's component key to a weapon component; the null
                        // branches below cover a key that resolves to none.
                        VillagerVehicleEntity.ComponentData selected =
                                vehicle.weaponAtComponentKey(packet.componentKey());
                        // A player already riding this vehicle counts as mounted at once. A player
                        // riding nothing is seated through startRiding. A player riding some other
                        // entity is never moved, so the handler stops there.
                        boolean mounted = player.getVehicle() == vehicle
                                || !player.isPassenger() && player.startRiding(vehicle);
                        if (!mounted) {
                            return;
                        }
                        // When the sender already operates the weapon, the call acts as a toggle.
                        // A null key, or the component already in use, leaves weapon mode; any
                        // other component switches control to it and names its module.
                        if (vehicle.isWeaponOperator(player)) {
                            if (selected == null || vehicle.isActiveWeaponComponent(selected)) {
                                vehicle.setWeaponMode(false);
                                player.displayClientMessage(Msg.of("vehicle.weapon_exited"), true);
                            } else {
                                vehicle.beginWeaponControl(player, selected);
                                player.displayClientMessage(Msg.of(
                                        "vehicle.weapon_switched",
                                        ModuleNames.display(selected.module())), true);
                            }
                        } else if (vehicle.isWeaponMode()) {
                            // Another player is already in weapon mode, so this sender is only
                            // told the weapon is busy.
                            player.displayClientMessage(Msg.of("vehicle.weapon_busy"), true);
                        } else {
                            // Nobody is operating yet. A null selection starts the vehicle's
                            // default weapon, and the message then names activeWeaponName;
                            // otherwise the chosen component is started and its module is named.
                            if (selected == null) {
                                vehicle.beginWeaponControl(player);
                            } else {
                                vehicle.beginWeaponControl(player, selected);
                            }
                            player.displayClientMessage(Msg.of(
                                    "vehicle.weapon_started",
                                    ModuleNames.display(selected == null
                                            ? vehicle.activeWeaponName()
                                            : selected.module())), true);
                        }
                    }
                }));

        // Lets a player take a block-mounted gun seat. The handler checks, in order: the chunk is
        // loaded, the block type matches, the block entity at the root position exists, it carries
        // a weapon module, and the distance is in range.
        registrar.playToServer(WeaponOperateBlockPacket.TYPE, WeaponOperateBlockPacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    BlockPos hitPos = packet.pos();
                    // Checking isLoaded before reading the block state stops a client-chosen
                    // position from reading a chunk that is not loaded.
                    if (!player.level().isLoaded(hitPos)) return;
                    BlockState state = player.level().getBlockState(hitPos);
                    if (!state.is(ModBlocks.VILLAGER_MATERIAL.get())) return;
                    // The block entity is read at the position rootPos derives from the hit state,
                    // not at the hit position, so a click on any part that resolves to the same
                    // root reaches the same block entity.
                    BlockPos root = VillagerMaterialBlock.rootPos(state, hitPos);
                    BlockEntity be =
                            player.level().getBlockEntity(root);
                    if (!(be instanceof VillagerMaterialBlockEntity mbe)) return;
                    String module = mbe.getModule();
                    if (!VillagerMaterialBlock.isWeaponModule(module)) return;
                    // 81 is 9 squared, so the player must be within 9 blocks of a point half a
                    // block into the root and one block above its base.
                    if (player.distanceToSqr(
                            root.getX() + 0.5, root.getY() + 1.0, root.getZ() + 0.5) > 81.0) return;
                    VillagerMaterialBlock.mountGunSeat(player.level(), root, mbe, player);
                }));

        // A gun seat is checked first. Only when the player is not on one does the handler try to
        // fire a vehicle weapon, which also needs the player to be its operator.
        registrar.playToServer(GunFirePacket.TYPE, GunFirePacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    if (player.getVehicle() instanceof VillagerSeatEntity gunSeat
                            && gunSeat.isGunSeat()) {
                        ModEventHandlers.fireSeatedGun(player.level(), gunSeat, player);
                    } else if (player.getVehicle() instanceof VillagerVehicleEntity vehicle
                            && vehicle.hasActiveWeapon()
                            && vehicle.isWeaponOperator(player)) {
                        vehicle.fire(player);
                    }
                }));

        // The gun seat branch opens the block entity's menu at the seat's bound position, and only
        // if that entity has ammo storage. Otherwise a weapon operator inside a vehicle gets the
        // vehicle's menu.
        registrar.playToServer(OpenWeaponInventoryPacket.TYPE, OpenWeaponInventoryPacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    if (player.getVehicle() instanceof VillagerSeatEntity gunSeat
                            && gunSeat.isGunSeat()
                            && player.level().getBlockEntity(gunSeat.getBoundPos())
                                instanceof VillagerMaterialBlockEntity be
                            && be.hasAmmoStorage()) {
                        player.openMenu(be);
                    } else if (player.getVehicle() instanceof VillagerVehicleEntity vehicle
                            && vehicle.hasActiveWeapon()
                            && vehicle.isWeaponOperator(player)) {
                        player.openMenu(vehicle);
                    }
                }));

        // The main hand is used if it holds the selection wand, otherwise the off hand; if neither
        // holds it, nothing changes.
        registrar.playToServer(CycleWandModePacket.TYPE, CycleWandModePacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    ItemStack wand =
                            player.getMainHandItem().is(ModItems.SELECTION_WAND.get())
                                    ? player.getMainHandItem() : player.getOffhandItem();
                    if (!wand.is(ModItems.SELECTION_WAND.get())) return;
                    // floorMod keeps the mode in 0 to 2 even for negative values. A stored 2 plus
                    // amount 1 gives floorMod(3, 3) = 0, and a stored 0 plus amount -1 gives
                    // floorMod(-1, 3) = 2.
                    int current = Math.floorMod(ItemData.getInt(wand, "AssemblyMode"), 3);
                    ItemData.putInt(wand, "AssemblyMode", Math.floorMod(current + packet.amount(), 3));
                }));

        // Passes the hand named by the client on to the blueprint builder; this handler makes no
        // other check.
        registrar.playToServer(BuildBlueprintPacket.TYPE, BuildBlueprintPacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        VehicleBlueprintData
                                .build(player, packet.hand());
                    }
                }));

        // The entity id from the client is handed on as is; any lookup or validation belongs to
        // handleMarkRequest.
        registrar.playToServer(MarkPassengerPacket.TYPE, MarkPassengerPacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        SelectionWandItem.handleMarkRequest(player, packet.entityId());
                    }
                }));

        // Position, kind and index go straight to the block's panel handler without a loaded, type
        // or distance check at this point.
        registrar.playToServer(ModulePanelPacket.TYPE, ModulePanelPacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        VillagerMaterialBlock.handleModulePanel(player.level(), player,
                                packet.pos(), packet.kind(), packet.index());
                    }
                }));

        // Accepts text only for the root position of a material block with a sign module, within 9
        // blocks.
        registrar.playToServer(SignUpdatePacket.TYPE, SignUpdatePacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    Level level = player.level();
                    BlockPos pos = packet.pos();
                    if (!level.isLoaded(pos)) return;
                    BlockState state = level.getBlockState(pos);
                    if (!state.is(ModBlocks.VILLAGER_MATERIAL.get())) return;
                    // A packet aimed at a non-root part of the block is dropped instead of being
                    // redirected to the root, because rootPos must give back the sent position
                    // itself.
                    if (!VillagerMaterialBlock.rootPos(state, pos).equals(pos)) return;
                    BlockEntity be =
                            level.getBlockEntity(pos);
                    if (!(be instanceof VillagerMaterialBlockEntity sbe)
                            || !sbe.hasSignModule()) {
                        return;
                    }
                    if (player.distanceToSqr(
                            pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5) > 81.0) {
                        return;
                    }
                    // 编辑后恢复可见
                    SignTextData data = sbe.getSignData();
                    for (int i = 0; i < 4; i++) {
                        data.setLine(i, i < packet.lines().length ? packet.lines()[i] : "");
                    }
                    data.setInvisible(false);
                    // setChanged marks the block entity so the new text is saved, and
                    // sendBlockUpdated pushes the state to clients so they redraw the sign.
                    sbe.setChanged();
                    level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
                }));

        // The only client-bound payload. Playback goes through the callback, and when nothing has
        // set playSpeakerSound the packet is dropped.
        registrar.playToClient(SpeakerPlayPacket.TYPE, SpeakerPlayPacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (playSpeakerSound != null) {
                        playSpeakerSound.accept(packet);
                    }
                }));

        // Applies speaker panel settings to the root block of a material block. Same position
        // checks as the sign handler, but a missing sound module gets a chat message back, and
        // that happens before the distance check.
        registrar.playToServer(SpeakerSettingsPacket.TYPE, SpeakerSettingsPacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) {
                        return;
                    }
                    var level = player.level();
                    BlockPos pos = packet.pos();
                    if (!level.isLoaded(pos)) {
                        return;
                    }
                    BlockState state = level.getBlockState(pos);
                    if (!state.is(ModBlocks.VILLAGER_MATERIAL.get())) {
                        return;
                    }
                    if (!VillagerMaterialBlock.rootPos(state, pos).equals(pos)) {
                        return;
                    }
                    BlockEntity be = level.getBlockEntity(pos);
                    if (!(be instanceof VillagerMaterialBlockEntity sbe)) {
                        return;
                    }
                    if (!sbe.hasSoundModule()) {
                        player.sendSystemMessage(Msg.of("vehicle.speaker_not_installed"));
                        return;
                    }
                    if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5) > 81.0) {
                        return;
                    }
                    // Mode and source are clamped and the track name sanitized by the block entity
                    // before anything is stored, so out-of-range numbers from the client never
                    // reach it.
                    int mode = VillagerMaterialBlockEntity.clampSoundPlayMode(packet.mode());
                    int source = VillagerMaterialBlockEntity.clampSoundTrackSource(packet.source());
                    String track = VillagerMaterialBlockEntity.sanitizeTrackName(packet.track());
                    // 来源 0 只接受已知的原版音效 ID
                    if (source == 0
                            && !track.isEmpty()
                            && !VillagerVanillaSounds.isKnownId(track)) {
                        return;
                    }
                    // All four fields are written only after every check has passed, so a rejected
                    // packet changes none of them.
                    sbe.setSoundPlayMode(mode);
                    sbe.setSoundTrackSource(source);
                    sbe.setSoundTrackName(track);
                    // The current game time is stored as the next sound time, based on the level's
                    // clock at the moment the settings are applied.
                    sbe.setNextSoundGameTime(level.getGameTime());
                    // Sends the updated block to clients so they see the new speaker settings.
                    level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
                }));
    }

    /**
     * Builds a codec that writes no bytes and decodes to the single given instance; used for
     * payloads that carry no fields.
     */
    private static <T extends CustomPacketPayload> StreamCodec<RegistryFriendlyByteBuf, T> unit(T value) {
        return StreamCodec.unit(value);
    }

    /**
     * Every payload id sits in the villager_vehicle namespace, so each path passed here must be
     * unique within this class.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> payloadType(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("villager_vehicle", path));
    }

    /** 客户端处理器：由客户端代码设置，用于播放扬声器音效。 */
    public static Consumer<SpeakerPlayPacket> playSpeakerSound;

    /**
     * Block-bound speaker: the sound point is the block's horizontal center, 1.05 above its base,
     * and it is sent to every player tracking the chunk that holds pos.
     */
    public static void sendSpeakerSoundToTracking(ServerLevel level,
            BlockPos pos, String key, int mode, int source, String track) {
        PacketDistributor.sendToPlayersTrackingChunk(level,
                new ChunkPos(pos),
                new ModPackets.SpeakerPlayPacket(Vec3.atLowerCornerOf(pos).add(0.5, 1.05, 0.5),
                        key, mode, source, track));
    }

    /** 跟随载具的音源：包以给定位置下发给追踪该载具的玩家。 */
    public static void sendSpeakerSoundToTracking(Entity vehicle,
            Vec3 position, String key, int mode, int source, String track) {
        // The position is sent exactly as given and is not read from the entity; only the set of
        // receivers comes from the vehicle's trackers.
        PacketDistributor.sendToPlayersTrackingEntity(vehicle,
                new ModPackets.SpeakerPlayPacket(position, key, mode, source, track));
    }

    /**
     * This and the send helpers after it call sendToServer, so they are meant to run on the
     * client; each builds a record matching a handler in register.
     */
    public static void sendVehicleInput(float strafe, float forward, boolean jumping,
            boolean descending, boolean flyToggle, boolean hoverToggle) {
        PacketDistributor.sendToServer(new VehicleInputPacket(
                strafe, forward, jumping, descending, flyToggle, hoverToggle));
    }

    public static void sendVehicleDismount() {
        PacketDistributor.sendToServer(new VehicleDismountPacket());
    }

    public static void sendCycleVehicleSeat() {
        PacketDistributor.sendToServer(new CycleVehicleSeatPacket());
    }

    public static void sendPropellerToggle() {
        PacketDistributor.sendToServer(new PropellerTogglePacket());
    }

    public static void sendUfoBeamToggle(int strength) {
        PacketDistributor.sendToServer(new UfoBeamTogglePacket(strength));
    }

    public static void sendUfoBeamStrength(int strength) {
        PacketDistributor.sendToServer(new UfoBeamStrengthPacket(strength));
    }

    /**
     * A null key is replaced with an empty string, because the codec writes the key with writeUtf,
     * which needs a non-null value.
     */
    public static void sendOperateWeapon(int entityId, String componentKey) {
        PacketDistributor.sendToServer(new WeaponOperatePacket(
                entityId, componentKey == null ? "" : componentKey));
    }

    public static void sendOperateWeaponBlock(BlockPos pos) {
        // immutable() keeps the packet from holding a mutable position that the caller might
        // change before it is encoded.
        PacketDistributor.sendToServer(new WeaponOperateBlockPacket(pos.immutable()));
    }

    public static void sendGunFire() {
        PacketDistributor.sendToServer(new GunFirePacket());
    }

    public static void sendOpenWeaponInventory() {
        PacketDistributor.sendToServer(new OpenWeaponInventoryPacket());
    }

    /**
     * amount can be negative to cycle backward; the server reduces the result modulo 3.
     */
    public static void sendCycleWandMode(int amount) {
        PacketDistributor.sendToServer(new CycleWandModePacket(amount));
    }

    public static void sendMarkPassenger(int entityId) {
        PacketDistributor.sendToServer(new MarkPassengerPacket(entityId));
    }

    public static void sendBuildBlueprint(InteractionHand hand) {
        PacketDistributor.sendToServer(new BuildBlueprintPacket(hand));
    }

    /**
     * The decoder reads exactly four strings after the position, so the stream only lines up when
     * lines holds four entries.
     */
    public static void sendSignUpdate(BlockPos pos, String[] lines) {
        PacketDistributor.sendToServer(new SignUpdatePacket(pos, lines));
    }

    public static void sendModulePanel(BlockPos pos, int kind, int index) {
        PacketDistributor.sendToServer(new ModulePanelPacket(pos.immutable(), kind, index));
    }

    public static void sendSpeakerSettings(BlockPos pos, int mode, int source, String track) {
        // A null track becomes an empty string before encoding, and the position is made immutable
        // as in the other block helpers.
        PacketDistributor.sendToServer(new SpeakerSettingsPacket(
                pos.immutable(), mode, source, track == null ? "" : track));
    }

    /**
     * Per-tick vehicle input: two movement axes and four boolean flags, sent from client to
     * server.
     */
    public record VehicleInputPacket(float strafe, float forward, boolean jumping,
            boolean descending, boolean flyToggle, boolean hoverToggle)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<VehicleInputPacket> TYPE =
                payloadType("vehicle_input");
        /**
         * Writes two floats and then four booleans; the reader must use the same order, because
         * the constructor arguments are filled in read order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, VehicleInputPacket> CODEC =
                StreamCodec.of((buf, packet) -> {
                    buf.writeFloat(packet.strafe);
                    buf.writeFloat(packet.forward);
                    buf.writeBoolean(packet.jumping);
                    buf.writeBoolean(packet.descending);
                    buf.writeBoolean(packet.flyToggle);
                    buf.writeBoolean(packet.hoverToggle);
                }, buf -> new VehicleInputPacket(buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readBoolean(),
                        buf.readBoolean(), buf.readBoolean()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries no data; the payload type on its own is the request.
     */
    public record VehicleDismountPacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<VehicleDismountPacket> TYPE =
                payloadType("vehicle_dismount");
        /**
         * A unit codec writes nothing, so decoding always yields this same instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, VehicleDismountPacket> CODEC = unit(new VehicleDismountPacket());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record CycleVehicleSeatPacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<CycleVehicleSeatPacket> TYPE =
                payloadType("cycle_vehicle_seat");
        public static final StreamCodec<RegistryFriendlyByteBuf, CycleVehicleSeatPacket> CODEC = unit(new CycleVehicleSeatPacket());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record PropellerTogglePacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PropellerTogglePacket> TYPE =
                payloadType("propeller_toggle");
        public static final StreamCodec<RegistryFriendlyByteBuf, PropellerTogglePacket> CODEC = unit(new PropellerTogglePacket());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries the beam strength to set together with the toggle request.
     */
    public record UfoBeamTogglePacket(int strength) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<UfoBeamTogglePacket> TYPE =
                payloadType("ufo_beam_toggle");
        /**
         * writeInt always uses four bytes, unlike the variable-length ints used by some other
         * payloads here.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, UfoBeamTogglePacket> CODEC =
                StreamCodec.of((buf, packet) -> buf.writeInt(packet.strength),
                        buf -> new UfoBeamTogglePacket(buf.readInt()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record UfoBeamStrengthPacket(int strength) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<UfoBeamStrengthPacket> TYPE =
                payloadType("ufo_beam_strength");
        public static final StreamCodec<RegistryFriendlyByteBuf, UfoBeamStrengthPacket> CODEC =
                StreamCodec.of((buf, packet) -> buf.writeInt(packet.strength),
                        buf -> new UfoBeamStrengthPacket(buf.readInt()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Names the target vehicle by entity id, plus an optional weapon component key.
     */
    public record WeaponOperatePacket(int entityId, String componentKey) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<WeaponOperatePacket> TYPE =
                payloadType("weapon_operate");
        public static final StreamCodec<RegistryFriendlyByteBuf, WeaponOperatePacket> CODEC =
                StreamCodec.of((buf, packet) -> {
                    buf.writeInt(packet.entityId);
                    // Both ends cap the key at 64 characters; readUtf(64) rejects a longer string
                    // while decoding.
                    buf.writeUtf(packet.componentKey, 64);
                }, buf -> new WeaponOperatePacket(buf.readInt(), buf.readUtf(64)));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 客户端右键武装模块方块，由服务端校验后挂载炮座。 */
    public record WeaponOperateBlockPacket(BlockPos pos) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<WeaponOperateBlockPacket> TYPE =
                payloadType("weapon_operate_block");
        public static final StreamCodec<RegistryFriendlyByteBuf, WeaponOperateBlockPacket> CODEC =
                StreamCodec.of((buf, pkt) -> buf.writeBlockPos(pkt.pos),
                        buf -> new WeaponOperateBlockPacket(buf.readBlockPos()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Empty payload; the server works out from the player's current seat or vehicle which weapon
     * fires.
     */
    public record GunFirePacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<GunFirePacket> TYPE =
                payloadType("gun_fire");
        public static final StreamCodec<RegistryFriendlyByteBuf, GunFirePacket> CODEC = unit(new GunFirePacket());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Empty payload; the server picks between the gun seat's ammo menu and the vehicle menu.
     */
    public record OpenWeaponInventoryPacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OpenWeaponInventoryPacket> TYPE =
                payloadType("open_weapon_inventory");
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenWeaponInventoryPacket> CODEC = unit(new OpenWeaponInventoryPacket());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 切换选区魔杖装配模式（三种模式循环）。 */
    public record CycleWandModePacket(int amount) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<CycleWandModePacket> TYPE =
                payloadType("cycle_wand_mode");
        /**
         * Written as a VarInt, so small values such as 1 or -1 as passed for cycling are encoded
         * by the same codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CycleWandModePacket> CODEC =
                StreamCodec.of((buf, pkt) -> buf.writeVarInt(pkt.amount),
                        buf -> new CycleWandModePacket(buf.readVarInt()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 模块面板操作：交由服务端处理并写入方块。 */
    public record ModulePanelPacket(BlockPos pos, int kind, int index) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ModulePanelPacket> TYPE =
                payloadType("module_panel");
        /**
         * Position first, then kind and index as VarInts; the reader consumes them in that same
         * order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ModulePanelPacket> CODEC =
                StreamCodec.of((buf, pkt) -> {
                    buf.writeBlockPos(pkt.pos);
                    buf.writeVarInt(pkt.kind);
                    buf.writeVarInt(pkt.index);
                }, buf -> new ModulePanelPacket(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 选区魔杖：请求标记乘客实体。 */
    public record MarkPassengerPacket(int entityId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<MarkPassengerPacket> TYPE =
                payloadType("mark_passenger");
        /**
         * The entity id travels as a VarInt here, while WeaponOperatePacket writes its entity id
         * as a fixed int.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MarkPassengerPacket> CODEC =
                StreamCodec.of((buf, pkt) -> buf.writeVarInt(pkt.entityId),
                        buf -> new MarkPassengerPacket(buf.readVarInt()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 按指定手中的蓝图建造载具。 */
    public record BuildBlueprintPacket(InteractionHand hand) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BuildBlueprintPacket> TYPE =
                payloadType("build_blueprint");
        /**
         * writeEnum sends the hand as its enum position, and readEnum maps it back using
         * InteractionHand's constant order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BuildBlueprintPacket> CODEC =
                StreamCodec.of((buf, pkt) -> buf.writeEnum(pkt.hand),
                        buf -> new BuildBlueprintPacket(buf.readEnum(InteractionHand.class)));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 扬声器控制面板：设置播放模式、曲目来源与曲目名。 */
    public record SpeakerSettingsPacket(BlockPos pos, int mode, int source, String track)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SpeakerSettingsPacket> TYPE =
                payloadType("speaker_settings");
        /**
         * Track names are capped at 200 characters on both ends, the same limit SpeakerPlayPacket
         * uses for its track field.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SpeakerSettingsPacket> CODEC =
                StreamCodec.of((buf, packet) -> {
                    buf.writeBlockPos(packet.pos);
                    buf.writeVarInt(packet.mode);
                    buf.writeVarInt(packet.source);
                    buf.writeUtf(packet.track, 200);
                }, buf -> new SpeakerSettingsPacket(buf.readBlockPos(), buf.readVarInt(),
                        buf.readVarInt(), buf.readUtf(200)));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 扬声器播放：服务端发给追踪玩家，客户端经回调播放。 */
    public record SpeakerPlayPacket(Vec3 pos, String key, int mode, int source, String track)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SpeakerPlayPacket> TYPE =
                payloadType("speaker_play");
        public static final StreamCodec<RegistryFriendlyByteBuf, SpeakerPlayPacket> CODEC =
                StreamCodec.of((buf, packet) -> {
                    // The position goes as three doubles, so an entity-following sound point keeps
                    // full precision rather than being rounded to a block.
                    buf.writeDouble(packet.pos.x);
                    buf.writeDouble(packet.pos.y);
                    buf.writeDouble(packet.pos.z);
                    // The key is capped at 64 characters and the track at 200, matching the limits
                    // the reader passes to readUtf.
                    buf.writeUtf(packet.key, 64);
                    buf.writeVarInt(packet.mode);
                    buf.writeVarInt(packet.source);
                    buf.writeUtf(packet.track, 200);
                }, buf -> new SpeakerPlayPacket(
                        new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                        buf.readUtf(64), buf.readVarInt(), buf.readVarInt(),
                        buf.readUtf(200)));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 客户端编辑告示牌面板：发布四行文字，服务端写入方块实体。 */
    public record SignUpdatePacket(BlockPos pos, String[] lines) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SignUpdatePacket> TYPE =
                payloadType("sign_update");
        public static final StreamCodec<RegistryFriendlyByteBuf, SignUpdatePacket> CODEC =
                StreamCodec.of((buf, packet) -> {
                    buf.writeBlockPos(packet.pos);
                    // Writes every element of the array with no count prefix, while the reader
                    // below always expects exactly four.
                    for (String line : packet.lines) {
                        buf.writeUtf(line, 128);
                    }
                }, buf -> {
                    BlockPos pos = buf.readBlockPos();
                    // The reader always builds an array of four, so a decoded packet has four
                    // non-null lines no matter how the sender built its array.
                    String[] lines = new String[4];
                    for (int i = 0; i < lines.length; i++) {
                        lines[i] = buf.readUtf(128);
                    }
                    return new SignUpdatePacket(pos, lines);
                });

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}

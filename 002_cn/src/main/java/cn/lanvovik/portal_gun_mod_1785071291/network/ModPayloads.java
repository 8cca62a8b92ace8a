/*
 * Registers the mod's network payloads and the handler for each. Client-to-server handlers act on
 * the sender's guns, such as laser damage, portal energy and stored coordinates, or on the player
 * data attachments used by the surgery table. Client-side handlers write values into the local
 * item stack or pose, or post an event on the NeoForge bus. Each handler does its game-state work
 * inside context.enqueueWork. Three server handlers send a reply through context.reply: laser
 * damage replies with SyncLaserDamagePayload, surgery action with OpenSurgeryScreenPayload, and
 * the nav request with PortalNavReplyPayload.
 */
package cn.lanvovik.portal_gun_mod_1785071291.network;

import cn.lanvovik.portal_gun_mod_1785071291.block.SurgeryTableBlock;
import cn.lanvovik.portal_gun_mod_1785071291.component.ModAttachments;
import cn.lanvovik.portal_gun_mod_1785071291.component.ModDataComponents;
import cn.lanvovik.portal_gun_mod_1785071291.component.PlayerPositionInfo;
import cn.lanvovik.portal_gun_mod_1785071291.component.SavedCoordinate;
import cn.lanvovik.portal_gun_mod_1785071291.event.OpenSurgeryScreenEvent;
import cn.lanvovik.portal_gun_mod_1785071291.event.PortalNavDataEvent;
import cn.lanvovik.portal_gun_mod_1785071291.item.ModItems;
import cn.lanvovik.portal_gun_mod_1785071291.item.custom.LaserGunItem;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.OpenSurgeryScreenPayload;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.PortalNavReplyPayload;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.PortalNavRequestPayload;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.RefillPortalGunPayload;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.SaveCoordinatePayload;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.SetLaserDamagePayload;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.SurgeryActionPayload;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.SurgeryImplantPayload;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.SyncLaserDamagePayload;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.SyncSurgeryLyingPayload;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.UpdateCoordinatesPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Subscribing on the mod event bus lets register be found through the annotation and run when
 * NeoForge fires RegisterPayloadHandlersEvent.
 */
@EventBusSubscriber(modid = "generated_mod", bus = EventBusSubscriber.Bus.MOD)
public class ModPayloads {

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under protocol version "1", which NeoForge compares
        // between client and server when a connection is set up.
        PayloadRegistrar r = event.registrar("1");
        // The playToServer entries run their handler on the server when a client sends that
        // payload, and the playToClient entries run on the client.
        r.playToServer(UpdateCoordinatesPayload.TYPE, UpdateCoordinatesPayload.STREAM_CODEC,
                (p, ctx) -> handleUpdateCoords(p, ctx));
        r.playToServer(SaveCoordinatePayload.TYPE, SaveCoordinatePayload.STREAM_CODEC,
                (p, ctx) -> handleSaveCoordinate(p, ctx));
        r.playToServer(RefillPortalGunPayload.TYPE, RefillPortalGunPayload.STREAM_CODEC,
                (p, ctx) -> handleRefillPortalGun(p, ctx));
        r.playToServer(SetLaserDamagePayload.TYPE, SetLaserDamagePayload.STREAM_CODEC,
                (p, ctx) -> handleSetLaserDamage(p, ctx));
        // The server's handleSetLaserDamage sends this payload back as its reply.
        r.playToClient(SyncLaserDamagePayload.TYPE, SyncLaserDamagePayload.STREAM_CODEC,
                (p, ctx) -> handleSyncLaserDamage(p, ctx));
        // 手术台：C->S 选项（含移植），S->C 打开手术对话框；S->C 同步手术躺姿。
        r.playToServer(SurgeryActionPayload.TYPE, SurgeryActionPayload.STREAM_CODEC,
                (p, ctx) -> handleSurgeryAction(p, ctx));
        r.playToClient(OpenSurgeryScreenPayload.TYPE, OpenSurgeryScreenPayload.STREAM_CODEC,
                (p, ctx) -> handleOpenSurgeryScreen(p, ctx));
        r.playToServer(SurgeryImplantPayload.TYPE, SurgeryImplantPayload.STREAM_CODEC,
                (p, ctx) -> handleSurgeryImplant(p, ctx));
        r.playToClient(SyncSurgeryLyingPayload.TYPE, SyncSurgeryLyingPayload.STREAM_CODEC,
                (p, ctx) -> handleSyncSurgeryLying(p, ctx));
        // 传送枪导航：C->S 请求亡命之地 + 其他在线玩家坐标，S->C 返回。
        r.playToServer(PortalNavRequestPayload.TYPE, PortalNavRequestPayload.STREAM_CODEC,
                (p, ctx) -> handlePortalNavRequest(p, ctx));
        r.playToClient(PortalNavReplyPayload.TYPE, PortalNavReplyPayload.STREAM_CODEC,
                (p, ctx) -> handlePortalNavReply(p, ctx));
    }

    /**
     * The payload carries nothing that is read here; it only triggers the next damage step on the
     * laser gun in the main hand, or else in the off hand. If neither hand holds one, nothing
     * happens.
     */
    private static void handleSetLaserDamage(SetLaserDamagePayload payload, IPayloadContext context) {
        var player = context.player();
        if (player == null) return;
        ItemStack gun = player.getMainHandItem();
        if (!gun.is(ModItems.LASER_GUN.get())) gun = player.getOffhandItem();
        if (!gun.is(ModItems.LASER_GUN.get())) return;
        // gun is reassigned above, so the lambda has to capture an effectively final copy.
        final ItemStack finalGun = gun;
        context.enqueueWork(() -> {
            // A stack with no damage component is treated as damage 5.
            int current = finalGun.getOrDefault(ModDataComponents.LASER_DAMAGE.get(), 5);
            // LaserGunItem.nextDamage decides the next value in the cycle; this handler only
            // stores and reports what it returns.
            int next = LaserGunItem.nextDamage(current);
            finalGun.set(ModDataComponents.LASER_DAMAGE.get(), next);
            // Passing true shows the message on the action bar rather than in chat.
            player.displayClientMessage(
                    Component.translatable("item.portal_gun_mod_1785071291.laser_gun.damage_set", next),
                    true);
            // 把新值回同步给客户端，客户端会刷新本地 ItemStack 组件。
            context.reply(new SyncLaserDamagePayload(next));
        });
    }

    /**
     * Runs on the client. It writes the server's damage value into the local laser gun, checking
     * the main hand first and then the off hand. If the player no longer holds a laser gun, the
     * value is dropped.
     */
    private static void handleSyncLaserDamage(SyncLaserDamagePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            var player = context.player();
            if (player == null) return;
            ItemStack stack = player.getMainHandItem();
            if (!stack.is(ModItems.LASER_GUN.get())) stack = player.getOffhandItem();
            if (stack.is(ModItems.LASER_GUN.get())) {
                stack.set(ModDataComponents.LASER_DAMAGE.get(), payload.damage());
            }
        });
    }

    /**
     * Four portal gun variants count here, including PORTAL_GUN_JR, so the coordinate handlers
     * accept any of them.
     */
    private static boolean isPortalGun(ItemStack stack) {
        return stack.is(ModItems.PORTAL_GUN.get())
                || stack.is(ModItems.PORTAL_GUN_PRIME.get())
                || stack.is(ModItems.PORTAL_GUN_JR.get())
                || stack.is(ModItems.PORTAL_GUN_EVIL_MORTY.get());
    }

    /**
     * Unlike isPortalGun, this set leaves out PORTAL_GUN_JR and adds LASER_GUN and PLASMA_PISTOL,
     * so a JR gun can never be refilled through the payload.
     */
    private static boolean isRefillableGun(ItemStack stack) {
        return stack.is(ModItems.PORTAL_GUN.get())
                || stack.is(ModItems.PORTAL_GUN_PRIME.get())
                || stack.is(ModItems.PORTAL_GUN_EVIL_MORTY.get())
                || stack.is(ModItems.LASER_GUN.get())
                || stack.is(ModItems.PLASMA_PISTOL.get());
    }

    /**
     * Plasma pistol takes a battery and the Evil Morty gun takes golden teleport fluid. Every
     * other refillable gun, including the laser gun, falls through to ordinary teleport fluid.
     */
    private static Item refillItemForGun(ItemStack stack) {
        if (stack.is(ModItems.PLASMA_PISTOL.get())) return ModItems.BATTERY.get();
        if (stack.is(ModItems.PORTAL_GUN_EVIL_MORTY.get())) return ModItems.GOLDEN_TELEPORT_FLUID.get();
        return ModItems.TELEPORT_FLUID.get();
    }

    /**
     * Follows the same branch order as refillItemForGun, so the message matches the item that was
     * used.
     */
    private static String refillMessageForGun(ItemStack stack) {
        if (stack.is(ModItems.PLASMA_PISTOL.get())) return "item.portal_gun_mod_1785071291.plasma_pistol.refilled";
        if (stack.is(ModItems.PORTAL_GUN_EVIL_MORTY.get())) return "item.portal_gun_mod_1785071291.golden_teleport_fluid.refilled";
        return "item.portal_gun_mod_1785071291.teleport_fluid.refilled";
    }

    /**
     * Refill order: find a refillable gun in the main hand, then the off hand. Give up if it is
     * already full. Creative players are filled for free; anyone else spends one matching item
     * from the inventory.
     */
    private static void handleRefillPortalGun(RefillPortalGunPayload payload, IPayloadContext context) {
        var player = context.player();
        if (player == null) return;
        context.enqueueWork(() -> {
            ItemStack gun = player.getMainHandItem();
            if (!isRefillableGun(gun)) gun = player.getOffhandItem();
            if (!isRefillableGun(gun)) return;

            // A gun with no energy component counts as empty (0).
            int energy = gun.getOrDefault(ModDataComponents.ENERGY.get(), 0);
            // 20 is the full charge, so a full gun consumes nothing and gets no message.
            if (energy >= 20) return;

            // In creative mode the gun is filled straight to 20 and no item is taken.
            if (player.getAbilities().instabuild) {
                gun.set(ModDataComponents.ENERGY.get(), 20);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
                player.displayClientMessage(Component.translatable(refillMessageForGun(gun)), true);
                return;
            }

            Item fluid = refillItemForGun(gun);
            // Slots are scanned in index order, and one item is taken from the first stack of the
            // right refill item. With none in the inventory, the handler ends silently.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (stack.is(fluid)) {
                    // Energy is below 20 here, so the cap always gives a full charge; for example,
                    // 7 + 20 = 27 is clamped to 20.
                    gun.set(ModDataComponents.ENERGY.get(),
                            Math.min(energy + 20, 20));
                    stack.shrink(1);
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP,
                            net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
                    player.displayClientMessage(Component.translatable(refillMessageForGun(gun)), true);
                    // Stopping here ensures a single refill uses only one item.
                    break;
                }
            }
        });
    }

    /**
     * Looks in the main hand, then the off hand, then every inventory slot, and overwrites all six
     * navigation components on the first portal gun it finds with the payload values as sent.
     */
    private static void handleUpdateCoords(UpdateCoordinatesPayload payload, IPayloadContext context) {
        var player = context.player();
        if (player == null) return;
        context.enqueueWork(() -> {
            ItemStack gun = player.getMainHandItem();
            if (!isPortalGun(gun)) gun = player.getOffhandItem();
            if (!isPortalGun(gun)) {
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    ItemStack s = player.getInventory().getItem(i);
                    if (isPortalGun(s)) { gun = s; break; }
                }
            }
            if (!isPortalGun(gun)) return;

            gun.set(ModDataComponents.COORD_X.get(), payload.x());
            gun.set(ModDataComponents.COORD_Y.get(), payload.y());
            gun.set(ModDataComponents.COORD_Z.get(), payload.z());
            gun.set(ModDataComponents.DIMENSION.get(), payload.dimension());
            gun.set(ModDataComponents.RANDOM_MODE.get(), payload.randomMode());
            gun.set(ModDataComponents.PORTAL_LIFETIME.get(), payload.lifetimeTicks());
        });
    }

    /**
     * Finds a portal gun with the same hand-then-inventory search as handleUpdateCoords and
     * appends the sent coordinate to its saved list.
     */
    private static void handleSaveCoordinate(SaveCoordinatePayload payload, IPayloadContext context) {
        var player = context.player();
        if (player == null) return;
        context.enqueueWork(() -> {
            ItemStack gun = player.getMainHandItem();
            if (!isPortalGun(gun)) gun = player.getOffhandItem();
            if (!isPortalGun(gun)) {
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    ItemStack s = player.getInventory().getItem(i);
                    if (isPortalGun(s)) { gun = s; break; }
                }
            }
            if (!isPortalGun(gun)) return;

            // Builds a fresh mutable list from the stored one so the existing component value is
            // not changed in place. Setting the new list is what updates the stack. Duplicates are
            // appended as-is and there is no size limit.
            List<SavedCoordinate> list = new ArrayList<>(gun.getOrDefault(ModDataComponents.SAVED_COORDINATES.get(), new ArrayList<>()));
            list.add(payload.coord());
            gun.set(ModDataComponents.SAVED_COORDINATES.get(), list);
        });
    }

    /**
     * The ServerPlayer pattern rejects both a null player and a non-server player before any work
     * is queued.
     */
    private static void handleSurgeryAction(SurgeryActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        context.enqueueWork(() -> {
            // 服务器权威校验：玩家必须处于手术躺姿，UI 状态不可信。
            if (!player.getData(ModAttachments.getSurgeryLying().get())) {
                player.displayClientMessage(Component.translatable("block.portal_gun_mod_1785071291.surgery_table.not_lying"), true);
                return;
            }
            // 并验证记录的位置上仍是手术台。
            BlockPos tablePos = player.getData(ModAttachments.getSurgeryTablePos().get());
            // A missing recorded position and a position whose block is no longer a surgery table
            // both produce the same not_lying message.
            if (tablePos == null || !(player.level().getBlockState(tablePos).getBlock() instanceof SurgeryTableBlock)) {
                player.displayClientMessage(Component.translatable("block.portal_gun_mod_1785071291.surgery_table.not_lying"), true);
                return;
            }
            // 回传护盾状态，让客户端打开手术对话框。
            context.reply(new OpenSurgeryScreenPayload(
                    player.getData(ModAttachments.getShieldEnergy().get()),
                    100,
                    player.getData(ModAttachments.getShieldImplanted().get())));
        });
    }

    /**
     * Runs on the client. It only posts OpenSurgeryScreenEvent with the server's values, so
     * whatever listens for that event decides what is shown.
     */
    private static void handleOpenSurgeryScreen(OpenSurgeryScreenPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                NeoForge.EVENT_BUS.post(new OpenSurgeryScreenEvent(payload.energy(), payload.maxEnergy(), payload.implanted())));
    }

    /**
     * Checks run in order (lying flag, implant id, already implanted, implant item in the
     * inventory), and the first one that fails ends the handler before anything changes.
     */
    private static void handleSurgeryImplant(SurgeryImplantPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        context.enqueueWork(() -> {
            // 服务器权威校验：玩家必须处于手术躺姿。
            if (!player.getData(ModAttachments.getSurgeryLying().get())) {
                player.displayClientMessage(Component.translatable("block.portal_gun_mod_1785071291.surgery_table.not_lying"), true);
                return;
            }
            // Any id other than energy_shield_implant is ignored without a message.
            if (!payload.implantId().equals("energy_shield_implant")) return;
            if (player.getData(ModAttachments.getShieldImplanted().get())) {
                player.displayClientMessage(Component.translatable("block.portal_gun_mod_1785071291.surgery_table.already_implanted"), true);
                return;
            }
            // 校验：背包须有移植物
            boolean hasItem = false;
            // The item is consumed during the search itself: one item from the first matching
            // stack, and nothing from any later stack.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (stack.is(ModItems.ENERGY_SHIELD_IMPLANT.get())) {
                    stack.shrink(1);
                    hasItem = true;
                    break;
                }
            }
            if (!hasItem) {
                player.displayClientMessage(Component.translatable("block.portal_gun_mod_1785071291.surgery_table.no_item"), true);
                return;
            }
            // Marks the shield as implanted and starts it at 100 energy, the maximum that
            // handleSurgeryAction reports.
            player.setData(ModAttachments.getShieldImplanted().get(), true);
            player.setData(ModAttachments.getShieldEnergy().get(), 100);
            player.displayClientMessage(Component.translatable("block.portal_gun_mod_1785071291.surgery_table.implanted"), true);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.0F);
        });
    }

    /**
     * Runs on the client. SWIMMING as a forced pose makes the player lie flat; null clears the
     * forced pose.
     */
    private static void handleSyncSurgeryLying(SyncSurgeryLyingPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            var player = context.player();
            if (player == null) return;
            // 用 SWIMMING 强制姿态让玩家躺下；起身时清除强制姿态并停止移动。
            player.setForcedPose(payload.lying() ? Pose.SWIMMING : null);
            if (!payload.lying()) {
                // Zeroing velocity when the player stands up stops any leftover movement.
                player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            }
        });
    }

    /**
     * Replies with the requester's stored last-death coordinate and the block position of every
     * other online player, in all dimensions.
     */
    private static void handlePortalNavRequest(PortalNavRequestPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        context.enqueueWork(() -> {
            // 服务器权威：亡命之地坐标取自玩家 Data Attachment。
            SavedCoordinate deathLoc = player.getData(ModAttachments.getLastDeath().get());
            // 收集其他在线玩家的坐标（不传 UUID）。
            List<PlayerPositionInfo> others = new ArrayList<>();
            // The requester is skipped by reference comparison, so only other players appear in
            // the reply.
            for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
                if (other == player) continue; // 仅返回其他玩家
                // The dimension is sent as an int id from ModAttachments.dimensionId instead of
                // the dimension key.
                int dimId = ModAttachments.dimensionId(other.level().dimension());
                // Math.floor before the int cast rounds toward negative infinity, so x = -0.5
                // becomes -1 rather than 0.
                others.add(new PlayerPositionInfo(other.getScoreboardName(),
                        (int) Math.floor(other.getX()),
                        (int) Math.floor(other.getY()),
                        (int) Math.floor(other.getZ()),
                        dimId));
            }
            context.reply(new PortalNavReplyPayload(deathLoc, others));
        });
    }

    /**
     * Runs on the client. It posts PortalNavDataEvent with the death location and player list from
     * the reply, for client-side listeners to handle.
     */
    private static void handlePortalNavReply(PortalNavReplyPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                NeoForge.EVENT_BUS.post(new PortalNavDataEvent(payload.deathLocation(), payload.players())));
    }
}

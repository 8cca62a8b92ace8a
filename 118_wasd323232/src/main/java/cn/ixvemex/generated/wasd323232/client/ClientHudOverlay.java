/*
 * Picks a single action-bar message per call by priority: a gun seat, the player's role on a
 * ridden vehicle, an aimed vehicle with an active weapon, helmet inspection of the aimed block, a
 * weapon module on the aimed block, and finally the held wand's mode. Each branch returns after
 * showing its message, so only the highest match is shown. The static refreshTicks counter
 * throttles only the wand message.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlock;
import cn.ixvemex.generated.wasd323232.entity.VillagerSeatEntity;
import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleCollisionEntity;
import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity;
import cn.ixvemex.generated.wasd323232.item.ModItems;
import cn.ixvemex.generated.wasd323232.item.SelectionWandItem;
import cn.ixvemex.generated.wasd323232.util.ModuleNames;
import cn.ixvemex.generated.wasd323232.util.Msg;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class ClientHudOverlay {
    /**
     * Counts calls while a wand is held; it is reset when none is held, so the wand message shows
     * on the first call after picking one up.
     */
    private static int refreshTicks;

    private ClientHudOverlay() {
    }

    public static void tick(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.level == null) return;
        // Checked before the general vehicle case, so gun-seat riders get the weapon-module
        // message.
        if (minecraft.player.getVehicle() instanceof VillagerSeatEntity seat && seat.isGunSeat()) {
            minecraft.player.displayClientMessage(Msg.of("hud.gun_seat_operating", ModuleNames.display(seat.gunModule())).copy().withStyle(ChatFormatting.GOLD), true);
            return;
        }
        if (minecraft.player.getVehicle() instanceof VillagerVehicleEntity operatedVehicle) {
            // The weapon-operator check comes first, so a player who is both operator and driver
            // sees the weapon message.
            if (operatedVehicle.isWeaponOperator(minecraft.player)) {
                minecraft.player.displayClientMessage(Msg.of("hud.weapon_operator", ModuleNames.display(operatedVehicle.activeWeaponName())).copy().withStyle(ChatFormatting.GOLD), true);
            } else if (operatedVehicle.isDriver(minecraft.player)) {
                minecraft.player.displayClientMessage(Msg.of("hud.driver_seat").copy().withStyle(ChatFormatting.GREEN), true);
            } else {
                minecraft.player.displayClientMessage(Msg.of("hud.passenger_seat").copy().withStyle(ChatFormatting.AQUA), true);
            }
            return;
        }
        if (minecraft.hitResult instanceof EntityHitResult entityHit) {
            // Aiming at the collision proxy resolves to its parent vehicle; anything else gives
            // null and falls through.
            VillagerVehicleEntity vehicle = entityHit.getEntity() instanceof VillagerVehicleEntity direct
                ? direct
                : entityHit.getEntity() instanceof VillagerVehicleCollisionEntity proxy ? proxy.getParent() : null;
            if (vehicle != null && vehicle.hasActiveWeapon()) {
                minecraft.player.displayClientMessage(Msg.of("hud.weapon_operate_hint", ModuleNames.display(vehicle.activeWeaponName())).copy().withStyle(ChatFormatting.YELLOW), true);
                return;
            }
        }
        // Inspection needs the module helmet; empty inspection text falls through to the checks
        // below.
        if (minecraft.player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.VILLAGER_MODULE_HELMET.get())
                && minecraft.hitResult instanceof BlockHitResult blockHit) {
            Component inspection = VillagerMaterialBlock.inspectionTextAt(minecraft.level, blockHit);
            if (!inspection.getString().isEmpty()) {
                minecraft.player.displayClientMessage(inspection.copy().withStyle(ChatFormatting.AQUA), true);
                return;
            }
        }
        if (minecraft.hitResult instanceof BlockHitResult blockHit) {
            String module = VillagerMaterialBlock.gunModuleAt(minecraft.level, blockHit);
            if (!module.isEmpty()) {
                minecraft.player.displayClientMessage(
                    Msg.of("hud.ground_weapon_hint", ModuleNames.display(module)).copy().withStyle(ChatFormatting.YELLOW),
                    true);
                return;
            }
        }
        ItemStack wand = AssemblyModeState.heldWand(minecraft);
        if (wand.isEmpty()) {
            refreshTicks = 0;
            return;
        }
        // The post-increment shows the wand message on calls 0, 10, 20 and so on, once every ten
        // calls.
        if (refreshTicks++ % 10 != 0) return;
        int wandMode = AssemblyModeState.get(wand);
        // Mode 2 shows the number of marked ids against a fixed 3; every other mode shows its mode
        // name.
        Component text = (wandMode == 2)
            ? Msg.of("hud.wand_mark", Integer.toString(SelectionWandItem.markedIds(wand).size()),
                    Integer.toString(3))
            : Msg.of("hud.wand_mode", SelectionWandItem.modeNameText(wandMode));
        minecraft.player.displayClientMessage(text.copy().withStyle(ChatFormatting.BLUE), true);
    }
}

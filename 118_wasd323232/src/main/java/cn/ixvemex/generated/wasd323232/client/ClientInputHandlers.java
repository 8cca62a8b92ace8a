/*
 * Turns client key state into vehicle packets each tick. The pre-tick handler runs first: while
 * the player operates a weapon it takes the inventory key for the weapon inventory, and while
 * riding a vehicle entity it forces sneak off, restoring it once on exit. The post-tick handler
 * then cycles assembly modes, sends propeller, beam, dismount and weapon requests, clamps the
 * operator's look and streams driver movement input. Static fields carry edge-detection state
 * between ticks, and clientTick, counted only in the post tick, times the jump double-tap. Shift
 * is read from raw GLFW keys because keyShift is overwritten here.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.VillagerVehicleClientConfig;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlock;
import cn.ixvemex.generated.wasd323232.entity.VillagerSeatEntity;
import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleCollisionEntity;
import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity;
import cn.ixvemex.generated.wasd323232.network.ModPackets;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "villager_vehicle", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ClientInputHandlers {
    /**
     * Post-tick counter; the only clock used for the jump double-tap window.
     */
    private static int clientTick;
    /**
     * Tick of the last unpaired jump press; -100 keeps a first press from ever counting as a
     * double-tap, since clientTick starts at 0 and 0 - (-100) is far above 7.
     */
    private static int lastJumpPress = -100;
    private static boolean jumpWasDown;
    private static boolean altWasDown;
    /**
     * Last amplifier sent to the server; -1 means none sent yet, so the next qualifying tick
     * always sends.
     */
    private static int lastSentBeamAmplifier = -1;
    /**
     * Set while sneak is being forced off, so the physical shift state is restored only once after
     * leaving.
     */
    private static boolean shiftSuppressed;

    private ClientInputHandlers() {
    }

    @SubscribeEvent
    public static void suppressVanillaVehicleDismount(ClientTickEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        boolean vehicleWeapon = minecraft.player.getVehicle() instanceof VillagerVehicleEntity vehicle
                && vehicle.isWeaponOperator(minecraft.player);
        boolean blockWeapon = minecraft.player.getVehicle() instanceof VillagerSeatEntity seat && seat.isGunSeat();
        // Consuming the inventory click in the pre tick means it is no longer pending when vanilla
        // key handling runs later in the tick, so the weapon inventory request replaces the player
        // inventory.
        if (minecraft.screen == null && (vehicleWeapon || blockWeapon) && minecraft.options.keyInventory.consumeClick()) {
            ModPackets.sendOpenWeaponInventory();
        }
        boolean shiftDown = rawShiftDown(minecraft);
        if (minecraft.player.getVehicle() instanceof VillagerVehicleEntity) {
            // Forced up every tick while riding so vanilla never sees sneak and never dismounts;
            // driver descent reads raw shift instead.
            minecraft.options.keyShift.setDown(false);
            shiftSuppressed = true;
        } else if (shiftSuppressed) {
            // On leaving the vehicle, keyShift is restored once from the physical keys so sneaking
            // works again after the ride.
            shiftSuppressed = false;
            minecraft.options.keyShift.setDown(shiftDown);
        }
    }

    @SubscribeEvent
    public static void handleAssemblyModeKeys(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        clientTick++;
        ClientHudOverlay.tick(minecraft);
        // Both clicks are consumed every tick even when unused, so presses made elsewhere do not
        // pile up; if both arrive in one tick, next wins.
        boolean previous = ModKeyMappings.PREVIOUS_ASSEMBLY_MODE.consumeClick();
        boolean next = ModKeyMappings.NEXT_ASSEMBLY_MODE.consumeClick();
        if ((previous || next) && minecraft.player != null && minecraft.screen == null
                && minecraft.player.isShiftKeyDown()) {
            AssemblyModeState.cycle(minecraft, next ? 1 : -1);
        }
        if (minecraft.player == null) {
            // Without a player, stale press state is dropped so nothing carries into the next
            // world.
            lastJumpPress = -100;
            jumpWasDown = false;
            altWasDown = false;
            return;
        }
        // Consumed before any vehicle check, so a press while not driving is discarded rather than
        // saved for later.
        boolean hoverPressed = ModKeyMappings.TOGGLE_HOVER.consumeClick();
        if (ModKeyMappings.STOP_PROPELLER.consumeClick() && minecraft.screen == null
                && minecraft.player.getVehicle() instanceof VillagerVehicleEntity) {
            ModPackets.sendPropellerToggle();
        }
        if (ModKeyMappings.TOGGLE_UFO_BEAM.consumeClick() && minecraft.screen == null
                && minecraft.player.getVehicle() instanceof VillagerVehicleEntity) {
            ModPackets.sendUfoBeamToggle(VillagerVehicleClientConfig.ufoBeamLevitationAmplifier());
        }
        if (minecraft.player.getVehicle() instanceof VillagerVehicleEntity beamVehicle
                && beamVehicle.isDriver(minecraft.player) && beamVehicle.hasUfoCore()) {
            int amplifier = VillagerVehicleClientConfig.ufoBeamLevitationAmplifier();
            // Sent only when the configured value changes, e.g. 2 on two ticks sends once; leaving
            // the driver seat or losing the core resets to -1, so reboarding sends again.
            if (amplifier != lastSentBeamAmplifier) {
                lastSentBeamAmplifier = amplifier;
                ModPackets.sendUfoBeamStrength(amplifier);
            }
        } else {
            lastSentBeamAmplifier = -1;
        }
        if (minecraft.player.getVehicle() instanceof VillagerVehicleEntity operated
                && operated.isWeaponOperator(minecraft.player)) {
            // Clamped every tick while operating, so look limits hold as the mouse moves.
            operated.clampOperatorLook(minecraft.player);
        } else if (minecraft.player.getVehicle() instanceof VillagerSeatEntity seat
                && seat.isGunSeat() && minecraft.level != null) {
            VillagerMaterialBlock.clampGunLook(minecraft.level, seat.getBoundPos(), minecraft.player);
        }
        boolean ridingVehicle = minecraft.player.getVehicle() instanceof VillagerVehicleEntity;
        if (!ridingVehicle) {
            altWasDown = false;
        }
        // Right Alt always counts besides the rebindable mapping; a press is the up-to-down edge,
        // so holding the key sends one dismount.
        boolean altDown = ModKeyMappings.DISMOUNT_VEHICLE.isDown()
                || InputConstants.isKeyDown(minecraft.getWindow().getWindow(), GLFW.GLFW_KEY_RIGHT_ALT);
        boolean altPressed = altDown && !altWasDown;
        altWasDown = altDown;
        if (ridingVehicle && minecraft.screen == null && altPressed) {
            ModPackets.sendVehicleDismount();
        }
        if (minecraft.screen == null && ModKeyMappings.OPERATE_WEAPON.consumeClick()) {
            if (minecraft.player.getVehicle() instanceof VillagerVehicleEntity mounted && mounted.hasActiveWeapon()) {
                String componentKey = "";
                // While manning a weapon, a component key is taken only from a collision proxy of
                // the same vehicle; another vehicle's proxy leaves the key empty.
                if (minecraft.hitResult instanceof EntityHitResult hit
                        && hit.getEntity() instanceof VillagerVehicleCollisionEntity proxy
                        && proxy.getParent() == mounted) {
                    componentKey = proxy.getComponentKey();
                }
                ModPackets.sendOperateWeapon(mounted.getId(), componentKey);
            } else if (minecraft.hitResult instanceof EntityHitResult hit) {
                // When not mounted on an armed vehicle, the target is the entity under the
                // crosshair, or the parent of a collision proxy.
                VillagerVehicleEntity vehicle = hit.getEntity() instanceof VillagerVehicleEntity direct ? direct
                        : hit.getEntity() instanceof VillagerVehicleCollisionEntity proxy ? proxy.getParent() : null;
                String componentKey = hit.getEntity() instanceof VillagerVehicleCollisionEntity proxy
                        ? proxy.getComponentKey() : "";
                if (vehicle != null && vehicle.hasActiveWeapon()) {
                    ModPackets.sendOperateWeapon(vehicle.getId(), componentKey);
                }
            } else if (minecraft.hitResult instanceof BlockHitResult blockHit
                    && minecraft.level != null
                    && !VillagerMaterialBlock.gunModuleAt(minecraft.level, blockHit).isEmpty()) {
                // Block fallback applies only when the crosshair is on a block that has a gun
                // module.
                ModPackets.sendOperateWeaponBlock(blockHit.getBlockPos());
            }
        }

        if (minecraft.player.getVehicle() instanceof VillagerVehicleEntity vehicle && vehicle.isDriver(minecraft.player)) {
            boolean jumpDown = minecraft.options.keyJump.isDown();
            boolean jumpPressed = jumpDown && !jumpWasDown;
            jumpWasDown = jumpDown;
            boolean flyToggle = false;
            if (jumpPressed) {
                // Double-tap example: presses at ticks 100 and 105 differ by 5, within 7, so fly
                // toggles; lastJumpPress then returns to -100 so a third tap starts a new pair.
                if (clientTick - lastJumpPress <= 7) {
                    flyToggle = true;
                    lastJumpPress = -100;
                } else {
                    lastJumpPress = clientTick;
                }
            }
            // Left and right cancel out: both held gives strafe 0, and likewise for forward.
            float strafe = 0.0F;
            float forward = 0.0F;
            if (minecraft.options.keyLeft.isDown()) {
                strafe += 1.0F;
            }
            if (minecraft.options.keyRight.isDown()) {
                strafe -= 1.0F;
            }
            if (minecraft.options.keyUp.isDown()) {
                forward += 1.0F;
            }
            if (minecraft.options.keyDown.isDown()) {
                forward -= 1.0F;
            }
            boolean descending = rawShiftDown(minecraft);
            // Sent every tick while driving, even with nothing pressed, so the server also
            // receives released keys.
            ModPackets.sendVehicleInput(strafe, forward, jumpDown, descending, flyToggle, hoverPressed);
        } else {
            // Not driving clears jump state so a tap before boarding cannot pair with one after.
            lastJumpPress = -100;
            jumpWasDown = false;
        }
    }

    private static boolean rawShiftDown(Minecraft minecraft) {
        // Reads the physical keys directly, since keyShift is forced up while riding a vehicle
        // entity.
        long window = minecraft.getWindow().getWindow();
        return InputConstants.isKeyDown(window, GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.isKeyDown(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }
}

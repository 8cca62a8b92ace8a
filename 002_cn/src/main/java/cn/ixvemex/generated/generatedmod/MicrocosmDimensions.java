/*
 * Moves players between the overworld and the microcosm dimension and back, tying each trip to a
 * spacecraft's travel id. travel gathers the ship's player passengers plus the activator and
 * records the ship's position as a return anchor on the ship and in each player's persistent data.
 * It then teleports them either to a landing offset by fixed X/Z amounts inside the microcosm or
 * to the position each player last left from on that same travel id. returnFromConverter runs the
 * reverse from a fully powered converter block: it finds the ship and an anchor, saves each
 * traveller's microcosm position, and lands them beside the ship in the overworld. The prefixed
 * keys in player persistent data are the state the two directions share.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public final class MicrocosmDimensions {
    public static final ResourceKey<Level> MICROCOSM = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("generated_mod", "microcosm"));

    /**
     * Added to the anchor to pick the default microcosm landing, e.g. a ship at X 120, Z -30 sends
     * players to X 100120, Z -100030, at the surface height found there.
     */
    private static final double MICROCOSM_X_OFFSET = 100_000.0D;
    private static final double MICROCOSM_Z_OFFSET = -100_000.0D;
    /**
     * Horizontal distance from the ship at which returning players are placed, along the ship's
     * yaw.
     */
    private static final double RETURN_DISTANCE_FROM_SHIP = 9.0D;
    /**
     * Keys from here through the return yaw hold the overworld anchor; the microcosm keys below
     * hold the player's last microcosm position and the travel id it belongs to.
     */
    private static final String TRAVEL_ID_KEY = "generated_mod_spacecraft_travel_id";
    private static final String RETURN_X_KEY = "generated_mod_spacecraft_return_x";
    private static final String RETURN_Y_KEY = "generated_mod_spacecraft_return_y";
    private static final String RETURN_Z_KEY = "generated_mod_spacecraft_return_z";
    private static final String RETURN_Y_ROT_KEY = "generated_mod_spacecraft_return_y_rot";
    private static final String MICROCOSM_TRAVEL_ID_KEY = "generated_mod_microcosm_travel_id";
    private static final String MICROCOSM_X_KEY = "generated_mod_microcosm_x";
    private static final String MICROCOSM_Y_KEY = "generated_mod_microcosm_y";
    private static final String MICROCOSM_Z_KEY = "generated_mod_microcosm_z";
    private static final String MICROCOSM_Y_ROT_KEY = "generated_mod_microcosm_y_rot";

    private MicrocosmDimensions() {
    }

    public static boolean isMicrocosm(Level level) {
        return level.dimension().equals(MICROCOSM);
    }

    /**
     * Copies the ship's travel id and return anchor into the player's data. A saved microcosm
     * position with no id, or with another ship's id, is cleared first, so a later trip never
     * drops the player at a spot saved for a different ship. If the ship has no anchor, the old
     * anchor keys are removed so readPlayerAnchor returns null rather than a stale spot.
     */
    public static void rememberShipForPlayer(ServerPlayer player, SpacecraftEntity spacecraft) {
        CompoundTag data = player.getPersistentData();
        UUID travelId = spacecraft.getTravelId();
        if (!data.hasUUID(MICROCOSM_TRAVEL_ID_KEY) || !travelId.equals(data.getUUID(MICROCOSM_TRAVEL_ID_KEY))) {
            clearMicrocosmPosition(data);
        }
        data.putUUID(TRAVEL_ID_KEY, travelId);
        if (spacecraft.hasReturnAnchor()) {
            data.putDouble(RETURN_X_KEY, spacecraft.getReturnX());
            data.putDouble(RETURN_Y_KEY, spacecraft.getReturnY());
            data.putDouble(RETURN_Z_KEY, spacecraft.getReturnZ());
            data.putFloat(RETURN_Y_ROT_KEY, spacecraft.getReturnYRot());
        } else {
            data.remove(RETURN_X_KEY);
            data.remove(RETURN_Y_KEY);
            data.remove(RETURN_Z_KEY);
            data.remove(RETURN_Y_ROT_KEY);
        }
    }

    public static void travel(ServerPlayer activator, SpacecraftEntity spacecraft) {
        // Dead activators, removed ships, a ship in another level, or a ship farther than 15
        // blocks away (compared squared, 225) are ignored without a message.
        if (!activator.isAlive()
                || spacecraft.isRemoved()
                || activator.level() != spacecraft.level()
                || activator.distanceToSqr(spacecraft) > 15.0D * 15.0D) {
            return;
        }

        ServerLevel overworld = activator.serverLevel();
        if (!overworld.dimension().equals(Level.OVERWORLD)) {
            activator.displayClientMessage(Component.translatable("message.generated_mod.microcosm_overworld_only"), true);
            return;
        }

        // getLevel returns null when the server has no level for this key, and the player is told
        // the dimension is unavailable.
        ServerLevel microcosm = overworld.getServer().getLevel(MICROCOSM);
        if (microcosm == null) {
            activator.displayClientMessage(Component.translatable("message.generated_mod.microcosm_unavailable"), true);
            return;
        }

        List<ServerPlayer> passengers = collectTravellers(spacecraft, activator);
        UUID travelId = spacecraft.getTravelId();
        ReturnAnchor anchor = new ReturnAnchor(
                spacecraft.getX(),
                spacecraft.getY(),
                spacecraft.getZ(),
                spacecraft.getYRot());
        // The anchor must be on the ship before rememberShipForPlayer runs, because that method
        // reads hasReturnAnchor and the return coordinates from the ship itself.
        spacecraft.setReturnAnchor(anchor.x(), anchor.y(), anchor.z(), anchor.yRot());

        for (ServerPlayer passenger : passengers) {
            rememberShipForPlayer(passenger, spacecraft);
            // Passengers are dismounted so they teleport on their own and the ship stays in the
            // overworld.
            passenger.stopRiding();
        }

        // Computed once for everyone without a saved position; passing no preferred height lets
        // the landing follow the surface.
        Landing returnLanding = safePlayerLanding(
                microcosm,
                anchor.x() + MICROCOSM_X_OFFSET,
                anchor.z() + MICROCOSM_Z_OFFSET,
                anchor.yRot());
        teleportPlayers(passengers, microcosm, passenger -> {
            // A position saved on this same travel id wins; its stored Y is only a preference and
            // is still raised above the surface of that column.
            MicrocosmPosition saved = readMicrocosmPosition(passenger, travelId);
            return saved == null
                    ? returnLanding
                    : safePlayerLanding(microcosm, saved.x(), saved.z(), saved.yRot(), saved.y());
        });
        MutableComponent message = Component.translatable("message.generated_mod.arrived_microcosm");
        passengers.forEach(passenger -> passenger.displayClientMessage(message, true));
    }

    public static void returnFromConverter(ServerPlayer player, BlockPos converterPos) {
        // Requires a living player in the microcosm who may interact with the converter and stands
        // within 6 blocks of its centre (36 squared).
        if (!player.isAlive()
                || !isMicrocosm(player.level())
                || !player.mayInteract(player.level(), converterPos)
                || player.distanceToSqr(converterPos.getX() + 0.5D, converterPos.getY() + 0.5D, converterPos.getZ() + 0.5D) > 36.0D) {
            return;
        }
        if (!EnergyConverterBlock.isFullyPowered(player.level(), converterPos)) {
            player.displayClientMessage(Component.translatable("message.generated_mod.converter_not_ready"), true);
            return;
        }

        ServerLevel overworld = player.server.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            player.displayClientMessage(Component.translatable("message.generated_mod.microcosm_unavailable"), true);
            return;
        }

        // The stored travel id locates the ship in the overworld (returnedShip) and in the
        // microcosm (sourceShip). Without a match, sourceShip falls back to a microcosm ship the
        // player is riding, which also supplies the travel id when none was stored.
        UUID travelId = readPlayerTravelId(player);
        SpacecraftEntity returnedShip = travelId == null ? null : findSpacecraft(overworld, travelId);
        SpacecraftEntity sourceShip = travelId == null ? null : findSpacecraft(player.serverLevel(), travelId);
        if (sourceShip == null) {
            sourceShip = findPassengerShip(player.serverLevel(), player);
        }
        if (travelId == null && sourceShip != null) {
            travelId = sourceShip.getTravelId();
        }
        // Anchor preference: the live overworld ship's position, then the anchor in the player's
        // data, then the return anchor recorded on the microcosm ship.
        ReturnAnchor anchor = returnedShip == null
                ? readPlayerAnchor(player)
                : new ReturnAnchor(returnedShip.getX(), returnedShip.getY(), returnedShip.getZ(), returnedShip.getYRot());
        if (anchor == null && sourceShip != null && sourceShip.hasReturnAnchor()) {
            anchor = new ReturnAnchor(
                    sourceShip.getReturnX(),
                    sourceShip.getReturnY(),
                    sourceShip.getReturnZ(),
                    sourceShip.getReturnYRot());
        }
        if (anchor == null) {
            player.displayClientMessage(Component.translatable("message.generated_mod.no_spacecraft_anchor"), true);
            return;
        }

        // The player is always included, even when riding no ship.
        List<ServerPlayer> passengers = sourceShip == null ? new ArrayList<>() : collectTravellers(sourceShip, player);
        if (!passengers.contains(player)) {
            passengers.add(player);
        }
        for (ServerPlayer passenger : passengers) {
            // Saved before teleporting so the microcosm position is captured; nothing is saved
            // when travelId is still null.
            saveMicrocosmPosition(passenger, travelId);
            passenger.stopRiding();
        }

        // A ship left behind in the microcosm is replaced by a fresh one at the anchor in the overworld
        if (returnedShip == null && sourceShip != null) {
            // If the replacement cannot be made, the trip stops here, after positions were saved
            // and passengers dismounted.
            returnedShip = restoreLegacySpacecraft(sourceShip, overworld, anchor);
            if (returnedShip == null) {
                player.displayClientMessage(Component.translatable("message.generated_mod.microcosm_unavailable"), true);
                return;
            }
        }

        // Lands beside the ship's actual position when a ship exists, otherwise beside the bare
        // anchor.
        teleportPlayers(passengers, overworld, safeReturnLanding(overworld,
                returnedShip == null
                        ? anchor
                        : new ReturnAnchor(
                                returnedShip.getX(),
                                returnedShip.getY(),
                                returnedShip.getZ(),
                                returnedShip.getYRot())));
        if (returnedShip != null) {
            SpacecraftEntity ship = returnedShip;
            // Re-records the overworld ship in each passenger's data, refreshing the travel id and
            // anchor for the next trip.
            passengers.forEach(passenger -> rememberShipForPlayer(passenger, ship));
        }
        MutableComponent message = Component.translatable("message.generated_mod.returned_overworld");
        passengers.forEach(passenger -> passenger.displayClientMessage(message, true));
    }

    /**
     * Creates a new spacecraft at the anchor with the source's travel state and motion. The source
     * is discarded only after the replacement has been added, so a failed add leaves the original
     * in place; either failure returns null.
     */
    private static SpacecraftEntity restoreLegacySpacecraft(
            SpacecraftEntity source,
            ServerLevel overworld,
            ReturnAnchor anchor) {
        SpacecraftEntity replacement = GeneratedMod.SPACECRAFT.get().create(overworld);
        if (replacement == null) {
            return null;
        }

        replacement.moveTo(anchor.x(), anchor.y(), anchor.z(), anchor.yRot(), 0.0F);
        replacement.copyTravelStateFrom(source);
        replacement.setDeltaMovement(source.getDeltaMovement());
        if (!overworld.addFreshEntity(replacement)) {
            return null;
        }
        source.discard();
        return replacement;
    }

    private static void teleportPlayers(List<ServerPlayer> passengers, ServerLevel destination, Landing landing) {
        teleportPlayers(passengers, destination, passenger -> landing);
    }

    /**
     * Applies each passenger's own landing and keeps their pitch. Zeroing velocity and fall
     * distance means no momentum or accumulated fall carries over to the arrival.
     */
    private static void teleportPlayers(
            List<ServerPlayer> passengers,
            ServerLevel destination,
            Function<ServerPlayer, Landing> landingLookup) {
        for (ServerPlayer passenger : passengers) {
            Landing landing = landingLookup.apply(passenger);
            passenger.teleportTo(
                    destination,
                    landing.x(),
                    landing.y(),
                    landing.z(),
                    landing.yRot(),
                    passenger.getXRot());
            passenger.setDeltaMovement(0.0D, 0.0D, 0.0D);
            passenger.resetFallDistance();
        }
    }

    /**
     * Player passengers in riding order without duplicates, with the activator appended last if
     * not already riding.
     */
    private static List<ServerPlayer> collectTravellers(SpacecraftEntity spacecraft, ServerPlayer activator) {
        List<ServerPlayer> passengers = new ArrayList<>();
        for (Entity passenger : spacecraft.getPassengers()) {
            if (passenger instanceof ServerPlayer player && !passengers.contains(player)) {
                passengers.add(player);
            }
        }
        if (!passengers.contains(activator)) {
            passengers.add(activator);
        }
        return passengers;
    }

    /**
     * Linear scan of every entity in the level; the first ship with a matching id is returned,
     * null if none.
     */
    private static SpacecraftEntity findSpacecraft(ServerLevel level, UUID travelId) {
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof SpacecraftEntity spacecraft && travelId.equals(spacecraft.getTravelId())) {
                return spacecraft;
            }
        }
        return null;
    }

    private static SpacecraftEntity findPassengerShip(ServerLevel level, ServerPlayer player) {
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof SpacecraftEntity spacecraft && spacecraft.getPassengers().contains(player)) {
                return spacecraft;
            }
        }
        return null;
    }

    /**
     * The lowest allowed height as the preference, so the result is decided by the surface.
     */
    private static Landing safePlayerLanding(ServerLevel level, double x, double z, float yRot) {
        return safePlayerLanding(level, x, z, yRot, level.getMinBuildHeight() + 1.0D);
    }

    private static Landing safePlayerLanding(
            ServerLevel level,
            double x,
            double z,
            float yRot,
            double preferredY) {
        // Y = max(min build + 1, surface + 1, preferred), capped at max build - 2. E.g. surface 70
        // and preferred 64 give 71; preferred 90 gives 90.
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
        double minimumY = level.getMinBuildHeight() + 1.0D;
        double y = Math.max(minimumY, Math.max(surfaceY + 1.0D, preferredY));
        y = Math.min(level.getMaxBuildHeight() - 2.0D, y);
        return new Landing(x, y, z, yRot);
    }

    private static Landing safeReturnLanding(ServerLevel level, ReturnAnchor anchor) {
        // Lands 9 blocks from the anchor along (cos, sin) of its yaw: yRot 0 gives X + 9, and yRot
        // 90 gives Z + 9. The preferred height is one above the anchor.
        double yawRadians = Math.toRadians(anchor.yRot());
        double x = anchor.x() + Math.cos(yawRadians) * RETURN_DISTANCE_FROM_SHIP;
        double z = anchor.z() + Math.sin(yawRadians) * RETURN_DISTANCE_FROM_SHIP;
        return safePlayerLanding(level, x, z, anchor.yRot(), anchor.y() + 1.0D);
    }

    private static UUID readPlayerTravelId(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        return data.hasUUID(TRAVEL_ID_KEY) ? data.getUUID(TRAVEL_ID_KEY) : null;
    }

    /**
     * All four keys must be present; any missing key yields null.
     */
    private static ReturnAnchor readPlayerAnchor(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.contains(RETURN_X_KEY)
                || !data.contains(RETURN_Y_KEY)
                || !data.contains(RETURN_Z_KEY)
                || !data.contains(RETURN_Y_ROT_KEY)) {
            return null;
        }
        return new ReturnAnchor(
                data.getDouble(RETURN_X_KEY),
                data.getDouble(RETURN_Y_KEY),
                data.getDouble(RETURN_Z_KEY),
                data.getFloat(RETURN_Y_ROT_KEY));
    }

    private static void saveMicrocosmPosition(ServerPlayer player, UUID travelId) {
        if (travelId == null) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        data.putUUID(MICROCOSM_TRAVEL_ID_KEY, travelId);
        data.putDouble(MICROCOSM_X_KEY, player.getX());
        data.putDouble(MICROCOSM_Y_KEY, player.getY());
        data.putDouble(MICROCOSM_Z_KEY, player.getZ());
        data.putFloat(MICROCOSM_Y_ROT_KEY, player.getYRot());
    }

    /**
     * Returns a position only when it was saved on the given travel id. Non-finite values wipe the
     * record and return null, so a corrupted entry falls back to the shared default landing.
     */
    private static MicrocosmPosition readMicrocosmPosition(ServerPlayer player, UUID travelId) {
        if (travelId == null) {
            return null;
        }
        CompoundTag data = player.getPersistentData();
        if (!data.hasUUID(MICROCOSM_TRAVEL_ID_KEY)
                || !travelId.equals(data.getUUID(MICROCOSM_TRAVEL_ID_KEY))
                || !data.contains(MICROCOSM_X_KEY)
                || !data.contains(MICROCOSM_Y_KEY)
                || !data.contains(MICROCOSM_Z_KEY)
                || !data.contains(MICROCOSM_Y_ROT_KEY)) {
            return null;
        }

        MicrocosmPosition saved = new MicrocosmPosition(
                data.getDouble(MICROCOSM_X_KEY),
                data.getDouble(MICROCOSM_Y_KEY),
                data.getDouble(MICROCOSM_Z_KEY),
                data.getFloat(MICROCOSM_Y_ROT_KEY));
        if (!Double.isFinite(saved.x())
                || !Double.isFinite(saved.y())
                || !Double.isFinite(saved.z())
                || !Float.isFinite(saved.yRot())) {
            clearMicrocosmPosition(data);
            return null;
        }
        return saved;
    }

    private static void clearMicrocosmPosition(CompoundTag data) {
        data.remove(MICROCOSM_TRAVEL_ID_KEY);
        data.remove(MICROCOSM_X_KEY);
        data.remove(MICROCOSM_Y_KEY);
        data.remove(MICROCOSM_Z_KEY);
        data.remove(MICROCOSM_Y_ROT_KEY);
    }

    private record ReturnAnchor(double x, double y, double z, float yRot) {
    }

    private record MicrocosmPosition(double x, double y, double z, float yRot) {
    }

    private record Landing(double x, double y, double z, float yRot) {
    }
}

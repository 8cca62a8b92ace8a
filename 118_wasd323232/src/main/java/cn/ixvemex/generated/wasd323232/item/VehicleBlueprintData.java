/*
 * Stores a vehicle design on a blueprint stack as text and turns it back into a spawned vehicle.
 * write and read go through encode and decode, which pack each component as comma-separated
 * fields, join components with '|' and cap the list at 512 entries. build is the server entry
 * point: it reads the blueprint, checks for one head, limiter conflicts and materials, searches
 * for free space ahead of the player, spawns the vehicle, and only then takes the materials.
 * requirements feeds both the check and the consumption, so both use the same totals.
 */
package cn.ixvemex.generated.wasd323232.item;

import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlock;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlockEntity;
import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity;
import cn.ixvemex.generated.wasd323232.util.Msg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class VehicleBlueprintData {
    /**
     * hasBlueprint treats an empty string under this key as no design.
     */
    public static final String COMPONENTS_KEY = "VehicleComponents";
    /**
     * The cap is applied both when encoding and when decoding, and extra components are dropped
     * without notice.
     */
    private static final int MAX_COMPONENTS = 512;

    private VehicleBlueprintData() {
    }

    public static boolean hasBlueprint(ItemStack stack) {
        // Needs both the blueprint item and a non-empty encoded string, so a blank blueprint fails
        // here.
        return stack.is(ModItems.VILLAGER_BLUEPRINT.get()) && !ItemData.getString(stack, COMPONENTS_KEY).isEmpty();
    }

    public static void write(ItemStack stack, List<VillagerVehicleEntity.ComponentData> components) {
        ItemData.putString(stack, COMPONENTS_KEY, encode(components));
        // The count is kept under its own key beside the string; read does not use it.
        ItemData.putInt(stack, "VehicleComponentCount", components.size());
    }

    public static List<VillagerVehicleEntity.ComponentData> read(ItemStack stack) {
        return decode(ItemData.getString(stack, COMPONENTS_KEY));
    }

    /**
     * Writes 24 fields per component in the order decode reads them; a null signData becomes an
     * empty field and the track name passes through encodeTrackField. Two components give
     * "fields|fields" with one '|' between them.
     */
    public static String encode(List<VillagerVehicleEntity.ComponentData> components) {
        StringBuilder encoded = new StringBuilder();
        int count = 0;
        for (VillagerVehicleEntity.ComponentData component : components) {
            // count is incremented after the comparison, so components 0 to 511 are written and
            // the 513th ends the loop.
            if (count++ >= MAX_COMPONENTS) break;
            // A separator goes before every entry except the first, judged by whether anything has
            // been written yet.
            if (!encoded.isEmpty()) encoded.append('|');
            encoded.append(component.x()).append(',')
                    .append(component.y()).append(',')
                    .append(component.z()).append(',')
                    .append(component.facing()).append(',')
                    .append(component.angle()).append(',')
                    .append(component.connectedMask()).append(',')
                    .append(component.connections()).append(',')
                    .append(component.module()).append(',')
                    .append(component.head()).append(',')
                    .append(component.turretLimiter()).append(',')
                    .append(component.sign()).append(',')
                    .append(component.signData() == null ? "" : component.signData()).append(',')
                    .append(component.greenRobe()).append(',')
                    .append(component.mobRiding()).append(',')
                    .append(component.expression()).append(',')
                    .append(component.cryingFace()).append(',')
                    .append(component.armedOutfit()).append(',')
                    .append(component.beard()).append(',')
                    .append(component.soundModule()).append(',')
                    .append(component.soundIntervalSeconds()).append(',')
                    .append(component.soundPlayMode()).append(',')
                    .append(component.soundTrackSource()).append(',')
                    .append(VillagerVehicleEntity.encodeTrackField(component.soundTrackName())).append(',')
                    .append(component.whiteRobe());
        }
        return encoded.toString();
    }

    public static List<VillagerVehicleEntity.ComponentData> decode(String encoded) {
        // Null or empty input gives an immutable empty list, which build reports as an empty or
        // damaged blueprint.
        if (encoded == null || encoded.isEmpty()) return List.of();
        List<VillagerVehicleEntity.ComponentData> components = new ArrayList<>();
        for (String entry : encoded.split("\\|")) {
            if (components.size() >= MAX_COMPONENTS) break;
            // The limit of 24 keeps any further commas inside the last field. Fields 0 to 7 are
            // required. Later ones may be missing and then default to false for flags, empty sign
            // data and track name, interval 20, play mode 0 and track source 1.
            String[] fields = entry.split(",", 24);
            if (fields.length < 8 || fields.length > 24) continue;
            try {
                // A row with a non-numeric integer field is dropped by the catch below, while the
                // other rows still load.
                components.add(new VillagerVehicleEntity.ComponentData(
                        Integer.parseInt(fields[0]),
                        Integer.parseInt(fields[1]),
                        Integer.parseInt(fields[2]),
                        Integer.parseInt(fields[3]),
                        Integer.parseInt(fields[4]),
                        Integer.parseInt(fields[5]),
                        fields[6],
                        fields[7],
                        fields.length >= 9 && Boolean.parseBoolean(fields[8]),
                        fields.length >= 10 && Boolean.parseBoolean(fields[9]),
                        fields.length >= 11 && Boolean.parseBoolean(fields[10]),
                        fields.length >= 12 ? fields[11] : "",
                        fields.length >= 13 && Boolean.parseBoolean(fields[12]),
                        fields.length >= 14 && Boolean.parseBoolean(fields[13]),
                        fields.length >= 15 && Boolean.parseBoolean(fields[14]),
                        fields.length >= 16 && Boolean.parseBoolean(fields[15]),
                        fields.length >= 17 && Boolean.parseBoolean(fields[16]),
                        fields.length >= 18 && Boolean.parseBoolean(fields[17]),
                        fields.length >= 19 && Boolean.parseBoolean(fields[18]),
                        fields.length >= 20 ? VillagerMaterialBlockEntity.clampSoundInterval(Integer.parseInt(fields[19])) : 20,
                        fields.length >= 21 ? VillagerMaterialBlockEntity.clampSoundPlayMode(Integer.parseInt(fields[20])) : 0,
                        fields.length >= 22 ? VillagerMaterialBlockEntity.clampSoundTrackSource(Integer.parseInt(fields[21])) : 1,
                        fields.length >= 23 ? VillagerMaterialBlockEntity.sanitizeTrackName(VillagerVehicleEntity.decodeTrackField(fields[22])) : "",
                        fields.length >= 24 && Boolean.parseBoolean(fields[23])));
            } catch (NumberFormatException ignored) {
            }
        }
        // Returns an immutable copy, so callers cannot change the decoded list.
        return List.copyOf(components);
    }

    /**
     * Totals items in first-insertion order. Each component needs one villager material, plus one
     * module item if its module maps to a non-empty stack, plus one item per extra flag that is
     * set, and the whole design adds components minus one connecting slime. Three components, one
     * with a head and one with a mapped module, need 3 material, 1 head, 1 module item and 2
     * slime.
     */
    public static List<Requirement> requirements(List<VillagerVehicleEntity.ComponentData> components) {
        Map<Item, Integer> counts = new LinkedHashMap<>();
        if (!components.isEmpty()) counts.put(ModItems.VILLAGER_MATERIAL.get(), components.size());
        for (VillagerVehicleEntity.ComponentData component : components) {
            ItemStack module = VillagerMaterialBlock.moduleStack(component.module());
            if (!module.isEmpty()) counts.merge(module.getItem(), 1, Integer::sum);
            if (component.head()) counts.merge(ModItems.MODULE_HEAD.get(), 1, Integer::sum);
            if (component.turretLimiter()) counts.merge(ModItems.MODULE_TURRET_LIMITER.get(), 1, Integer::sum);
            // A sign on a weapon module costs no sign item.
            if (component.sign() && !VillagerMaterialBlock.isWeaponModule(component.module())) counts.merge(ModItems.MODULE_SIGN.get(), 1, Integer::sum);
            if (component.greenRobe()) counts.merge(ModItems.MODULE_GREEN_ROBE.get(), 1, Integer::sum);
            if (component.armedOutfit()) counts.merge(ModItems.MODULE_ARMED_OUTFIT.get(), 1, Integer::sum);
            if (component.whiteRobe()) counts.merge(ModItems.MODULE_WHITE_ROBE.get(), 1, Integer::sum);
            if (component.expression()) counts.merge(ModItems.MODULE_EXPRESSION.get(), 1, Integer::sum);
            if (component.cryingFace()) counts.merge(ModItems.MODULE_CRYING_FACE.get(), 1, Integer::sum);
            if (component.beard()) counts.merge(ModItems.MODULE_BEARD.get(), 1, Integer::sum);
            if (component.soundModule()) counts.merge(ModItems.MODULE_SOUND.get(), 1, Integer::sum);
        }
        // Slime is put in last, so it is listed after the other materials; a single component
        // needs none.
        if (components.size() > 1) counts.put(ModItems.CONNECTING_SLIME.get(), components.size() - 1);
        return counts.entrySet().stream().map(entry -> new Requirement(entry.getKey(), entry.getValue())).toList();
    }

    /**
     * Adds up the counts of matching stacks over every slot of the player's inventory container.
     */
    public static int count(Player player, Item item) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    public static boolean hasAllMaterials(Player player, List<VillagerVehicleEntity.ComponentData> components) {
        // Creative players always pass, and consumeMaterials skips them in the same way.
        if (player.isCreative()) return true;
        for (Requirement requirement : requirements(components)) {
            if (count(player, requirement.item()) < requirement.count()) return false;
        }
        return true;
    }

    public static void consumeMaterials(Player player, List<VillagerVehicleEntity.ComponentData> components) {
        if (player.isCreative()) return;
        for (Requirement requirement : requirements(components)) {
            int remaining = requirement.count();
            // Takes from slots in order until the requirement is met; min keeps each removal
            // within the stack. Needing 5 with slots of 3 and 4 removes 3, then 2.
            for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                if (!stack.is(requirement.item())) continue;
                int removed = Math.min(remaining, stack.getCount());
                stack.shrink(removed);
                remaining -= removed;
            }
        }
        // Marks the inventory changed once, after all removals.
        player.getInventory().setChanged();
    }

    /**
     * Derives the vehicle's flags from the components. Modules equal to the first two literals are
     * counted into wheels and gears, the other literals set the propeller, cannon and machine gun
     * flags, and the frame is on if any frame module, wheel or propeller is present.
     */
    public static VillagerVehicleEntity createVehicle(Level level, double x, double y, double z, List<VillagerVehicleEntity.ComponentData> components) {
        boolean frame = false, propeller = false, cannon = false, machineGun = false;
        int wheels = 0, gears = 0;
        for (VillagerVehicleEntity.ComponentData component : components) {
            String module = component.module();
            if ("车轮".equals(module)) wheels++;
            if ("齿轮".equals(module)) gears++;
            frame |= VillagerMaterialBlock.isFrameModule(module);
            propeller |= "螺旋桨".equals(module);
            cannon |= "大炮".equals(module);
            machineGun |= "机枪".equals(module);
        }
        VillagerVehicleEntity vehicle = new VillagerVehicleEntity(level, x, y, z);
        vehicle.setYRot(0f);
        // The origin is the floored spawn position, so x = -2.5 gives -3, not -2.
        vehicle.setAssemblyOrigin((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        vehicle.setFrame(frame || wheels > 0 || propeller);
        vehicle.setWheels(wheels);
        vehicle.setPropeller(propeller);
        vehicle.setGear(gears);
        vehicle.setCannon(cannon);
        vehicle.setMachineGun(machineGun);
        // Quality is gears plus component count, capped at 12: 2 gears and 7 components give 9,
        // and 5 gears and 10 components give 12.
        vehicle.setQuality(Math.min(12, gears + components.size()));
        vehicle.setComponents(components);
        return vehicle;
    }

    /**
     * Each check sends a message and returns on failure. Materials are taken only after
     * addFreshEntity succeeds, so a failed spawn costs nothing.
     */
    public static void build(ServerPlayer player, InteractionHand hand) {
        ItemStack blueprint = player.getItemInHand(hand);
        if (!hasBlueprint(blueprint)) {
            player.sendSystemMessage(Msg.of("blueprint.not_open_blueprint"));
            return;
        }
        List<VillagerVehicleEntity.ComponentData> components = read(blueprint);
        if (components.isEmpty()) {
            player.sendSystemMessage(Msg.of("blueprint.empty_or_damaged"));
            return;
        }
        // Exactly one component must carry a head; zero or several both fail.
        long headModules = components.stream().filter(VillagerVehicleEntity.ComponentData::head).count();
        if (headModules != 1) {
            player.sendSystemMessage(Msg.of("blueprint.exactly_one_head"));
            return;
        }
        if (components.stream().anyMatch(component -> VillagerMaterialBlock.hasLimiterWeaponConflict(component.module(), component.turretLimiter()))) {
            player.sendSystemMessage(Msg.of("blueprint.turret_limiter_weapon_conflict"));
            return;
        }
        if (!hasAllMaterials(player, components)) {
            player.sendSystemMessage(Msg.of("blueprint.missing_materials"));
            return;
        }
        SpawnPoint spawn = findSpawnPoint(player, components);
        if (spawn == null) {
            player.sendSystemMessage(Msg.of("blueprint.not_enough_space"));
            return;
        }
        VillagerVehicleEntity vehicle = createVehicle(player.level(), spawn.x(), spawn.y(), spawn.z(), components);
        if (!player.level().addFreshEntity(vehicle)) {
            player.sendSystemMessage(Msg.of("blueprint.spawn_failed"));
            return;
        }
        consumeMaterials(player, components);
        // With a null player argument the sound is sent to everyone nearby, the builder included.
        player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.8f, 1.25f);
        player.sendSystemMessage(Msg.of("blueprint.build_success", components.size()));
    }

    /**
     * Steps forward one block at a time along the player's horizontal facing, from a start
     * distance based on the design's half-size up to 12. Returns the first spot whose box has no
     * collisions, or null.
     */
    private static SpawnPoint findSpawnPoint(ServerPlayer player, List<VillagerVehicleEntity.ComponentData> components) {
        Bounds bounds = bounds(components);
        Direction facing = player.getDirection();
        Vec3 forward = new Vec3(facing.getStepX(), 0, facing.getStepZ());
        double requiredRadius = Math.max(bounds.width(), bounds.depth()) * 0.5D;
        // Start is max(3, ceil(radius) + 2): width 5 and depth 3 give radius 2.5 and start 5. A
        // radius above 10, a span over 20 blocks, starts past 12, so no spot is tried.
        for (int distance = Math.max(3, (int) Math.ceil(requiredRadius) + 2); distance <= 12; distance++) {
            Vec3 center = player.position().add(forward.scale(distance));
            // Every candidate uses the player's floored height, not a height found at the
            // candidate spot.
            double y = Math.floor(player.getY());
            // Adds 0.35 on each horizontal side, starts 0.01 above minY and reaches 2.05 above
            // maxY, all relative to the player's floored height.
            AABB box = new AABB(
                    center.x - bounds.width() * 0.5D - 0.35D,
                    y + bounds.minY() + 0.01D,
                    center.z - bounds.depth() * 0.5D - 0.35D,
                    center.x + bounds.width() * 0.5D + 0.35D,
                    y + bounds.maxY() + 2.05D,
                    center.z + bounds.depth() * 0.5D + 0.35D);
            if (player.level().noCollision(box)) return new SpawnPoint(center.x, y, center.z);
        }
        return null;
    }

    /**
     * Width and depth are inclusive block spans, so components at x 0 and 4 give width 5. minY and
     * maxY stay raw offsets added to the spawn height. Callers pass a non-empty list, since build
     * rejects empty designs first.
     */
    private static Bounds bounds(List<VillagerVehicleEntity.ComponentData> components) {
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (VillagerVehicleEntity.ComponentData component : components) {
            minX = Math.min(minX, component.x());
            maxX = Math.max(maxX, component.x());
            minY = Math.min(minY, component.y());
            maxY = Math.max(maxY, component.y());
            minZ = Math.min(minZ, component.z());
            maxZ = Math.max(maxZ, component.z());
        }
        return new Bounds(maxX - minX + 1.0D, minY, maxY, maxZ - minZ + 1.0D);
    }

    public static Component materialName(Requirement requirement) {
        return requirement.item().getDescription();
    }

    /**
     * One line of the material list; icon makes a one-item stack to show it.
     */
    public record Requirement(Item item, int count) {
        public ItemStack icon() {
            return new ItemStack(item);
        }
    }

    /**
     * Horizontal spans in blocks plus the vertical offsets of the lowest and highest components.
     */
    private record Bounds(double width, int minY, int maxY, double depth) {
    }

    /**
     * Centre of the free box found by findSpawnPoint, with y at the player's floored height.
     */
    private record SpawnPoint(double x, double y, double z) {
    }
}

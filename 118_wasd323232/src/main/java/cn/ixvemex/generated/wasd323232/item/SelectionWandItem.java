/*
 * Implements a three-mode wand whose state lives in the held stack's item data: the selection
 * corners, an assembly confirmation deadline and up to three passenger mark records. In assembly
 * mode a click saves the first corner, and a sneak-click saves the second and runs
 * prepareAssembly, which arms a 1200-tick confirmation. A further sneak-click or sneak-use inside
 * that window runs assemble, which checks the two-way connection graph and the module rules before
 * replacing the blocks with one VillagerVehicleEntity. Copy mode reuses the same corners to write
 * a single vehicle's components onto a blank blueprint. In mark mode, client ray traces send
 * entity IDs through ModPackets and the server toggles marks; inventoryTick audits the marks, and
 * a sneak-click on a block teleports every marked passenger there and empties the list.
 */
package cn.ixvemex.generated.wasd323232.item;

import cn.ixvemex.generated.wasd323232.block.ModBlocks;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlock;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlockEntity;
import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleCollisionEntity;
import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity;
import cn.ixvemex.generated.wasd323232.network.ModPackets;
import cn.ixvemex.generated.wasd323232.util.Msg;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Apart from LAST_MARK, which is a static map shared by all wands and players, each method reads
 * and writes its state on the ItemStack passed to it.
 */
public class SelectionWandItem extends Item {
    /**
     * The mode is stored as an int under "AssemblyMode" and folded with floorMod on every read, so
     * a stored 4 reads as copy (1) and a stored -1 reads as mark (2).
     */
    public static final int MODE_ASSEMBLY = 0;
    public static final int MODE_COPY = 1;
    public static final int MODE_MARK = 2;
    public static final int MODE_COUNT = 3;

    /** 一次最多标记的乘客数。 */
    public static final int MARK_LIMIT = 3;
    /**
     * 标记发光的持续刻数（10 分钟）。只是发光的轮廓描边效果，过期即自动消失。
     */
    private static final int MARK_GLOW_TICKS = 12000;
    /** 可远程标记的射线距离（格）。 */
    public static final double MARK_REACH = 32.0;

    /** 审计已标记名单的间隔刻数。 */
    public static final int MARK_AUDIT_INTERVAL = 10;
    /** 标记记录的字段分隔符（名称中的 | 会被替换为 /）。 */
    private static final String MARK_SEP = "|";

    /** 同一玩家一刻最多一次标记的去重记录。 */
    private record LastMark(long tick, String target) {
    }

    /**
     * Holds one entry per player UUID, with the last tick and target that player toggled. Old
     * entries are pruned only once the map grows past 256.
     */
    private static final java.util.Map<UUID, LastMark> LAST_MARK = new java.util.HashMap<>();

    public SelectionWandItem(Properties properties) {
        super(properties);
    }

    /** 模式名称文本（翻译走 Msg）。 */
    public static Component modeNameText(int mode) {
        // floorMod keeps the key suffix in 0..2 for any int, so negative mode values still map to
        // an existing key.
        return Msg.of("wand.mode_" + Math.floorMod(mode, MODE_COUNT));
    }

    public static int mode(ItemStack stack) {
        return Math.floorMod(ItemData.getInt(stack, "AssemblyMode"), MODE_COUNT);
    }


    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Without a player there is nobody to message, and no sneak state to choose a branch.
        if (player == null) return InteractionResult.PASS;
        ItemStack stack = context.getItemInHand();
        BlockPos clicked = context.getClickedPos();

        if (level.isClientSide) return InteractionResult.SUCCESS;

        int mode = mode(stack);
        // Mark mode never touches the selection keys, so switching modes keeps a half-made
        // selection.
        if (mode == MODE_MARK) {
            // 标记模式：潜行点方块把已标记乘客传送过去，否则显示帮助。
            if (player.isShiftKeyDown()) sendMarkedPassengers(level, player, stack, clicked, context.getClickedFace());
            else player.sendSystemMessage(markModeHelp(stack));
            return InteractionResult.sidedSuccess(false);
        }
        // When the confirmation has expired, hasPendingAssembly removes it and returns false, so
        // the same sneak-click falls into the next branch and re-saves the second corner and
        // rescans.
        if (mode == MODE_ASSEMBLY && player.isShiftKeyDown() && hasPendingAssembly(level, stack)) {
            assemble(level, player, stack);
        } else if (player.isShiftKeyDown() && ItemData.has(stack, "FirstX")) {
            savePos(stack, "Second", clicked);
            // Only assembly mode arms a confirmation; copy mode acts at once on the two corners.
            if (mode == MODE_ASSEMBLY) prepareAssembly(level, player, stack);
            else copyVehicle(level, player, stack);
        } else {
            // 开始新选区，覆盖上一轮（含残留的待确认组装）。
            clearPendingAssembly(stack);
            savePos(stack, "First", clicked);
            // Clearing the second corner also makes hasPendingAssembly fail from now on, because
            // it checks for "SecondX".
            clearSecond(stack);
            Component action = mode == MODE_ASSEMBLY ? Msg.of("wand.action_assemble") : Msg.of("wand.action_copy");
            player.sendSystemMessage(Msg.of("wand.first_corner", clicked.toShortString(), action));
        }
        return InteractionResult.sidedSuccess(false);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            int mode = mode(stack);
            if (mode == MODE_MARK) {
                player.sendSystemMessage(markModeHelp(stack));
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
            }
            // Assembly only runs when all three hold: assembly mode, sneaking, and a confirmation
            // that is still live.
            if (mode != MODE_ASSEMBLY || !player.isShiftKeyDown() || !hasPendingAssembly(level, stack)) {
                player.sendSystemMessage(Msg.of("wand.current_mode_help", modeNameText(mode)));
            } else {
                assemble(level, player, stack);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    private static void clearSecond(ItemStack stack) {
        ItemData.remove(stack, "SecondX");
        ItemData.remove(stack, "SecondY");
        ItemData.remove(stack, "SecondZ");
    }

    /**
     * Called only after a successful copy or assembly; the early-return failures keep the corners
     * so the player can retry.
     */
    private static void clearSelection(ItemStack stack) {
        ItemData.remove(stack, "FirstX");
        ItemData.remove(stack, "FirstY");
        ItemData.remove(stack, "FirstZ");
        clearSecond(stack);
        clearPendingAssembly(stack);
    }

    /**
     * Removing the deadline is enough to cancel a scan; the corners stay.
     */
    private static void clearPendingAssembly(ItemStack stack) {
        ItemData.remove(stack, "AssemblyConfirmUntil");
    }

    /**
     * Needs both a second corner and a deadline. For example, a scan at game time 5000 stores
     * 6200: the check at 6200 still passes, while at 6201 it removes the deadline and returns
     * false.
     */
    private static boolean hasPendingAssembly(Level level, ItemStack stack) {
        if (!ItemData.has(stack, "SecondX") || !ItemData.has(stack, "AssemblyConfirmUntil")) return false;
        long until = ItemData.getLong(stack, "AssemblyConfirmUntil");
        if (until < level.getGameTime()) {
            clearPendingAssembly(stack);
            return false;
        }
        return true;
    }

    /**
     * Checks the box against the 32-blocks-per-axis limit. A span of 31 means 32 blocks, so
     * corners at x=0 and x=31 pass and x=0 with x=32 is refused. It then counts villager material
     * block entities and how many of them have no connections. The confirmation is armed even when
     * some blocks are unconnected; assemble refuses those later.
     */
    private static void prepareAssembly(Level level, Player player, ItemStack stack) {
        BlockPos first = readPos(stack, "First");
        BlockPos second = readPos(stack, "Second");
        int minX = Math.min(first.getX(), second.getX());
        int maxX = Math.max(first.getX(), second.getX());
        int minY = Math.min(first.getY(), second.getY());
        int maxY = Math.max(first.getY(), second.getY());
        int minZ = Math.min(first.getZ(), second.getZ());
        int maxZ = Math.max(first.getZ(), second.getZ());
        if (maxX - minX > 31 || maxY - minY > 31 || maxZ - minZ > 31) {
            player.sendSystemMessage(Msg.of("wand.range_too_big_assemble"));
            return;
        }

        int villagers = 0;
        int unconnected = 0;
        // Visits every position in the box, up to 32 * 32 * 32 = 32768 block-entity lookups.
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!(level.getBlockEntity(pos) instanceof VillagerMaterialBlockEntity be)) continue;
                    villagers++;
                    if (!be.hasConnections()) {
                        unconnected++;
                        // 红色粒子即时标出未连接的方块。
                        if (level instanceof ServerLevel serverLevel) {
                            // 22 redstone dust particles spread around a point one block above the
                            // block's base mark each unconnected block in place.
                            serverLevel.sendParticles(DustParticleOptions.REDSTONE,
                                    pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                                    22, 0.34, 0.75, 0.34, 0.02);
                        }
                    }
                }
            }
        }

        // No deadline is written here, so a sneak-use cannot assemble an empty selection.
        if (villagers == 0) {
            player.sendSystemMessage(Msg.of("wand.no_villager_blocks"));
            return;
        }
        // 1200 ticks is 60 seconds at 20 ticks per second; hasPendingAssembly compares against
        // this absolute game time.
        ItemData.putLong(stack, "AssemblyConfirmUntil", level.getGameTime() + 1_200L);
        player.sendSystemMessage(Msg.of("wand.assembly_scan", villagers, unconnected));
    }

    /** 复制模式：框选范围内有且只有一辆载具，把它的部件图纸写入空白蓝图。 */
    private static void copyVehicle(Level level, Player player, ItemStack wand) {
        // Allows a box twice as wide as assembly: a span of up to 63, which is 64 blocks per axis.
        BlockPos first = readPos(wand, "First");
        BlockPos second = readPos(wand, "Second");
        int minX = Math.min(first.getX(), second.getX());
        int maxX = Math.max(first.getX(), second.getX());
        int minY = Math.min(first.getY(), second.getY());
        int maxY = Math.max(first.getY(), second.getY());
        int minZ = Math.min(first.getZ(), second.getZ());
        int maxZ = Math.max(first.getZ(), second.getZ());
        if (maxX - minX > 63 || maxY - minY > 63 || maxZ - minZ > 63) {
            player.sendSystemMessage(Msg.of("wand.range_too_big_copy"));
            return;
        }
        // The +1.0 on the maximum edges makes the box cover the full block at both corners; for
        // example, corners x=5 and x=7 give a box from 5.0 to 8.0.
        List<VillagerVehicleEntity> vehicles = level.getEntitiesOfClass(VillagerVehicleEntity.class,
                new AABB(minX, minY, minZ, maxX + 1.0, maxY + 1.0, maxZ + 1.0),
                vehicle -> !vehicle.isRemoved());
        if (vehicles.isEmpty()) {
            player.sendSystemMessage(Msg.of("wand.copy_no_vehicle"));
            return;
        }
        // Exactly one vehicle is needed so that the blueprint comes from one unambiguous source.
        if (vehicles.size() > 1) {
            player.sendSystemMessage(Msg.of("wand.copy_multi", vehicles.size()));
            return;
        }
        // All checks finish before anything is consumed, so a failed copy keeps both the blank
        // blueprint and the selection.
        int blankSlot = findBlankBlueprint(player);
        if (blankSlot < 0) {
            player.sendSystemMessage(Msg.of("wand.copy_need_blank"));
            return;
        }
        VillagerVehicleEntity vehicle = vehicles.get(0);
        List<VillagerVehicleEntity.ComponentData> components = vehicle.getComponents();
        if (components.isEmpty()) {
            player.sendSystemMessage(Msg.of("wand.copy_no_components"));
            return;
        }
        // 与组装一致：必须恰好一个头部模块。
        long heads = components.stream().filter(VillagerVehicleEntity.ComponentData::head).count();
        if (heads != 1) {
            player.sendSystemMessage(Msg.of("wand.copy_need_head"));
            return;
        }
        // Takes one item from the blank stack; a stack of three blanks leaves two.
        ItemStack blank = player.getInventory().getItem(blankSlot);
        blank.shrink(1);
        ItemStack copy = new ItemStack(ModItems.VILLAGER_BLUEPRINT.get());
        VehicleBlueprintData.write(copy, components);
        // When the inventory cannot take the new blueprint, it is dropped at the player instead of
        // being lost.
        if (!player.getInventory().add(copy)) player.drop(copy, false);
        player.getInventory().setChanged();
        clearSelection(wand);
        player.sendSystemMessage(Msg.of("wand.copy_success", components.size()));
    }

    /** 背包里第一张空白载具蓝图的槽位；没有则 -1。 */
    private static int findBlankBlueprint(Player player) {
        // Scans every slot from 0 upward and returns the first blueprint item that holds no
        // blueprint data; a filled blueprint in an earlier slot is skipped.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(ModItems.VILLAGER_BLUEPRINT.get()) && !VehicleBlueprintData.hasBlueprint(stack)) return slot;
        }
        return -1;
    }

    /** 标记模式的帮助提示：模式名、已标记数量与上限。 */
    private static Component markModeHelp(ItemStack stack) {
        // The arguments are the mode name, the count of stored records, and MARK_LIMIT twice, in
        // that order, for the translated text.
        return Msg.of("wand.mark_help", modeNameText(MODE_MARK), markedIds(stack).size(), MARK_LIMIT, MARK_LIMIT);
    }

    /** 实体是否是载具上的乘客（载具本体和碰撞实体除外）。 */
    public static boolean isVehiclePassenger(Entity entity) {
        if (entity instanceof VillagerVehicleEntity) return false;
        if (entity instanceof VillagerVehicleCollisionEntity) return false;
        return entity.getVehicle() instanceof VillagerVehicleEntity;
    }

    /**
     * 视线命中的乘客、命中点及其到视点的距离平方。
     */
    public record MarkHit(Entity entity, Vec3 point, double distanceSq) {
    }

    /** 沿视线取最近的可拾取乘客（碰撞盒略微放大）；没有则 null。 */
    public static MarkHit traceMarkHit(Level level, Entity camera, net.minecraft.world.phys.Vec3 eye, Vec3 look,
                                       double range) {
        // Builds the segment from eye to eye + look * range and queries entities in its bounding
        // box grown by 1. Each candidate box, grown by 0.15, is clipped against the segment, and
        // the nearest crossing wins. For example, passengers crossed at 4 and 9 blocks give 16 and
        // 81, and 16 is kept.
        if (camera == null || level == null) return null;
        Vec3 end = eye.add(look.x * range, look.y * range, look.z * range);
        MarkHit best = null;
        for (Entity entity : level.getEntities(camera, new AABB(eye, end).inflate(1.0),
                candidate -> candidate != camera && candidate.isPickable() && isVehiclePassenger(candidate))) {
            // Growing the box by 0.15 lets a ray that just misses a rider's outline still count as
            // a hit.
            Optional<Vec3> crossed = entity.getBoundingBox().inflate(0.15).clip(eye, end);
            if (crossed.isEmpty()) continue;
            Vec3 hit = crossed.get();
            double dist = hit.distanceToSqr(eye);
            if (best == null || dist < best.distanceSq()) best = new MarkHit(entity, hit, dist);
        }
        return best;
    }

    /** 玩家主/副手里处于标记模式的魔杖；没有则空。 */
    public static ItemStack markWand(Player player) {
        // The main hand is checked first, so a mark-mode wand in both hands resolves to the
        // main-hand stack.
        ItemStack main = player.getMainHandItem();
        if (main.is(ModItems.SELECTION_WAND.get()) && mode(main) == MODE_MARK) return main;
        ItemStack off = player.getOffhandItem();
        if (off.is(ModItems.SELECTION_WAND.get()) && mode(off) == MODE_MARK) return off;
        return ItemStack.EMPTY;
    }

    /** 玩家潜行且手持标记模式的魔杖。 */
    private static boolean markWandReady(Player player, ItemStack held) {
        // Sneaking is needed for every client-side mark attempt and for the server path in
        // tryMarkRider; handleMarkRequest only checks the held wand's mode.
        return player != null && player.isShiftKeyDown() && held.is(ModItems.SELECTION_WAND.get())
                && mode(held) == MODE_MARK;
    }

    /**
     * 客户端：视线命中的乘客不比命中的方块更远时，发包请求标记并返回 true。
     */
    public static boolean tryMarkByRayOnBlock(Player player, ItemStack held, Vec3 blockHit) {
        // Compares squared distances: a block hit at 10 blocks (100) with a passenger at 6 (36)
        // sends a request, while a passenger at 12 (144) behind that block returns false. A null
        // block hit becomes MAX_VALUE, so any passenger hit is accepted.
        if (player == null || !player.level().isClientSide || !markWandReady(player, held)) return false;
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        double blockDistSq = blockHit == null ? Double.MAX_VALUE : blockHit.distanceToSqr(eye);
        MarkHit hit = traceMarkHit(player.level(), player, eye, player.getLookAngle(), MARK_REACH);
        if (hit == null || hit.distanceSq() > blockDistSq) return false;
        // Only the entity ID crosses the network; the server looks the entity up and checks it
        // again before toggling.
        ModPackets.sendMarkPassenger(hit.entity().getId());
        return true;
    }

    /**
     * 客户端：未命中方块时沿视线找乘客，找到则发包请求标记并返回 true。
     */
    public static boolean tryMarkByRayInAir(Player player, ItemStack held) {
        // Same trace as the block case but with no distance cap beyond MARK_REACH, for clicks that
        // hit nothing solid.
        if (player == null || !player.level().isClientSide || !markWandReady(player, held)) return false;
        MarkHit hit = traceMarkHit(player.level(), player, player.getEyePosition(), player.getLookAngle(), MARK_REACH);
        if (hit == null) return false;
        ModPackets.sendMarkPassenger(hit.entity().getId());
        return true;
    }

    /**
     * 服务端处理标记请求：目标须是载具乘客且在射程内，才切换其标记；
     * 找不到有效目标时静默忽略。
     */
    public static void handleMarkRequest(ServerPlayer player, int entityId) {
        // Runs on the server for a packet, so every client claim is checked again: a mark-mode
        // wand in hand, an existing target that is not the player, not removed, and riding a
        // villager vehicle.
        ItemStack wand = markWand(player);
        if (wand.isEmpty()) return;
        Entity target = player.level().getEntity(entityId);
        if (target == null || target == player || target.isRemoved() || !isVehiclePassenger(target)) return;
        // Uses the distance from the eye to the nearest point of the target's box. With reach 32
        // the limit is 1024, so a box 33 blocks away (1089) gets the too-far message.
        if (target.getBoundingBox().distanceToSqr(player.getEyePosition()) > MARK_REACH * MARK_REACH) {
            player.sendSystemMessage(Msg.of("wand.mark_too_far", target.getDisplayName(), (int) MARK_REACH));
            return;
        }
        toggleMark(player, wand, target);
    }

    /**
     * 实体交互入口：客户端沿视线（或直接用交互目标）发包请求标记；
     * 服务端直接切换乘客的标记，点中载具本体时提示需点乘客。
     */
    public static boolean tryMarkRider(Player player, ItemStack held, Entity target) {
        // On the client, the ray-traced passenger takes priority over the interaction target,
        // which is used only when the ray finds nothing. On the server, a passenger target is
        // toggled directly, and clicking the vehicle body or collision entity only shows a hint.
        if (!markWandReady(player, held)) return false;
        if (player.level().isClientSide) {
            MarkHit hit = traceMarkHit(player.level(), player, player.getEyePosition(), player.getLookAngle(), MARK_REACH);
            Entity picked = hit != null ? hit.entity() : (isVehiclePassenger(target) ? target : null);
            if (picked == null) return false;
            ModPackets.sendMarkPassenger(picked.getId());
            return true;
        }
        if (isVehiclePassenger(target)) {
            // A single click can reach toggleMark both from here and through the packet that the
            // client side of this method sends; duplicateMark lets only the first toggle per tick
            // take effect.
            toggleMark(player, held, target);
            return true;
        }
        if (target instanceof VillagerVehicleEntity || target instanceof VillagerVehicleCollisionEntity) {
            player.sendSystemMessage(Msg.of("wand.mark_need_passenger", markModeHelp(held)));
            return true;
        }
        return false;
    }

    /**
     * Removes the rider if its UUID is stored, and otherwise adds it when there is room. For
     * example, with [A, B, C] stored, marking B keeps [A, C], and writeMarks puts C into slot 1
     * and clears slot 2; marking D instead hits the limit and changes nothing.
     */
    private static void toggleMark(Player player, ItemStack wand, Entity rider) {
        long tick = player.level().getGameTime();
        String id = rider.getUUID().toString();
        if (duplicateMark(player, id, tick)) return;
        List<String> entries = markEntries(wand);
        List<String> kept = new ArrayList<>();
        // Matches on UUID alone, so a record whose vehicle or seat fields are out of date is still
        // removed.
        for (String entry : entries) if (!entryUuid(entry).equals(id)) kept.add(entry);
        if (kept.size() < entries.size()) {
            writeMarks(wand, kept);
            removeMarkGlow(rider);
            syncWandToOwner(player);
            player.sendSystemMessage(Msg.of("wand.mark_removed", markLabel(rider), kept.size(), MARK_LIMIT));
            return;
        }
        if (entries.size() >= MARK_LIMIT) {
            player.sendSystemMessage(Msg.of("wand.mark_limit", MARK_LIMIT));
            return;
        }
        // A new record goes to the end of the list, after the existing ones.
        entries.add(buildMarkEntry(rider));
        writeMarks(wand, entries);
        applyMarkGlow(rider);
        syncWandToOwner(player);
        player.sendSystemMessage(Msg.of("wand.mark_added", markLabel(rider), entries.size(), MARK_LIMIT));
    }

    /** 同 tick 同玩家同乘客只处理一次：一次玩家操作只报告一条标记变化。 */
    private static boolean duplicateMark(Player player, String targetId, long tick) {
        // Returns true only for the same player, same tick and same target; a different target in
        // the same tick is accepted and replaces the stored record.
        LastMark last = LAST_MARK.get(player.getUUID());
        if (last != null && last.tick() == tick && last.target().equals(targetId)) return true;
        // Pruning runs only when the map holds more than 256 players, and keeps only entries from
        // the last 20 ticks.
        if (LAST_MARK.size() > 256) LAST_MARK.entrySet().removeIf(entry -> tick - entry.getValue().tick() > 20L);
        LAST_MARK.put(player.getUUID(), new LastMark(tick, targetId));
        return false;
    }

    /**
     * 记录格式：UUID|载具实体ID|座位下标|名称标记。
     */
    private static String buildMarkEntry(Entity rider) {
        // Example record: "<uuid>|57|1|type:minecraft.villager". Both vehicle ID and seat stay -1
        // when the rider is not on a villager vehicle, and staleMarkReason treats -1 as unknown.
        int vehicleId = -1;
        int seatIndex = -1;
        if (rider.getVehicle() instanceof VillagerVehicleEntity vehicle) {
            vehicleId = vehicle.getId();
            seatIndex = vehicle.seatIndexFor(rider);
        }
        return rider.getUUID() + MARK_SEP + vehicleId + MARK_SEP + seatIndex
                + MARK_SEP + markNameToken(rider);
    }

    /**
     * 名称快照标记：玩家 = custom:名字；自定义名实体 = custom:自定义名；
     * 其余 = type:命名空间.路径（显示时转为 entity.命名空间.路径 翻译键）；
     * 取不到注册名时退回 custom:名字。
     */
    private static String markNameToken(Entity rider) {
        // Any '|' in a name becomes '/' so that entryUuid, which cuts at the first separator,
        // still finds the UUID. Players are always stored by name, even when they have a custom
        // name.
        if (rider instanceof Player) return "custom:" + rider.getName().getString().replace('|', '/');
        if (rider.hasCustomName() && rider.getCustomName() != null) {
            return "custom:" + rider.getCustomName().getString().replace('|', '/');
        }
        // For a vehicle rider with no custom name, the registry key minecraft:villager becomes
        // "type:minecraft.villager", which markNameComponent turns into the translation key
        // "entity.minecraft.villager".
        ResourceLocation key = EntityType.getKey(rider.getType());
        if (key == null) return "custom:" + rider.getName().getString().replace('|', '/');
        return "type:" + key.getNamespace() + "." + key.getPath();
    }

    /** 把 markNameToken 生成的标记转成显示文本。 */
    private static Component markNameComponent(String token) {
        // Tokens with neither prefix are shown as they are, as literal text.
        if (token.startsWith("custom:")) return Component.literal(token.substring("custom:".length()));
        if (token.startsWith("type:")) return Component.translatable("entity." + token.substring("type:".length()));
        return Component.literal(token);
    }

    /** 当前已标记的记录列表（含定位信息）。 */
    public static List<String> markEntries(ItemStack wand) {
        // Reads slots 0..MARK_LIMIT-1 in order and skips missing or empty ones, so a gap (slot 0
        // empty, slot 1 set) yields a shorter list; the next writeMarks closes the gap.
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < MARK_LIMIT; i++) {
            if (ItemData.has(wand, "Marked" + i)) {
                String value = ItemData.getString(wand, "Marked" + i);
                if (!value.isEmpty()) entries.add(value);
            }
        }
        return entries;
    }

    /** 已标记乘客的 UUID 列表（不含定位信息）。 */
    public static List<String> markedIds(ItemStack wand) {
        // Records from before the separator format, which hold only a UUID, are returned as they
        // are.
        List<String> ids = new ArrayList<>();
        for (String entry : markEntries(wand)) ids.add(entryUuid(entry));
        return ids;
    }

    /**
     * Writes the list into the first slots and removes every slot past its size; entries beyond
     * MARK_LIMIT are not written.
     */
    private static void writeMarks(ItemStack wand, List<String> entries) {
        for (int i = 0; i < MARK_LIMIT; i++) {
            if (i < entries.size()) ItemData.putString(wand, "Marked" + i, entries.get(i));
            else ItemData.remove(wand, "Marked" + i);
        }
    }

    /**
     * With no separator the whole record is taken as the UUID, which is how UUID-only records are
     * read.
     */
    private static String entryUuid(String entry) {
        int index = entry.indexOf(MARK_SEP);
        return index < 0 ? entry : entry.substring(0, index);
    }

    /** 记录某字段：0 = UUID，1 = 载具实体ID，2 = 座位下标，3 = 名称标记。 */
    private static String entryField(String entry, int field) {
        // The limit of 4 keeps any later '|' inside the name field. A missing field gives "", so
        // field 1 of a UUID-only record is "".
        String[] parts = entry.split("\\|", 4);
        return field < parts.length ? parts[field] : "";
    }

    /**
     * An empty or malformed field becomes -1, which the vehicle and seat checks treat as unknown.
     */
    private static int entryInt(String entry, int field) {
        try {
            return Integer.parseInt(entryField(entry, field));
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /** 提示用名字：仅以记录中的名称快照为准。 */
    private static Component entryLabel(String entry) {
        // Uses the stored name snapshot rather than the live entity, so the label still works
        // after the entity has gone.
        String name = entryField(entry, 3);
        return name.isEmpty()
                ? Msg.of("wand.name_bracket", Msg.of("wand.marked_passenger"))
                : Msg.of("wand.name_bracket", markNameComponent(name));
    }

    /**
     * A record that is not a valid UUID makes UUID.fromString throw, and gives null, which callers
     * count as gone. The lookup searches only the given server level.
     */
    private static Entity markEntity(ServerLevel level, String entry) {
        try {
            return level.getEntity(UUID.fromString(entryUuid(entry)));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /** 实体当前显示名，带括号。 */
    private static Component markLabel(Entity entity) {
        // Unlike entryLabel, this uses the live display name, for messages about an entity that is
        // present.
        return Msg.of("wand.name_bracket", entity.getDisplayName());
    }

    /** 标记期间给目标附一段很长的发光（轮廓描边效果）；只是效果显示，过期即消失。 */
    private static void applyMarkGlow(Entity entity) {
        // Only living entities get the outline; other entities can be marked but do not glow.
        if (entity instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.GLOWING, MARK_GLOW_TICKS));
        }
    }

    private static void removeMarkGlow(Entity entity) {
        // Removes the glowing effect whatever applied it, not only the one added by marking.
        if (entity instanceof LivingEntity living) living.removeEffect(MobEffects.GLOWING);
    }

    /**
     * 服务端改写物品数据后，主动把玩家物品栏同步给客户端。
     */
    private static void syncWandToOwner(Player player) {
        // Needed after every server-side change to the marks, so the client sees the new item data
        // while the stack stays in the same slot.
        if (player instanceof ServerPlayer serverPlayer) serverPlayer.inventoryMenu.broadcastChanges();
    }

    /**
     * 服务端每 {@link #MARK_AUDIT_INTERVAL} 刻审计一次这把魔杖的已标记名单，有改动才同步。
     */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs for every wand stack in the player's inventory, not only the held one, and only on
        // the server.
        if (level.isClientSide || !(entity instanceof Player player)) return;
        // With interval 10 and player ID 7, the audit runs when the game time ends in 3 (for
        // example 1003, 1013).
        if ((level.getGameTime() + player.getId()) % MARK_AUDIT_INTERVAL != 0L) return;
        if (player instanceof ServerPlayer owner && owner.level() instanceof ServerLevel serverLevel) {
            if (auditWand(serverLevel, owner, stack)) syncWandToOwner(owner);
        }
    }

    /**
     * 审计一把魔杖：逐条按 staleMarkReason 判定（消失、离开载具、换载具、
     * 座位变动），清除失效记录并在动作栏播报；缺少定位信息的旧记录会被补全。
     * 返回是否改写过名单（调用方负责同步到客户端）。
     */
    private static boolean auditWand(ServerLevel level, ServerPlayer owner, ItemStack wand) {
        // Each record is first checked with staleMarkReason; stale ones lose their glow (if the
        // entity is found) and are collected for one action-bar message. Valid UUID-only records
        // are rebuilt with vehicle and seat. Returns true whenever the list was rewritten,
        // including upgrades with nothing cleared.
        List<String> entries = markEntries(wand);
        if (entries.isEmpty()) return false;
        List<String> kept = new ArrayList<>();
        List<Component> cleared = new ArrayList<>();
        boolean changed = false;
        for (String entry : entries) {
            Entity rider = markEntity(level, entry);
            Component reason = staleMarkReason(entry, rider);
            if (reason != null) {
                if (rider != null) removeMarkGlow(rider);
                cleared.add(Msg.of("wand.mark_cleared_entry", entryLabel(entry), reason));
                changed = true;
                continue;
            }
            // A UUID-only record yields -1 for vehicle and seat, so only the gone and left checks
            // can fail it before it is upgraded here.
            if (entry.indexOf(MARK_SEP) < 0 && rider != null) {
                kept.add(buildMarkEntry(rider));      // 为只有 UUID 的旧记录补上定位信息
                changed = true;
            } else {
                kept.add(entry);
            }
        }
        if (changed) {
            writeMarks(wand, kept);
            if (!cleared.isEmpty()) {
                // 在动作栏提示被清除的标记及原因。
                MutableComponent joined = Component.empty();
                for (int i = 0; i < cleared.size(); i++) {
                    // The list separator goes between entries, never before the first one.
                    if (i > 0) joined.append(Msg.of("wand.list_sep"));
                    joined.append(cleared.get(i));
                }
                // The true flag sends the text to the action bar rather than chat.
                owner.displayClientMessage(Msg.of("wand.mark_cleared", joined, kept.size(), MARK_LIMIT), true);
            }
            return true;
        }
        return false;
    }

    /** 非 null = 这条标记失效的原因文本：实体消失、离开载具、换了载具或换了座位。 */
    private static Component staleMarkReason(String entry, Entity rider) {
        // Checks in order: missing or removed, no longer a villager-vehicle passenger, on another
        // vehicle, in another seat. For example, a record "…|57|1|…" now in vehicle 57 seat 2
        // gives the moved reason, and in vehicle 60 the changed-vehicle reason.
        if (rider == null || rider.isRemoved()) return Msg.of("wand.stale_gone");
        if (!(rider.getVehicle() instanceof VillagerVehicleEntity vehicle) || !isVehiclePassenger(rider)) {
            return Msg.of("wand.stale_left");
        }
        int markedVehicleId = entryInt(entry, 1);
        if (markedVehicleId >= 0 && vehicle.getId() != markedVehicleId) return Msg.of("wand.stale_changed_vehicle");
        int markedSeat = entryInt(entry, 2);
        int nowSeat = vehicle.seatIndexFor(rider);
        // 座位变动才失效；任一方座位未知时不判定。
        if (markedSeat >= 0 && nowSeat >= 0 && markedSeat != nowSeat) return Msg.of("wand.stale_moved");
        return null;
    }

    /**
     * 把已标记的所有乘客传送到点击位置并清空标记名单。落点为点击面外侧的相邻格
     * （点在顶面或底面时为上方一格），被方块挡住时向上寻找可站位置。
     */
    private static void sendMarkedPassengers(Level level, Player player, ItemStack wand,
                                             BlockPos clicked, Direction face) {
        // Teleports every marked entity that can still be found in this level, counts the missing
        // ones, then clears the whole list, including records whose entity was missing.
        List<String> entries = markEntries(wand);
        if (entries.isEmpty()) {
            player.sendSystemMessage(Msg.of("wand.mark_none_yet", markModeHelp(wand)));
            return;
        }
        BlockState clickedState = level.getBlockState(clicked);
        // The check is on the clicked block itself, before the landing cell is worked out.
        if (clickedState.is(ModBlocks.VILLAGER_MATERIAL.get())) {
            // 村民方块不能作为落点。
            player.sendSystemMessage(Msg.of("wand.dest_villager_block"));
            return;
        }
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Top or bottom face gives the cell above; a side face gives the neighbour on that side.
        // For example, the east face of (10,64,5) gives (11,64,5), and the bottom face gives
        // (10,65,5).
        BlockPos standing = face.getAxis() == Direction.Axis.Y ? clicked.above() : clicked.relative(face);

        int moved = 0;
        int gone = 0;
        for (String entry : entries) {
            Entity rider = markEntity(serverLevel, entry);
            if (rider == null || rider.isRemoved()) {
                gone++;
                continue;
            }
            // The rider leaves the vehicle first, so that it teleports on its own rather than with
            // the vehicle.
            if (rider.isPassenger()) rider.unRide();  // 先下车再传送
            // Each rider searches for its spot separately from the same start, so several riders
            // can land in one cell.
            BlockPos feet = findStandSpot(serverLevel, standing, rider);
            double tx = feet.getX() + 0.5;
            double ty = feet.getY();
            double tz = feet.getZ() + 0.5;
            // Players need the server-player teleport; the empty relative set makes the
            // coordinates absolute, and the current yaw and pitch are kept.
            if (rider instanceof ServerPlayer serverPlayer) {
                serverPlayer.teleportTo(serverLevel, tx, ty, tz, java.util.Set.of(),
                        rider.getYRot(), rider.getXRot());
            } else {
                rider.teleportTo(tx, ty, tz);
            }
            // Resetting motion and fall distance keeps momentum and any fall from before the jump
            // out of the arrival.
            rider.setDeltaMovement(Vec3.ZERO);
            rider.fallDistance = 0f;
            removeMarkGlow(rider);
            serverLevel.sendParticles(ParticleTypes.PORTAL, tx, ty + 0.6, tz,
                    24, 0.25, 0.45, 0.25, 0.02);
            moved++;
        }
        writeMarks(wand, new ArrayList<>());            // 标记用完即清空
        syncWandToOwner(player);
        if (moved > 0) {
            // The sound plays only if at least one entity was moved.
            serverLevel.playSound(null, standing.getX() + 0.5, standing.getY() + 0.5, standing.getZ() + 0.5,
                    SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.9f, 1.3f);
        }
        Component tail = gone > 0
                ? Msg.of("wand.passengers_sent_gone", gone)
                : Component.empty();
        player.sendSystemMessage(Msg.of("wand.passengers_sent", moved, clicked.toShortString(), tail));
    }

    /** 从落点起最多向上移四格，直到实体碰撞盒不再与方块相交。 */
    private static BlockPos findStandSpot(ServerLevel level, BlockPos desired, Entity entity) {
        // The post-increment test allows at most four raises. If the start and the three cells
        // above it all collide, the result is start+4, which is returned without being checked.
        BlockPos spot = desired;
        for (int tries = 0; tries++ < 4 && collidesWithBlock(level, spot, entity); ) spot = spot.above();
        return spot;
    }

    /**
     * 把实体碰撞盒移到落点处，判断是否与方块碰撞（其他实体不参与判定）。
     */
    private static boolean collidesWithBlock(ServerLevel level, BlockPos feetPos, Entity entity) {
        // Moves the current box so that its base sits centred on the target cell. For an entity at
        // (3.2, 70, -1.7) and feet cell (10, 64, 5), the shift is (7.3, -6, 6.7).
        AABB box = entity.getBoundingBox().move(
                feetPos.getX() + 0.5 - entity.getX(), feetPos.getY() - entity.getY(),
                feetPos.getZ() + 0.5 - entity.getZ());
        return level.getBlockCollisions(entity, box).iterator().hasNext();
    }

    /**
     * Each corner is stored as three int keys: prefix + "X", "Y" and "Z".
     */
    private static void savePos(ItemStack stack, String prefix, BlockPos pos) {
        ItemData.putInt(stack, prefix + "X", pos.getX());
        ItemData.putInt(stack, prefix + "Y", pos.getY());
        ItemData.putInt(stack, prefix + "Z", pos.getZ());
    }

    /**
     * Does not check whether the keys exist; callers reach it only after the first corner was
     * saved and the second was just saved or checked.
     */
    private static BlockPos readPos(ItemStack stack, String prefix) {
        return new BlockPos(ItemData.getInt(stack, prefix + "X"),
                ItemData.getInt(stack, prefix + "Y"),
                ItemData.getInt(stack, prefix + "Z"));
    }

    /**
     * Rechecks the box, then requires that every villager block in it has connections and that all
     * of them form one graph of two-way links. It then counts modules, takes a snapshot of each
     * block as a component relative to the lowest corner, applies the vehicle rules in order, and
     * only after they all pass builds the entity, loads ammo, removes the blocks and clears the
     * selection.
     */
    private static void assemble(Level level, Player player, ItemStack stack) {
        BlockPos first = readPos(stack, "First");
        BlockPos second = readPos(stack, "Second");
        int minX = Math.min(first.getX(), second.getX());
        int maxX = Math.max(first.getX(), second.getX());
        int minY = Math.min(first.getY(), second.getY());
        int maxY = Math.max(first.getY(), second.getY());
        int minZ = Math.min(first.getZ(), second.getZ());
        int maxZ = Math.max(first.getZ(), second.getZ());
        // 选区每轴最多 32 格；超限时拒绝，但保留选区。
        if (maxX - minX > 31 || maxY - minY > 31 || maxZ - minZ > 31) {
            player.sendSystemMessage(Msg.of("wand.range_too_big_assemble"));
            return;
        }

        Set<BlockPos> candidates = new HashSet<>();
        List<BlockPos> unconnected = new ArrayList<>();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!(level.getBlockEntity(pos) instanceof VillagerMaterialBlockEntity be)) continue;
                    if (be.hasConnections()) candidates.add(pos);
                    else unconnected.add(pos);
                }
            }
        }
        // 选区内有未连接的方块时拒绝组装，并用粒子标出它们。
        if (!unconnected.isEmpty()) {
            if (level instanceof ServerLevel serverLevel) {
                for (BlockPos pos : unconnected) {
                    serverLevel.sendParticles(DustParticleOptions.REDSTONE,
                            pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                            22, 0.34, 0.75, 0.34, 0.02);
                }
            }
            player.sendSystemMessage(Msg.of("wand.asm_unconnected", unconnected.size()));
            return;
        }
        if (candidates.isEmpty()) {
            player.sendSystemMessage(Msg.of("wand.asm_none_connected"));
            return;
        }

        // 连接图：A→B 且 B→A 才算一条合法边，从任一候选广度优先遍历。
        Set<BlockPos> connected = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // The start is an arbitrary set element; since every candidate must end up reachable, the
        // choice does not change the result.
        BlockPos start = candidates.iterator().next();
        connected.add(start);
        queue.add(start);
        while (!queue.isEmpty()) {
            BlockPos current = queue.remove();
            // If a queued position no longer holds a villager block entity, it is skipped without
            // expanding.
            if (!(level.getBlockEntity(current) instanceof VillagerMaterialBlockEntity be)) continue;
            // 按方块实体记录的连接偏移遍历，对方必须记录了反向偏移。
            for (int[] offset : be.getAllConnectionOffsets()) {
                BlockPos next = current.offset(offset[0], offset[1], offset[2]);
                if (!candidates.contains(next) || connected.contains(next)) continue;
                if (level.getBlockEntity(next) instanceof VillagerMaterialBlockEntity neighbour
                        && neighbour.hasConnectionOffset(-offset[0], -offset[1], -offset[2])) {
                    connected.add(next);
                    queue.add(next);
                }
            }
            // 正交同理：单边连接不是合法双向部件边。
            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction);
                if (!candidates.contains(next) || connected.contains(next)
                        || !be.isConnected(direction.ordinal())) continue;
                if (level.getBlockEntity(next) instanceof VillagerMaterialBlockEntity neighbour
                        && neighbour.isConnected(direction.getOpposite().ordinal())) {
                    connected.add(next);
                    queue.add(next);
                }
            }
        }
        // Blocks the search did not reach are marked with particles and counted in the message;
        // nothing is assembled.
        if (connected.size() != candidates.size()) {
            Set<BlockPos> separate = new HashSet<>(candidates);
            separate.removeAll(connected);
            if (level instanceof ServerLevel serverLevel) {
                for (BlockPos pos : separate) {
                    serverLevel.sendParticles(DustParticleOptions.REDSTONE,
                            pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                            22, 0.34, 0.75, 0.34, 0.02);
                }
            }
            player.sendSystemMessage(Msg.of("wand.asm_disconnected", separate.size()));
            return;
        }

        int wheels = 0;
        int gears = 0;
        int driverFrames = 0;
        int seatFrames = 0;
        int headModules = 0;
        int boatDriverFrames = 0;
        int boatSeatFrames = 0;
        int waterPropellers = 0;
        int smallPropellers = 0;
        int ufoModules = 0;
        int ufoCores = 0;
        boolean frame = false;
        boolean propeller = false;
        boolean cannon = false;
        boolean gun = false;
        boolean invalidBoatFrameAngle = false;
        boolean limiterWeaponConflict = false;
        Set<BlockPos> gearPositions = new HashSet<>();
        Set<BlockPos> propellerPositions = new HashSet<>();
        Set<BlockPos> framePositions = new HashSet<>();
        Map<BlockPos, String> modules = new HashMap<>();
        List<VillagerVehicleEntity.ComponentData> components = new ArrayList<>();
        // The minimum corner of the connected blocks becomes the origin for component offsets. For
        // example, blocks at x 10..12 are stored as relative x 0..2.
        int baseX = Integer.MAX_VALUE;
        int baseY = Integer.MAX_VALUE;
        int baseZ = Integer.MAX_VALUE;
        int connectedMaxX = Integer.MIN_VALUE;
        int connectedMaxY = Integer.MIN_VALUE;
        int connectedMaxZ = Integer.MIN_VALUE;
        for (BlockPos pos : connected) {
            baseX = Math.min(baseX, pos.getX());
            baseY = Math.min(baseY, pos.getY());
            baseZ = Math.min(baseZ, pos.getZ());
            connectedMaxX = Math.max(connectedMaxX, pos.getX());
            connectedMaxY = Math.max(connectedMaxY, pos.getY());
            connectedMaxZ = Math.max(connectedMaxZ, pos.getZ());
        }
        // HashSet iteration makes the order of the components list unspecified; each component
        // carries its own offsets.
        for (BlockPos pos : connected) {
            if (!(level.getBlockEntity(pos) instanceof VillagerMaterialBlockEntity be)) continue;
            // Module names are compared as exact strings; each match raises the counter or fills
            // the position set it belongs to.
            String module = be.getModule();
            modules.put(pos, module);
            // One conflicting block is enough to reject the whole vehicle later.
            if (VillagerMaterialBlock.hasLimiterWeaponConflict(module, be.hasTurretLimiterModule())) {
                limiterWeaponConflict = true;
            }
            if (module.equals("车轮")) wheels++;
            if (module.equals("齿轮")) {
                gears++;
                gearPositions.add(pos);
            }
            if (VillagerMaterialBlock.isDriverFrameModule(module)) {
                frame = true;
                driverFrames++;
                if (module.equals("驾驶船架")) boatDriverFrames++;
                // Boat frames are also checked for an allowed angle, for both driver and passenger
                // frames.
                if (VillagerMaterialBlock.isBoatFrameModule(module)
                        && !VillagerMaterialBlock.isBoatFrameAngleAllowed(be.getAngle())) {
                    invalidBoatFrameAngle = true;
                }
                framePositions.add(pos);
            }
            if (VillagerMaterialBlock.isPassengerFrameModule(module)) {
                frame = true;
                seatFrames++;
                if (module.equals("乘坐船架")) boatSeatFrames++;
                if (VillagerMaterialBlock.isBoatFrameModule(module)
                        && !VillagerMaterialBlock.isBoatFrameAngleAllowed(be.getAngle())) {
                    invalidBoatFrameAngle = true;
                }
                framePositions.add(pos);
            }
            if (module.equals("螺旋桨")) {
                propeller = true;
                propellerPositions.add(pos);
            }
            if (module.equals("小螺旋桨")) smallPropellers++;
            if (module.equals("水中螺旋桨")) waterPropellers++;
            if (module.equals("UFO")) ufoModules++;
            if (module.equals("UFO核心")) ufoCores++;
            if (module.equals("大炮")) cannon = true;
            if (module.equals("机枪")) gun = true;
            if (be.hasHeadModule()) headModules++;
            // get2DDataValue gives the horizontal facing index 0 to 3 stored with the component.
            int facing = level.getBlockState(pos).getValue(VillagerMaterialBlock.FACING).get2DDataValue();
            components.add(new VillagerVehicleEntity.ComponentData(
                    pos.getX() - baseX, pos.getY() - baseY, pos.getZ() - baseZ,
                    facing, be.getAngle(), be.getConnectedMask(), be.encodeConnections(), module,
                    be.hasHeadModule(), be.hasTurretLimiterModule(),
                    be.hasSignModule(), be.getSignData().encode(),
                    be.hasGreenRobeModule(), be.hasMobRiding(),
                    be.hasExpressionModule(), be.hasCryingFace(),
                    be.hasArmedOutfitModule(), be.hasBeard(), be.hasSoundModule(),
                    be.getSoundIntervalSeconds(), be.getSoundPlayMode(), be.getSoundTrackSource(),
                    be.getSoundTrackName(), be.hasWhiteRobeModule()));
        }

        // Checks run in a fixed order and the first failure returns with its message; no block has
        // been changed yet.
        if (limiterWeaponConflict) {
            player.sendSystemMessage(Msg.of("wand.asm_limiter_conflict"));
            return;
        }
        if (driverFrames != 1) {
            player.sendSystemMessage(driverFrames == 0
                    ? Msg.of("wand.asm_no_driver")
                    : Msg.of("wand.asm_multi_driver", driverFrames));
            return;
        }
        if (headModules != 1) {
            player.sendSystemMessage(headModules == 0
                    ? Msg.of("wand.asm_no_head")
                    : Msg.of("wand.asm_multi_head", headModules));
            return;
        }

        // 船：必须恰好一个驾驶船架，且不能带普通螺旋桨或 UFO 模块。
        boolean boatVehicle = boatDriverFrames > 0 || boatSeatFrames > 0;
        if (boatVehicle && boatDriverFrames != 1) {
            player.sendSystemMessage(Msg.of("wand.asm_boat_driver"));
            return;
        }
        if (invalidBoatFrameAngle) {
            player.sendSystemMessage(Msg.of("wand.asm_boat_angle"));
            return;
        }
        // 水中螺旋桨只能用于船；普通螺旋桨不能用于船。
        if (!boatVehicle && waterPropellers > 0) {
            player.sendSystemMessage(Msg.of("wand.asm_water_prop_land"));
            return;
        }
        if (boatVehicle && propeller) {
            player.sendSystemMessage(Msg.of("wand.asm_boat_prop"));
            return;
        }
        if (boatVehicle && ufoModules > 0) {
            player.sendSystemMessage(Msg.of("wand.asm_boat_ufo"));
            return;
        }
        if (boatVehicle && ufoCores > 0) {
            player.sendSystemMessage(Msg.of("wand.asm_boat_ufo_core"));
            return;
        }

        // UFO 模块严格过半才算 UFO 载具，此时需恰好一个核心。
        boolean ufoVehicle = ufoModules * 2 > connected.size();
        if (ufoVehicle && ufoCores != 1) {
            player.sendSystemMessage(ufoCores == 0
                    ? Msg.of("wand.asm_ufo_no_core")
                    : Msg.of("wand.asm_ufo_multi_core", ufoCores));
            return;
        }
        if (!ufoVehicle && ufoCores > 0) {
            // 非 UFO 载具不能带 UFO 核心。
            player.sendSystemMessage(Msg.of("wand.asm_ufo_core_minority", ufoModules, connected.size()));
            return;
        }

        // The gear path is required only when a frame and a regular propeller are both present.
        if (frame && propeller && !hasGearBridge(level, connected, modules, propellerPositions, framePositions, gearPositions)) {
            player.sendSystemMessage(Msg.of("wand.asm_gear_bridge"));
            return;
        }

        // Centre of the connected box in block units: baseX 10 and maxX 12 give (10+12+1)/2 =
        // 11.5, the middle of three blocks. The entity sits at baseY, the bottom layer.
        double cx = (baseX + connectedMaxX + 1) / 2.0;
        double cz = (baseZ + connectedMaxZ + 1) / 2.0;
        VillagerVehicleEntity vehicle = new VillagerVehicleEntity(level, cx, baseY, cz);
        vehicle.setYRot(0);
        vehicle.setAssemblyOrigin(baseX, baseY, baseZ);
        // A build with wheels or a propeller but no frame module is still flagged as framed.
        vehicle.setFrame(frame || wheels > 0 || propeller);
        vehicle.setWheels(wheels);
        vehicle.setPropeller(propeller);
        vehicle.setGear(gears);
        vehicle.setCannon(cannon);
        vehicle.setMachineGun(gun);
        // Capped at 12: 3 gears + 8 blocks gives 11, and 2 gears + 15 blocks gives 12.
        vehicle.setQuality(Math.min(12, gears + connected.size()));
        vehicle.setComponents(components);
        for (BlockPos pos : connected) {
            // Ammo is read before the blocks are removed, because clearAssembledVillager deletes
            // the block entities.
            if (level.getBlockEntity(pos) instanceof VillagerMaterialBlockEntity be && be.hasAmmoStorage()) vehicle.loadAmmoFromBlock(be);
        }

        // The blocks are removed before the vehicle is added, so the new entity does not spawn
        // overlapping its own source blocks.
        for (BlockPos pos : connected) clearAssembledVillager(level, pos);
        level.addFreshEntity(vehicle);
        clearSelection(stack);

        // 螺旋桨提示：螺旋桨与小螺旋桨的数量。
        int propellerCount = propellerPositions.size();
        Component propellerHint = propellerCount == 0
                ? Component.empty()
                : Msg.of("wand.asm_prop_hint", propellerCount, smallPropellers);
        // UFO 提示：模块是否过半决定能否飞行。
        Component ufoHint = Component.empty();
        if (ufoModules > 0) {
            // Uses the same strict-majority test as the UFO rule above, so the hint matches how
            // the vehicle was classified.
            boolean ufoFlight = ufoModules * 2 > connected.size();
            ufoHint = ufoFlight
                    ? Msg.of("wand.asm_ufo_hint_flying", ufoModules, connected.size())
                    : Msg.of("wand.asm_ufo_hint_minority", ufoModules, connected.size());
        }
        // 船提示：水中螺旋桨个数。
        Component boatHint = boatVehicle
                ? Msg.of("wand.asm_boat_hint", waterPropellers)
                : Component.empty();
        player.sendSystemMessage(Msg.of("wand.asm_success",
                connected.size(), seatFrames, propellerHint, ufoHint, boatHint));
    }

    /** 移除已组装的双格村民方块：不掉落、不通知邻居。 */
    private static void clearAssembledVillager(Level level, BlockPos root) {
        // Treats root as the lower half. Each half is removed only if it is a villager block with
        // the expected HALF value, the lower block entity is removed first, and when neither half
        // matches the method does nothing.
        BlockPos upper = root.above();
        BlockState lowerState = level.getBlockState(root);
        BlockState upperState = level.getBlockState(upper);
        boolean lowerIsVillager = lowerState.is(ModBlocks.VILLAGER_MATERIAL.get())
                && lowerState.getValue(VillagerMaterialBlock.HALF) == DoubleBlockHalf.LOWER;
        boolean upperIsVillager = upperState.is(ModBlocks.VILLAGER_MATERIAL.get())
                && upperState.getValue(VillagerMaterialBlock.HALF) == DoubleBlockHalf.UPPER;
        if (!lowerIsVillager && !upperIsVillager) return;
        if (lowerIsVillager) level.removeBlockEntity(root);
        // UPDATE_CLIENTS sends the change to clients, UPDATE_KNOWN_SHAPE skips neighbour shape
        // updates, and UPDATE_SUPPRESS_DROPS prevents item drops.
        int silentUpdate = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS;
        if (upperIsVillager) level.setBlock(upper, Blocks.AIR.defaultBlockState(), silentUpdate);
        if (lowerIsVillager) level.setBlock(root, Blocks.AIR.defaultBlockState(), silentUpdate);
    }

    /** 任一螺旋桨能否通过双向连接、经过齿轮到达框架。 */
    private static boolean hasGearBridge(Level level, Set<BlockPos> connected,
                                         Map<BlockPos, String> modules, Set<BlockPos> propellers,
                                         Set<BlockPos> frames, Set<BlockPos> gears) {
        // Runs one breadth-first search per propeller over connected blocks, using the same
        // two-way face and offset links as assemble. gearSeen is set once any gear is dequeued in
        // that search; a frame dequeued after that returns true. A frame dequeued before any gear
        // does not count and, already visited, is not checked again.
        for (BlockPos propeller : propellers) {
            Set<BlockPos> visited = new HashSet<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(propeller);
            visited.add(propeller);
            boolean gearSeen = false;
            while (!queue.isEmpty()) {
                BlockPos current = queue.remove();
                if (gears.contains(current)) gearSeen = true;
                if (gearSeen && frames.contains(current)) return true;
                if (!(level.getBlockEntity(current) instanceof VillagerMaterialBlockEntity be)) continue;
                for (Direction direction : Direction.values()) {
                    BlockPos next = current.relative(direction);
                    if (!connected.contains(next) || visited.contains(next) || !be.isConnected(direction.ordinal())) continue;
                    if (level.getBlockEntity(next) instanceof VillagerMaterialBlockEntity neighbour
                            && neighbour.isConnected(direction.getOpposite().ordinal())) {
                        visited.add(next);
                        queue.add(next);
                    }
                }
                for (int[] offset : be.getAllConnectionOffsets()) {
                    BlockPos next = current.offset(offset[0], offset[1], offset[2]);
                    if (!connected.contains(next) || visited.contains(next)) continue;
                    if (level.getBlockEntity(next) instanceof VillagerMaterialBlockEntity neighbour
                            && neighbour.hasConnectionOffset(-offset[0], -offset[1], -offset[2])) {
                        visited.add(next);
                        queue.add(next);
                    }
                }
            }
        }
        // Reached when no propeller search found a frame after a gear, or when the propeller set
        // is empty.
        return false;
    }
}

/*
 * Places and springs ambush traps built from tagged skeleton horses. Each server tick, every
 * non-spectator player in the Nether has a chance to cause a trap horse to be placed on standable
 * floor 24 to 96 blocks away. Every twentieth tick, every level is scanned for tagged horses, and
 * any horse with a non-spectator player within 10 blocks is detonated. Detonation removes the
 * horse, causes an explosion, summons up to four armoured riders aimed at that player, and awards
 * an advancement to players nearby. The only state that marks a trap is the boolean in the horse's
 * persistent data, and the static tick counter is shared by every level.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 无头骑士陷阱。带标记的骷髅马会在下界玩家附近自然刷新；玩家靠近后引爆，
 * 并召唤一队披甲附魔的无头骑士伏击。
 */
public final class DullahanTrapSpawner {

    /**
     * Key of the boolean in the horse's persistent data; spawnTrapHorse sets it, isTrapHorse reads
     * it and detonateTrap removes it.
     */
    private static final String TRAP_TAG = "NetherarmyDullahanTrap";

    /** 自然刷新：每 tick 每名下界玩家的判定概率为 1/10000。 */
    private static final int SPAWN_CHANCE_DENOMINATOR = 10_000;
    /**
     * The distance is drawn inclusively: nextInt(96 - 24 + 1) yields 0..72, so traps land 24 to 96
     * blocks away.
     */
    private static final int MIN_TRAP_DISTANCE = 24;
    private static final int MAX_TRAP_DISTANCE = 96;

    /**
     * Squared distance, so a player within 10 blocks of the horse sets the trap off.
     */
    private static final double TRIGGER_DISTANCE_SQR = 100.0D;
    /**
     * Trap scans run on every tick where tickCounter is a multiple of 20.
     */
    private static final int TRAP_SCAN_INTERVAL = 20;
    private static final float TRAP_EXPLOSION_POWER = 4.0F;

    /** 触发后伏击的无头骑士数量。 */
    private static final int RIDER_COUNT = 4;
    /**
     * Each rider's spawn column lies 3 to 4 blocks from the detonation point before the floor
     * search.
     */
    private static final double RIDER_RING_MIN = 3.0D;
    private static final double RIDER_RING_MAX = 4.0D;

    /**
     * Half-width of an axis-aligned cube, not a sphere radius, so players near the cube's corners
     * are included too.
     */
    private static final double AWARD_RADIUS = 20.0D;

    /** 扫描落点的最高起点，避免落在下界屋顶上。 */
    private static final int ROOF_SCAN_TOP = 126;

    /**
     * Static and shared by every level, so scans in all dimensions fall on the same ticks.
     */
    private static int tickCounter;

    private DullahanTrapSpawner() {
    }

    /**
     * Natural placement is rolled every tick, but only in the Nether, while trap detection runs in
     * every level on scan ticks.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;
        boolean scanTick = tickCounter % TRAP_SCAN_INTERVAL == 0;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            if (level.dimension() == Level.NETHER) {
                rollNaturalTraps(level);
            }
            if (scanTick) {
                triggerDueTraps(level);
            }
        }
    }

    /**
     * 每名非旁观玩家都有 1/{@value #SPAWN_CHANCE_DENOMINATOR} 的概率，在其身旁
     * 一段距离外落下一个陷阱。和平难度或关闭 {@code doMobSpawning} 时不刷新。
     */
    private static void rollNaturalTraps(ServerLevel level) {
        // In Peaceful or with doMobSpawning off, no traps are placed, though traps already present
        // can still be triggered.
        if (level.getDifficulty() == Difficulty.PEACEFUL
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
            return;
        }

        RandomSource random = level.getRandom();
        for (ServerPlayer player : level.players()) {
            // Each eligible player gets an independent 1-in-10000 roll per tick, so several traps
            // can be placed in one tick.
            if (player.isSpectator() || random.nextInt(SPAWN_CHANCE_DENOMINATOR) != 0) {
                continue;
            }
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int distance = MIN_TRAP_DISTANCE + random.nextInt(MAX_TRAP_DISTANCE - MIN_TRAP_DISTANCE + 1);
            // Polar offset from the player: for angle 0 and distance 30, x is floor(playerX + 30)
            // and z stays on the player's row.
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            // The 5-by-5 block area around the column must be loaded, so the floor search never
            // reads unloaded chunks.
            if (!level.hasChunksAt(x - 2, z - 2, x + 2, z + 2)) {
                continue;
            }

            // The scan starts at or below 126, so the floor found lies under the Nether roof
            // rather than on top of it.
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, defaultScanTop(level), z);
            if (!findStandableFloor(level, pos)) {
                continue;
            }
            // The horse stands centred on the block, at the height of the air cell above the
            // ground that was found.
            spawnTrapHorse(level, pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
                    MobSpawnType.EVENT, "自然刷新（目击玩家 " + player.getGameProfile().getName() + "）");
        }
    }

    /**
     * 在 {@code at} 附近寻找一块可站立的地面生成一个陷阱。从目标点上方 8 格向下扫描，
     * 找不到则随机偏移重试八次，全部落空才返回 false。
     */
    public static boolean spawnTrapHorseAt(ServerLevel level, Vec3 at, RandomSource random) {
        // The search starts 8 blocks above the target, clamped to two below build height, so a
        // target just under a ledge can land on top of it.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                Mth.floor(at.x),
                Math.min(Mth.floor(at.y) + 8, level.getMaxBuildHeight() - 2),
                Mth.floor(at.z));

        boolean found = findStandableFloor(level, pos);
        // Up to eight retries, each 1 to 3 blocks away in a random direction; findStandableFloor
        // clamps each new start height itself.
        for (int attempt = 0; attempt < 8 && !found; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            double distance = 1.0D + random.nextDouble() * 2.0D;
            pos.setX(Mth.floor(at.x + Math.cos(angle) * distance));
            pos.setZ(Mth.floor(at.z + Math.sin(angle) * distance));
            pos.setY(Mth.floor(at.y) + 8);
            found = findStandableFloor(level, pos);
        }
        if (!found) {
            return false;
        }

        return spawnTrapHorse(level, pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
                MobSpawnType.COMMAND, "指令");
    }

    /**
     * Returns false if the horse cannot be created or the level rejects it, and logs only on
     * success.
     */
    private static boolean spawnTrapHorse(ServerLevel level, double x, double y, double z,
                                          MobSpawnType spawnType, String sourceLabel) {
        SkeletonHorse horse = EntityType.SKELETON_HORSE.create(level);
        if (horse == null) {
            return false;
        }
        horse.setPos(x, y, z);
        // Persistence stops the trap horse from despawning while it waits for a player.
        horse.setPersistenceRequired();
        horse.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(x, y, z)), spawnType, null);
        // The tag is written before addFreshEntity, so the horse is never in the level untagged.
        horse.getPersistentData().putBoolean(TRAP_TAG, true);
        if (!level.addFreshEntity(horse)) {
            return false;
        }
        GeneratedMod.LOGGER.info("[netherarmy] 无头骑士陷阱{}落地于 {}（维度 {}）",
                sourceLabel, new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z)).toShortString(),
                level.dimension().location());
        return true;
    }

    static boolean isTrapHorse(SkeletonHorse horse) {
        return horse.getPersistentData().getBoolean(TRAP_TAG);
    }

    private static void triggerDueTraps(ServerLevel level) {
        // The box spans ±30,000,000 horizontally and the full build height, so every loaded
        // skeleton horse in the level is tested.
        AABB wholeLevel = new AABB(-30_000_000, level.getMinBuildHeight(), -30_000_000,
                30_000_000, level.getMaxBuildHeight(), 30_000_000);
        List<SkeletonHorse> traps = level.getEntitiesOfClass(SkeletonHorse.class, wholeLevel,
                horse -> !horse.isRemoved() && isTrapHorse(horse));
        for (SkeletonHorse trap : traps) {
            // A trap with no non-spectator player in range is left alone until a later scan.
            ServerPlayer victim = nearestTriggerPlayer(level, trap);
            if (victim == null) {
                continue;
            }
            detonateTrap(level, trap, victim);
        }
    }

    /** 引爆一只陷阱马：移除它、制造爆炸、召唤伏击骑士并颁发进度。 */
    private static void detonateTrap(ServerLevel level, SkeletonHorse trap, ServerPlayer victim) {
        // The position is read before discard so the explosion and riders can still use it.
        double x = trap.getX();
        double y = trap.getY();
        double z = trap.getZ();
        // 先去掉标记再丢弃，避免被再次当作陷阱处理
        trap.getPersistentData().remove(TRAP_TAG);
        trap.discard();

        // No source entity is given; the TNT interaction lets the blast damage blocks as TNT
        // would.
        level.explode(null, x, y, z, TRAP_EXPLOSION_POWER, Level.ExplosionInteraction.TNT);
        // The riders are aimed at the triggering player, whose target is set in spawnArmedRider.
        int riders = summonArmedRiders(level, new Vec3(x, y, z), victim, level.getRandom());
        awardEncounter(level, new Vec3(x, y, z));
        // victim can be null because detonateNearbyTraps passes its argument through unchecked.
        GeneratedMod.LOGGER.info("[netherarmy] 无头骑士陷阱被玩家 {} 引爆于 ({}, {}, {})，伏击骑士 {} 名",
                victim == null ? "（无人）" : victim.getGameProfile().getName(),
                Mth.floor(x), Mth.floor(y), Mth.floor(z), riders);
    }

    /**
     * 引爆 {@code origin} 附近 64 格内的所有无头骑士陷阱。返回被引爆的陷阱数量。
     */
    public static int detonateNearbyTraps(ServerLevel level, Vec3 origin, ServerPlayer victim) {
        // The cube only narrows the entity query; the exact 64-block sphere test comes in the loop
        // below.
        AABB area = new AABB(origin.x - 64.0D, origin.y - 64.0D, origin.z - 64.0D,
                origin.x + 64.0D, origin.y + 64.0D, origin.z + 64.0D);
        List<SkeletonHorse> traps = level.getEntitiesOfClass(SkeletonHorse.class, area,
                horse -> !horse.isRemoved() && isTrapHorse(horse));
        int detonated = 0;
        for (SkeletonHorse trap : traps) {
            // Example: a trap at offset (60, 0, 30) lies inside the cube but has squared distance
            // 4500 > 4096, so it is skipped.
            if (trap.distanceToSqr(origin) <= 64.0D * 64.0D) {
                detonateTrap(level, trap, victim);
                detonated++;
            }
        }
        return detonated;
    }

    /** 触发半径内离陷阱最近的非旁观玩家；没有则返回 null。 */
    private static ServerPlayer nearestTriggerPlayer(ServerLevel level, SkeletonHorse trap) {
        ServerPlayer nearest = null;
        double nearestDistanceSqr = Double.MAX_VALUE;
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }
            double distanceSqr = trap.distanceToSqr(player);
            // Both tests must hold: within 10 blocks and closer than the best player so far.
            if (distanceSqr <= TRIGGER_DISTANCE_SQR && distanceSqr < nearestDistanceSqr) {
                nearest = player;
                nearestDistanceSqr = distanceSqr;
            }
        }
        return nearest;
    }

    /**
     * 在 {@code center} 周围一圈召唤 {@value #RIDER_COUNT} 名武装骑士，返回成功生成的数量。
     */
    public static int summonArmedRiders(ServerLevel level, Vec3 center, ServerPlayer victim,
                                        RandomSource random) {
        int spawned = 0;
        for (int i = 0; i < RIDER_COUNT; i++) {
            // Rider i starts at quarter-turn i and adds up to 0.8 rad of jitter, so the riders are
            // spread over four quadrants; rider 1 lands between π/2 and π/2 + 0.8.
            double angle = i * Math.PI / 2.0D + random.nextDouble() * 0.8D;
            double distance = RIDER_RING_MIN + random.nextDouble() * (RIDER_RING_MAX - RIDER_RING_MIN);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                    Mth.floor(center.x + Math.cos(angle) * distance),
                    Mth.floor(center.y) + 2,
                    Mth.floor(center.z + Math.sin(angle) * distance));

            boolean ok = findStandableFloor(level, pos)
                    && spawnArmedRider(level, pos, victim, random) != null;
            // Only the first rider gets a second try, straight under the detonation point; later
            // failures are just left out of the count.
            if (!ok && i == 0 && spawned == 0) {
                // 第一名也要有位置——落到中心脚下硬兜底一次
                pos.setX(Mth.floor(center.x));
                pos.setZ(Mth.floor(center.z));
                pos.setY(Mth.floor(center.y) + 2);
                if (findStandableFloor(level, pos)) {
                    ok = spawnArmedRider(level, pos, victim, random) != null;
                }
            }
            if (ok) {
                spawned++;
            }
        }
        return spawned;
    }

    /** 在落点生成一名整装骑士（身体、坐骑与头颅），任一部分失败则返回 null。 */
    public static DullahanBody spawnArmedRider(ServerLevel level, BlockPos.MutableBlockPos floorPos,
                                               LivingEntity target,
                                               RandomSource random) {
        // All three parts are created before any is added, so a null result leaves nothing in the
        // level.
        DullahanBody body = GeneratedMod.DULLAHAN_BODY.get().create(level);
        DullahanHorse horse = GeneratedMod.DULLAHAN_HORSE.get().create(level);
        DullahanHead head = GeneratedMod.DULLAHAN_HEAD.get().create(level);
        if (body == null || horse == null || head == null) {
            return null;
        }
        // A single roll with a 40% chance of netherite gear, shared by the body's gear and the
        // head's helmet.
        boolean netherite = random.nextFloat() < 0.40F;
        double x = floorPos.getX() + 0.5D;
        double y = mountSpawnY(level, floorPos);
        double z = floorPos.getZ() + 0.5D;
        // Riders aimed at a player count as an event spawn, and all others as mob-summoned.
        MobSpawnType spawnType = target instanceof ServerPlayer ? MobSpawnType.EVENT : MobSpawnType.MOB_SUMMONED;

        body.moveTo(x, y, z, random.nextFloat() * 360.0F - 180.0F, 0.0F);
        body.finalizeSpawn(level, level.getCurrentDifficultyAt(floorPos), spawnType, null);
        equipTrapBody(level, body, random, netherite);
        // Each part is added in turn, and any part already added is discarded if a later one
        // fails, so no partial rider remains.
        if (!level.addFreshEntity(body)) {
            return null;
        }

        horse.moveTo(x, y, z, body.getYRot(), 0.0F);
        horse.setPersistenceRequired();
        horse.finalizeSpawn(level, level.getCurrentDifficultyAt(floorPos), spawnType, null);
        horse.setBodyArmorItem(new ItemStack(Items.IRON_HORSE_ARMOR));
        if (!level.addFreshEntity(horse)) {
            body.discard();
            return null;
        }

        // The head starts one block above the body and, like the horse, faces the body's random
        // yaw.
        head.moveTo(x, y + 1.0D, z, body.getYRot(), 0.0F);
        head.setPersistenceRequired();
        head.finalizeSpawn(level, level.getCurrentDifficultyAt(floorPos), spawnType, null);
        equipTrapHead(level, head, random, netherite);
        if (!level.addFreshEntity(head)) {
            horse.discard();
            body.discard();
            return null;
        }

        // The body's group id is copied to the horse and head so the three share one id.
        UUID groupId = DullahanBody.ensureGroupId(body);
        DullahanBody.setGroupId(horse, groupId);
        DullahanBody.setGroupId(head, groupId);

        // Forced riding stacks the parts in order: the body on the horse, then the head on the
        // body.
        body.startRiding(horse, true);
        head.startRiding(body, true);

        // A null target leaves the body and horse to pick their own targets.
        if (target != null) {
            body.setTarget(target);
            horse.setTarget(target);
        }
        return body;
    }

    private static void equipTrapBody(ServerLevel level, DullahanBody body, RandomSource random,
                                      boolean netherite) {
        ItemStack chest = new ItemStack(netherite ? Items.NETHERITE_CHESTPLATE : Items.IRON_CHESTPLATE);
        ItemStack legs = new ItemStack(netherite ? Items.NETHERITE_LEGGINGS : Items.IRON_LEGGINGS);
        ItemStack feet = new ItemStack(netherite ? Items.NETHERITE_BOOTS : Items.IRON_BOOTS);
        ItemStack sword = new ItemStack(netherite ? Items.NETHERITE_SWORD : Items.IRON_SWORD);

        // Each armour piece and the sword get 1 to 3 enchantment draws, each at that enchantment's
        // max level.
        enchantAtMaxLevel(level, random, chest, EquipmentSlot.CHEST, 1 + random.nextInt(3));
        enchantAtMaxLevel(level, random, legs, EquipmentSlot.LEGS, 1 + random.nextInt(3));
        enchantAtMaxLevel(level, random, feet, EquipmentSlot.FEET, 1 + random.nextInt(3));
        enchantAtMaxLevel(level, random, sword, EquipmentSlot.MAINHAND, 1 + random.nextInt(3));

        body.setItemSlot(EquipmentSlot.CHEST, chest);
        body.setItemSlot(EquipmentSlot.LEGS, legs);
        body.setItemSlot(EquipmentSlot.FEET, feet);
        body.setItemSlot(EquipmentSlot.MAINHAND, sword);
        // 换上武器后按新武器重新评估攻击方式
        body.reassessWeaponGoal();
        // Ten percent of the time the offhand holds a totem; otherwise it holds a shield.
        body.setItemSlot(EquipmentSlot.OFFHAND, rollOffhandItem(level, random));
    }

    private static void equipTrapHead(ServerLevel level, DullahanHead head, RandomSource random,
                                      boolean netherite) {
        ItemStack helmet = new ItemStack(netherite ? Items.NETHERITE_HELMET : Items.IRON_HELMET);
        enchantAtMaxLevel(level, random, helmet, EquipmentSlot.HEAD, 1 + random.nextInt(3));
        // 头盔不掉落
        head.setItemSlot(EquipmentSlot.HEAD, helmet);
        head.setDropChance(EquipmentSlot.HEAD, 0.0F);
    }

    private static ItemStack rollOffhandItem(ServerLevel level, RandomSource random) {
        // Example: a roll of 0.05 gives a totem; a roll of 0.5 gives a shield with PROTECTOR at
        // max level, plus a 50% chance of 1 or 2 more draws at random levels.
        if (random.nextFloat() < 0.10F) {
            return new ItemStack(Items.TOTEM_OF_UNDYING);
        }
        ItemStack shield = new ItemStack(Items.SHIELD);
        // Both lookups throw if the enchantment registry or the PROTECTOR key is missing.
        Holder<Enchantment> protector = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(GeneratedMod.PROTECTOR);
        shield.enchant(protector, protector.value().getMaxLevel());
        if (random.nextFloat() < 0.50F) {
            enchantAtRandomLevel(level, random, shield, EquipmentSlot.OFFHAND, 1 + random.nextInt(2));
        }
        return shield;
    }

    private static void enchantAtMaxLevel(ServerLevel level, RandomSource random, ItemStack stack,
                                          EquipmentSlot slot, int upTo) {
        applyEnchantments(level, random, stack, slot, upTo, true);
    }

    private static void enchantAtRandomLevel(ServerLevel level, RandomSource random, ItemStack stack,
                                             EquipmentSlot slot, int upTo) {
        applyEnchantments(level, random, stack, slot, upTo, false);
    }

    /**
     * Candidates are the registry enchantments that fit both the item and the slot, without the
     * two curses. Each draw removes one candidate at random. A draw that clashes with an
     * enchantment already applied in this call is thrown away but still uses up a draw, so up to
     * upTo enchantments are applied, and none if the candidate list is empty.
     */
    private static void applyEnchantments(ServerLevel level, RandomSource random, ItemStack stack,
                                          EquipmentSlot slot, int upTo, boolean maxLevel) {
        HolderLookup.RegistryLookup<Enchantment> registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        List<Holder.Reference<Enchantment>> candidates = new ArrayList<>();
        for (Holder.Reference<Enchantment> holder : registry.listElements().toList()) {
            Enchantment enchantment = holder.value();
            // 绑定诅咒与消失诅咒永远不抽
            if (holder.is(Enchantments.BINDING_CURSE) || holder.is(Enchantments.VANISHING_CURSE)) {
                continue;
            }
            if (enchantment.canEnchant(stack) && enchantment.matchingSlot(slot)) {
                candidates.add(holder);
            }
        }

        List<Holder.Reference<Enchantment>> applied = new ArrayList<>();
        for (int i = 0; i < upTo && !candidates.isEmpty(); i++) {
            Holder.Reference<Enchantment> pick = candidates.remove(random.nextInt(candidates.size()));
            boolean conflict = false;
            for (Holder.Reference<Enchantment> existing : applied) {
                if (!Enchantment.areCompatible(existing, pick)) {
                    conflict = true;
                    break;
                }
            }
            if (conflict) {
                continue;
            }
            // At random level the roll is uniform in 1..max: for an enchantment whose max is 4, 1
            // + nextInt(4) yields 1 to 4.
            int levelValue = maxLevel
                    ? pick.value().getMaxLevel()
                    : 1 + random.nextInt(pick.value().getMaxLevel());
            stack.enchant(pick, levelValue);
            applied.add(pick);
        }
    }

    /** 给引爆点附近的非旁观玩家颁发伏击进度。 */
    private static void awardEncounter(ServerLevel level, Vec3 center) {
        // If the advancement is not loaded, nothing is awarded and detonation goes on without it.
        AdvancementHolder advancement = level.getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("netherarmy", "dullahan_ambush"));
        if (advancement == null) {
            return;
        }
        AABB area = new AABB(center.x - AWARD_RADIUS, center.y - AWARD_RADIUS, center.z - AWARD_RADIUS,
                center.x + AWARD_RADIUS, center.y + AWARD_RADIUS, center.z + AWARD_RADIUS);
        // Every non-spectator player in the 40-block cube around the blast gets the criterion, not
        // only the one who set it off.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, area, p -> !p.isSpectator())) {
            player.getAdvancements().award(advancement, "encountered_trap");
        }
    }

    /** 自然刷新时向下扫描的起始高度。 */
    private static int defaultScanTop(ServerLevel level) {
        // In a level with build height 256 this is min(126, 254) = 126; lower levels start two
        // blocks under their top.
        return Math.min(ROOF_SCAN_TOP, level.getMaxBuildHeight() - 2);
    }

    /** 坐骑落点：落点上方两格都可穿行时抬高一格，否则用落点高度。 */
    private static double mountSpawnY(ServerLevel level, BlockPos floorPos) {
        // Example: for floor y = 64 where y 65 and 66 both pass through, the mount spawns at 65;
        // otherwise it spawns at 64.
        BlockPos above = floorPos.above();
        if (passesThrough(level, above) && passesThrough(level, above.above())) {
            return floorPos.getY() + 1.0D;
        }
        return floorPos.getY();
    }

    /**
     * 从 {@code pos.getY()} 向下扫到最低建造高度：找第一个脚下方块阻挡移动且无流体、
     * 本格与上方一格均可穿行的位置，找到时 {@code pos} 停在该处。
     */
    private static boolean findStandableFloor(ServerLevel level, BlockPos.MutableBlockPos pos) {
        // Scanning stops one above the minimum height, so pos.below() never leaves the build
        // range.
        int top = Math.min(pos.getY(), level.getMaxBuildHeight() - 2);
        int bottom = level.getMinBuildHeight() + 1;
        for (int y = top; y >= bottom; y--) {
            pos.setY(y);
            // A standable spot has solid ground with no fluid below, and two clear cells for the
            // feet and head; on failure pos is left at the bottom height.
            BlockState ground = level.getBlockState(pos.below());
            if (ground.blocksMotion()
                    && ground.getFluidState().isEmpty()
                    && passesThrough(level, pos)
                    && passesThrough(level, pos.above())) {
                return true;
            }
        }
        return false;
    }

    private static boolean passesThrough(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Example: air or grass passes, while water or lava fails even though neither blocks
        // motion.
        return !state.blocksMotion() && state.getFluidState().isEmpty();
    }
}

/*
 * Seeds generated villages with a court of maid entities and decides how players may interact with
 * them. Chunk loads that reference a village structure are queued, and each server tick drains up
 * to four entries. Each entry is resolved to its structure start and recorded in saved data so a
 * village is handled once, then a king or queen is spawned along with guards linked to that ruler.
 * Maids flagged as village maids get their persistence, task, health cap and speed reapplied when
 * they join a level. Entity interactions send contracts, writs, decrees and food to dedicated
 * handlers and block most other use.
 */
package cn.ixvemex.generated.touhoumaidbell;

import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement.TextChatBubbleData;
import com.github.tartaricacid.touhoulittlemaid.entity.info.models.ServerMaidModels;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RoyalVillageEvents {

    private static final Logger LOGGER = LoggerFactory.getLogger("touhou_maid_bell:royal");
    private static final TextColor PINK = TextColor.fromRgb(0xFF9EC7);
    /**
     * One of these keys is picked at random as the maid's chat bubble when a contract tames her.
     */
    private static final String[] CONTRACT_KEYS = {
            "chat.touhou_maid_bell.contract.loyal_1",
            "chat.touhou_maid_bell.contract.loyal_2"};

    public static final int COURT_SCAN_RADIUS = 64;
    public static final int SIEGE_RADIUS = 64;
    /**
     * Cumulative affinity exp needed to leave each level, indexed by the current level: level 0
     * needs 10, level 1 needs 30, level 2 needs 60, so the array length of 3 is the top level.
     */
    public static final int[] AFFINITY_EXP = {10, 30, 60};
    /**
     * Caps the village chunks handled per tick, spreading structure lookups and spawning over
     * several ticks.
     */
    private static final int VILLAGE_BUDGET_PER_TICK = 4;
    /**
     * 2400 ticks, which is two minutes at 20 ticks per second.
     */
    public static final int WRIT_DURATION_TICKS = 20 * 120;
    public static final int WRIT_SPEAK_BEFORE_TICKS = 20 * 5;

    private record PendingVillage(ServerLevel level, ChunkPos chunk) {}

    /**
     * Filled by onChunkLoad and drained by onServerTick; entries hold only a chunk position, so
     * the chunk is looked up again when processed.
     */
    private static final Deque<PendingVillage> QUEUE = new ArrayDeque<>();

    private RoyalVillageEvents() {}

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ChunkAccess chunk = event.getChunk();
        // Cheap early exit before the structure registry is consulted.
        if (!chunk.hasAnyStructureReferences()) {
            return;
        }
        Structure village = villageReference(level, chunk);
        if (village == null) return;
        // Every chunk of a village can queue its own entry; processVillage collapses these through
        // the saved-data key.
        QUEUE.add(new PendingVillage(level, chunk.getPos()));
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide || !(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof EntityMaid maid)) return;
        if (!RoyalFlags.isVillageMaid(maid)) return;
        maid.setPersistenceRequired();
        maid.setCanPickUpLoot(false);
        TaskManager.findTask(ModContent.ROYAL_UID).ifPresent(maid::setTask);
        // The cap is reapplied before health is clamped, so a maid saved with more health than the
        // current cap is trimmed to it.
        RoyalFlags.applyHealthCap(maid);
        RoyalFlags.restoreRoyalSpeed(maid);
        if (maid.getHealth() > maid.getMaxHealth()) {
            maid.setHealth(maid.getMaxHealth());
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The budget is fixed from the size before polling, so entries queued during processing
        // wait for a later tick.
        int budget = Math.min(QUEUE.size(), VILLAGE_BUDGET_PER_TICK);
        for (int i = 0; i < budget; i++) {
            PendingVillage pending = QUEUE.poll();
            if (pending == null) return;
            try {
                processVillage(pending);
            } catch (Exception e) {
                LOGGER.warn("[王室] 处理村庄区块 {} 出错：{}", pending.chunk(), e.getMessage());
            }
        }
    }

    /**
     * Spawns the ruler at the given spot and each guard within ±4 blocks on x and z (nextInt(9) -
     * 4), each linked to the ruler. Unlike processVillage, it sets no patrol home and writes no
     * saved data. It returns the number of maids spawned, for example 3 guards gives 4.
     */
    public static int spawnCourtAt(ServerLevel level, BlockPos at, boolean queen, int guards) {
        EntityMaid royal = spawnVillageMaid(level, at, queen ? "queen" : "king");
        for (int i = 0; i < guards; i++) {
            BlockPos pos = at.offset(level.getRandom().nextInt(9) - 4, 0, level.getRandom().nextInt(9) - 4);
            EntityMaid guard = spawnVillageMaid(level, pos, "guard");
            RoyalFlags.setKingLink(guard, royal.getUUID());
        }
        LOGGER.info("[王室] 手动刷出 {} + {} 只侍卫，位置 {}", queen ? "女皇" : "国王", guards, at);
        return 1 + guards;
    }

    /**
     * Returns the first referenced structure tagged as a village, or null when none is. When
     * several match, map iteration order picks the one returned.
     */
    private static Structure villageReference(ServerLevel level, ChunkAccess chunk) {
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (Structure structure : chunk.getAllReferences().keySet()) {
            if (registry.wrapAsHolder(structure).is(StructureTags.VILLAGE)) {
                return structure;
            }
        }
        return null;
    }

    private static void processVillage(PendingVillage pending) {
        ServerLevel level = pending.level();
        ChunkPos chunkPos = pending.chunk();
        // Skips chunks that are no longer loaded; otherwise getChunk below would load them again.
        if (!level.hasChunkAt(chunkPos.getBlockAt(0, 0, 0))) return;
        ChunkAccess chunk = level.getChunk(chunkPos.x, chunkPos.z);
        Structure village = villageReference(level, chunk);
        if (village == null) return;
        StructureStart start = level.structureManager()
                .getStartForStructure(SectionPos.of(chunkPos.x, 0, chunkPos.z), village, chunk);
        if (start == null || !start.isValid()) return;
        BoundingBox box = start.getBoundingBox();
        // The key comes from the bounding box's minimum x/z at y 0, so every chunk of one village
        // produces the same key and later queue entries stop at isVillageDone.
        String key = RoyalCourtSavedData.villageKey(new BlockPos(box.minX(), 0, box.minZ()));
        RoyalCourtSavedData data = RoyalCourtSavedData.get(level);
        if (data.isVillageDone(key)) return;
        // The village is marked before any spawning, so it is not revisited even when maids
        // already exist nearby or spawning throws.
        data.markVillageDone(key);

        // Uses the middle of the structure's start chunk at y 0; spawnVillageMaid replaces y with
        // the surface height.
        BlockPos center = start.getChunkPos().getMiddleBlockPosition(0);
        AABB around = new AABB(center).inflate(COURT_SCAN_RADIUS, 24, COURT_SCAN_RADIUS);
        // Scans ±64 blocks horizontally and ±24 vertically, and any existing village maid there
        // cancels the court.
        if (!level.getEntitiesOfClass(EntityMaid.class, around, RoyalFlags::isVillageMaid).isEmpty()) return;

        boolean queen = level.getRandom().nextBoolean();
        EntityMaid royal = spawnVillageMaid(level, center,
                queen ? "queen" : "king");
        // A quarter of width plus depth, clamped to 8..24. A 30×20 box gives 50/4 = 12, so the
        // ruler patrols radius 6 and guards radius 12. An 80×64 box gives 36, which clamps to 24.
        int villageRadius = Math.max(8, Math.min(24,
                (box.maxX() - box.minX() + box.maxZ() - box.minZ()) / 4));
        RoyalFlags.setPatrolHome(royal, royal.blockPosition(), Math.max(6, villageRadius / 2));

        // 3 to 10 guards.
        int guards = 3 + level.getRandom().nextInt(8);
        for (int i = 0; i < guards; i++) {
            // Picks x and z inside the box, inclusive. Math.max(1, …) keeps the nextInt bound
            // positive for a box of zero width.
            int dx = box.minX() + level.getRandom().nextInt(Math.max(1, box.maxX() - box.minX() + 1));
            int dz = box.minZ() + level.getRandom().nextInt(Math.max(1, box.maxZ() - box.minZ() + 1));
            BlockPos pos = new BlockPos(dx, center.getY(), dz);
            // Positions in unloaded chunks fall back to within ±6 blocks of the center.
            if (!level.isLoaded(pos)) {
                pos = center.offset(level.getRandom().nextInt(13) - 6, 0, level.getRandom().nextInt(13) - 6);
            }
            EntityMaid guard = spawnVillageMaid(level, pos, "guard");
            RoyalFlags.setKingLink(guard, royal.getUUID());
            RoyalFlags.setPatrolHome(guard, guard.blockPosition(), Math.max(6, villageRadius));
        }
        LOGGER.info("[王室] 村庄 {}（{}）随村庄生成 {} 与 {} 只侍卫",
                key,
                royal.getModelId(), queen ? "女皇酒狐" : "国王酒狐", guards);
    }

    /**
     * Places a new maid at the block centre of near, on top of the motion-blocking heightmap, and
     * tags her with the role. She is outfitted by role and added to the level only after all
     * setup. Roles other than "king" and "queen" receive guard gear.
     */
    public static EntityMaid spawnVillageMaid(ServerLevel level, BlockPos near, String role) {
        EntityMaid maid = new EntityMaid(level);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, near.getX(), near.getZ());
        maid.setPos(near.getX() + 0.5, y, near.getZ() + 0.5);
        maid.finalizeSpawn(level, level.getCurrentDifficultyAt(maid.blockPosition()), MobSpawnType.EVENT, null);

        RoyalFlags.setRole(maid, role);
        maid.setPersistenceRequired();
        maid.setCanPickUpLoot(false);

        String royalModel = pickRoyalModel(level);
        // When no model can be picked, the maid keeps whatever model she already has.
        if (royalModel != null) {
            maid.setModelId(royalModel);
        }
        maid.setCustomName(titleName(role));
        maid.setCustomNameVisible(true);
        TaskManager.findTask(ModContent.ROYAL_UID).ifPresent(maid::setTask);

        boolean royalRole = "king".equals(role) || "queen".equals(role);
        RegistryAccess registries = level.registryAccess();
        if (royalRole) {
            // The king gets a gold crown and the queen a silver one.
            ItemStack crown = new ItemStack("king".equals(role)
                    ? ModContent.GOLD_CROWN.get() : ModContent.SILVER_CROWN.get());
            markPlain(crown);
            maid.setItemSlot(EquipmentSlot.HEAD, crown);
            ItemStack[] armor = RoyalGear.royalArmor(registries);
            maid.setItemSlot(EquipmentSlot.CHEST, armor[0]);
            maid.setItemSlot(EquipmentSlot.LEGS, armor[1]);
            maid.setItemSlot(EquipmentSlot.FEET, armor[2]);
            ItemStack sword = new ItemStack(ModContent.KINGS_SWORD.get());
            markPlain(sword);
            sword.set(DataComponents.UNBREAKABLE, new Unbreakable(true));
            maid.setItemSlot(EquipmentSlot.MAINHAND, sword);
            // The crown and sword always drop; the armour and off-hand never do.
            maid.setDropChance(EquipmentSlot.HEAD, 1.0F);
            maid.setDropChance(EquipmentSlot.MAINHAND, 1.0F);
            maid.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
            maid.setDropChance(EquipmentSlot.CHEST, 0.0F);
            maid.setDropChance(EquipmentSlot.LEGS, 0.0F);
            maid.setDropChance(EquipmentSlot.FEET, 0.0F);
        } else {
            // Diamond or non-diamond armour is chosen at random, as is the weapon passed to
            // guardWeapon.
            boolean diamond = level.getRandom().nextBoolean();
            ItemStack[] armor = RoyalGear.guardArmor(registries, diamond, true);
            maid.setItemSlot(EquipmentSlot.HEAD, armor[0]);
            maid.setItemSlot(EquipmentSlot.CHEST, armor[1]);
            maid.setItemSlot(EquipmentSlot.LEGS, armor[2]);
            maid.setItemSlot(EquipmentSlot.FEET, armor[3]);
            maid.setItemSlot(EquipmentSlot.MAINHAND, RoyalGear.guardWeapon(level.getRandom().nextBoolean()));
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                maid.setDropChance(slot, 0.0F);
            }
        }

        // The cap is applied before setHealth so the maid starts at her full capped health.
        RoyalFlags.applyHealthCap(maid);
        maid.setHealth(maid.getMaxHealth());
        level.addFreshEntity(maid);
        return maid;
    }

    /**
     * Marks the stack with a TMBIssued flag in its custom data component.
     */
    private static void markPlain(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("TMBIssued", true);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
    }

    /**
     * Makes up to 8 random tries in a disc of the given radius around home, and rejected tries
     * still count. For radius 6, an offset of (5, 4) gives 41 > 36 and is rejected. A try is kept
     * only when the surface block and the one above are air, the surface block holds no fluid, and
     * the block below is solid. Returns null when every try fails.
     */
    public static BlockPos patrolSpot(ServerLevel level, BlockPos home, int radius, RandomSource random) {
        for (int attempt = 0; attempt < 8; attempt++) {
            int dx = random.nextInt(radius * 2 + 1) - radius;
            int dz = random.nextInt(radius * 2 + 1) - radius;
            if (dx * dx + dz * dz > radius * radius) continue;
            int x = home.getX() + dx;
            int z = home.getZ() + dz;
            // The heightmap gives the first free block above the surface, which is where the feet
            // stand. That block must still pass the air check below.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos feet = new BlockPos(x, y, z);
            // Unloaded columns are skipped so the block checks don't touch unloaded chunks.
            if (!level.isLoaded(feet)) continue;
            if (!level.getBlockState(feet).isAir() || !level.getBlockState(feet.above()).isAir()) continue;
            if (!level.getFluidState(feet).isEmpty()) continue;
            if (level.getBlockState(feet.below()).isAir()) continue;
            return feet;
        }
        return null;
    }

    @SubscribeEvent
    public static void onInteractVillageMaid(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getTarget() instanceof EntityMaid maid)) return;
        String role = RoyalFlags.role(maid);
        if (role == null) return;

        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        InteractionHand hand = event.getHand();
        boolean mainHand = hand == InteractionHand.MAIN_HAND;

        if (mainHand && MaidContractItem.isContract(held)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
            if (player.level().isClientSide) return;
            // A contract works only on an untamed guard, and only when the player has king blood.
            if (!"guard".equals(role)) {
                bar(player, "touhou_maid_bell.contract.not_guard");
            } else if (maid.isTame()) {
                bar(player, "touhou_maid_bell.contract.already");
            } else if (!RoyalEffects.hasKingBlood(player)) {
                bar(player, "touhou_maid_bell.contract.no_crown");
            } else {
                tameByContract(maid, player, held);
            }
            return;
        }

        if (mainHand && KingsWritItem.isWrit(held)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
            // A writ applies to any living guard, tamed or not, and a nonzero end time blocks a
            // second writ while one is recorded.
            if (!"guard".equals(role) || !maid.isAlive()) {
                bar(player, "touhou_maid_bell.writ.not_guard");
            } else if (RoyalFlags.writEnd(maid) > 0L) {
                bar(player, "touhou_maid_bell.writ.pending");
            } else {
                applyWrit(maid, player, held);
            }
            return;
        }

        // A decree used on a maid does nothing beyond the hint.
        if (mainHand && RoyalDecreeItem.isDecree(held)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
            bar(player, "touhou_maid_bell.decree.use_in_air");
            return;
        }

        // Feeding is limited to the player's own contract-tamed maids.
        if (mainHand && maid.isTame() && maid.isOwnedBy(player)
                && RoyalFlags.isContractTamed(maid) && MaidPettingEvents.isFood(held)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
            feedGuard(maid, player, held);
            return;
        }

        // Only the owner with an empty hand reaches the maid's normal interaction.
        if (maid.isTame() && maid.isOwnedBy(player) && held.isEmpty()) return;

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
        // Only untamed maids give feedback; tamed maids owned by someone else are blocked
        // silently.
        if (!maid.isTame() && player instanceof ServerPlayer serverPlayer) {
            bar(serverPlayer, "touhou_maid_bell.royal.untameable");
        }
    }

    private static void tameByContract(EntityMaid maid, Player player, ItemStack contract) {
        // Creative players keep the item.
        if (!player.getAbilities().instabuild) {
            contract.shrink(1);
        }
        maid.tame(player);
        RoyalFlags.setContractTamed(maid);
        // Affinity starts from 0 and the health cap is recomputed for it before healing to full.
        RoyalFlags.setAffinity(maid, 0);
        RoyalFlags.applyHealthCap(maid);
        maid.setHealth(maid.getMaxHealth());
        MaidEmotion.set(maid, 90, 0);
        MaidPettingEvents.spawnHearts(maid, ModContent.GOLD_HEART.get(), 12);
        speak(maid, CONTRACT_KEYS[maid.level().getRandom().nextInt(CONTRACT_KEYS.length)], PINK);
        maid.playSound(ModContent.WHIP_TAME.get(), 0.9F, 1.0F);
        bar(player, "touhou_maid_bell.contract.ok");
    }

    private static void applyWrit(EntityMaid maid, Player player, ItemStack writ) {
        if (!(maid.level() instanceof ServerLevel level)) return;
        if (!player.getAbilities().instabuild) {
            writ.shrink(1);
        }
        int duration = WRIT_DURATION_TICKS;
        // Amplifier 4 is level V and amplifier 7 is level VIII.
        maid.addEffect(effect(MobEffects.DAMAGE_BOOST, duration, 4));
        maid.addEffect(effect(MobEffects.DAMAGE_RESISTANCE, duration, 4));
        maid.addEffect(effect(MobEffects.ABSORPTION, duration, 7));
        maid.addEffect(effect(MobEffects.REGENERATION, duration, 7));
        maid.addEffect(effect(MobEffects.FIRE_RESISTANCE, duration, 0));
        // Stores the tick at which the writ ends, for example game time 1000 gives 3400.
        RoyalFlags.setWrit(maid, level.getLevelData().getGameTime() + duration);
        maid.playSound(ModContent.WHIP_TAME.get(), 0.9F, 0.8F);
        bar(player, "touhou_maid_bell.writ.done");
    }

    private static MobEffectInstance effect(Holder<MobEffect> effect, int ticks, int amplifier) {
        // Ambient effects with particles hidden.
        return new MobEffectInstance(effect, ticks, amplifier, true, false);
    }

    private static void feedGuard(EntityMaid maid, Player player, ItemStack food) {
        if (!(maid.level() instanceof ServerLevel level)) return;
        if (!player.getAbilities().instabuild) {
            food.shrink(1);
        }
        maid.playSound(SoundEvents.GENERIC_EAT, 0.8F, 1.0F);
        MaidPettingEvents.spawnHearts(maid, ParticleTypes.HEART, 5);

        int exp = RoyalFlags.addAffinityExp(maid, 1);
        int levelNow = RoyalFlags.affinity(maid);
        int next = levelNow;
        // Climbs past every threshold the new exp total reaches. For example, at level 1 with exp
        // reaching 30, next becomes 2.
        while (next < AFFINITY_EXP.length && exp >= AFFINITY_EXP[next]) {
            next++;
        }
        if (next > levelNow) {
            RoyalFlags.setAffinity(maid, next);
            float before = maid.getMaxHealth();
            RoyalFlags.applyHealthCap(maid);
            // Adds only the rise in max health. With max health going from 40 to 50 and current
            // health at 25, the maid ends at 35 rather than healing fully.
            maid.setHealth(maid.getHealth() + Math.max(0F, maid.getMaxHealth() - before));
            speak(maid, "chat.touhou_maid_bell.affinity.levelup_" + next, PINK);
            MaidPettingEvents.spawnHearts(maid, ModContent.GOLD_HEART.get(), 10);
            maid.playSound(ModContent.WHIP_TAME.get(), 0.9F, 1.2F);
        }

        // Uses the level from before this feeding. At level 1 with exp 30, the chat message shows
        // 30, 30 and 3.
        if (levelNow >= AFFINITY_EXP.length) {
            bar(player, "touhou_maid_bell.affinity.max");
        } else {
            bar(player, Component.translatable("touhou_maid_bell.affinity.fed",
                    exp, AFFINITY_EXP[levelNow], RoyalFlags.affinity(maid) + 1), false);
        }
    }

    private static String pickRoyalModel(ServerLevel level) {
        // Saved-data pool, filtered to model ids the server knows. If the model set can't be read
        // it stays empty and the pool is used unfiltered. If no candidate remains, the fallback is
        // "geckolib:winefox" when the set is empty or contains it, and null otherwise.
        List<String> pool = RoyalCourtSavedData.get(level).models();
        Set<String> known = Collections.emptySet();
        try {
            known = ServerMaidModels.getInstance().getModelIdSet();
        } catch (Throwable ignored) {
        }
        List<String> candidates = known.isEmpty() ? pool : pool.stream().filter(known::contains).toList();
        if (candidates.isEmpty()) {
            return known.isEmpty() || known.contains("geckolib:winefox") ? "geckolib:winefox" : null;
        }
        return candidates.get(level.getRandom().nextInt(candidates.size()));
    }

    private static Component titleName(String role) {
        // Roles other than "queen" and "king" get a gray title.
        ChatFormatting titleColor = switch (role) {
            case "queen" -> ChatFormatting.LIGHT_PURPLE;
            case "king" -> ChatFormatting.GOLD;
            default -> ChatFormatting.GRAY;
        };
        MutableComponent title = Component.translatable("entity.touhou_maid_bell.title." + role)
                .withStyle(titleColor);
        return title.append(Component.translatable("entity.touhou_maid_bell.winefox")
                .withStyle(ChatFormatting.WHITE));
    }

    /**
     * A null color gives unstyled text, and any failure from the chat bubble manager is swallowed.
     */
    static void speak(EntityMaid maid, String key, TextColor color) {
        try {
            Component text = color == null
                    ? Component.translatable(key)
                    : Component.translatable(key).withStyle(Style.EMPTY.withColor(color));
            maid.getChatBubbleManager().addChatBubble(TextChatBubbleData.type2(text));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shows the translated key on the action bar; non-server players get nothing.
     */
    private static void bar(Player player, String key) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(Component.translatable(key), true);
        }
    }

    /**
     * Lets the caller choose chat (false) or action bar (true).
     */
    private static void bar(Player player, Component text, boolean actionBar) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(text, actionBar);
        }
    }
}

/*
 * Runs the long "remote victory" cast as a server-side cinematic, with one state object per
 * casting player in a shared map. startCast checks the held medium, records the caster's pose and
 * freezes nearby mobs and projectiles. tickServer then steps each state once per server tick
 * through a fixed timeline: charge until tick 672, a beam from 672 to 824, a detonation at 730,
 * crater carving from 726, and the end at 928, followed by a 40-tick grace period. stopCast,
 * cleanupPlayer and clearAll end casts early and restore every frozen entity. Clients get a state
 * packet with stage 0 when a cast starts and stage 1 when it ends.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class RemoteVictoryCinematicManager {
    /**
     * Maps each caster's UUID to its running state. An entry exists from startCast until stopCast,
     * cleanupPlayer, clearAll or the end of the grace period in tickServer, and isInvincible
     * reports exactly that presence. tickServer deletes entries through the entry-set iterator
     * while looping.
     */
    private static final Map<UUID, RemoteVictoryCinematicState> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Shared source of randomness for the scatter of visual lightning and for the random magma and
     * fire placed on canyon and crater floors.
     */
    private static final Random RNG = new Random();

    /**
     * Returns false during the post-animation grace period, because finished is already true then,
     * even though the entry still exists.
     */
    public static boolean isCasting(UUID playerId) {
        RemoteVictoryCinematicState s = ACTIVE.get(playerId);
        return s != null && !s.finished;
    }
    /** 通用无敌判定：存活于管理器内（含终爆后宽限期）。 */
    public static boolean isInvincible(UUID playerId) {
        return ACTIVE.containsKey(playerId);
    }

    public static boolean startCast(ServerPlayer player, InteractionHand hand) {
        UUID playerId = player.getUUID();
        // A caster who is already in the other cinematic cast cannot start this one, so the two
        // cannot lock the same hotbar slot at once.
        if (RhongomyniadServerHandler.isCinematicCasting(playerId)) return false;
        ItemStack source = player.getItemInHand(hand);
        if (!RemoteVictoryCaster.isEligibleMedium(source)) return false;

        // The strength profile is read once here and kept in the state, so every later phase uses
        // the same numbers even if the item changes.
        RemoteVictoryStrength.Profile prof = RemoteVictoryStrength.profile(source);
        Vec3 origin = player.position();
        float yaw = player.getYRot();
        // The pitch is clamped to the range -35 to 30 degrees before it is stored, which limits
        // how steeply the beam direction taken from this state can aim up or down.
        float pitch = Mth.clamp(player.getXRot(), -35F, 30F);
        // A value of -1 marks an off-hand cast; otherwise the selected hotbar index is kept so
        // findMediumStack can look in that slot again if the exact stack object is lost.
        int castSlot = (hand == InteractionHand.OFF_HAND) ? -1 : player.getInventory().selected;

        RemoteVictoryCinematicState state = new RemoteVictoryCinematicState(
                playerId, player.level().dimension(), origin, yaw, pitch,
                hand, castSlot, source.getItem(), source, prof);
        ACTIVE.put(playerId, state);
        // The caster is held in mid-air with no fall damage or fire from the first tick;
        // tickServer repeats these steps every tick until the animation finishes.
        player.setDeltaMovement(Vec3.ZERO);
        player.setNoGravity(true);
        player.fallDistance = 0;
        player.clearFire();
        RhongomyniadServerHandler.lockHotbarSlot(player);
        // The first capture happens immediately, so entities stop on tick 0. tickServer captures
        // again every 10 ticks to pick up entities that enter the area later.
        captureAndFreezeEntities(player.serverLevel(), player, state);
        // 首包 stage=0。
        ModNetwork.sendRemoteCinematicState(player.serverLevel(), state, (byte) 0);
        return true;
    }

    /**
     * The cooldown applies only if the cast reached the beam phase (tick 672) and had not yet
     * finished; the medium cost also requires that it was not already paid. An earlier cancel is
     * free.
     */
    public static boolean stopCast(ServerPlayer player) {
        RemoteVictoryCinematicState removed = ACTIVE.remove(player.getUUID());
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
        player.setNoGravity(false);
        if (removed != null) {
            ServerLevel serverLevel = player.serverLevel();
            if (removed.tickAge >= 672
                    && !removed.finished) {
                if (!removed.mediumCostApplied) {
                    removed.mediumCostApplied = true;
                    applyMediumCost(serverLevel, player, removed);
                }
                RemoteVictoryCaster.onCastFired(serverLevel, player,
                        ModConfig.REMOTE_COOLDOWN_TICKS.get());
            }
            // Frozen entities are released even on a free early cancel, and the stage-1 packet
            // tells clients the cinematic has ended.
            unfreezeAllEntities(serverLevel, removed);
            ModNetwork.sendRemoteCinematicState(serverLevel, removed, (byte) 1);
        }
        // The return value tells the caller whether there was any cast to stop; the flag and
        // gravity resets above run either way.
        return removed != null;
    }

    /**
     * Ends a cast without any cooldown or medium cost, whatever phase it had reached. It uses the
     * same release steps as stopCast.
     */
    public static void cleanupPlayer(ServerPlayer player) {
        RemoteVictoryCinematicState removed = ACTIVE.remove(player.getUUID());
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
        player.setNoGravity(false);
        if (removed != null && player.serverLevel() != null) {
            unfreezeAllEntities(player.serverLevel(), removed);
            ModNetwork.sendRemoteCinematicState(player.serverLevel(), removed, (byte) 1);
        }
    }

    /** 解除全部实体定格并清空状态。 */
    public static void clearAll(MinecraftServer server) {
        if (server != null) {
            // Each state is unfrozen in the dimension stored in it, not the caster's current one,
            // because the frozen UUIDs were captured in that level.
            for (RemoteVictoryCinematicState state : ACTIVE.values()) {
                ServerLevel level = server.getLevel(state.dimension);
                if (level != null) {
                    unfreezeAllEntities(level, state);
                }
            }
        }
        ACTIVE.clear();
    }

    public static void tickServer(MinecraftServer server) {
        // Empty-map fast path, taken on most server ticks.
        if (ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<UUID, RemoteVictoryCinematicState>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, RemoteVictoryCinematicState> entry = it.next();
            RemoteVictoryCinematicState state = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(state.playerId);
            // A caster who logged out, died or changed dimension is dropped silently. No cooldown,
            // no medium cost and no stage-1 packet are sent, only the release of entities, gravity
            // and the hotbar slot.
            if (player == null || !player.isAlive() || !player.level().dimension().equals(state.dimension)) {
                ServerLevel dimLevel = server.getLevel(state.dimension);
                if (dimLevel != null) unfreezeAllEntities(dimLevel, state);
                if (player != null) player.setNoGravity(false);
                RhongomyniadServerHandler.unlockHotbarSlot(state.playerId);
                it.remove();
                continue;
            }

            // 终爆后宽限期：仅做 fallDistance 清零，结束后删状态（移除无敌）。
            if (state.finished) {
                // The grace period starts at 40, set when the animation ends, so the entry, and
                // with it invincibility, lasts about 40 more ticks while fall distance stays
                // zeroed.
                state.graceRemaining--;
                player.fallDistance = 0F;
                if (state.graceRemaining <= 0) it.remove();
                continue;
            }

            // ①锁定施法者位置与朝向
            player.setDeltaMovement(Vec3.ZERO);
            player.setNoGravity(true);
            player.fallDistance = 0F;
            player.clearFire();
            player.setAirSupply(player.getMaxAirSupply());
            // The limit of 0.04 is a squared distance, so the caster is pulled back only after
            // drifting more than 0.2 blocks from the origin.
            if (player.position().distanceToSqr(state.origin) > 0.04D) {
                player.teleportTo(state.origin.x, state.origin.y, state.origin.z);
            }
            player.setYRot(state.yaw);
            player.setYBodyRot(state.yaw);
            player.setYHeadRot(state.yaw);
            RhongomyniadServerHandler.enforceLockedHotbarSlot(player);

            ServerLevel level = player.serverLevel();
            int tick = state.tickAge;
            // Terrain destruction is checked again on every tick, so a config or level change
            // takes effect partway through the beam and crater phases.
            boolean destructive = ModConfig.EXCALIBUR_DAMAGE_BLOCKS.get()
                    && NoblePhantasmDestruction.isTerrainDestructionAllowed(level);
            RemoteVictoryStrength.Profile prof = state.profile;

            // Until the cost is paid at tick 730, the medium must stay reachable; an exempt
            // profile never needs it.
            if (!state.mediumCostApplied && !prof.exempt()
                    && tick < 730) {
                // If the medium is gone, the cast aborts. The cooldown is charged only if the beam
                // phase (tick 672 or later) was reached, matching the rule in stopCast, and no
                // medium cost is taken.
                if (findMediumStack(player, state).isEmpty()) {
                    unfreezeAllEntities(level, state);
                    player.setNoGravity(false);
                    if (tick >= 672) {
                        RemoteVictoryCaster.onCastFired(level, player, ModConfig.REMOTE_COOLDOWN_TICKS.get());
                    }
                    ModNetwork.sendRemoteCinematicState(level, state, (byte) 1);
                    RhongomyniadServerHandler.unlockHotbarSlot(state.playerId);
                    player.displayClientMessage(
                            Component.literal("§c媒介已離手，『永久·遙遠的勝利之劍』施放中斷！"), true);
                    it.remove();
                    continue;
                }
            }

            // ②实体定格 + 蓄力期视觉闪电。
            if (tick < 672) {
                // Captures again every 10 ticks, while the position and rotation hold runs on
                // every tick up to 671.
                if (tick % 10 == 0) {
                    captureAndFreezeEntities(level, player, state);
                }
                maintainFrozenEntities(level, state);
            } else if (!state.entitiesUnfrozen) {
                unfreezeAllEntities(level, state);
            }
            // Charge lightning falls on ticks 476, 504, 532, 560 and 588, which are the multiples
            // of 28 between 468 and 596, so there are five bolts if score is at least 0.30. They
            // scatter within half of 10 + 12 × vfxScale blocks of the origin on each axis.
            if (tick >= 468
                    && tick <= 596
                    && (tick % 28 == 0)
                    && prof.score() >= 0.30F) {
                spawnVisualLightning(level, state.origin.add(
                        (RNG.nextDouble() - 0.5) * (10.0 + prof.vfxScale() * 12.0),
                        0,
                        (RNG.nextDouble() - 0.5) * (10.0 + prof.vfxScale() * 12.0)));
            }

            // ③光束期（672..824）：沿射線傷害 + 峽谷開挖 + 沿途閃電。
            if (tick >= 672
                    && tick <= 824) {
                // Beam damage is dealt on even ticks only, and applyBeamDamage resets
                // invulnerableTime so each of these hits counts.
                if (tick % 2 == 0) {
                    applyBeamDamage(level, player, state, prof.beamDamagePerHit(), false);
                }
                if (destructive && tick <= 772
                        && tick % 2 == 0) {
                    // Slices run from (672-672)/2 = 0 to (772-672)/2 = 50, which matches the 51 in
                    // the call, so by tick 772 the canyon covers the whole beam length.
                    int slice = (tick - 672) / 2;
                    carveCanyonSlice(level, state, slice, 51);
                }
                if (tick % 12 == 0 && prof.score() >= 0.25F) {
                    // pathT goes from 0 at tick 672 to 1 at tick 824. For example, at tick 744
                    // with beamLength 100, pathT is 72/152 ≈ 0.47, and the bolt lands 8 + 0.47 ×
                    // 92 ≈ 51.6 blocks out from the origin.
                    double pathT = (tick - 672) / 152.0;
                    Vec3 boltPos = state.origin.add(state.getBeamDirection().scale(
                            8.0 + pathT * (prof.beamLength() - 8.0)));
                    spawnVisualLightning(level, boltPos);
                }
            }

            // ④終爆（730）：結算傷害 + 落點閃電 + 媒介代價。
            if (tick == 730) {
                // The detonation happens only on the exact tick 730. The scattered bolt count is
                // clamped to between 3 and 11; a score of 0.5 gives round(3 + 4) = 7 bolts.
                applyFinalDetonationDamage(level, player, state);
                Vec3 impactCenter = getImpactCenter(state);
                int bolts = Mth.clamp(Math.round(3F + prof.score() * 8F), 3, 11);
                for (int i = 0; i < bolts; i++) {
                    spawnVisualLightning(level, impactCenter.add(
                            (RNG.nextDouble() - 0.5) * (prof.craterRadius() * 1.2),
                            0,
                            (RNG.nextDouble() - 0.5) * (prof.craterRadius() * 1.2)));
                }
                // The medium cost is taken here at the latest, and the flag stops stopCast from
                // taking it a second time after tick 730.
                if (!state.mediumCostApplied) {
                    state.mediumCostApplied = true;
                    applyMediumCost(level, player, state);
                }
            }

            // ⑤陨坑由内向外逐层开挖。
            if (destructive
                    && tick >= 726
                    && tick < 806
                    && tick % 2 == 0) {
                // craterStep runs from 0 to 39 over the even ticks from 726 to 804, and integer
                // division grows the shell by craterRadius/40 per step. With craterRadius 20, step
                // 0 gives 0..0 (skipped), step 1 gives 0..1, and step 2 gives 1..1 (skipped), so
                // only steps where the outer radius grows carve a shell.
                int craterStep = (tick - 726) / 2;
                int craterRadius = prof.craterRadius();
                int innerRadius = craterStep * craterRadius / 40;
                int outerRadius = (craterStep + 1) * craterRadius / 40;
                if (outerRadius > innerRadius) {
                    carveCraterShell(level, state, innerRadius, outerRadius);
                }
            }

            // tickAge rises only after all phases run, so the first tick handled is tick 0 and the
            // last animated one is tick 927.
            state.tickAge++;
            // When the animation ends, the cooldown is always charged and the state stays in the
            // map for the grace period.
            if (state.tickAge >= 928) {
                unfreezeAllEntities(level, state);
                // 动画结束：进入宽限期（保持无敌+零落地伤）后再删状态。
                state.finished = true;
                state.graceRemaining = 40;
                RhongomyniadServerHandler.unlockHotbarSlot(state.playerId);
                player.setNoGravity(false);
                player.setDeltaMovement(Vec3.ZERO);
                RemoteVictoryCaster.onCastFired(level, player, ModConfig.REMOTE_COOLDOWN_TICKS.get());
                ModNetwork.sendRemoteCinematicState(level, state, (byte) 1);
            }
        }
    }

    /**
     * First looks for the exact stack object captured at cast time in the main inventory, off
     * hand, armor and cursor. Then it falls back to an item of the same type in the cast slot, and
     * then to any matching stack in the main inventory or off hand. It returns ItemStack.EMPTY if
     * nothing matches.
     */
    private static ItemStack findMediumStack(ServerPlayer player, RemoteVictoryCinematicState state) {
        if (state.sourceStackRef != null && !state.sourceStackRef.isEmpty()
                && state.sourceStackRef.getItem() == state.sourceItem) {
            for (ItemStack inventoryStack : player.getInventory().items) {
                if (inventoryStack == state.sourceStackRef) return inventoryStack;
            }
            for (ItemStack inventoryStack : player.getInventory().offhand) {
                if (inventoryStack == state.sourceStackRef) return inventoryStack;
            }
            for (ItemStack inventoryStack : player.getInventory().armor) {
                if (inventoryStack == state.sourceStackRef) return inventoryStack;
            }
            // A stack held on the cursor in an open container still counts as the medium, so
            // picking it up in a menu does not cancel the cast.
            if (player.containerMenu != null && player.containerMenu.getCarried() == state.sourceStackRef) {
                return state.sourceStackRef;
            }
        }
        // castSlot -1 means the cast used the off hand, so that hand is checked instead of a
        // hotbar index.
        if (state.castSlot == -1) {
            ItemStack offhand = player.getOffhandItem();
            if (!offhand.isEmpty() && offhand.getItem() == state.sourceItem) return offhand;
        } else if (state.castSlot >= 0 && state.castSlot < player.getInventory().items.size()) {
            ItemStack slot = player.getInventory().items.get(state.castSlot);
            if (!slot.isEmpty() && slot.getItem() == state.sourceItem) return slot;
        }
        for (ItemStack inventoryStack : player.getInventory().items) {
            if (!inventoryStack.isEmpty() && inventoryStack.getItem() == state.sourceItem) return inventoryStack;
        }
        for (ItemStack inventoryStack : player.getInventory().offhand) {
            if (!inventoryStack.isEmpty() && inventoryStack.getItem() == state.sourceItem) return inventoryStack;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Only acts once a stack has shrunk to empty. It finds the slot that holds that exact object
     * by identity and puts ItemStack.EMPTY there, checking the main inventory, then the off hand,
     * then the cursor.
     */
    private static void clearIfEmpty(ServerPlayer player, ItemStack stack) {
        if (!stack.isEmpty()) return;
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            if (player.getInventory().items.get(i) == stack) {
                player.getInventory().items.set(i, ItemStack.EMPTY);
                return;
            }
        }
        for (int i = 0; i < player.getInventory().offhand.size(); i++) {
            if (player.getInventory().offhand.get(i) == stack) {
                player.getInventory().offhand.set(i, ItemStack.EMPTY);
                return;
            }
        }
        if (player.containerMenu != null && player.containerMenu.getCarried() == stack) {
            player.containerMenu.setCarried(ItemStack.EMPTY);
        }
    }

    // 介质代价：
    //   · destroysOnCast → 扣 1 个 + 损坏动画 + 破碎音效；
    //   · durabilityCost > 0 → hurtAndBreak 只扣耐久；归零则清除；
    //   · exempt → 完全豁免。
    private static void applyMediumCost(ServerLevel level, ServerPlayer player,
                                        RemoteVictoryCinematicState state) {
        RemoteVictoryStrength.Profile prof = state.profile;
        if (prof.exempt()) return;
        ItemStack source = findMediumStack(player, state);
        // The medium is found again rather than reusing the stored reference, so the cost hits
        // whatever matching stack the player holds now; if none is found, the cost is skipped.
        if (source.isEmpty() || source.getItem() != state.sourceItem) return;
        EquipmentSlot slot = (state.hand == InteractionHand.MAIN_HAND)
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        if (prof.destroysOnCast()) {
            boolean wasDamageable = source.isDamageableItem();
            if (wasDamageable) {
                // The break animation event is sent only for items that have durability, before
                // the stack shrinks, while the item is still known.
                player.onEquippedItemBroken(source.getItem(), slot);
            }
            source.shrink(1);
            clearIfEmpty(player, source);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1.1F, 0.85F);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.9F, 1.15F);
            player.displayClientMessage(Component.literal(
                    "§6媒介承受不住聖劍的輝光，已化為灰燼碎裂！"), true);
        } else if (source.isDamageableItem() && prof.durabilityCost() > 0) {
            int cost = prof.durabilityCost();
            source.hurtAndBreak(cost, player, slot);
            // After hurtAndBreak, a stack that survived shows how much durability is left. For
            // example, with max 250 and damage 180, the message reports 70 / 250. Otherwise the
            // slot is cleared and a break sound plays.
            if (!source.isEmpty() && source.getDamageValue() < source.getMaxDamage()) {
                level.playSound(null, player.blockPosition(),
                        SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.55F, 1.4F);
                int remaining = source.getMaxDamage() - source.getDamageValue();
                player.displayClientMessage(Component.literal(
                        String.format("§e媒介消耗了大量耐久度（剩餘 %d / %d）",
                                remaining, source.getMaxDamage())), true);
            } else {
                clearIfEmpty(player, source);
                level.playSound(null, player.blockPosition(),
                        SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1.1F, 0.9F);
                player.displayClientMessage(Component.literal(
                        "§c媒介因過載魔力徹底碎裂！"), true);
            }
        }
        // Sends the changed inventory to the client right away for both cost paths.
        player.containerMenu.broadcastChanges();
    }

    /**
     * The beam starts 1.5 blocks above the origin, so the impact point is beamLength blocks along
     * the beam direction from that raised start.
     */
    public static Vec3 getImpactCenter(RemoteVictoryCinematicState state) {
        Vec3 beamStart = state.origin.add(0, 1.5, 0);
        return beamStart.add(state.getBeamDirection().scale(state.profile.beamLength()));
    }

    // —— 光束形态：起点窄（至少 2 格）→渐宽→目标处 canyonHalfWidth ——
    // 按 ratio^0.85 插值，由细到粗。
    private static double canyonRadiusAt(double dist, RemoteVictoryStrength.Profile prof) {
        // Width grows from max(2, 0.48 × canyonHalfWidth) at the start to canyonHalfWidth at the
        // far end. With width 10, length 100 and a distance of 50, the ratio is 0.5 and 0.5^0.85 ≈
        // 0.555, so the radius is 4.8 + 0.555 × 5.2 ≈ 7.69.
        double ratio = Mth.clamp(dist / Math.max(1.0, prof.beamLength()), 0.0, 1.0);
        double startR = Math.max(2.0, prof.canyonHalfWidth() * 0.48);
        return Mth.lerp(Math.pow(ratio, 0.85), startR, prof.canyonHalfWidth());
    }

    private static void captureAndFreezeEntities(ServerLevel level, ServerPlayer caster,
                                                 RemoteVictoryCinematicState state) {
        // The capture cube is centred halfway down the beam, with a half-size of at least 96. With
        // beamLength 100, it is centred 50 blocks out with a half-size of 164.
        double radius = Math.max(96.0, state.profile.beamLength() + 64.0);
        Vec3 center = state.origin.add(state.getBeamDirection().scale(state.profile.beamLength() * 0.5));
        AABB captureBox = new AABB(center, center).inflate(radius);
        List<Entity> entities = level.getEntities(caster, captureBox,
                e -> e.isAlive() && !(e instanceof Player)
                        && (e instanceof LivingEntity || e instanceof Projectile));
        for (Entity entity : entities) {
            // Entities already recorded are skipped, so later captures never overwrite the flags
            // they had before being frozen.
            if (state.frozenEntities.containsKey(entity.getUUID())) continue;
            // The entity's own NoAI and no-gravity flags are stored so that unfreezing restores
            // them instead of forcing them off.
            boolean wasNoAi = entity instanceof Mob mob && mob.isNoAi();
            boolean wasNoGravity = entity.isNoGravity();
            float headRot;
            if (entity instanceof LivingEntity le) {
                headRot = le.getYHeadRot();
            } else {
                headRot = entity.getYRot();
            }
            state.frozenEntities.put(entity.getUUID(), new RhongomyniadCastState.FrozenEntityRecord(
                    entity.position(), entity.getYRot(), entity.getXRot(), headRot, wasNoAi, wasNoGravity));
            if (entity instanceof Mob mob) mob.setNoAi(true);
            entity.setNoGravity(true);
            entity.setDeltaMovement(Vec3.ZERO);
            // Setting hurtMarked makes the server send the zeroed motion to clients.
            entity.hurtMarked = true;
        }
    }

    /**
     * Runs every charge tick to undo any movement or turning since the last tick. Entities that
     * are unloaded or dead are skipped but stay in the map until they are released.
     */
    private static void maintainFrozenEntities(ServerLevel level, RemoteVictoryCinematicState state) {
        for (Map.Entry<UUID, RhongomyniadCastState.FrozenEntityRecord> entry : state.frozenEntities.entrySet()) {
            Entity entity = level.getEntity(entry.getKey());
            if (entity == null || !entity.isAlive()) continue;
            RhongomyniadCastState.FrozenEntityRecord rec = entry.getValue();
            if (entity instanceof Mob mob && !mob.isNoAi()) mob.setNoAi(true);
            entity.setNoGravity(true);
            entity.setDeltaMovement(Vec3.ZERO);
            // The limit of 0.0025 is a squared distance, so an entity is snapped back only after
            // drifting more than 0.05 blocks.
            if (entity.position().distanceToSqr(rec.pos) > 0.0025D) {
                entity.setPos(rec.pos.x, rec.pos.y, rec.pos.z);
            }
            entity.setYRot(rec.yRot);
            entity.setXRot(rec.xRot);
            if (entity instanceof LivingEntity le) {
                le.setYHeadRot(rec.yHeadRot);
                le.setYBodyRot(rec.yRot);
            }
            entity.fallDistance = 0F;
            entity.hurtMarked = true;
        }
    }

    private static void unfreezeAllEntities(ServerLevel level, RemoteVictoryCinematicState state) {
        // Returns early when a release already ran and nothing new was captured, which makes
        // repeated calls from the various end paths cheap.
        if (state.entitiesUnfrozen && state.frozenEntities.isEmpty()) return;
        for (Map.Entry<UUID, RhongomyniadCastState.FrozenEntityRecord> entry : state.frozenEntities.entrySet()) {
            RhongomyniadCastState.FrozenEntityRecord rec = entry.getValue();
            // Entities not currently loaded get their flags back when they are next loaded.
            RhongomyniadServerHandler.restoreNowOrWhenLoaded(level, entry.getKey(), rec.pos, entity -> {
                if (entity instanceof Mob mob) mob.setNoAi(rec.wasNoAi);
                entity.setNoGravity(rec.wasNoGravity);
            });
        }
        // The records are cleared after restoring, so a later call does nothing and no restore is
        // applied twice.
        state.frozenEntities.clear();
        state.entitiesUnfrozen = true;
    }

    private static void spawnVisualLightning(ServerLevel level, Vec3 pos) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(pos.x, pos.y, pos.z);
            // Visual-only bolts are used, so they cause no damage or fire.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
    }

    private static void applyBeamDamage(ServerLevel level, ServerPlayer caster,
                                        RemoteVictoryCinematicState state, float damage,
                                        boolean finalBurst) {
        RemoteVictoryStrength.Profile prof = state.profile;
        Vec3 beamStart = state.origin.add(0, 1.5, 0);
        Vec3 dir = state.getBeamDirection();
        double length = prof.beamLength();
        Vec3 beamEnd = beamStart.add(dir.scale(length));
        // 包圍盒：光束全長外擴最大寬度（終爆時更寬）。
        double maxWidth = prof.canyonHalfWidth() + (finalBurst ? 14.0 : 8.0);
        AABB sweepBox = new AABB(beamStart, beamEnd).inflate(maxWidth + 3.0);
        List<Entity> entities = level.getEntities(caster, sweepBox, e -> e.isAlive() && e != caster);

        DamageSource src = level.damageSources().indirectMagic(caster, caster);
        for (Entity entity : entities) {
            Vec3 entityPos = entity.getBoundingBox().getCenter();
            Vec3 toEntity = entityPos.subtract(beamStart);
            double along = toEntity.dot(dir);
            // Entities up to 2 blocks behind the start or 12 blocks past the end still count;
            // their distance is measured to the nearest endpoint.
            if (along < -2 || along > length + 12) continue;
            // 点到光束线段距离，与按 along 插值的变宽半径比较。
            Vec3 closest = beamStart.add(dir.scale(Mth.clamp(along, 0.0, length)));
            double distToLine = entityPos.distanceTo(closest);
            double allowedRadius = canyonRadiusAt(along, prof)
                    + (finalBurst ? 8.0 : 4.5);
            // The allowed radius is the canyon width at that distance plus 4.5, or plus 8 for the
            // final burst, widened further by half the entity's width so large mobs are hit at
            // their edge.
            if (distToLine > allowedRadius + entity.getBbWidth() * 0.5) continue;

            if (entity instanceof LivingEntity living) {
                // invulnerableTime is reset so hits every two ticks are not swallowed by the
                // normal damage cooldown.
                living.invulnerableTime = 0;
                DamagePenetration.hurt(living, src, damage);
                living.igniteForSeconds(8);
                // Knockback strength scales from half to full with vfxScale: 0.55 to 1.1 for beam
                // ticks, 1.7 to 3.4 for the burst. Upward motion is at least 0.4 or 1.4, and
                // existing upward speed is kept.
                double knock = (finalBurst ? 3.4 : 1.1) * (0.5 + 0.5 * prof.vfxScale());
                living.setDeltaMovement(dir.x * knock,
                        Math.max(living.getDeltaMovement().y, finalBurst ? 1.4 : 0.4),
                        dir.z * knock);
                living.hurtMarked = true;
            } else if (entity instanceof EnderDragonPart part) {
                part.parentMob.invulnerableTime = 0;
                part.hurt(DamagePenetration.piercing(part, src), damage);
            }
        }
    }

    private static void applyFinalDetonationDamage(ServerLevel level, ServerPlayer caster,
                                                    RemoteVictoryCinematicState state) {
        RemoteVictoryStrength.Profile prof = state.profile;
        // 光束爆發面積傷害（沿射線，半徑整體上調）。
        applyBeamDamage(level, caster, state, prof.finalBurstDamage() * 0.72F, true);
        // 光束終點爆炸圈傷害。
        Vec3 impactCenter = getImpactCenter(state);
        // The blast is checked as a sphere of blastDamageRadius around the impact point. The box
        // only narrows the search, and the distance test below is the real limit.
        double r = prof.blastDamageRadius();
        AABB blastBox = new AABB(impactCenter, impactCenter).inflate(r);
        DamageSource src = level.damageSources().indirectMagic(caster, caster);
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, blastBox,
                e -> e != caster && e.isAlive());
        for (LivingEntity living : nearby) {
            double dist = living.position().distanceTo(impactCenter);
            if (dist <= r) {
                living.invulnerableTime = 0;
                // Entities in the blast also take the full finalBurstDamage, on top of the 0.72
                // share from the widened beam pass above.
                DamagePenetration.hurt(living, src, prof.finalBurstDamage());
                Vec3 away = living.position().subtract(impactCenter);
                // An entity standing exactly at the centre has no direction to be pushed in, so it
                // is pushed straight up.
                if (away.lengthSqr() < 1.0e-4D) away = new Vec3(0, 1, 0);
                else away = away.normalize();
                // The push grows with score. For example, a score of 0.5 gives a horizontal factor
                // of 3.6 along the away direction and an upward push of 1.8.
                double horizontal = 2.4 + 2.4 * prof.score();
                living.push(away.x * horizontal, 1.3 + prof.score(), away.z * horizontal);
                living.hurtMarked = true;
            }
        }
    }

    // 狭长峡谷挖掘：沿发射轴切割，宽度由 canyonRadiusAt(dist) 决定 → 起点细、末端宽。
    private static void carveCanyonSlice(ServerLevel level, RemoteVictoryCinematicState state,
                                         int sliceIndex, int totalSlices) {
        RemoteVictoryStrength.Profile prof = state.profile;
        Vec3 beamStart = state.origin.add(0, 1.5, 0);
        Vec3 dir = state.getBeamDirection();
        double fullLength = prof.beamLength();
        // 按射线距离推进切片。
        double d0 = 4.5 + (fullLength - 4.5) * sliceIndex / totalSlices;
        double d1 = 4.5 + (fullLength - 4.5) * (sliceIndex + 1) / totalSlices;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight() - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();
        // Each slice is sampled in at most three steps of at least 1 block, plus a 0.01 tolerance
        // so the end point is included. For the example slice above, samples are taken at 4.5 and
        // 5.5.
        double step = Math.max(1.0, (d1 - d0) * 0.5);
        for (double d = d0; d <= d1 + 0.01; d += step) {
            double radius = canyonRadiusAt(d, prof);
            int reach = Mth.ceil(radius);
            double r2 = radius * radius;
            Vec3 column = beamStart.add(dir.scale(d));
            int bx = Mth.floor(column.x);
            int by = Mth.floor(column.y);
            int bz = Mth.floor(column.z);
            for (int dx = -reach; dx <= reach; dx++) {
                int dx2 = dx * dx;
                int wx = bx + dx;
                for (int dz = -reach; dz <= reach; dz++) {
                    int horizontal = dx2 + dz * dz;
                    if (horizontal > r2) continue;
                    int wz = bz + dz;
                    // Columns in chunks that are not loaded are skipped, so carving never forces a
                    // chunk to load.
                    if (!level.hasChunk(wx >> 4, wz >> 4)) continue;
                    // 峡谷：上下挖宽度自身一定比例，形成狭深地裂（非球形）。
                    int vspan = (int) Math.sqrt((r2 - horizontal) / 1.7);
                    int lowY = Math.max(minY, by - (int) (vspan * 0.68));
                    int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz) + 1;
                    int highY = Math.min(Math.min(maxY, by + vspan + 4), surfaceY);
                    if (highY < lowY) continue;
                    for (int dy = lowY; dy <= highY; dy++) {
                        pos.set(wx, dy, wz);
                        // Blocks whose centres lie within 4 blocks of the origin (16 is the
                        // squared distance) are never removed, which keeps the ground around the
                        // caster in place.
                        if (pos.distToCenterSqr(state.origin.x, state.origin.y, state.origin.z) < 16.0D) continue;
                        BlockState current = level.getBlockState(pos);
                        if (NoblePhantasmDestruction.canShatter(level, pos, current)) {
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                        }
                    }
                    // 谷底偶发岩浆/火焰。
                    if (lowY > minY && RNG.nextInt(14) == 0) {
                        pos.set(wx, lowY - 1, wz);
                        BlockState floor = level.getBlockState(pos);
                        if (NoblePhantasmDestruction.canScorchFloor(level, pos, floor)) {
                            if (RNG.nextInt(3) == 0) level.setBlock(pos, Blocks.MAGMA_BLOCK.defaultBlockState(),
                                    Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                            above.set(wx, lowY, wz);
                            BlockState front = level.getBlockState(above);
                            if (front.isAir() && RNG.nextInt(3) == 0) {
                                level.setBlock(above, Blocks.FIRE.defaultBlockState(), Block.UPDATE_CLIENTS);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void carveCraterShell(ServerLevel level, RemoteVictoryCinematicState state,
                                         int ir, int or) {
        // Each call removes only blocks whose squared distance from the impact point is between
        // ir² and or², so successive calls grow the crater outward without repeating earlier work.
        Vec3 center = getImpactCenter(state);
        int cx = Mth.floor(center.x), cy = Mth.floor(center.y), cz = Mth.floor(center.z);
        int ir2 = ir * ir, or2 = or * or;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight() - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();
        for (int dx = -or; dx <= or; dx++) {
            int wx = cx + dx;
            for (int dz = -or; dz <= or; dz++) {
                int horizontal = dx * dx + dz * dz;
                // Columns outside the outer radius are skipped first. The vertical range is then
                // limited by the sphere's height at that column.
                if (horizontal > or2) continue;
                int wz = cz + dz;
                if (!level.hasChunk(wx >> 4, wz >> 4)) continue;
                // 球壳范围内开挖，上限不超过地表。
                int vspan = (int) Math.sqrt(or2 - horizontal);
                int lowY = Math.max(minY, cy - (int) (vspan * 0.56));
                int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz) + 1;
                int highY = Math.min(Math.min(maxY, cy + vspan), surfaceY);
                if (highY < lowY) continue;
                for (int dy = lowY; dy <= highY; dy++) {
                    int dy2 = dy - cy;
                    int dist2 = horizontal + dy2 * dy2;
                    // This per-block distance test gives the hollow shell shape; blocks closer
                    // than the inner radius were removed by earlier, smaller shells.
                    if (dist2 < ir2 || dist2 > or2) continue;
                    pos.set(wx, dy, wz);
                    if (pos.distToCenterSqr(state.origin.x, state.origin.y, state.origin.z) < 16.0D) continue;
                    BlockState current = level.getBlockState(pos);
                    if (NoblePhantasmDestruction.canShatter(level, pos, current)) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    }
                }
                // Floor scorching applies only to the last shells, within 5 blocks of the full
                // crater radius. About 1 column in 10 is scorched there, with magma at 1 in 4 and
                // fire at 1 in 3.
                if (or >= state.profile.craterRadius() - 5 && lowY > minY && RNG.nextInt(10) == 0) {
                    pos.set(wx, lowY - 1, wz);
                    BlockState floor = level.getBlockState(pos);
                    if (NoblePhantasmDestruction.canScorchFloor(level, pos, floor)) {
                        if (RNG.nextInt(4) == 0) level.setBlock(pos, Blocks.MAGMA_BLOCK.defaultBlockState(),
                                Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                        above.set(wx, lowY, wz);
                        BlockState front = level.getBlockState(above);
                        if (front.isAir() && RNG.nextInt(3) == 0) {
                            level.setBlock(above, Blocks.FIRE.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
    }
}

package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.CabinetConfig;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetBladeCache;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;
import cn.ixvemex.generated.seobj28seseseses.net.SummonedBladesPacket;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/** 单个柜体的所有真实刀槽位控制器。 */
public final class SummonedBladeController {
    /** 由原版伤害管线归属召唤刀伤害的FakePlayer。 */
    public static final class Caster extends FakePlayer {
        final SummonedBladeController controller;
        boolean active = true;

        Caster(ServerLevel level, SummonedBladeController controller) {
            super(level, new GameProfile(UUID.randomUUID(), "[召唤刀]"));
            this.controller = controller;
        }

        public boolean isActive() {
            return active;
        }

        @Override
        public float getAttackStrengthScale(float partialTick) {
            // Always reports a full value, so every summoned swing is treated as fully charged.
            return 1F;
        }

        @Override
        public void attack(Entity target) {
            if (!active || !(target instanceof LivingEntity living) || !controller.validTarget(living))
                return;
            ItemStack stack = getMainHandItem();
            SlashBladeBridge.DurabilitySnapshot durability = SlashBladeBridge.snapshotDurability(stack);
            try {
                SummonedBladeCombat.run(this, () -> {
                    // A cancelled attack event counts as a miss and deals no damage.
                    if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, living))) return false;
                    float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE)
                            + EnchantmentHelper.getDamageBonus(stack, living.getMobType());
                    // Non-finite or non-positive damage is skipped rather than passed to the
                    // damage call.
                    if (!Float.isFinite(damage) || damage <= 0F) return false;
                    boolean hit = living.hurt(damageSources().playerAttack(this), damage);
                    if (hit) SummonedBladeAdapter.hit(stack, this, living);
                    return hit;
                });
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
                // A failing hit deactivates this caster instead of rethrowing; the controller's
                // tick sees the inactive caster and recovers or releases the blade.
                active = false;
                SummonedBladeAdapter.warn("命中处理", ex);
            } finally {
                // Restored in finally, so a hit never leaves wear on the copy, even when the hit
                // handler throws.
                SlashBladeBridge.restoreDurability(stack, durability);
            }
        }

        @Override
        public boolean isAlliedTo(Entity other) {
            // Other casters, the owner and the owner's allies count as allied, so blades never hit
            // one another or the owner's side.
            return other instanceof Caster || other == controller.owner
                    || (controller.owner != null && controller.owner.isAlliedTo(other)) || super.isAlliedTo(other);
        }
    }

    /** 真实刀运行态。copy为副本，source为柜内原刀。 */
    private static final class Blade {
        final int slot;
        final ItemStack source;
        ItemStack copy;
        final CompoundTag fingerprint;
        Caster caster;
        LivingEntity target;
        Vec3 position;
        final SummonedBladeFlight flight = new SummonedBladeFlight();
        float flightYaw;
        long nextAttack;
        long nextSA;
        long activeUntil;
        boolean art;
        boolean failed;
        boolean released;
        boolean saDisabled;
        boolean recover;
        int phase;

        Blade(int slot, ItemStack source, ItemStack copy, Caster caster, Vec3 position, long tick) {
            this.slot = slot;
            this.source = source;
            this.copy = copy;
            this.caster = caster;
            this.fingerprint = fingerprint(source);
            this.position = position;
            // Attacks are staggered by slot: slot 3 waits 9 ticks longer than slot 0, and its SA
            // waits an extra 60 ticks.
            this.nextAttack = tick + slot * 3L;
            this.nextSA = tick + CabinetConfig.summonSaCooldown.get() + slot * 20L;
        }
    }

    /**
     * Runtime fields are stripped from fingerprints, so kills, damage or combo state on a blade do
     * not count as a different blade and force a rebuild.
     */
    private static final Set<String> VOLATILE_KEYS = Set.of("killCount", "KillCount", "Damage", "damage",
            "lastActionTime", "TargetEntity", "currentCombo", "_onClick", "proudSoul", "isBroken");
    private final List<Blade> blades = new ArrayList<>();
    /**
     * Slots whose setup failed, keyed by slot, holding the fingerprint at that time; a slot is
     * retried only after its blade changes.
     */
    private final Map<Integer, CompoundTag> failedInitializations = new HashMap<>();
    /**
     * Cache size and the two arrays below allow eight slots; the occupied bitmask in reconcile
     * also relies on small slot numbers.
     */
    private final CabinetBladeCache sourceCache = new CabinetBladeCache(8, true);
    private final ItemStack[] fingerprintSources = new ItemStack[8];
    private final CompoundTag[] sourceFingerprints = new CompoundTag[8];
    private final BlockPos placed;
    private List<LivingEntity> targets = List.of();
    private ServerPlayer owner;
    private ServerLevel level;
    private Vec3 anchor;
    private long nextScan;
    private long nextRefresh;
    private long nextArt;
    private long lastSync;
    private long lastFullSync;
    private long budgetWindow;
    private long hitTick;
    private long seTick;
    private long seFrame;
    private int spawned;
    private int hits;
    private int seCalls;
    private int sePerTick;
    private ItemStack sourceCabinet = ItemStack.EMPTY;
    private boolean dirty;
    private boolean contentsDirty = true;

    public SummonedBladeController(BlockPos placed) {
        this.placed = placed == null ? null : placed.immutable();
    }

    public ServerPlayer owner() {
        return owner;
    }

    /** 任一真实槽在运行才认为控制器处于活跃状态。 */
    public boolean active() {
        for (Blade blade : blades)
            if (!blade.failed && blade.caster.active) return true;
        return false;
    }

    public void tick(ServerLevel level, ServerPlayer owner, Vec3 anchor, ItemStack cabinetStack) {
        // A new level or owner drops every blade before the new state is stored.
        if (this.level != null && (this.level != level || this.owner != owner)) reset();
        // Compared by identity: any new cabinet stack instance rebuilds everything.
        if (sourceCabinet != cabinetStack) {
            reset();
            sourceCabinet = cabinetStack;
        }
        this.level = level;
        this.owner = owner;
        this.anchor = anchor;
        if (owner == null || !owner.isAlive() || owner.isSpectator() || owner.level() != level
                || !CabinetConfig.summonEnabled.get() || !CabinetData.hasSpirit(cabinetStack)
                || CabinetData.summonMode(cabinetStack) == 0
                || CabinetData.heartMask(cabinetStack) == 0 || !SummonedBladeAdapter.available()) {
            reset();
            return;
        }
        long tick = level.getGameTime();
        // Slots are reconciled at most once every 10 ticks.
        if (tick >= nextRefresh) {
            nextRefresh = tick + 10L;
            reconcile(cabinetStack, tick);
        }
        if (blades.isEmpty()) {
            if (dirty) sync(tick);
            return;
        }
        if (tick >= nextScan) {
            nextScan = tick + CabinetConfig.summonScanTicks.get();
            int range = CabinetConfig.summonRange.get();
            // Only the 16 nearest valid targets within range are kept, sorted by squared distance
            // to the anchor.
            targets = level.getEntitiesOfClass(LivingEntity.class, new AABB(anchor, anchor).inflate(range),
                    this::validTarget).stream()
                    .sorted(Comparator.comparingDouble(entity -> entity.distanceToSqr(anchor))).limit(16).toList();
        }
        boolean startedAttack = false;
        // At most one blade may start an attack per tick; startedAttack enforces this across the
        // loop.
        for (Blade blade : blades) {
            if (blade.recover) recoverBasic(blade);
            if (blade.failed || !blade.caster.active) {
                if (!blade.failed) dirty = true;
                blade.failed = true;
                blade.phase = 0;
                release(blade);
                continue;
            }
            LivingEntity oldTarget = blade.target;
            if (!validTarget(blade.target)) blade.target = null;
            if (blade.target == null && !targets.isEmpty()) {
                // Slot modulo target count spreads blades over targets: with 3 targets, slot 5
                // takes index 2.
                LivingEntity selected = targets.get(blade.slot % targets.size());
                if (validTarget(selected)) blade.target = selected;
            }
            if (oldTarget != blade.target) blade.flight.reset();

            Vec3 before = blade.position;
            if (blade.target == null) {
                blade.flight.reset();
                // Slots sit 45 degrees apart, so eight fill the circle; the ring turns 1.2 degrees
                // per tick, one lap per 300 ticks.
                double angle = Math.toRadians(blade.slot * 45 + tick * 1.2);
                Vec3 home = anchor.add(Math.cos(angle) * 1.4, 1.2 + (blade.slot % 2) * 0.3,
                        Math.sin(angle) * 1.4);
                Vec3 delta = home.subtract(blade.position);
                // Idle movement is capped at 0.3 blocks per tick toward the orbit point.
                blade.position = blade.position.add(delta.length() > 0.3D
                        ? delta.normalize().scale(0.3D) : delta);
            } else {
                Vec3 position = blade.target.position().add(0,
                        Math.max(0.7D, blade.target.getBbHeight() * 0.5D), 0);
                blade.position = blade.flight.step(blade.position, position,
                        blade.target.getBbWidth(), blade.slot, tick);
            }
            Vec3 motion = blade.position.subtract(before);
            // Yaw changes only for horizontal motion above 0.01 blocks, so a resting blade keeps
            // its heading instead of jittering.
            if (motion.x * motion.x + motion.z * motion.z > 1.0E-4D) {
                blade.flightYaw = (float) Math.toDegrees(
                        Math.atan2(-motion.x, motion.z));
            }
            // 1600 is 40 blocks squared; a blade farther than that snaps back above the anchor.
            if (blade.position.distanceToSqr(anchor) > 1600D) {
                blade.position = anchor.add(0, 1, 0);
                blade.flight.reset();
            }
            Caster caster = blade.caster;
            // Masked to stay non-negative when the long tick exceeds int range.
            caster.tickCount = (int) (tick & Integer.MAX_VALUE);
            // The caster stands 0.8 blocks below the visible blade position.
            caster.setPos(blade.position.x, blade.position.y - 0.8D, blade.position.z);
            caster.setDeltaMovement(Vec3.ZERO);
            caster.setOldPosAndRot();
            caster.setOnGround(true);
            if (blade.target != null) {
                Vec3 look = blade.target.getEyePosition().subtract(caster.getEyePosition());
                caster.setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
                caster.setXRot((float) -Math.toDegrees(Math.atan2(look.y,
                        Math.sqrt(look.x * look.x + look.z * look.z))));
                caster.yHeadRot = caster.getYRot();
                caster.yBodyRot = caster.getYRot();
            }
            // 16 is squared distance, so reach is 4 blocks, and line of sight is also required.
            boolean inReach = blade.target != null && caster.distanceToSqr(blade.target) <= 16D
                    && caster.hasLineOfSight(blade.target);
            SlashBladeBridge.DurabilitySnapshot durability =
                    SlashBladeBridge.snapshotDurability(blade.copy);
            try {
                // A target change or loss cancels any running action before a new attack can
                // start.
                if (oldTarget != blade.target || blade.target == null) {
                    if (blade.activeUntil > 0L) SummonedBladeAdapter.reset(blade.copy, caster);
                    blade.activeUntil = 0L;
                    blade.phase = 0;
                }
                // Requires the blade to be moving more than 0.1 blocks per tick, so stationary
                // blades never start attacks.
                if (inReach && motion.lengthSqr() > 0.01D && !startedAttack
                        && tick >= blade.nextAttack && tick >= blade.activeUntil) {
                    // SA runs only in summon mode 2, after both this blade's cooldown and the
                    // 60-tick shared gap between any two SAs.
                    boolean art = !blade.saDisabled
                            && CabinetData.summonMode(cabinetStack) == 2
                            && tick >= blade.nextSA && tick >= nextArt
                            && SummonedBladeAdapter.canSA(blade.copy);
                    blade.art = art;
                    blade.nextAttack = tick + CabinetConfig.summonAttackTicks.get();
                    if (art) {
                        blade.nextSA = tick + CabinetConfig.summonSaCooldown.get();
                        nextArt = tick + 60L;
                    }
                    startedAttack = true;
                    boolean started = SummonedBladeCombat.run(caster,
                            () -> SummonedBladeAdapter.start(blade.copy, caster, blade.target, art));
                    // An SA holds the blade busy for 60 ticks, a basic attack for 10; phase 2
                    // marks an SA, 1 a basic attack, 0 idle.
                    blade.activeUntil = started ? tick + (art ? 60 : 10) : 0L;
                    blade.phase = started ? (art ? 2 : 1) : 0;
                    dirty = true;
                }
                if (tick < blade.activeUntil) {
                    SummonedBladeCombat.run(caster, () -> {
                        SummonedBladeAdapter.tick(blade.copy, caster, blade.art);
                        return true;
                    });
                    // An SA that ends early frees the blade at once.
                    if (blade.art && !SummonedBladeAdapter.running(blade.copy)) {
                        blade.activeUntil = 0L;
                        blade.phase = 0;
                    }
                } else {
                    if (blade.art && blade.activeUntil > 0L)
                        SummonedBladeAdapter.reset(blade.copy, caster);
                    blade.activeUntil = 0L;
                    blade.phase = 0;
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
                caster.active = false;
                blade.phase = 0;
                blade.recover = blade.art && !blade.saDisabled;
                blade.saDisabled |= blade.art;
                blade.failed = !blade.recover;
                SummonedBladeAdapter.warn(blade.source.getHoverName().getString(), ex);
                dirty = true;
            } finally {
                SlashBladeBridge.restoreDurability(blade.copy, durability);
                // Covers a caster deactivated by its own hit handler without throwing here: an SA
                // blade still gets one recovery, and SA is then disabled.
                if (!caster.active && !blade.recover && blade.art && !blade.saDisabled) {
                    blade.saDisabled = true;
                    blade.recover = true;
                }
                // A recovering blade keeps its slot; its caster is retired now and replaced on the
                // next tick.
                if (blade.recover) SummonedBladeCombat.retire(caster);
                else if (!caster.active) {
                    blade.failed = true;
                    blade.phase = 0;
                    dirty = true;
                    release(blade);
                }
            }
        }
        if (dirty || tick - lastSync >= (targets.isEmpty() ? 5 : 2)) sync(tick);
    }

    /**
     * Builds a fresh copy and caster from the source blade; the old caster is fully detached first
     * so it can no longer act.
     */
    private void recoverBasic(Blade blade) {
        blade.recover = false;
        Caster old = blade.caster;
        old.active = false;
        SummonedBladeCombat.retire(old);
        BrainholeSpiritCompat.release(old);
        CabinetEffects.forget(old);
        old.getInventory().clearContent();
        try {
            ItemStack copy = SlashBladeBridge.isolatedCopy(blade.source);
            // An empty copy means the blade cannot be rebuilt, so it is failed instead.
            if (copy.isEmpty()) {
                blade.failed = true;
                return;
            }
            blade.copy = copy;
            blade.caster = new Caster(level, this);
            blade.caster.setItemSlot(EquipmentSlot.MAINHAND, copy);
            SummonedBladeAdapter.initialize(copy, blade.caster);
            blade.caster.getAttributes().addTransientAttributeModifiers(copy.getAttributeModifiers(EquipmentSlot.MAINHAND));
            blade.art = false;
            blade.activeUntil = 0L;
            blade.phase = 0;
            blade.nextAttack = level.getGameTime() + CabinetConfig.summonAttackTicks.get();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            blade.failed = true;
            blade.caster.active = false;
            SummonedBladeAdapter.warn("SA失败后恢复连招", ex);
        }
    }

    private void reconcile(ItemStack cabinetStack, long tick) {
        NonNullList<ItemStack> swords = sourceCache.read(cabinetStack);
        boolean[] usable = new boolean[swords.size()];
        CompoundTag[] marks = new CompoundTag[swords.size()];
        for (int i = 0; i < swords.size(); i++) {
            usable[i] = CabinetData.hasSwordHeart(cabinetStack, i) && SummonedBladeAdapter.usable(swords.get(i));
            if (usable[i]) {
                if (fingerprintSources[i] != swords.get(i)) {
                    fingerprintSources[i] = swords.get(i);
                    sourceFingerprints[i] = fingerprint(swords.get(i));
                }
                marks[i] = sourceFingerprints[i];
            }
        }
        // Failure records are dropped once the slot is gone or its blade fingerprint differs,
        // which allows one retry.
        failedInitializations.entrySet().removeIf(entry -> entry.getKey() >= swords.size()
                || !entry.getValue().equals(marks[entry.getKey()]));
        // Iterates backwards so removal by index keeps the remaining indices valid.
        for (int i = blades.size() - 1; i >= 0; i--) {
            Blade blade = blades.get(i);
            // 槽位不可用或刀的指纹（忽略运行态字段）变化时释放该刀。
            if (blade.slot >= swords.size() || !usable[blade.slot]
                    || !blade.fingerprint.equals(marks[blade.slot])) {
                release(blade);
                blades.remove(i);
                contentsDirty = true;
                dirty = true;
            }
        }
        int occupied = 0;
        // Bitmask of slots that already have a live blade entry.
        for (Blade blade : blades) occupied |= 1 << blade.slot;
        for (int slot = 0; slot < swords.size(); slot++) {
            if ((occupied & (1 << slot)) != 0 || !usable[slot] || failedInitializations.containsKey(slot))
                continue;
            // Stops filling slots once the level's spawn budget is spent; later refreshes
            // continue.
            if (!SummonedBladeCombat.reserve(level)) return;
            Caster caster = null;
            boolean ready = false;
            try {
                ItemStack copy = SlashBladeBridge.isolatedCopy(swords.get(slot));
                // Continue still runs the finally block, so an empty copy is recorded as failed
                // and its reservation is returned.
                if (copy.isEmpty()) continue;
                caster = new Caster(level, this);
                caster.setItemSlot(EquipmentSlot.MAINHAND, copy);
                SummonedBladeAdapter.initialize(copy, caster);
                caster.getAttributes().addTransientAttributeModifiers(copy.getAttributeModifiers(EquipmentSlot.MAINHAND));
                double angle = slot * Math.PI / 4D;
                Vec3 starting = anchor.add(Math.cos(angle) * 1.4, 1.2 + (slot % 2) * 0.3,
                        Math.sin(angle) * 1.4);
                blades.add(new Blade(slot, swords.get(slot), copy, caster, starting, tick));
                ready = true;
                contentsDirty = true;
                dirty = true;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
                SummonedBladeAdapter.warn("初始化", ex);
            } finally {
                // Only an unsuccessful setup gives back the reservation; a ready blade keeps it
                // until release.
                if (!ready) {
                    failedInitializations.put(slot, marks[slot]);
                    if (caster != null) {
                        caster.active = false;
                        SummonedBladeCombat.retire(caster);
                        caster.getInventory().clearContent();
                    }
                    SummonedBladeCombat.release(level);
                }
            }
        }
    }

    private static CompoundTag fingerprint(ItemStack stack) {
        CompoundTag tag = stack.save(new CompoundTag());
        scrub(tag);
        return tag;
    }

    private static void scrub(CompoundTag tag) {
        // Keys are copied first because entries are removed while iterating.
        for (String key : List.copyOf(tag.getAllKeys())) {
            if (VOLATILE_KEYS.contains(key)) tag.remove(key);
            else if (tag.get(key) instanceof CompoundTag child) scrub(child);
        }
    }

    public boolean validTarget(LivingEntity target) {
        return target != null && owner != null && target.isAlive() && !target.isRemoved()
                && target.level() == level && !target.isSpectator() && !(target instanceof Player)
                && !target.isAlliedTo(owner) && !owner.isAlliedTo(target)
                && !(target instanceof TamableAnimal pet && pet.isTame())
                && !(target.distanceToSqr(anchor) > Math.pow(CabinetConfig.summonRange.get(), 2)) && (target instanceof Enemy
                || target.getType().getCategory() == MobCategory.MONSTER
                || (target instanceof Mob mob && mob.getTarget() == owner));
    }

    public boolean claimSpawn() {
        long tick = level.getGameTime();
        // A 20-tick window, also reset when the tick goes backwards.
        if (tick - budgetWindow >= 20L || tick < budgetWindow) {
            budgetWindow = tick;
            spawned = 0;
        }
        // The counter still increases on refusal, so a denied spawn keeps the window exhausted.
        return spawned++ < CabinetConfig.summonSpawnBudget.get();
    }

    public boolean claimHit() {
        long tick = level.getGameTime();
        if (tick != hitTick) {
            hitTick = tick;
            hits = 0;
        }
        // At most 24 hits per tick for the whole controller.
        return hits++ < 24;
    }

    public boolean claimSE() {
        long tick = level.getGameTime();
        if (tick - seTick >= 20L || tick < seTick) {
            seTick = tick;
            seCalls = 0;
        }
        if (tick != seFrame) {
            seFrame = tick;
            sePerTick = 0;
        }
        // Two limits: 8 per tick and the configured budget per 20-tick window; once the per-tick
        // cap refuses, the window counter is not consumed.
        return sePerTick++ < 8 && seCalls++ < CabinetConfig.chainTriggerBudget.get();
    }

    /** 向单个观察者发送一次完整同步。 */
    public void sendTo(ServerPlayer player) {
        if (level == null) return;
        SummonedBladeCombat.send(player, packet(level.getGameTime(), true));
    }

    private SummonedBladesPacket packet(long tick, boolean full) {
        List<SummonedBladesPacket.BladeView> out = new ArrayList<>();
        for (Blade blade : blades) {
            // Failed blades are left out, so clients stop drawing them.
            if (!blade.failed)
                out.add(new SummonedBladesPacket.BladeView(blade.slot, full ? blade.source : ItemStack.EMPTY,
                        blade.position, blade.flightYaw, blade.target == null ? 0
                        : (blade.art && blade.phase == 2 ? 2 : 1)));
        }
        // An all-zero UUID stands in when there is no owner.
        return new SummonedBladesPacket(owner == null ? new UUID(0L, 0L) : owner.getUUID(), placed, tick, out);
    }

    private void sync(long tick) {
        lastSync = tick;
        dirty = false;
        // A full sync follows any content change, and otherwise runs at least every 40 ticks.
        boolean full = contentsDirty || tick - lastFullSync >= 40L;
        if (full) {
            lastFullSync = tick;
            contentsDirty = false;
        }
        if (level != null)
            SummonedBladeCombat.broadcast(level, owner, placed, packet(tick, full));
    }

    private void release(Blade blade) {
        // Guarded so the caster and the level reservation are released exactly once per blade.
        if (blade.released) return;
        blade.released = true;
        blade.caster.active = false;
        SummonedBladeCombat.retire(blade.caster);
        BrainholeSpiritCompat.release(blade.caster);
        CabinetEffects.forget(blade.caster);
        blade.caster.getInventory().clearContent();
        SummonedBladeCombat.release(level);
    }

    public void reset() {
        boolean hadBlades = !blades.isEmpty();
        for (Blade blade : blades) release(blade);
        blades.clear();
        failedInitializations.clear();
        targets = List.of();
        nextScan = 0L;
        nextRefresh = 0L;
        sourceCache.clear();
        Arrays.fill(fingerprintSources, null);
        Arrays.fill(sourceFingerprints, null);
        // Sends a final sync so clients drop the removed blades.
        if (hadBlades && level != null) sync(level.getGameTime());
    }
}

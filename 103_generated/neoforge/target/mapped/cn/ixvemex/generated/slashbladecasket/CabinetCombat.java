package cn.ixvemex.generated.slashbladecasket;

import cn.ixvemex.generated.slashbladecasket.compat.BladeCompat;
import cn.ixvemex.generated.slashbladecasket.compat.CuriosCompat;
import cn.ixvemex.generated.slashbladecasket.compat.SummonedBladeAdapter;
import cn.ixvemex.generated.slashbladecasket.data.CabinetContents;
import cn.ixvemex.generated.slashbladecasket.net.SummonedBladesPayload;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class CabinetCombat {
    /**
     * Keyed by identity; one controller per player, replaced whenever the active cabinet stack
     * instance changes.
     */
    private static final Map<ServerPlayer, Controller> CONTROLLERS = new IdentityHashMap<>();
    /**
     * Live casters per level, capped at 64 in reconcile; every caster that is counted must be
     * decremented exactly once.
     */
    private static final Map<ServerLevel, Integer> COUNTS = new IdentityHashMap<>();

    private static final class Blade {
        ItemStack source;
        final ItemStack fingerprint;
        SummonedCaster caster;
        LivingEntity target;
        final SummonedBladeFlight flight = new SummonedBladeFlight();
        final CombatLimits.Schedule schedule;
        Vec3 position;
        float yaw;
        long activeUntil;
        boolean art;
        boolean saDisabled;
        boolean failed;

        Blade(ItemStack source, ItemStack fingerprint, Vec3 origin, long now, int slot) {
            this.source = source;
            this.fingerprint = fingerprint;
            this.position = origin;
            schedule = new CombatLimits.Schedule(now, slot);
        }
    }

    /**
     * Drives up to eight summoned blades for one owner and one cabinet stack; once closed it never
     * reopens and a new controller replaces it.
     */
    static final class Controller {
        final ServerPlayer owner;
        final ServerLevel level;
        final ItemStack cabinet;
        final Blade[] blades = new Blade[8];
        final CombatLimits.Budget spawns = new CombatLimits.Budget();
        final CombatLimits.Budget hits = new CombatLimits.Budget();
        CabinetContents contents;
        LivingEntity target;
        long nextScan;
        long nextArt;
        long lastTick = Long.MIN_VALUE;
        long nextReserve;
        int mode;
        int checkedOwnerTick = Integer.MIN_VALUE;
        boolean ownerCarriesCabinet;
        boolean closed;
        boolean swordFlying;

        Controller(ServerPlayer owner, ItemStack cabinet) {
            this.owner = owner;
            this.level = owner.serverLevel();
            this.cabinet = cabinet;
        }

        /**
         * True only while this exact cabinet is still the owner's active one and the slot is
         * hearted, within the slot count, and holds a non-failed blade.
         */
        boolean live(int slot) {
            if (closed || !CasketConfig.enabled() || !owner.isAlive() || owner.isSpectator() || owner.level() != level)
                return false;
            // The carried-cabinet lookup is cached once per owner tick
            if (checkedOwnerTick != owner.tickCount) {
                checkedOwnerTick = owner.tickCount;
                ownerCarriesCabinet = CabinetAccess.active(owner) == cabinet;
            }
            if (!ownerCarriesCabinet) return false;
            CabinetContents data = CabinetData.get(cabinet);
            // The cabinet's mode must still equal the mode this controller started with, so a mode
            // change invalidates every slot until the next tick rebuilds.
            return data.awakened() && data.summonMode() == mode && (mode > 0 || swordFlying && SwordFlightFormation.isFlying(owner))
                    && slot >= 0 && slot < data.slotCount() && slot < 8
                    && (data.heartMask() & (1 << slot)) != 0 && blades[slot] != null && !blades[slot].failed;
        }

        boolean validTarget(LivingEntity victim) {
            return !swordFlying && mode > 0 && CabinetData.get(cabinet).summonMode() > 0 && CabinetCombat.validTarget(owner, victim);
        }

        private Vec3 orbit(int slot, long now) {
            // Slots are spaced 45 degrees apart and rotate 1.2 degrees per game tick; odd slots
            // sit 0.3 higher, e.g. slot 3 at tick 100 sits at 255 degrees, 1.5 up.
            double angle = Math.toRadians(slot * 45 + now * 1.2);
            return owner.position().add(Math.cos(angle) * 1.4, 1.2 + (slot % 2) * 0.3, Math.sin(angle) * 1.4);
        }

        void tick() {
            long now = level.getGameTime();
            // Runs at most once per game tick; a clock that went backwards closes the controller.
            if (lastTick == now) return;
            if (now < lastTick) { close(); return; }
            lastTick = now;
            CabinetContents data = CabinetData.get(cabinet);
            boolean flying = data.summonMode() == 0 && SwordFlightFormation.isFlying(owner);
            if (!CasketConfig.enabled() || !data.awakened() || data.heartMask() == 0 || data.summonMode() == 0 && !flying) {
                close();
                return;
            }
            // A change of mode or flight state releases every blade so casters are recreated under
            // the new behaviour; special arts wait 60 ticks.
            if (mode != data.summonMode() || swordFlying != flying) {
                for (int i = 0; i < blades.length; i++) release(i);
                mode = data.summonMode();
                swordFlying = flying;
                target = null;
                nextScan = 0;
                nextArt = now + 60;
                nextReserve = 0;
            }
            // Blades are resynced when the contents record changes, and every 10 ticks regardless.
            if (data != contents || now >= nextReserve) {
                reconcile(data, now);
                contents = data;
                nextReserve = now + 10;
            }
            boolean hasBlades = false;
            for (Blade blade : blades) if (blade != null && !blade.failed) { hasBlades = true; break; }
            if (!hasBlades) { target = null; return; }
            if (!validTarget(target)) target = null;
            if (!swordFlying && now >= nextScan) {
                nextScan = now + 10;
                if (target == null || !owner.hasLineOfSight(target)) target = CabinetCombat.findTarget(owner);
            }
            boolean started = false;
            SwordFlightFormation.Frame formation = swordFlying ? SwordFlightFormation.frame(owner, 1.0F) : null;
            for (int slot = 0; slot < blades.length; slot++) {
                Blade blade = blades[slot];
                if (blade == null || blade.failed || blade.caster == null) continue;
                SummonedCaster caster = blade.caster;
                // In formation the blades only hold their formation places and never attack.
                if (formation != null) {
                    blade.target = null;
                    blade.flight.reset();
                    blade.activeUntil = 0;
                    blade.art = false;
                    blade.position = formation.position(owner.position(), slot, now);
                    blade.yaw = formation.yaw();
                    caster.setPos(blade.position.x, blade.position.y, blade.position.z);
                    caster.setDeltaMovement(Vec3.ZERO);
                    continue;
                }
                if (!validTarget(target)) target = null;
                if (blade.target != target) {
                    blade.target = target;
                    blade.flight.reset();
                    SummonedAttackGuard.retire(caster);
                    SummonedBladeAdapter.reset(caster.getMainHandItem(), caster);
                    blade.activeUntil = 0;
                    blade.art = false;
                }
                Vec3 orbit = orbit(slot, now);
                Vec3 previous = blade.position;
                if (target == null) {
                    blade.flight.reset();
                    blade.position = previous.lerp(orbit, 0.25D);
                } else {
                    blade.position = blade.flight.step(previous, target.position().add(0, target.getBbHeight() * 0.55D, 0),
                            target.getBbWidth(), slot, now);
                }
                // A blade more than 32 blocks from the owner (1024 squared) snaps back to its
                // orbit.
                if (blade.position.distanceToSqr(owner.position()) > 1024.0D) {
                    blade.position = orbit;
                    blade.flight.reset();
                }
                Vec3 movement = blade.position.subtract(previous);
                if (movement.horizontalDistanceSqr() > 1.0E-4D) {
                    blade.yaw = (float) Math.toDegrees(Math.atan2(-movement.x, movement.z));
                }
                // Masked to stay non-negative once the game time passes the int range.
                caster.tickCount = (int) (now & Integer.MAX_VALUE);
                caster.setPos(blade.position.x, blade.position.y - 0.8D, blade.position.z);
                caster.setDeltaMovement(Vec3.ZERO);
                caster.setOnGround(true);
                if (target != null) {
                    Vec3 look = target.getEyePosition().subtract(caster.getEyePosition());
                    caster.setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
                    caster.setXRot((float) -Math.toDegrees(Math.atan2(look.y, Math.sqrt(look.horizontalDistanceSqr()))));
                    caster.yHeadRot = caster.getYRot();
                    caster.yBodyRot = caster.getYRot();
                }
                // Resetting the old position stops the caster from being seen as moving between
                // ticks.
                caster.setOldPosAndRot();
                ItemStack execution = caster.getMainHandItem();
                try {
                    if (SummonedAttackGuard.run(caster, caster::updateEffects) && caster.isActive()) {
                        if (target == null) {
                            if (blade.activeUntil != 0) SummonedBladeAdapter.reset(execution, caster);
                            blade.activeUntil = 0;
                            blade.art = false;
                        } else {
                            if (blade.activeUntil != 0 && now >= blade.activeUntil) {
                                if (blade.art) SummonedBladeAdapter.reset(execution, caster);
                                blade.activeUntil = 0;
                                blade.art = false;
                            }
                            // Reach is 4 blocks (16 squared), and the blade must have moved more
                            // than 0.1 this tick.
                            boolean inReach = caster.distanceToSqr(target) <= 16.0D && caster.hasLineOfSight(target);
                            // At most one blade starts an attack per tick
                            if (inReach && movement.lengthSqr() > 0.01D && !started && blade.activeUntil == 0
                                    && blade.schedule.attackReady(now)) {
                                boolean art = mode == 2 && !blade.saDisabled
                                        && blade.schedule.specialReady(now, nextArt)
                                        && SummonedBladeAdapter.canSA(execution);
                                blade.art = art;
                                started = true;
                                blade.schedule.started(now, art);
                                if (art) nextArt = now + 60;
                                boolean executed = SummonedAttackGuard.run(caster,
                                        () -> SummonedBladeAdapter.start(execution, caster, target, art));
                                // A normal attack holds the blade for 10 ticks, a special art for
                                // 60; a special art that fails to start is never tried again on
                                // this blade.
                                blade.activeUntil = executed ? now + (art ? 60 : 10) : 0;
                                if (!executed && art) blade.saDisabled = true;
                            }
                            if (now < blade.activeUntil) {
                                SummonedAttackGuard.run(caster, () -> {
                                    SummonedBladeAdapter.tick(execution, caster, blade.art);
                                    return true;
                                });
                                // A special art that finished early frees the blade at once.
                                if (blade.art && !SummonedBladeAdapter.running(execution)) {
                                    blade.activeUntil = 0;
                                    blade.art = false;
                                }
                            }
                        }
                    }
                } catch (RuntimeException | LinkageError error) {
                    SummonedBladeAdapter.warn(error);
                    fail(slot, caster);
                }
            }
        }

        /**
         * Ignores stale calls for a caster that has already been replaced or failed.
         */
        void fail(int slot, SummonedCaster caster) {
            Blade blade = blades[slot];
            if (blade == null || blade.failed || blade.caster != caster) return;
            // A failing special art gets one retry with special arts disabled
            boolean recover = blade.art && !blade.saDisabled;
            caster.retire();
            blade.caster = null;
            if (recover) {
                blade.saDisabled = true;
                blade.art = false;
                blade.activeUntil = 0;
                try {
                    blade.caster = createCaster(slot, blade.source);
                } catch (RuntimeException | LinkageError error) {
                    SummonedBladeAdapter.warn(error);
                    blade.failed = true;
                }
            } else {
                blade.failed = true;
            }
            // Only a blade that ends up failed gives up its count; a recreated caster keeps the
            // one it had.
            if (blade.failed) decrement();
        }

        private SummonedCaster createCaster(int slot, ItemStack source) {
            return new SummonedCaster(level, this, slot, SummonedBladeAdapter.isolatedCopy(source));
        }

        private void reconcile(CabinetContents data, long now) {
            for (int slot = 0; slot < 8; slot++) {
                ItemStack source = slot < data.slotCount() ? data.blades().get(slot) : ItemStack.EMPTY;
                Blade current = blades[slot];
                // An unhearted slot or an unusable stack drops the blade; a new stack with a
                // matching fingerprint keeps its caster and only takes the new source.
                if ((data.heartMask() & (1 << slot)) == 0 || !SummonedBladeAdapter.usable(source)) {
                    release(slot);
                } else if (current == null || current.source != source) {
                    ItemStack fingerprint = SummonedBladeAdapter.fingerprint(source);
                    if (current != null && ItemStack.matches(current.fingerprint, fingerprint)) {
                        current.source = source;
                    } else {
                        release(slot);
                        // At the per-level cap of 64 the slot stays empty and is tried again on a
                        // later reconcile.
                        if (COUNTS.getOrDefault(level, 0) >= 64) continue;
                        Blade blade = new Blade(source, fingerprint, orbit(slot, now), now, slot);
                        blades[slot] = blade;
                        try {
                            blade.caster = createCaster(slot, source);
                            // Counted only after the caster is created, so a failed creation never
                            // adds to the total.
                            COUNTS.merge(level, 1, Integer::sum);
                        } catch (RuntimeException | LinkageError error) {
                            blade.failed = true;
                            SummonedBladeAdapter.warn(error);
                        }
                    }
                }
            }
        }

        private void decrement() {
            // Removes the entry at zero so the map holds no idle levels.
            COUNTS.computeIfPresent(level, (key, count) -> count <= 1 ? null : count - 1);
        }

        private void release(int slot) {
            Blade blade = blades[slot];
            if (blade == null) return;
            if (blade.caster != null) {
                blade.caster.retire();
                // Failed blades were already decremented in fail, so they are not counted twice.
                if (!blade.failed) decrement();
            }
            blades[slot] = null;
        }

        void close() {
            if (closed) return;
            closed = true;
            CabinetVisuals.clearBlades(owner);
            for (int slot = 0; slot < blades.length; slot++) release(slot);
            target = null;
        }

        List<SummonedBladesPayload.BladeView> views() {
            ArrayList<SummonedBladesPayload.BladeView> result = new ArrayList<>(8);
            for (int slot = 0; slot < blades.length; slot++) {
                Blade blade = blades[slot];
                if (blade != null && !blade.failed && blade.caster != null) result.add(new SummonedBladesPayload.BladeView(
                        slot, blade.position, blade.yaw, swordFlying ? 3 : target == null ? 0 : blade.art && blade.activeUntil > lastTick ? 2 : 1));
            }
            return result;
        }
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer) return;
        ItemStack cabinet = CasketConfig.enabled() && player.isAlive() && !player.isSpectator()
                ? CabinetAccess.active(player) : ItemStack.EMPTY;
        Controller current = CONTROLLERS.get(player);
        // Any change of cabinet instance, level or closed state discards the controller before a
        // new one is made.
        if (current != null && (current.closed || current.level != player.level() || current.cabinet != cabinet)) {
            current.close();
            CONTROLLERS.remove(player);
            current = null;
        }
        if (cabinet.isEmpty()) return;
        if (current == null) {
            current = new Controller(player, cabinet);
            CONTROLLERS.put(player, current);
        }
        current.tick();
    }

    public static List<SummonedBladesPayload.BladeView> views(ServerPlayer player) {
        Controller state = CONTROLLERS.get(player);
        return state == null ? List.of() : state.views();
    }

    public static void forget(Player player) {
        Controller state = CONTROLLERS.remove(player);
        if (state != null) state.close();
    }

    public static void unload(LevelEvent.Unload event) {
        Iterator<Map.Entry<ServerPlayer, Controller>> iterator = CONTROLLERS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ServerPlayer, Controller> entry = iterator.next();
            if (entry.getValue().level == event.getLevel()) {
                entry.getValue().close();
                iterator.remove();
            }
        }
    }

    static void clearTargets() {
        // Closes every controller first, then clears the counts, so decrements during close act on
        // counts that still exist.
        CONTROLLERS.values().forEach(Controller::close);
        CONTROLLERS.clear();
        COUNTS.clear();
        SummonedAttackGuard.clear();
        SummonedBladeAdapter.clearWarnings();
    }

    static boolean validTarget(ServerPlayer owner, LivingEntity victim) {
        return SummonedTargetRules.canAttack(owner, victim);
    }

    private static LivingEntity findTarget(ServerPlayer player) {
        List<LivingEntity> targets = player.level().getEntities(EntityTypeTest.forClass(LivingEntity.class),
                player.getBoundingBox().inflate(16.0D), candidate -> validTarget(player, candidate));
        LivingEntity closest = null;
        // Just over 16 squared, so targets at exactly 16 blocks still qualify.
        double nearest = 257.0D;
        for (LivingEntity entity : targets) {
            double distance = player.distanceToSqr(entity);
            if (distance < nearest && player.hasLineOfSight(entity)) {
                closest = entity;
                nearest = distance;
            }
        }
        return closest;
    }

    /**
     * Kills by an active summoned blade credit the owner; otherwise only a real, non-fake player
     * attacker gets credit.
     */
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.isCanceled()) return;
        if (event.getEntity() instanceof ServerPlayer victim) forget(victim);
        SummonedCaster caster = SummonedAttackGuard.source(event.getSource());
        ServerPlayer player = caster != null
                ? caster.isActive() ? caster.controller.owner : null
                : event.getSource().getEntity() instanceof ServerPlayer attacker && !(attacker instanceof FakePlayer)
                ? attacker : null;
        if (player == null || player.isSpectator()) return;
        // Every cabinet the killer carries gets a kill on each blade inside, not only the active
        // cabinet.
        for (ItemStack cabinet : player.getInventory().items) incrementAllBlades(cabinet);
        incrementAllBlades(player.getOffhandItem());
        for (CuriosCompat.Equipped equipped : CuriosCompat.cabinets(player)) {
            incrementAllBlades(equipped.stack());
            CabinetAccess.changed(player, equipped.stack());
        }
    }

    private static void incrementAllBlades(ItemStack cabinet) {
        if (!cabinet.is(ModItems.SWORD_CABINET.get())) return;
        CabinetContents data = CabinetData.get(cabinet);
        List<ItemStack> updated = new ArrayList<>(data.blades());
        boolean changed = false;
        for (int i = 0; i < updated.size(); i++) if (BladeCompat.isBlade(updated.get(i))) {
            // Blades are copied before a kill is added, and the list is stored back, so the stored
            // contents are never changed in place.
            ItemStack blade = updated.get(i).copy();
            BladeCompat.addKill(blade);
            updated.set(i, blade);
            changed = true;
        }
        if (changed) CabinetData.set(cabinet, data.withBlades(updated));
    }

    private CabinetCombat() {}
}

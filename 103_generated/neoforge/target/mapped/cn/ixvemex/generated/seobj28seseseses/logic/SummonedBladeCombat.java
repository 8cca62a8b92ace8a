package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.CabinetConfig;
import cn.ixvemex.generated.seobj28seseseses.block.SwordCabinetBlockEntity;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;
import cn.ixvemex.generated.seobj28seseseses.logic.SummonedBladeController.Caster;
import cn.ixvemex.generated.seobj28seseseses.net.ModNetwork;
import cn.ixvemex.generated.seobj28seseseses.net.SummonedBladesPacket;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "slashblade_casket")
public final class SummonedBladeCombat {
    private static final Map<ServerPlayer, SummonedBladeController> CARRIED = new IdentityHashMap<>();
    private static final Map<ServerLevel, Integer> COUNTS = new IdentityHashMap<>();
    private static final Map<Entity, Caster> PROJECTILES = new WeakHashMap<>();
    private static final Map<UUID, Long> REQUESTS = new HashMap<>();
    private static final ThreadLocal<Caster> ACTIVE = new ThreadLocal<>();
    private static final String SUMMONED = "slashblade_casket_summoned_attack";
    private static final String EXPIRES = "slashblade_casket_attack_expires";

    @FunctionalInterface interface Action { boolean run() throws ReflectiveOperationException; }

    /**
     * Sets the thread's active caster for the length of the action and then restores the outer
     * one, so nested calls unwind correctly. The ThreadLocal is cleared when there was no outer
     * caster, so no stale value is left behind.
     */
    static boolean run(Caster caster, Action action) throws ReflectiveOperationException {
        Caster previous = ACTIVE.get();
        ACTIVE.set(caster);
        try { return action.run(); } finally { if (previous == null) ACTIVE.remove(); else ACTIVE.set(previous); }
    }

    /**
     * Caps concurrent casters per level at summonMaxCasters. Every true return must be paired with
     * one release(level), or the slot stays taken.
     */
    static boolean reserve(ServerLevel level) {
        int count = COUNTS.getOrDefault(level, 0);
        if (count >= CabinetConfig.summonMaxCasters.get()) return false;
        COUNTS.put(level, count + 1); return true;
    }

    /**
     * Removes the entry once the count would reach zero, so a level with no casters has no map
     * entry.
     */
    static void release(ServerLevel level) { COUNTS.computeIfPresent(level, (ignored, value) -> value <= 1 ? null : value - 1); }

    /**
     * Discards every tracked entity that belongs to this caster. Identity comparison is used, so
     * only that exact caster instance matches.
     */
    static void retire(Caster caster) {
        var it = PROJECTILES.entrySet().iterator();
        while (it.hasNext()) { var entry = it.next(); if (entry.getValue() == caster) { entry.getKey().discard(); it.remove(); } }
    }

    public static boolean allowLegendEvent(LivingEntity entity) {
        return !(entity instanceof Caster caster) || (caster.active && caster.controller.claimSE());
    }

    public static boolean isSummoning(ServerPlayer player) {
        SummonedBladeController controller = CARRIED.get(player); return controller != null && controller.active();
    }

    public static ItemStack selectedCabinet(ServerPlayer player) { return select(player); }

    private static ItemStack select(ServerPlayer player) {
        ItemStack curio = CuriosCompat.findCabinet(player);
        if (CabinetData.hasSpirit(curio) && CabinetData.summonMode(curio) > 0) return curio;
        // Checks the curio slot first, then the main inventory list in order, then the offhand.
        // The first cabinet with spirit and a non-zero mode wins.
        for (ItemStack stack : player.getInventory().items)
            if (CabinetLogic.isCabinetStack(stack) && CabinetData.hasSpirit(stack) && CabinetData.summonMode(stack) > 0) return stack;
        ItemStack off = player.getOffhandItem();
        return CabinetLogic.isCabinetStack(off) && CabinetData.hasSpirit(off) && CabinetData.summonMode(off) > 0 ? off : ItemStack.EMPTY;
    }

    private static ItemStack selectForKey(ServerPlayer player) {
        ItemStack active = select(player); if (!active.isEmpty()) return active;
        ItemStack curio = CuriosCompat.findCabinet(player); if (CabinetData.hasSpirit(curio)) return curio;
        for (ItemStack stack : player.getInventory().items) if (CabinetLogic.isCabinetStack(stack) && CabinetData.hasSpirit(stack)) return stack;
        ItemStack off = player.getOffhandItem(); return CabinetLogic.isCabinetStack(off) && CabinetData.hasSpirit(off) ? off : ItemStack.EMPTY;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs only at the end of the tick, for real server players. Fake players never get a
        // controller.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || event.player instanceof FakePlayer) return;
        // Dead or spectating players are treated as carrying no cabinet, which tears down their
        // controller.
        ItemStack cabinet = player.isAlive() && !player.isSpectator() ? select(player) : ItemStack.EMPTY;
        if (cabinet.isEmpty()) { remove(player); return; }
        CARRIED.computeIfAbsent(player, owner -> new SummonedBladeController(null)).tick(player.serverLevel(), player, player.position(), cabinet);
    }

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        // Sweeps once every 20 game ticks per server level. Entries whose entity is already
        // removed are dropped in any level. Live entities are discarded only in their own level,
        // either when their caster is inactive or when they have expired.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || level.getGameTime() % 20L != 0L) return;
        var it = PROJECTILES.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next(); Entity entity = entry.getKey();
            if (entity.isRemoved()) { it.remove(); continue; }
            if (entity.level() == level && (!entry.getValue().active || level.getGameTime() >= entity.getPersistentData().getLong(EXPIRES))) { entity.discard(); it.remove(); }
        }
    }

    public static void mode(ServerPlayer player, int slot, BlockPos placed) {
        long now = player.level().getGameTime();
        // Requests within 6 ticks of the previous one are ignored. The now >= previous check lets
        // a request through if game time has moved backwards.
        Long previous = REQUESTS.get(player.getUUID()); if (previous != null && now >= previous && now - previous < 6L) return;
        REQUESTS.put(player.getUUID(), now);
        if (!player.isAlive() || player.isSpectator()) return;
        ItemStack cabinet; SwordCabinetBlockEntity block = null;
        if (placed != null) {
            // 64 is a squared distance, so the block must be within 8 blocks of the player's eye
            // point, measured to the block centre.
            if (!player.level().hasChunkAt(placed) || player.distanceToSqr(placed.getX() + .5, placed.getY() + .5, placed.getZ() + .5) > 64) return;
            if (!(player.level().getBlockEntity(placed) instanceof SwordCabinetBlockEntity be)) return;
            if (be.owner() == null || !be.owner().equals(player.getUUID())) { player.displayClientMessage(Component.literal("\u53ea\u6709\u653e\u7f6e\u8fd9\u53ea\u5251\u5323\u7684\u73a9\u5bb6\u80fd\u5207\u6362\u53ec\u5251\u6a21\u5f0f"), true); return; }
            // Works on a copy. The change reaches the block only through setCabinet.
            block = be; cabinet = be.cabinet().copy();
        } else cabinet = slot == -3 ? selectForKey(player) : CabinetLogic.resolve(player, slot);
        if (!CabinetLogic.isCabinetStack(cabinet) || !CabinetData.hasSpirit(cabinet)) { player.displayClientMessage(Component.literal("\u6ca1\u6709\u53ef\u5207\u6362\u7684\u5df2\u5524\u9192\u5251\u5323\uff0c\u8bf7\u5148\u7528\u5251\u5323\u4e4b\u7075\u5524\u9192"), true); return; }
        // Cycles through modes 0, 1, 2. For example, 2 becomes 0, and off is always allowed even
        // when summoning is disabled.
        int mode = (CabinetData.summonMode(cabinet) + 1) % 3;
        if (mode != 0 && (!CabinetConfig.summonEnabled.get() || !SummonedBladeAdapter.available())) { player.displayClientMessage(Component.literal("\u53ec\u5251\u672a\u5f00\u542f\u6216\u5f53\u524d\u62d4\u5200\u5251\u63a5\u53e3\u4e0d\u517c\u5bb9\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u4e0e\u65e5\u5fd7"), true); return; }
        CabinetData.setSummonMode(cabinet, mode);
        if (block != null) block.setCabinet(cabinet);
        else { remove(player); player.getInventory().setChanged(); CuriosCompat.syncIfEquipped(player, cabinet); player.inventoryMenu.broadcastChanges(); }
        player.displayClientMessage(Component.literal(switch (mode) { case 1 -> "\u53ec\u5251\uff1a\u81ea\u52a8\u8fde\u62db\uff08\u524d8\u69fd\u4e2d\u5df2\u6ce8\u5165\u81ea\u5728\u5251\u5fc3\u7684\u69fd\u4f4d\uff09"; case 2 -> "\u53ec\u5251\uff1a\u8fde\u62db\u4e0eSA\uff08\u6309\u517c\u5bb9\u914d\u7f6e\u5c1d\u8bd5\uff09"; default -> "\u53ec\u5524\u5200\u5df2\u6536\u56de"; }), true);
    }

    private static Caster source(Entity entity) {
        // Follows owner links at most 8 steps, and stops on a self-owned entity, so cyclic or very
        // long chains cannot loop forever.
        for (int i = 0; entity != null && i < 8; i++) {
            if (entity instanceof Caster caster) return caster;
            Caster known = PROJECTILES.get(entity); if (known != null) return known;
            Entity owner = SummonedAttackOwner.owner(entity); if (entity == owner) break; entity = owner;
        }
        return null;
    }

    private static Caster damageSource(DamageSource source) {
        // The direct attacker is tried before the immediate source entity. ACTIVE is the last
        // resort.
        Caster caster = source(source.getEntity()); if (caster == null) caster = source(source.getDirectEntity()); return caster != null ? caster : ACTIVE.get();
    }

    public static boolean isSummonedDamage(DamageSource source) { return source != null && damageSource(source) != null; }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void join(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        // Entities saved to disk while tagged as summoned are dropped on reload, so a summoned
        // projectile never outlives its session. The check is on the persisted tag, because the
        // PROJECTILES map does not survive a restart.
        Entity entity = event.getEntity();
        if (event.loadedFromDisk() && entity.getPersistentData().getBoolean(SUMMONED)) { event.setCanceled(true); return; }
        // Attribution first walks the owner chain. Only if that finds nothing does it fall back to
        // the caster running on this thread, which catches entities spawned inside run() that
        // carry no owner link yet.
        Caster caster = source(entity); if (caster == null) caster = ACTIVE.get();
        if (caster == null || entity == caster) return;
        // Each spawn must pass the controller's claimSpawn budget. An inactive caster, or one over
        // budget, has its spawn cancelled rather than the entity being removed later.
        if (!caster.active || !caster.controller.claimSpawn()) { event.setCanceled(true); return; }
        entity.getPersistentData().putBoolean(SUMMONED, true);
        // 100 ticks at 20 ticks per second; levelTick checks this once a second, so removal can
        // lag by up to 19 ticks.
        entity.getPersistentData().putLong(EXPIRES, event.getLevel().getGameTime() + 100L); // max five seconds
        PROJECTILES.put(entity, caster);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        // Runs at HIGHEST priority so summoned hits are vetoed before other handlers see them. A
        // hit must have an active caster, a valid target, and remaining hit budget.
        Caster caster = damageSource(event.getSource());
        if (caster != null && (!caster.active || !caster.controller.validTarget(event.getEntity()) || !caster.controller.claimHit())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurt(LivingHurtEvent event) {
        Caster caster = damageSource(event.getSource()); if (caster == null) return;
        if (caster.active && caster.controller.validTarget(event.getEntity())) {
            event.setAmount((float)(event.getAmount() * CabinetConfig.summonDamageScale.get()));
            event.getEntity().setLastHurtByPlayer(caster.controller.owner());
        } else event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        // A death cancelled by another handler earns no kill reward.
        if (event.isCanceled()) return;
        Caster caster = damageSource(event.getSource());
        if (caster != null && caster.active && caster.controller.owner() != null) CabinetLogic.onPlayerKill(caster.controller.owner());
    }

    static void send(ServerPlayer player, SummonedBladesPacket packet) { ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet); }
    static void broadcast(ServerLevel level, ServerPlayer owner, BlockPos pos, SummonedBladesPacket packet) {
        // With no position, the packet goes to the owner and everyone tracking the owner. With a
        // position, it goes to players tracking that chunk, and only if the chunk is loaded.
        if (pos == null && owner != null) ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> owner), packet);
        else if (pos != null && level.hasChunkAt(pos)) ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> level.getChunkAt(pos)), packet);
    }
    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer player && event.getEntity() instanceof ServerPlayer viewer) { var controller = CARRIED.get(player); if (controller != null) controller.sendTo(viewer); }
    }
    public static void inventoryChanged(ServerPlayer player) { remove(player); }
    private static void remove(ServerPlayer player) {
        // Matches by identity or UUID, so an entry left under a previous player object for the
        // same player is also reset.
        var it = CARRIED.entrySet().iterator(); while (it.hasNext()) { var entry = it.next(); if (entry.getKey() == player || entry.getKey().getUUID().equals(player.getUUID())) { entry.getValue().reset(); it.remove(); } }
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { if (e.getEntity() instanceof ServerPlayer p) { remove(p); REQUESTS.remove(p.getUUID()); } }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { if (e.getEntity() instanceof ServerPlayer p) remove(p); }
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent e) { if (e.getEntity() instanceof ServerPlayer p) remove(p); }
    @SubscribeEvent public static void unload(LevelEvent.Unload e) {
        // Only controllers whose player is in the unloading level are reset, and that level's
        // projectiles and caster count are dropped with them.
        if (e.getLevel() instanceof ServerLevel level) { CARRIED.entrySet().removeIf(entry -> { if (entry.getKey().level() != level) return false; entry.getValue().reset(); return true; }); PROJECTILES.entrySet().removeIf(entry -> entry.getKey().level() == level); COUNTS.remove(level); }
    }
    /**
     * Resets every controller before clearing, so nothing outlives the server.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent e) { CARRIED.values().forEach(SummonedBladeController::reset); CARRIED.clear(); PROJECTILES.clear(); COUNTS.clear(); REQUESTS.clear(); ACTIVE.remove(); }
    private SummonedBladeCombat() {}
}

/*
 * Drives Netsha visitor mobs on the server: it schedules their spawns per player, places them,
 * turns them into nightmare entities, clears them, and mirrors each living visitor into players'
 * Tab lists as a fake player entry. The per-player tick runs once every 20 ticks. It syncs the
 * list first, then may send a chat line from a nearby visitor, then may spawn a visitor, keeping
 * all timers in the player's persistent data. LISTED remembers which fake profile ids each client
 * was last sent, so sync only sends the difference; login, logout, dimension change and server
 * stop keep it in step. Operator commands call the same spawn, reveal and retire paths directly.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class VisitorEvents {
  /**
   * Maps each observing player to the fake profile ids last added to that player's Tab list; sync
   * compares against this set, so a stale entry leads to duplicate adds or missed removals.
   */
  private static final Map<UUID, Set<UUID>> LISTED = new HashMap<>();

  /**
   * Builds the packet by writing its wire layout into a buffer and letting the packet constructor
   * read it back: first the action set and the entry count, then for each visitor its profile id,
   * name, property map and listed flag, in the order those two actions read them. The buffer is
   * released once the packet has been built from it.
   */
  private static ClientboundPlayerInfoUpdatePacket addPacket(Collection<NetshaVisitor> vs, ServerPlayer observer) {
    FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.buffer());
    try {
      b.m_245616_(EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER, ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED), ClientboundPlayerInfoUpdatePacket.Action.class);
      b.m_130130_(vs.size());
      for (NetshaVisitor entity : vs) {
        // The name is written with a 16-character limit, and every visitor entry shows the same
        // name.
        b.m_130077_(profileId(entity)); b.m_130072_("Netsha", 16);
        // 标记该名单条目，客户端据此换上内置的 Netsha 皮肤。
        PropertyMap properties = new PropertyMap();
        properties.put("netsha_visitor", new Property("netsha_visitor", "builtin_r33"));
        b.m_246636_(properties); b.writeBoolean(true);
      }
      return new ClientboundPlayerInfoUpdatePacket(b);
    } finally { b.release(); }
  }

  /**
   * Builds a name-based UUID from a fixed prefix plus the entity's own id, so the same visitor
   * always maps to the same Tab entry and later removals match earlier adds.
   */
  public static UUID profileId(NetshaVisitor entity) {
    return UUID.nameUUIDFromBytes(("netsha-visitor:" + entity.m_20148_()).getBytes(StandardCharsets.UTF_8));
  }

  private static void sync(ServerPlayer p) {
    Map<UUID, NetshaVisitor> now = new HashMap<>();
    // Collects visitors in this player's level that are not form 6 and pass the three liveness
    // checks; once the player's curse has ended the map stays empty, so every listed entry gets
    // removed.
    if (!NightmareEvents.curseEnded(p)) for (Entity e : p.m_284548_().m_8583_()) if (e instanceof NetshaVisitor v && v.form() != 6 && v.m_6084_() && !v.m_213877_()) now.put(profileId(v), v);
    var old = LISTED.computeIfAbsent(p.m_20148_(), id -> new HashSet<>());
    // Example: with {A,B} listed and {B,C} present, A is removed, C is added, and {B,C} is
    // recorded.
    var removed = old.stream().filter(id -> !now.containsKey(id)).toList();
    if (!removed.isEmpty()) p.f_8906_.m_9829_(new ClientboundPlayerInfoRemovePacket(removed));
    var added = now.entrySet().stream().filter(entry -> !old.contains(entry.getKey())).map(Map.Entry::getValue).toList();
    if (!added.isEmpty()) p.f_8906_.m_9829_(addPacket(added, p));
    // Records what the client now holds; the key set of the fresh map replaces the old set.
    LISTED.put(p.m_20148_(), now.keySet());
  }

  /**
   * Runs at the end of a server player's tick, once every 20 ticks; sync always runs, while the
   * spawn part below returns early in several cases.
   */
  @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) {
    if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || p.f_19797_ % 20 != 0) return;
    sync(p);
    if (!NightmareEvents.curseEnded(p) && p.m_6084_() && !p.m_5833_()) {
      CompoundTag state = p.getPersistentData(); long time = p.m_284548_().m_46467_();
      // A missing key means nothing is scheduled yet, so the first line comes 1200 to 3000 ticks
      // ahead (1200 plus 0..1800).
      if (!state.m_128441_("NetshaVisitorChat")) state.m_128356_("NetshaVisitorChat", time + 1200 + p.m_217043_().m_188503_(1801));
      if (time >= state.m_128454_("NetshaVisitorChat")) {
        // Later lines come 1800 to 4200 ticks apart; the timer resets even when no visitor is
        // near, so a silent check still costs a full interval.
        state.m_128356_("NetshaVisitorChat", time + 1800 + p.m_217043_().m_188503_(2401));
        // Only a visitor within 40 blocks of the player's box that is not form 6, is alive and
        // passes the last check can speak.
        List<NetshaVisitor> nearby = p.m_9236_().m_6443_(NetshaVisitor.class, p.m_20191_().m_82400_(40), n -> n.form() != 6 && n.m_6084_() && !n.m_5803_());
        if (!nearby.isEmpty()) {
          String[] lines = {"你在忙什么？我可以陪你一会儿。", "我记得你回家的路。", "今天的风里，有一点甜味。", "你带了吃的吗？我总觉得还不够。", "别走太远，树后面就看不到你了。", "等天黑了，我们一起回去吧。"};
          p.m_213846_(Component.m_237113_("<Netsha> " + lines[p.m_217043_().m_188503_(lines.length)]));
        }
      }
    }
    // Spawning is skipped for players failing these state checks, outside the dimension named by
    // Level.f_46428_, or not eligible according to NightmareEvents.
    if (p.m_5833_() || p.m_7500_() || !p.m_6084_() || p.m_9236_().m_46472_() != Level.f_46428_ || !NightmareEvents.eligible(p)) return;
    long now = p.m_284548_().m_46467_(); CompoundTag state = p.getPersistentData();
    // A stored schedule version below 35, including a missing one that reads as 0, sets the next
    // spawn 12000 to 24000 ticks ahead without spawning, so such players start with a full wait.
    if (state.m_128451_("NetshaVisitorSchedule") < 35) { state.m_128405_("NetshaVisitorSchedule", 35); state.m_128356_("NetshaVisitorNext", now + 12000 + p.m_217043_().m_188503_(12001)); return; }
    if (now < state.m_128454_("NetshaVisitorNext")) return;
    // The next check is rescheduled before the gates below, so a refused spawn still waits another
    // 12000 to 24000 ticks.
    state.m_128356_("NetshaVisitorNext", now + 12000 + p.m_217043_().m_188503_(12001));
    int nearby = 0, loaded = 0;
    for (Entity ent : p.m_284548_().m_8583_()) if (ent instanceof NetshaVisitor v) { loaded++; if (v.m_20280_(p) < 96 * 96) nearby++; }
    // A spawn needs no visitor within 96 blocks (compared as a squared distance), fewer than 12
    // visitors in the level, and a random float below 0.30, which gives about a 30% chance per due
    // check.
    if (nearby >= 1 || loaded >= 12 || p.m_217043_().m_188501_() >= 0.30F) return;
    // Forms 1 to 6 are rolled evenly; a form 3 roll without a usable bed becomes form 1, so form 1
    // gets about twice its share.
    int form = 1 + p.m_217043_().m_188503_(6);
    if (form == 3 && !hasBed(p)) form = 1;
    spawn(p, form);
  }

  /**
   * True only when a respawn position is set, its dimension is the player's current one, the
   * position passes the level check, and the block there is a bed.
   */
  public static boolean hasBed(ServerPlayer p) {
    BlockPos pos = p.m_8961_();
    return pos != null && p.m_8963_().equals(p.m_9236_().m_46472_()) && p.m_9236_().m_46805_(pos) && p.m_9236_().m_8055_(pos).m_60734_() instanceof BedBlock;
  }

  /**
   * Tries up to 32 random angles around the player, or around the bed for form 3, and places the
   * visitor at the first standable spot that passes the level's fit checks. It returns null when
   * the curse is over, the bed is missing, creation fails, no spot is found, or the level refuses
   * the entity.
   */
  public static NetshaVisitor spawn(ServerPlayer p, int form) {
    if (NightmareEvents.curseEnded(p)) {
      p.m_213846_(Component.m_237113_("诅咒已经解除，访客不会再为你出现。"));
      return null;
    }
    if (form == 3 && !hasBed(p)) return null;
    BlockPos center = form == 3 ? p.m_8961_() : p.m_20183_();
    NetshaVisitor n = GeneratedMod.VISITOR.get().m_20615_(p.m_284548_());
    if (n == null) return null;
    for (int attempt = 0; attempt < 32; attempt++) {
      // Distance is 6..14 blocks from the bed for form 3 and 7..22 blocks from the player
      // otherwise; for example, angle 0 and distance 10 give an offset of (10, 0, 0).
      double a = p.m_217043_().m_188500_() * Math.PI * 2, dist = form == 3 ? 6 + p.m_217043_().m_188503_(9) : 7 + p.m_217043_().m_188503_(16);
      BlockPos base = center.m_7918_((int) (Math.cos(a) * dist), 0, (int) (Math.sin(a) * dist));
      // Heights are scanned from 4 above down to 5 below, so higher surfaces win on a slope.
      for (int dy = 4; dy >= -5; dy--) {
        BlockPos pos = base.m_6630_(dy);
        // A spot needs a loaded position inside the world border and a block below whose top face
        // is sturdy.
        if (!p.m_9236_().m_46805_(pos) || !p.m_9236_().m_6857_().m_61937_(pos) || !p.m_9236_().m_8055_(pos.m_7495_()).m_60783_(p.m_9236_(), pos.m_7495_(), Direction.UP)) continue;
        // Centres the visitor on the block, with its yaw turned 180 degrees from the player's.
        n.m_7678_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, p.m_146908_() + 180, 0);
        if (p.m_9236_().m_45786_(n) && !p.m_9236_().m_46855_(n.m_20191_())) {
          n.configure(form, p);
          if (form == 6) {
            // Form 6 copies a random other online player; with nobody else online, it copies the
            // calling player.
            List<ServerPlayer> candidates = p.f_8924_.m_6846_().m_11314_().stream().filter(other -> other != p).toList();
            if (candidates.isEmpty()) candidates = List.of(p);
            n.setMimic(candidates.get(p.m_217043_().m_188503_(candidates.size())));
          } else n.setMimic(null);
          return p.m_284548_().m_7967_(n) ? n : null;
        }
      }
    }
    return null;
  }

  /**
   * Retires visitors owned by this player in all levels, then resyncs every online player, since
   * any of them may have been showing those entries.
   */
  public static void clearFor(ServerPlayer p) {
    List<NetshaVisitor> toRemove = new ArrayList<>();
    for (var level : p.f_8924_.m_129785_()) for (Entity e : level.m_8583_()) if (e instanceof NetshaVisitor v && p.m_20148_().equals(v.ownerId())) toRemove.add(v);
    // Retiring happens after the scan rather than inside it, so the scan does not depend on how
    // retirement changes a level's entity list.
    toRemove.forEach(NetshaVisitor::retire);
    for (ServerPlayer observer : p.f_8924_.m_6846_().m_11314_()) sync(observer);
  }

  /**
   * Retires every visitor and discards every nightmare entity in all levels, then resyncs all
   * players so their lists drop the removed entries.
   */
  public static void clearAll(MinecraftServer server) {
    List<NetshaVisitor> visitors = new ArrayList<>(); List<NightmareEntity> nightmares = new ArrayList<>();
    for (var level : server.m_129785_()) for (Entity e : level.m_8583_()) { if (e instanceof NetshaVisitor v) visitors.add(v); if (e instanceof NightmareEntity n) nightmares.add(n); }
    visitors.forEach(NetshaVisitor::retire); nightmares.forEach(Entity::m_146870_);
    for (ServerPlayer player : server.m_6846_().m_11314_()) sync(player);
  }

  /**
   * Spawns a nightmare entity at the visitor's position; outcomes 0, 1 and 2 map to
   * configureVisitor values 4, 3 and 1. It fails when the visitor is removed, is in another level
   * or is over 48 blocks away, when the curse has ended, when the player is dead or fails the last
   * check, or when spawning fails.
   */
  public static boolean reveal(NetshaVisitor source, ServerPlayer p, int outcome) {
    if (source.m_213877_() || source.m_9236_() != p.m_9236_() || source.m_20280_(p) > 48 * 48 || NightmareEvents.curseEnded(p) || !p.m_6084_() || p.m_5833_()) return false;
    Vec3 pos = source.m_20182_();
    // A creative player asking for outcome 2 gets outcome 0 instead.
    if (outcome == 2 && p.m_7500_()) outcome = 0;
    NightmareEntity n = GeneratedMod.NIGHTMARE.get().m_20615_(p.m_284548_());
    if (n == null) return false;
    n.configureVisitor(p, outcome == 0 ? 4 : outcome == 1 ? 3 : 1);
    n.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, p.m_146908_() + 180, 0);
    if (!p.m_284548_().m_7967_(n)) return false;
    // Outcome 1 also sends a network message carrying a random value from 0 to 5.
    if (outcome == 1) NightmareNetwork.send(p, 1, 28, p.m_217043_().m_188503_(6), "");
    return true;
  }

  /**
   * Once NightmareEvents reports the server defeated, every nightmare entity is cancelled on join,
   * while visitors are cancelled only when freshly added and not when loaded from disk.
   */
  @SubscribeEvent public static void join(EntityJoinLevelEvent e) {
    if (!(e.getEntity() instanceof NetshaVisitor) && !(e.getEntity() instanceof NightmareEntity)) return;
    if (e.getLevel() instanceof ServerLevel level && level.m_7654_().m_129783_() != null && NightmareEvents.defeated(level.m_7654_()) && (e.getEntity() instanceof NightmareEntity || e.getEntity() instanceof NetshaVisitor && !e.loadedFromDisk()))
      e.setCanceled(true);
  }
  @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e) {
    // Dropping the old record first makes sync send every current visitor to the fresh client as
    // newly added.
    if (e.getEntity() instanceof ServerPlayer p) { LISTED.remove(p.m_20148_()); sync(p); }
  }
  @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { LISTED.remove(e.getEntity().m_20148_()); }
  /**
   * A dimension change needs a resync, because sync lists only visitors in the player's current
   * level.
   */
  @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
    if (e.getEntity() instanceof ServerPlayer p) sync(p);
  }
  @SubscribeEvent public static void stop(ServerStoppedEvent e) { LISTED.clear(); }

  /**
   * Registers /netsha_visitor at permission level 2. It has one subcommand per form (wander is 1
   * through mimic is 6), three job variants that spawn form 2 with job 0..2, three reveal outcomes
   * 0..2 tried on the nearest living visitors within 48 blocks until one succeeds, and clear,
   * which retires visitors within 96 blocks.
   */
  @SubscribeEvent public static void commands(RegisterCommandsEvent e) {
    var root = Commands.m_82127_("netsha_visitor").requires(s -> s.m_6761_(2));
    String[] names = {"wander", "worker", "thief", "disguise", "resident", "mimic"};
    for (int i = 0; i < names.length; i++) {
      final int form = i + 1;
      root.then(Commands.m_82127_(names[i]).executes(c -> {
        ServerPlayer p = c.getSource().m_81375_(); NetshaVisitor n = spawn(p, form);
        // When the curse has ended, spawn has already messaged the player, so no second error is
        // sent.
        if (n == null) { if (NightmareEvents.curseEnded(p)) return 0; c.getSource().m_81352_(Component.m_237113_(form == 3 ? "需要在当前维度绑定一张仍存在的床，且床附近有可站立位置。" : "附近没有可站立的位置，请到开阔地再试。")); return 0; }
        // Syncs at once so the new entry appears without waiting for the 20-tick cycle.
        sync(p); return 1; }));
    }
    String[] jobs = {"builder", "miner", "lumberjack"};
    for (int i = 0; i < jobs.length; i++) { final int job = i; root.then(Commands.m_82127_(jobs[i]).executes(c -> { ServerPlayer p = c.getSource().m_81375_(); NetshaVisitor n = spawn(p, 2); if (n == null) return 0; n.setJob(job); sync(p); return 1; })); }
    String[] outcomes = {"reveal_vanish", "reveal_scare", "reveal_chase"};
    for (int i = 0; i < outcomes.length; i++) { final int result = i; root.then(Commands.m_82127_(outcomes[i]).executes(c -> { ServerPlayer p = c.getSource().m_81375_(); if (NightmareEvents.curseEnded(p)) { c.getSource().m_81352_(Component.m_237113_("诅咒已经解除，访客事件已终结。")); return 0; } List<NetshaVisitor> list = p.m_9236_().m_6443_(NetshaVisitor.class, p.m_20191_().m_82400_(48), Entity::m_6084_); list.sort(Comparator.comparingDouble(n -> n.m_20280_(p))); for (NetshaVisitor n : list) if (n.reveal(p, result)) return 1; c.getSource().m_81352_(Component.m_237113_("附近没有可转变的假玩家，请先生成或找到一个。")); return 0; })); }
    root.then(Commands.m_82127_("clear").executes(c -> { ServerPlayer p = c.getSource().m_81375_(); for (NetshaVisitor n : p.m_9236_().m_45976_(NetshaVisitor.class, p.m_20191_().m_82400_(96))) n.retire(); sync(p); return 1; }));
    e.getDispatcher().register(root);
  }
}

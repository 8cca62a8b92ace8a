/*
 * Manages the friendly Netsha companion that a player gets after the final departure, with its
 * records kept in the player's LiberatedLife data and an owner UUID in the entity's persistent
 * data. summon and follow locate the companion through find, which checks every level by UUID and
 * then loads chunks at the last remembered spot, and they place it with safe and move. tick,
 * breakBlocks and the two event handlers keep one companion per owner by discarding or cancelling
 * any entity whose UUID differs from the recorded one. interact and action handle player requests,
 * and every change to the record is followed by FinalDeparture.dirty so it is persisted.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class LiberatedCompanion {
    /**
     * Persistent-data key holding the owner's UUID, and the marker that makes a friendly Netsha a
     * companion.
     */
    static final String OWNER = "LiberatedOwner";

    static boolean special(NetshaEntity netsha) {
        return netsha.friendly() && netsha.getPersistentData().m_128403_(OWNER);
    }

    /**
     * Ownership also expires once the player's farewell bloom is finished, so every path guarded
     * by owned stops working for that player after that point.
     */
    static boolean owned(NetshaEntity netsha, ServerPlayer player) {
        return special(netsha) && netsha.getPersistentData().m_128342_(OWNER).equals(player.m_20148_())
                && FinalDeparture.done(player) && !FarewellBloom.finished(player);
    }

    /**
     * A companion counts as waiting whenever its LiberatedFollow flag is false or absent.
     */
    static boolean waiting(NetshaEntity netsha) {
        return special(netsha) && !netsha.getPersistentData().m_128471_("LiberatedFollow");
    }

    /**
     * Returns null off the server, for non-companions, and when the owner UUID resolves to no
     * player in the server's player list.
     */
    static ServerPlayer owner(NetshaEntity netsha) {
        return netsha.m_9236_() instanceof ServerLevel level && special(netsha)
                ? level.m_7654_().m_6846_().m_11259_(netsha.getPersistentData().m_128342_(OWNER)) : null;
    }

    /**
     * A companion rests while it waits, while its owner is missing, and while the owner fails the
     * state and level checks shown.
     */
    static boolean resting(NetshaEntity netsha) {
        var owner = owner(netsha);
        return special(netsha) && (waiting(netsha) || owner == null || !owner.m_6084_()
                || owner.m_5833_() || owner.m_9236_() != netsha.m_9236_());
    }

    private static CompoundTag record(ServerPlayer player) { return LiberatedLife.data(player); }

    /**
     * Copies the companion's UUID, dimension name, packed block position and follow flag into the
     * player's record. It writes and marks the record dirty only when at least one stored value
     * differs, so calling it once a second from tick does not mark the record dirty when nothing
     * has moved.
     */
    private static void remember(ServerPlayer player, NetshaEntity netsha) {
        var tag = record(player);
        var pos = netsha.m_20183_();
        if (!tag.m_128403_("Companion") || !tag.m_128342_("Companion").equals(netsha.m_20148_())
                || !tag.m_128461_("CompanionDimension").equals(netsha.m_9236_().m_46472_().m_135782_().toString())
                || tag.m_128454_("CompanionPos") != pos.m_121878_()
                || tag.m_128471_("Follow") != netsha.getPersistentData().m_128471_("LiberatedFollow")) {
            tag.m_128362_("Companion", netsha.m_20148_());
            tag.m_128359_("CompanionDimension", netsha.m_9236_().m_46472_().m_135782_().toString());
            tag.m_128356_("CompanionPos", pos.m_121878_());
            tag.m_128379_("Follow", netsha.getPersistentData().m_128471_("LiberatedFollow"));
            FinalDeparture.dirty(player);
        }
    }

    /**
     * Returns a live companion owned by this player, or null. The fast pass looks up the stored
     * UUID in every level. If that fails, it falls back to the remembered dimension and position.
     */
    private static NetshaEntity find(ServerPlayer player) {
        var tag = record(player);
        if (!tag.m_128403_("Companion")) return null;
        var id = tag.m_128342_("Companion");
        for (var level : player.f_8924_.m_129785_())
            if (level.m_8791_(id) instanceof NetshaEntity netsha && netsha.m_6084_() && owned(netsha, player)) return netsha;
        // An unparsable or unknown dimension name leaves level null, and the lookup then ends with
        // null.
        var levelName = ResourceLocation.m_135820_(tag.m_128461_("CompanionDimension"));
        var level = levelName == null ? null : player.f_8924_.m_129880_(ResourceKey.m_135785_(
                Registries.f_256858_, levelName));
        if (level != null) {
            // Load the chunks around the last known position so the companion can be found there
            var pos = BlockPos.m_122022_(tag.m_128454_("CompanionPos"));
            // The shift by 4 turns block coordinates into chunk coordinates, and the loops cover
            // the 3x3 chunks around them; a stored x of 35 gives chunk 2, so chunks 1 to 3 are
            // visited.
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
                level.m_6325_((pos.m_123341_() >> 4) + x, (pos.m_123343_() >> 4) + z);
            if (level.m_8791_(id) instanceof NetshaEntity netsha && netsha.m_6084_() && owned(netsha, player))
                return netsha;
        }
        return null;
    }

    // Searches outward ring by ring for a spot on solid ground where the entity fits
    static Vec3 safe(ServerLevel level, Vec3 desired, net.minecraft.world.entity.Entity entity) {
        var base = BlockPos.m_274446_(desired);
        level.m_46865_(base);
        for (int radius = 0; radius <= 8; radius++) {
            for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++)
            if (radius <= 0 || Math.abs(x) == radius || Math.abs(z) == radius)
            for (int dy : new int[] { 0, 1, -1, 2, -2, 3, -3, 4, -4, 5, 6, 7, 8 }) {
                var pos = base.m_7918_(x, dy, z);
                // Rejects heights outside the level's vertical range, with room left above for the
                // entity's rounded-up size, and positions failing the border and load checks.
                if (pos.m_123342_() <= level.m_141937_()
                        || pos.m_123342_() + Math.ceil(entity.m_20206_()) >= level.m_151558_()
                        || !level.m_6857_().m_61937_(pos) || !level.m_46805_(pos)) continue;
                var below = level.m_8055_(pos.m_7495_());
                // The block below must pass the upward-face check and must not be one of the four
                // excluded blocks.
                if (!below.m_60783_(level, pos.m_7495_(), net.minecraft.core.Direction.UP)
                        || below.m_60713_(Blocks.f_50450_) || below.m_60713_(Blocks.f_50128_) || below.m_60713_(Blocks.f_50683_) || below.m_60713_(Blocks.f_50684_)) continue;
                var point = Vec3.m_82539_(pos);
                // Moves the entity's current box to the candidate by the offset between the two
                // positions and grows it by 0.01 before the space checks.
                var box = entity.m_20191_().m_82383_(point.m_82546_(entity.m_20182_())).m_82406_(0.01);
                if (level.m_45756_(entity, box) && !level.m_46855_(box) && level.m_45556_(box).noneMatch(state ->
                        state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)
                                || state.m_60713_(Blocks.f_50685_) || state.m_60713_(Blocks.f_152499_))) return point;
            }
        }
        return null;
    }

    /**
     * Returns the companion moved or created next to the player, or null with no change when a
     * guard, the grace period, the identity lookup or the placement fails.
     */
    static NetshaEntity summon(ServerPlayer player, boolean follow) {
        if (!FinalDeparture.done(player) || !player.m_6084_()) return null;
        if (FarewellBloom.finished(player)) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237115_("message.netsha.bloom_finished"), true);
            return null;
        }
        var netsha = find(player);
        if (netsha == null) {
            var tag = record(player);
            // A known companion that is not dead gets a short grace period to load before a new one is made
            if (tag.m_128403_("Companion") && !tag.m_128471_("CompanionDead")) {
                // MissingSince is stamped on the first failed lookup only; later calls measure
                // from it, so summoning at 50 and 120 after the stamp is refused, and at 200 a new
                // companion is made.
                long now = player.f_8924_.m_129783_().m_46467_();
                if (!tag.m_128441_("MissingSince")) { tag.m_128356_("MissingSince", now); FinalDeparture.dirty(player); }
                if (now - tag.m_128454_("MissingSince") < 200L) {
                    player.m_5661_(ModText.component("Netsha正在回应你的信物，请稍候再试。"), true);
                    return null;
                }
            }
            // Everything from here until the entity is added works on an entity that is not yet in
            // the level, so an early return leaves no entity behind.
            netsha = GeneratedMod.NETSHA.get().m_20615_(player.m_284548_());
            if (netsha == null) return null;
            netsha.makeFriendlyTwisted(player.m_20148_());
            netsha.liberatedAppearance();
            netsha.getPersistentData().m_128362_(OWNER, player.m_20148_());
            netsha.getPersistentData().m_128379_("LiberatedBreak", true);
            netsha.m_21530_();
            var identity = FinaleMemory.identity(player);
            if (identity == null) return null;
            netsha.rememberBossNumber(player);
            netsha.m_6593_(ModText.component("Netsha · " + identity));
            // Targets 3 blocks along x from the player and faces the new companion opposite the
            // player's facing.
            var point = safe(player.m_284548_(), player.m_20182_().m_82520_(3, 0, 0), netsha);
            if (point == null) {
                player.m_5661_(ModText.component("这里太挤了，给Netsha留一块站立的地方吧。"), true);
                return null;
            }
            netsha.m_7678_(point.f_82479_, point.f_82480_, point.f_82481_,
                    player.m_146908_() + 180.0F, 0.0F);
            netsha.getPersistentData().m_128379_("LiberatedFollow", follow);
            // The UUID is recorded before adding the entity because the join handler cancels any
            // companion whose UUID differs from the record; if adding still fails, the record
            // entry is removed again.
            tag.m_128362_("Companion", netsha.m_20148_());
            FinalDeparture.dirty(player);
            if (!player.m_284548_().m_7967_(netsha)) { tag.m_128473_("Companion"); FinalDeparture.dirty(player); return null; }
        } else {
            var point = safe(player.m_284548_(), player.m_20182_().m_82520_(3, 0, 0), netsha);
            if (point == null) return null;
            netsha = move(netsha, player.m_284548_(), point);
            if (netsha == null) return null;
            netsha.getPersistentData().m_128379_("LiberatedFollow", follow);
        }
        // A successful summon clears the grace timer and the death flag, so the next missing
        // companion gets a fresh grace period.
        record(player).m_128473_("MissingSince"); record(player).m_128473_("CompanionDead"); netsha.resetCompanionAction();
        remember(player, netsha);
        LiberatedNetwork.view(player, netsha, follow
                ? "我来了。走吧，这一次我会跟上你。" : "这里没有锁。想聊天就来找我，想走随时可以走。", false);
        return netsha;
    }

    /**
     * Resets the companion's action and calls the shown entity methods before moving it. Within
     * one level it repositions in place and zeroes its motion. Across levels it goes through a
     * teleporter that places it at point with zero velocity, and null comes back when the result
     * is not a NetshaEntity.
     */
    private static NetshaEntity move(NetshaEntity netsha, ServerLevel target, Vec3 point) {
        netsha.resetCompanionAction();
        netsha.m_8127_();
        netsha.m_20153_();
        if (netsha.m_9236_() == target) {
            netsha.m_6021_(point.f_82479_, point.f_82480_, point.f_82481_);
            netsha.m_183634_(); netsha.m_20256_(Vec3.f_82478_); return netsha;
        }
        var moved = netsha.changeDimension(target, new ITeleporter() {
            public net.minecraft.world.level.portal.PortalInfo getPortalInfo(net.minecraft.world.entity.Entity entity,
                    ServerLevel level, java.util.function.Function<ServerLevel, net.minecraft.world.level.portal.PortalInfo> fallback) {
                return new net.minecraft.world.level.portal.PortalInfo(point, Vec3.f_82478_, entity.m_146908_(), 0.0F);
            }

            public net.minecraft.world.entity.Entity placeEntity(net.minecraft.world.entity.Entity entity,
                    ServerLevel current, ServerLevel destination, float yaw,
                    java.util.function.Function<Boolean, net.minecraft.world.entity.Entity> reposition) {
                var result = reposition.apply(false);
                if (result != null) {
                    result.m_7678_(point.f_82479_, point.f_82480_, point.f_82481_, yaw, 0.0F);
                    result.m_20256_(Vec3.f_82478_); result.m_183634_();
                }
                return result;
            }
        });
        return moved instanceof NetshaEntity companion ? companion : null;
    }

    /**
     * Runs only while the record's Follow flag is set. It pulls the companion 3 blocks from the
     * player when they are in different levels, when the distance value exceeds 576, or when the
     * companion is within 8 of the level's minimum height. If no safe spot exists, the companion
     * stays where it is but is still remembered.
     */
    static void follow(ServerPlayer player) {
        var tag = record(player);
        if (!tag.m_128471_("Follow") || player.m_5833_()) return;
        var netsha = find(player);
        if (netsha == null) return;
        if (netsha.m_9236_() != player.m_9236_() || netsha.m_20280_(player) > 576.0
                || netsha.m_20186_() < netsha.m_9236_().m_141937_() + 8) {
            var point = safe(player.m_284548_(), player.m_20182_().m_82520_(3, 0, 0), netsha);
            if (point != null) { netsha = move(netsha, player.m_284548_(), point); if (netsha == null) return; }
        }
        remember(player, netsha);
    }

    /**
     * Per-tick upkeep on the server for a living companion.
     */
    static void tick(NetshaEntity netsha) {
        if (!special(netsha) || !netsha.m_6084_() || !(netsha.m_9236_() instanceof ServerLevel)) return;
        if (!netsha.metaAppearance()) netsha.liberatedAppearance();
        var player = owner(netsha);
        if (player == null) return;
        var tag = record(player);
        // Discarding on a finished bloom or a UUID mismatch keeps at most one active companion per
        // owner record.
        if (FarewellBloom.finished(player)) { netsha.m_146870_(); return; }
        if (tag.m_128403_("Companion") && !tag.m_128342_("Companion").equals(netsha.m_20148_())) {
            netsha.m_146870_(); return;
        }
        // Once every 20 counts it refreshes the record and heals the companion by 4; the owner is
        // healed by 1 only while alive, in the same level and within a distance value of 144.
        if (netsha.f_19797_ % 20 == 0) {
            remember(player, netsha);
            netsha.m_5634_(4.0F);
            if (player.m_6084_() && player.m_9236_() == netsha.m_9236_() && netsha.m_20280_(player) < 144.0) player.m_5634_(1.0F);
        }
        // While following, every 4th count with the f_19862_ flag set, it clears blocks around its
        // box widened by 0.4 horizontally.
        if (netsha.getPersistentData().m_128471_("LiberatedFollow") && netsha.f_19862_ && netsha.f_19797_ % 4 == 0)
            breakBlocks(netsha, netsha.m_20191_().m_82377_(0.4, 0.0, 0.4));
    }

    /**
     * Removes at most 8 blocks per call. It needs LiberatedBreak on and the mob-griefing event to
     * allow it.
     */
    static void breakBlocks(NetshaEntity netsha, net.minecraft.world.phys.AABB box) {
        if (!special(netsha) || !netsha.getPersistentData().m_128471_("LiberatedBreak")
                || !(netsha.m_9236_() instanceof ServerLevel level)
                || !net.minecraftforge.event.ForgeEventFactory.getMobGriefingEvent(level, netsha)) return;
        int changed = 0;
        // The lower bound is raised to at least 0.1 above the companion's own height, so blocks at
        // its feet level and below are never scanned.
        for (var pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_,
                Math.max(box.f_82289_ + 0.1, netsha.m_20186_() + 0.1), box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            if (changed >= 8) break;
            if (!level.m_46805_(pos) || !level.m_6857_().m_61937_(pos)) continue;
            var state = level.m_8055_(pos);
            // Skips air, unbreakable blocks with negative hardness, blocks with block entities,
            // non-empty fluids, this mod's citadel, gate and exit blocks, one block tag, and
            // blocks refused by the block or by Forge's destroy event.
            if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F || state.m_155947_()
                    || !state.m_60819_().m_76178_()
                    || state.m_60734_() instanceof CitadelStoneBlock
                    || state.m_60734_() instanceof RealmGateBlock
                    || state.m_60734_() instanceof TwistedExitBlock
                    || state.m_204336_(net.minecraft.tags.BlockTags.f_13070_)
                    || !state.canEntityDestroy(level, pos, netsha)
                    || !net.minecraftforge.event.ForgeEventFactory.onEntityDestroyBlock(netsha, pos, state)) continue;
            // Only blocks that were actually destroyed count toward the limit of 8.
            if (level.m_46953_(pos, true, netsha)) changed++;
        }
    }

    static void interact(ServerPlayer player, NetshaEntity netsha) {
        if (!FinalDeparture.done(player)) return;
        // A VoidFriendly Netsha summons the player's own companion in waiting mode instead of
        // handling the click.
        if (netsha.getPersistentData().m_128471_("VoidFriendly")) { summon(player, false); return; }
        if (!owned(netsha, player)) {
            player.m_5661_(ModText.component("她正在等待属于自己的那个人。"), true); return;
        }
        // A gift received ends the interaction; otherwise the player gets a hint and a menu line.
        if (CompanionGifts.receive(player, netsha)) return;
        player.m_5661_(net.minecraft.network.chat.Component.m_237115_("interaction.netsha.gift_hint"), true);
        LiberatedNetwork.view(player, netsha, "今天想做什么？我听你的。", false);
    }

    /**
     * Handles a menu action for a companion in the player's level, within a distance value of 64
     * and passing the player's check on it. Actions 16 to 19 need the current bloom revision.
     * Action 19 skips the shared 10-unit cooldown, while 16 to 18 set it first.
     */
    static void action(ServerPlayer player, UUID id, int action, long revision) {
        if (!FinalDeparture.done(player) || !player.m_6084_() || player.m_5833_()
                || action < 0 || action > 19) return;
        var found = player.m_284548_().m_8791_(id);
        if (!(found instanceof NetshaEntity netsha) || !netsha.m_6084_()
                || !owned(netsha, player) || netsha.m_20280_(player) > 64.0
                || !player.m_142582_(netsha)) return;
        if (action >= 16 && revision != FarewellBloom.revision(player)) return;
        if (action == 19) { FarewellBloom.action(player, netsha, action); return; }
        var tag = record(player); long now = player.f_8924_.m_129783_().m_46467_();
        if (now < tag.m_128454_("ActionNext")) return;
        tag.m_128356_("ActionNext", now + 10L); FinalDeparture.dirty(player);
        if (action >= 16) { FarewellBloom.action(player, netsha, action); return; }
        // Actions 5 to 15 are questions: action 7 gives question 2 and its answer, and action 15
        // gives question 10, which is answered from the lore pool.
        if (action >= 5) {
            int question = action - 5;
            player.m_213846_(ModText.component("你").m_130946_(" > ").m_7220_(ModText.component(
                    question < 10 ? SeedPersonality.QUESTIONS[question] : "讲讲你的来处吧。")));
            LiberatedNetwork.view(player, netsha, question < 10
                    ? SeedPersonality.line(player, question)
                    : LiberatedLife.line(player, ExpandedDialogue.pool("lore")), false);
            return;
        }
        String line;
        switch (action) {
            case 0 -> line = SeedPersonality.daily(player);
            // Toggles following and records the new state at once, so follow sees the change
            // without waiting for the next tick refresh.
            case 1 -> {
                netsha.resetCompanionAction();
                netsha.getPersistentData().m_128379_("LiberatedFollow",
                        !netsha.getPersistentData().m_128471_("LiberatedFollow"));
                remember(player, netsha);
                line = waiting(netsha)
                        ? "好，我在这里等你。拿着信物潜行右键就能叫我。"
                        : "走吧。我会治疗你，也会替你挡住敌人。";
            }
            case 2 -> {
                // Healing has its own 600-unit cooldown on top of the shared action cooldown; it
                // heals the player by 8 and the companion by 40.
                if (now < tag.m_128454_("HealNext")) { line = "再等一会儿，我的花还没重新开放。"; break; }
                player.m_5634_(8.0F); netsha.m_5634_(40.0F);
                tag.m_128356_("HealNext", now + 600L); FinalDeparture.dirty(player);
                line = "好了，站稳。下一段路我陪你。";
            }
            case 3 -> {
                boolean enabled = !netsha.getPersistentData().m_128471_("LiberatedBreak");
                netsha.getPersistentData().m_128379_("LiberatedBreak", enabled);
                line = enabled ? "挡路的普通方块，我会撞碎。小心你的房子哦。" : "好，我会绕开障碍，不再撞碎方块。";
            }
            // Action 4, the only value left, reports the player's identity number.
            default -> line = "一百亿种可能中的我，编号是 " + FinaleMemory.identity(player) + "。换个世界，我也记得你。";
        }
        LiberatedNetwork.view(player, netsha, line, false);
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof NetshaEntity netsha) || !special(netsha)
                || !(event.getLevel() instanceof ServerLevel)) return;
        var owner = ((ServerLevel) event.getLevel()).m_7654_().m_6846_()
                .m_11259_(netsha.getPersistentData().m_128342_(OWNER));
        if (owner != null) {
            var tag = record(owner);
            if (FarewellBloom.finished(owner) || (tag.m_128403_("Companion")
                    && !tag.m_128342_("Companion").equals(netsha.m_20148_()))) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof NetshaEntity netsha) || !special(netsha)) return;
        var player = owner(netsha);
        if (player == null) return;
        record(player).m_128379_("CompanionDead", true);
        record(player).m_128379_("Follow", false); FinalDeparture.dirty(player);
        LiberatedLife.say(player, "信物还在，我就能再次找到你。需要我时，再叫我一次。", false);
    }

    private LiberatedCompanion() {}
}

/*
 * Gates a progression step and handles dimension travel through Forge event handlers. The player
 * tick handler runs once every twentieth tick. It first completes any transfer that the
 * right-click handlers queued in PENDING. It then awards the awakening advancement when the ingot
 * is carried and, after awakening, the two endgame advancements when a whole item set is carried.
 * The right-click handlers block the Astral Sigil before awakening, queue a trip to the Lost Sea
 * when the player sneaks with it afterwards, and queue the trip back with the anchor. Death
 * handlers drop a core from a law eater and award boss advancements to server players within 64
 * blocks.
 */
package com.brisarel;

import cn.ixvemex.generated.bboss9.BlackSunEntity;
import cn.ixvemex.generated.mod4a201094.QuetzalEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Grants the awakening advancement once the player carries the spacetime steel ingot, tracks the
 * Lost Sea boss and endgame advancements, and handles travel between the overworld and the Lost Sea.
 * Items are matched by their registry id.
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuetzalUnlock {
    /**
     * Holds only static handlers and helpers, so no instance is made.
     */
    private QuetzalUnlock() {
    }

    /**
     * Gates the sigil, the endgame awards and Lost Sea entry; its completion is read back through
     * done().
     */
    private static final ResourceLocation AWAKENED = new ResourceLocation("eternity", "boss/quetzal_awakened");
    /**
     * Carrying this id in any of the inventory's three stack lists awards AWAKENED on the next
     * checked tick.
     */
    private static final String INGOT = "eternity:spacetime_steel";
    /**
     * Right-clicking this item is refused until the player is awakened; after that, sneaking with
     * it starts the trip to the Lost Sea.
     */
    private static final String SIGIL = "mod_4a201094:astral_sigil";
    /**
     * Every id must be carried at the same time for three_relics; one missing id fails the whole
     * check.
     */
    private static final String[] RELICS = {
            "eternity:star_eclipse_crown", "eternity:six_winged_echo", "eternity:eternal_finale"};
    /**
     * Also contains INGOT, so the stack that awakened the player also counts towards this set.
     */
    private static final String[] ARSENAL = {
            "eternity:cosmic_steel", "eternity:void_steel", "eternity:spacetime_steel", "eternity:scarred_edge"};

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both phases; acting only at END runs the body once per tick rather
        // than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Only server players carry advancements and can be moved between levels here, so client
        // copies are skipped.
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (player.f_19797_ % 20 != 0) { // once a second is plenty for a discovery check
            return;
        }
        // Complete a queued dimensional transfer first. The entry case lands on the surface at the
        // player's current x/z; the return case lands at the stored x/z in the destination.
        Object[] job = PENDING.remove(player.m_20148_());
        // remove() reads and clears the entry in one step, so each queued transfer runs at most
        // once.
        if (job != null) {
            ServerLevel dest = (ServerLevel) job[0];
            // Entry jobs hold two elements {level, message key} and return jobs hold four {level,
            // x, z, message key}; the length alone tells them apart, and the message key is not
            // read here.
            if (job.length == 2) {
                BlockPos spot = surface(dest, player.m_20185_(), player.m_20189_());
                // Adding 0.5 centres the player in the block column, and adding 1.0 lifts the
                // landing one block above the position that surface() returns; yaw and pitch are
                // carried over.
                player.m_8999_(dest, spot.m_123341_() + 0.5, spot.m_123342_() + 1.0, spot.m_123343_() + 0.5,
                        player.m_146908_(), player.m_146909_());
            } else {
                // The coordinates were boxed as Double when queued, so these casts unbox them.
                double px = (double) job[1];
                double pz = (double) job[2];
                BlockPos land = surface(dest, px, pz);
                player.m_8999_(dest, land.m_123341_() + 0.5, land.m_123342_() + 1.0, land.m_123343_() + 0.5,
                        player.m_146908_(), player.m_146909_());
            }
        }
        // If the advancement id is not loaded, award() does nothing, so unlocked() stays false and
        // this check and its message repeat each second.
        if (!unlocked(player) && carries(player, INGOT)) {
            award(player, AWAKENED);
            player.m_5661_(Component.m_237115_("message.eternity.quetzal_awakened"), false);
        }
        // unlocked() is read again instead of being cached, so an award made just above already
        // counts in the same tick.
        if (unlocked(player) && carriesAll(player, RELICS)) {
            award(player, id("endgame/three_relics"));
        }
        // Both endgame checks call award() again every checked second while the items stay
        // carried.
        if (unlocked(player) && carriesAll(player, ARSENAL)) {
            award(player, id("endgame/apex_arsenal"));
        }
    }

    /**
     * Refuses the sigil's use while the player is not awakened and shows the locked message
     * instead.
     */
    @SubscribeEvent
    public static void useSigil(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // nameOf() returns an empty string for an empty stack, so an empty hand never matches
        // SIGIL.
        String item = nameOf(event.getItemStack());
        if (item.equals(SIGIL) && !unlocked(player)) {
            player.m_5661_(Component.m_237115_("message.eternity.quetzal_locked"), true);
            // Cancelling keeps the item's own right-click behaviour from running.
            event.setCanceled(true);
        }
    }

    /**
     * Handles two cases on one death event: the law eater drop is checked first and does not
     * return, then the Quetzal awards run only in the Lost Sea.
     */
    @SubscribeEvent
    public static void quetzalKilled(LivingDeathEvent event) {
        // A law eater slain in the Lost Sea drops the Outer Law Core and notifies nearby players.
        if (event.getEntity().m_9236_() instanceof ServerLevel slain
                && slain.m_46472_().m_135782_().toString().equals(LOST_SEA.toString())
                && BuiltInRegistries.f_256780_.m_7981_(event.getEntity().m_6095_()).toString().equals(LAW_EATER)) {
            // Each such death drops one new stack of the core.
            event.getEntity().m_19983_(new ItemStack(ModItems.OUTER_LAW_CORE.get()));
            // Players whose boxes fall within the victim's bounding box, grown by 64 blocks, are
            // told about the drop.
            for (ServerPlayer witness : slain.m_45976_(ServerPlayer.class,
                    event.getEntity().m_20191_().m_82400_(64.0))) {
                witness.m_5661_(Component.m_237115_("message.eternity.outer_law_core"), false);
            }
        }
        // This check compares ResourceLocations, while the one above compares strings; both test
        // the same dimension id.
        if (!event.getEntity().m_9236_().m_46472_().m_135782_().equals(LOST_SEA)) {
            return;
        }
        if (event.getEntity() instanceof QuetzalEntity boss) {
            // Every server player near the boss gets the kill award, whether or not that player
            // fought it.
            forEachNearby(boss, player -> {
                award(player, id("boss/quetzal_kill"));
                // Either death order completes the final saga milestone.
                if (done(player, id("boss/black_sun_kill"))) {
                    award(player, id("boss/two_calamities"));
                }
            });
        }
    }

    /**
     * This handler checks no dimension and awards no kill advancement of its own; it only
     * completes two_calamities for nearby players who already have quetzal_kill.
     */
    @SubscribeEvent
    public static void blackSunKilled(LivingDeathEvent event) {
        if (event.getEntity() instanceof BlackSunEntity boss) {
            forEachNearby(boss, player -> {
                if (done(player, id("boss/quetzal_kill"))) {
                    award(player, id("boss/two_calamities"));
                }
            });
        }
    }

    /**
     * For example, id("boss/quetzal_kill") gives eternity:boss/quetzal_kill.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation("eternity", path);
    }

    /**
     * Calls action for each server player inside the boss's bounding box grown by 64 blocks each
     * way; it calls nothing when the boss is not on a server level.
     */
    private static void forEachNearby(LivingEntity boss, Consumer<ServerPlayer> action) {
        if (!(boss.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        for (ServerPlayer player : level.m_45976_(ServerPlayer.class, boss.m_20191_().m_82400_(64.0))) {
            action.accept(player);
        }
    }

    /**
     * Looks the id up among the server's loaded advancements and grants its criterion named
     * "done"; an unknown id is ignored without error.
     */
    private static void award(ServerPlayer player, ResourceLocation path) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(path);
        if (advancement != null) {
            player.m_8960_().m_135988_(advancement, "done");
        }
    }

    /**
     * Returns false when the advancement is unknown, so an unloaded AWAKENED keeps every player
     * locked.
     */
    private static boolean done(ServerPlayer player, ResourceLocation path) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(path);
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }

    /** Whether the player has completed the awakening advancement. */
    public static boolean unlocked(ServerPlayer player) {
        return done(player, AWAKENED);
    }

    /**
     * Wraps the single id in a one-element array so that carriesAll() can be reused.
     */
    private static boolean carries(ServerPlayer player, String id) {
        return carriesAll(player, new String[]{id});
    }

    /**
     * Each id passes if any of the inventory's three stack lists holds it; the first id that fails
     * returns false, and an empty array returns true.
     */
    private static boolean carriesAll(ServerPlayer player, String[] ids) {
        for (String id : ids) {
            if (!hasIn(player.m_150109_().f_35974_, id) && !hasIn(player.m_150109_().f_35975_, id)
                    && !hasIn(player.m_150109_().f_35976_, id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty stacks are skipped; count and NBT are ignored, and only the item id is compared.
     */
    private static boolean hasIn(List<ItemStack> stacks, String id) {
        for (ItemStack stack : stacks) {
            if (!stack.m_41619_() && nameOf(stack).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty string for a null or empty stack or for an item with no registry key, so
     * callers can use equals() without null checks.
     */
    private static String nameOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return "";
        }
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return key == null ? "" : key.toString();
    }

    // ================================================================
    // Travel between the overworld and the Lost Sea.
    // ================================================================

    private static final ResourceLocation LOST_SEA = new ResourceLocation("mod_d7d28d98", "lost_sea");
    /**
     * Works only inside the Lost Sea; anywhere else, clicking the anchor is left alone.
     */
    private static final String ANCHOR = "eternity:spacetime_anchor";
    /**
     * Compared with the registry id of the dying entity's type.
     */
    private static final String LAW_EATER = "mod_4a201094:law_eater";
    /**
     * Persistent-data keys for the entry point; enterOuter() writes all three, and leaveOuter()
     * reads X and Z, falling back per key to the overworld spawn.
     */
    private static final String RET_X = "eternity.outer.return.x";
    private static final String RET_Y = "eternity.outer.return.y";
    private static final String RET_Z = "eternity.outer.return.z";

    /**
     * Transfers deferred to the player tick handler. Both directions queue here and complete from
     * {@link #tick}. Last destination wins on repeat presses.
     */
    private static final Map<UUID, Object[]> PENDING =
            Collections.synchronizedMap(new HashMap<>());

    /** Sneaking with the Astral Sigil, once awakened, sends the player to the Lost Sea and stores the return point. */
    @SubscribeEvent
    public static void enterOuter(PlayerInteractEvent.RightClickItem event) {
        // Fake players are turned away, so they cannot save a return point or queue a transfer.
        if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer) {
            return;
        }
        // The sigil must be in hand, the player must be sneaking and awakened; otherwise the click
        // is left to useSigil() or to the item.
        if (!nameOf(event.getItemStack()).equals(SIGIL) || !player.m_6144_() || !unlocked(player)) {
            return;
        }
        // A null result means no level with the Lost Sea key is loaded on this server.
        ServerLevel target = player.f_8924_.m_129880_(
                ResourceKey.m_135785_(Registries.f_256858_, LOST_SEA));
        if (target == null) {
            player.m_5661_(Component.m_237115_("message.eternity.outer_missing"), true);
            event.setCanceled(true);
            return;
        }
        // The return point is saved before the move, so leaveOuter() can send the player back to
        // where this click happened.
        CompoundTag data = player.getPersistentData();
        data.m_128347_(RET_X, player.m_20185_());
        data.m_128347_(RET_Y, player.m_20186_());
        data.m_128347_(RET_Z, player.m_20189_());
        // The teleport itself waits for the next tick() that passes the throttle, up to about a
        // second later.
        PENDING.put(player.m_20148_(), new Object[]{target, "message.eternity.outer_enter"});
        player.m_5661_(Component.m_237115_("message.eternity.outer_enter"), true);
        // Cancelled so that the sigil's own use does not also run.
        event.setCanceled(true);
    }

    /** Using the anchor in the Lost Sea returns the player to the overworld at the stored coordinates, otherwise at the overworld spawn. */
    @SubscribeEvent
    public static void leaveOuter(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer) {
            return;
        }
        // Only the anchor is handled, and only while the player is in the Lost Sea.
        if (!nameOf(event.getItemStack()).equals(ANCHOR)
                || !player.m_9236_().m_46472_().m_135782_().equals(LOST_SEA)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        ServerLevel home = player.f_8924_.m_129783_();
        // Each axis falls back on its own; for example, with no stored X or Z and the spawn at
        // (100, 64, -40), the target is x 100.5 and z -39.5.
        double x = data.m_128441_(RET_X) ? data.m_128459_(RET_X) : home.m_220360_().m_123341_() + 0.5;
        double z = data.m_128441_(RET_Z) ? data.m_128459_(RET_Z) : home.m_220360_().m_123343_() + 0.5;
        // The four-element job marks the return case in tick(); Y is not passed, because surface()
        // finds the height.
        PENDING.put(player.m_20148_(), new Object[]{home, x, z, "message.eternity.outer_return"});
        player.m_5661_(Component.m_237115_("message.eternity.outer_return"), true);
        // Cancelled so that the anchor's own use does not also run.
        event.setCanceled(true);
    }

    /**
     * Uses the motion-blocking top of the column when it lies above the world floor; otherwise falls
     * back to a column scan.
     */
    private static BlockPos surface(ServerLevel level, double x, double z) {
        // The Y of 0 is ignored; only x and z choose the column.
        BlockPos column = BlockPos.m_274561_(x, 0, z);
        BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING, column);
        // For example, with a minimum build height of -64, a heightmap top of -62 or lower falls
        // through to safeSpot().
        if (top.m_123342_() > level.m_141937_() + 2) {
            return top;
        }
        return safeSpot(level, x, z);
    }

    /** Scans the column top-down for a solid block with two blocks of air above; failing that, a spot above sea level. */
    private static BlockPos safeSpot(ServerLevel level, double x, double z) {
        BlockPos column = BlockPos.m_274561_(x, 0, z);
        // Walks y from 240 down to five above the minimum build height and returns the first air
        // block above a qualifying block.
        for (int y = 240; y > level.m_141937_() + 4; y--) {
            BlockPos p = column.m_175288_(y);
            if (level.m_8055_(p).m_280296_()
                    && level.m_8055_(p.m_7494_()).m_60795_()
                    && level.m_8055_(p.m_6630_(2)).m_60795_()) {
                return p.m_7494_();
            }
        }
        // If no spot in the column qualifies, the landing is eight blocks above the level's sea
        // level.
        return column.m_175288_(level.m_5736_() + 8);
    }
}

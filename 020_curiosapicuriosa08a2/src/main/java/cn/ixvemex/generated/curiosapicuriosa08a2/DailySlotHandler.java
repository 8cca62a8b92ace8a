/*
 * Grants extra Curios slots to players over in-game days and keeps their Curios slot modifiers in
 * line with a per-player record in persistent data. Each player has a compound under
 * GeneratedMod.MOD_ID holding an unlocked flag, the last counted day, per-slot granted counts and
 * the one-off rules already applied. dataOf is the single way into that compound, and migrate
 * folds older layouts into it on tick and on login. The tick handler grants nothing until the
 * unlocked flag is set, either by activate or by migrate. Grant changes in the tick handler and in
 * the public setters end in syncAll, which rebuilds one modifier per slot from the counts.
 */
package cn.ixvemex.generated.curiosapicuriosa08a2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class DailySlotHandler {

    public static final List<String> NATIVE_SLOTS = List.of(
            "head", "necklace", "ring", "belt", "body", "charm", "hands", "bracelet", "curio");
    /**
     * Target slot of convertToUniversal, and the slot that receives counts carried over from the
     * old flat earned-slots key.
     */
    public static final String UNIVERSAL_SLOT = "daily_curio";

    /**
     * Native slots followed by the universal one, built once into an unmodifiable list; syncAll
     * walks it in this order and convertToUniversal uses it to reject unknown slot names.
     */
    public static final List<String> ALL_SLOTS;
    static {
        var l = new ArrayList<>(NATIVE_SLOTS);
        l.add(UNIVERSAL_SLOT);
        ALL_SLOTS = List.copyOf(l);
    }

    private static final String MODIFIER_NAME = "curios_starfall.slot";
    /**
     * One in-game day; world time divided by this gives the day number, so time 50000 is day 2.
     */
    private static final long TICKS_PER_DAY = 24000L;
    private static final String KEY_LAST_DAY = "lastDay";
    private static final String KEY_GRANTED = "granted";
    private static final String KEY_DONE = "done";
    private static final String KEY_UNLOCKED = "unlocked";
    private static final String[] LEGACY_MOD_IDS = { "curios_xingyun", "curios_api_curios_a_08a2" };
    /**
     * The old flat keys below use the prefix of the last legacy id only.
     */
    private static final String LEGACY_MOD_ID = LEGACY_MOD_IDS[LEGACY_MOD_IDS.length - 1];
    private static final String OLD_EARNED = LEGACY_MOD_ID + ":earned_slots";
    private static final String OLD_LAST_DAY = LEGACY_MOD_ID + ":last_granted_day";
    private static final String OLD_SYNC = LEGACY_MOD_ID + ":needs_slot_sync";

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts only at the end phase of the tick and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Checks at most once every 20 ticks, so a day change is noticed within that many ticks.
        if (player.f_19797_ % 20 != 0) {
            return;
        }
        MinecraftServer server = player.f_8924_;
        if (server == null) {
            return;
        }
        long dayNow = server.m_129783_().m_46468_() / TICKS_PER_DAY;

        CompoundTag root = player.getPersistentData();
        CompoundTag g = dataOf(root);
        // Migration runs before the unlock check because legacy data can set the unlocked flag.
        migrate(root, g);
        if (!g.m_128471_(KEY_UNLOCKED)) {
            return;
        }

        // Without a stored day, counting starts from today, so no interval grant is paid for
        // earlier days.
        if (!g.m_128441_(KEY_LAST_DAY)) {
            g.m_128356_(KEY_LAST_DAY, dayNow);
        }

        CompoundTag granted = g.m_128469_(KEY_GRANTED);
        CompoundTag done = g.m_128469_(KEY_DONE);
        Map<String, Integer> delta = new LinkedHashMap<>();

        int interval = DailySlotConfig.intervalDays();
        int perInt = DailySlotConfig.slotsPerGrant();
        long last = g.m_128454_(KEY_LAST_DAY);
        // Pays every whole interval since lastDay at once and moves lastDay forward by those
        // intervals only, keeping leftover days: interval 3, 2 slots each, last 10 and now 17 give
        // 2 steps, 4 slots and lastDay 16.
        if (interval > 0 && perInt > 0 && dayNow - last >= interval) {
            long steps = (dayNow - last) / interval;
            long grant = steps * perInt;
            g.m_128356_(KEY_LAST_DAY, last + steps * (long) interval);
            // The total is clamped to 100000 before the int cast.
            addGranted(granted, DailySlotConfig.defaultSlot(), (int) Math.min(grant, 100_000L), delta);
        }

        // Each one-off rule fires once its day is reached and is then marked done under its key,
        // so it never pays again, even when the cap left nothing to add.
        for (DailySlotConfig.Rule rule : DailySlotConfig.rules()) {
            if (dayNow >= rule.day && !done.m_128471_(rule.key())) {
                done.m_128379_(rule.key(), true);
                addGranted(granted, rule.slot, rule.count, delta);
            }
        }

        // With nothing added, the write-back and the modifier rebuild are skipped.
        if (delta.isEmpty()) {
            return;
        }
        // Written back so that compounds newly created by the reads above are stored.
        g.m_128365_(KEY_GRANTED, granted);
        g.m_128365_(KEY_DONE, done);

        syncAll(player, granted);
        if (!delta.isEmpty() && DailySlotConfig.announce()) {
            announce(player, delta, granted);
        }
    }

    /**
     * Carries the unlock flag, last day, granted counts and done rules over to the new player
     * entity; granted and done are copied, not shared. Nothing happens when the old player had no
     * data.
     */
    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        CompoundTag oldG = event.getOriginal().getPersistentData().m_128469_(GeneratedMod.MOD_ID);
        if (oldG.m_128456_()) {
            return;
        }
        CompoundTag g = dataOf(event.getEntity().getPersistentData());
        if (oldG.m_128441_(KEY_LAST_DAY)) {
            g.m_128356_(KEY_LAST_DAY, oldG.m_128454_(KEY_LAST_DAY));
        }
        if (oldG.m_128471_(KEY_UNLOCKED)) {
            g.m_128379_(KEY_UNLOCKED, true);
        }
        if (oldG.m_128441_(KEY_GRANTED)) {
            g.m_128365_(KEY_GRANTED, oldG.m_128469_(KEY_GRANTED).m_6426_());
        }
        if (oldG.m_128441_(KEY_DONE)) {
            g.m_128365_(KEY_DONE, oldG.m_128469_(KEY_DONE).m_6426_());
        }
    }

    /**
     * On login, runs migration and rebuilds slot modifiers from the stored counts for unlocked
     * players, so the Curios inventory matches the record at once.
     */
    @SubscribeEvent
    public void onPlayerLoggedIn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag root = player.getPersistentData();
        CompoundTag g = dataOf(root);
        migrate(root, g);
        if (g.m_128471_(KEY_UNLOCKED)) {
            syncAll(player, g.m_128469_(KEY_GRANTED));
        }
    }

    /**
     * The compound is put back under the mod id after the read, so later writes to the returned
     * tag persist even when the compound was only just created.
     */
    private static CompoundTag dataOf(CompoundTag persistent) {
        CompoundTag g = persistent.m_128469_(GeneratedMod.MOD_ID);
        persistent.m_128365_(GeneratedMod.MOD_ID, g);
        return g;
    }

    // Moves data saved under older mod ids and the older flat keys into the current compound.
    private static void migrate(CompoundTag root, CompoundTag g) {
        String oldId = null;
        for (String id : LEGACY_MOD_IDS) {
            // A legacy compound is taken only while the current compound is still empty, and the
            // first legacy id present wins.
            if (g.m_128456_() && root.m_128441_(id)) {
                oldId = id;
                break;
            }
        }
        if (oldId != null) {
            CompoundTag old = root.m_128469_(oldId);
            if (old.m_128471_(KEY_UNLOCKED)) {
                g.m_128379_(KEY_UNLOCKED, true);
            }
            if (old.m_128441_(KEY_LAST_DAY)) {
                g.m_128356_(KEY_LAST_DAY, old.m_128454_(KEY_LAST_DAY));
            }
            if (old.m_128441_(KEY_GRANTED)) {
                g.m_128365_(KEY_GRANTED, old.m_128469_(KEY_GRANTED).m_6426_());
            }
            if (old.m_128441_(KEY_DONE)) {
                g.m_128365_(KEY_DONE, old.m_128469_(KEY_DONE).m_6426_());
            }
            // The legacy compound is removed after copying, so this step runs once per player.
            root.m_128473_(oldId);
        }
        // An old flat earned count unlocks the player. The count moves into the universal slot
        // only if no granted record exists yet, and all three flat keys are removed either way.
        if (root.m_128441_(OLD_EARNED)) {
            g.m_128379_(KEY_UNLOCKED, true);
            if (!g.m_128441_(KEY_GRANTED)) {
                CompoundTag granted = new CompoundTag();
                int earned = root.m_128451_(OLD_EARNED);
                if (earned > 0) {
                    granted.m_128405_(UNIVERSAL_SLOT, earned);
                }
                g.m_128365_(KEY_GRANTED, granted);
                if (root.m_128441_(OLD_LAST_DAY)) {
                    g.m_128356_(KEY_LAST_DAY, root.m_128454_(OLD_LAST_DAY));
                }
            }
            root.m_128473_(OLD_EARNED);
            root.m_128473_(OLD_LAST_DAY);
            root.m_128473_(OLD_SYNC);
        }
        // A player who holds any positive grant is treated as unlocked.
        if (!g.m_128471_(KEY_UNLOCKED) && hasAnyGranted(g.m_128469_(KEY_GRANTED))) {
            g.m_128379_(KEY_UNLOCKED, true);
        }
    }

    /**
     * True when any slot in the record holds a count above zero; an empty record gives false.
     */
    private static boolean hasAnyGranted(CompoundTag granted) {
        for (String slot : granted.m_128431_()) {
            if (granted.m_128451_(slot) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds to one slot's count, clamped to the configured per-type cap when that cap is above
     * zero, and records in delta only the amount actually added: cap 5, current 4 and add 3 give 5
     * and a delta of 1. Blank slots and non-positive amounts are ignored.
     */
    private static void addGranted(CompoundTag granted, String slot, int add, Map<String, Integer> delta) {
        if (slot == null || slot.isBlank() || add <= 0) {
            return;
        }
        int cap = DailySlotConfig.maxSlotsPerType();
        int cur = granted.m_128451_(slot);
        int next = cur + add;
        if (cap > 0) {
            next = Math.min(next, cap);
        }
        int actual = next - cur;
        if (actual <= 0) {
            return;
        }
        granted.m_128405_(slot, next);
        delta.merge(slot, actual, Integer::sum);
    }

    /**
     * For each known slot present in the player's Curios inventory, removes the modifier with the
     * player's fixed id first, so repeated calls never stack, then adds one for a positive count.
     * Returns false without a Curios inventory, and true once any known slot was present.
     */
    public static boolean syncAll(ServerPlayer player, CompoundTag granted) {
        LazyOptional<ICuriosItemHandler> opt = CuriosApi.getCuriosInventory(player);
        if (!opt.isPresent()) {
            return false;
        }
        AtomicBoolean changed = new AtomicBoolean(false);
        opt.ifPresent((ICuriosItemHandler handler) -> {
            for (String slot : ALL_SLOTS) {
                if (!handler.getCurios().containsKey(slot)) {
                    continue;
                }
                UUID modId = modifierId(player, slot);
                handler.removeSlotModifier(slot, modId);
                int add = granted.m_128451_(slot);
                if (add > 0) {
                    handler.addPermanentSlotModifier(slot, modId, MODIFIER_NAME, add,
                            AttributeModifier.Operation.ADDITION);
                }
                changed.set(true);
            }
        });
        return changed.get();
    }

    /**
     * Name-based UUID built from the slot and the player, so the same pair always gives the same
     * id and syncAll can remove what it added earlier.
     */
    private static UUID modifierId(ServerPlayer player, String slot) {
        String seed = "curios_starfall:slot:" + slot + ":" + player.m_20148_();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean isUnlocked(ServerPlayer player) {
        return dataOf(player.getPersistentData()).m_128471_(KEY_UNLOCKED);
    }

    /**
     * Unlocks only once and returns false if the player is already unlocked. Counting starts at
     * the current day (day 0 without a server), and every rule whose day has passed is marked done
     * without paying, so a late activation gets no back pay. Existing counts are then synced and
     * the activation criterion is awarded.
     */
    public static boolean activate(ServerPlayer player) {
        CompoundTag g = dataOf(player.getPersistentData());
        if (g.m_128471_(KEY_UNLOCKED)) {
            return false;
        }
        long day = 0L;
        MinecraftServer server = player.f_8924_;
        if (server != null) {
            day = server.m_129783_().m_46468_() / TICKS_PER_DAY;
        }
        g.m_128379_(KEY_UNLOCKED, true);
        g.m_128356_(KEY_LAST_DAY, day);
        CompoundTag done = g.m_128469_(KEY_DONE);
        for (DailySlotConfig.Rule rule : DailySlotConfig.rules()) {
            if (rule.day <= day) {
                done.m_128379_(rule.key(), true);
            }
        }
        g.m_128365_(KEY_DONE, done);
        syncAll(player, g.m_128469_(KEY_GRANTED));
        awardActivation(player);
        return true;
    }

    /**
     * Awards the activate criterion of the mod's star_fall_activate advancement, but only when
     * that advancement exists.
     */
    private static void awardActivation(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        if (server == null) {
            return;
        }
        Advancement advancement = server.m_129889_()
                .m_136041_(new ResourceLocation(GeneratedMod.MOD_ID, "star_fall_activate"));
        if (advancement != null) {
            player.m_8960_().m_135988_(advancement, "activate");
        }
    }

    public static CompoundTag grantedOf(ServerPlayer player) {
        return dataOf(player.getPersistentData()).m_128469_(KEY_GRANTED);
    }

    public static int grantedOf(ServerPlayer player, String slot) {
        return grantedOf(player).m_128451_(slot);
    }

    /**
     * Sets one slot's count directly, bypassing the config cap but clamped to 4096; zero or less
     * removes the slot.
     */
    public static void setGranted(ServerPlayer player, String slot, int n) {
        CompoundTag g = dataOf(player.getPersistentData());
        CompoundTag granted = g.m_128469_(KEY_GRANTED);
        if (n <= 0) {
            granted.m_128473_(slot);
        } else {
            granted.m_128405_(slot, Math.min(n, 4096));
        }
        g.m_128365_(KEY_GRANTED, granted);
        syncAll(player, granted);
    }

    /**
     * Number of slots the player's inventory currently has for the identifier, or 0 when the
     * inventory or the identifier is absent.
     */
    public static int actualSlots(ServerPlayer player, String identifier) {
        LazyOptional<ICuriosItemHandler> opt = CuriosApi.getCuriosInventory(player);
        if (!opt.isPresent()) {
            return 0;
        }
        return opt.map(h -> h.getStacksHandler(identifier)
                .map(s -> s.getStacks().getSlots())
                .orElse(0)).orElse(0);
    }

    /**
     * Moves up to amount from a known non-universal slot into the universal slot and returns how
     * much moved: with 3 available and 5 asked, 3 move and 0 remain. Unknown slots, the universal
     * slot itself and non-positive amounts move nothing.
     */
    public static int convertToUniversal(ServerPlayer player, String slot, int amount) {
        if (UNIVERSAL_SLOT.equals(slot) || !ALL_SLOTS.contains(slot) || amount <= 0) {
            return 0;
        }
        CompoundTag g = grantedOf(player);
        int avail = g.m_128451_(slot);
        int moved = Math.min(avail, amount);
        if (moved <= 0) {
            return 0;
        }
        g.m_128405_(slot, avail - moved);
        g.m_128405_(UNIVERSAL_SLOT, g.m_128451_(UNIVERSAL_SLOT) + moved);
        dataOf(player.getPersistentData()).m_128365_(KEY_GRANTED, g);
        syncAll(player, g);
        return moved;
    }

    public static void resetAll(ServerPlayer player) {
        CompoundTag g = dataOf(player.getPersistentData());
        CompoundTag granted = g.m_128469_(KEY_GRANTED);
        // Keys are copied first so that removal does not run over the live key set. lastDay, the
        // done rules and the unlock flag stay as they are.
        for (String slot : new ArrayList<>(granted.m_128431_())) {
            granted.m_128473_(slot);
        }
        g.m_128365_(KEY_GRANTED, granted);
        syncAll(player, granted);
    }

    /**
     * Builds one chat line listing each changed slot with the amount just added and its new total,
     * in the order the grants were made.
     */
    private static void announce(ServerPlayer player, Map<String, Integer> delta, CompoundTag granted) {
        MutableComponent msg = Component.m_237113_("");
        boolean first = true;
        for (Map.Entry<String, Integer> e : delta.entrySet()) {
            if (!first) {
                msg.m_130946_("、");
            }
            first = false;
            msg.m_7220_(Component.m_237110_("curios_starfall.message.granted.part", slotName(e.getKey()),
                    e.getValue(), granted.m_128451_(e.getKey())));
        }
        player.m_5661_(Component.m_237110_("curios_starfall.message.granted", msg), false);
    }

    /**
     * Display name taken from the Curios translation key for the slot.
     */
    public static Component slotName(String slot) {
        return Component.m_237115_("curios.identifier." + slot);
    }
}

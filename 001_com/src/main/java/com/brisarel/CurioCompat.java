/*
 * Keeps a set of replaceable static hooks (predicates, finders, suppliers) that outside code
 * installs and that the query methods here call on every read. Each hook pairs an install method,
 * which overwrites one static field, with a query that invokes whatever that field holds at call
 * time. An install therefore takes effect on the next query, and a later install replaces the
 * earlier one outright. Several hooks also have a getter that hands back the current function, so
 * a caller can capture, wrap or later restore it. findCurioStack is the one query with its own
 * logic: it chains the installed finder with two fallbacks in SeaOfLawsOwnership.
 */
package com.brisarel;

import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Soft-compat seam for the optional Curios integration. Nothing here references Curios itself: the
 * Curios-backed finders, predicates and slot probes are installed at runtime. Until they are, every
 * predicate reads {@code false}, every finder returns an empty stack and every slot size reads -1.
 */
public final class CurioCompat {

    /**
     * The wearer predicates are replaced wholesale by their install methods; nothing is cached
     * between an install and a test.
     */
    private static Predicate<Player> anchorWearer = p -> false;
    private static Predicate<Player> bulwarkWearer = p -> false;

    /** The worn dimensional anchor stack, or empty. */
    public static net.minecraft.world.item.ItemStack wornAnchorStack(net.minecraft.world.entity.player.Player player) {
        // The installed anchor finder's result is returned as is, with no null-to-empty mapping
        // applied here.
        return ANCHOR_FINDER.apply(player);
    }

    /**
     * The curio stack holding {@code item} on {@code player}. When no curio slot holds it, falls back to
     * an unsealed stack in the inventory ({@code SeaOfLawsOwnership.unsealedInInventory}), and finally to
     * {@code SeaOfLawsOwnership.ghost}.
     */
    public static net.minecraft.world.item.ItemStack findCurioStack(
            net.minecraft.world.entity.player.Player player, net.minecraft.world.item.Item item) {
        // The null check comes before the m_41619_ test, so a finder returning null falls through
        // to the inventory search exactly as an empty result would.
        net.minecraft.world.item.ItemStack real = FINDER.apply(player, item);
        if (real != null && !real.m_41619_()) return real;
        // This is the second tier. If the finder yields nothing and an unsealed stack sits in the
        // inventory, that stack is returned and the ghost lookup is never reached.
        net.minecraft.world.item.ItemStack unsealed =
                com.brisarel.SeaOfLawsOwnership.unsealedInInventory(player, item);
        if (!unsealed.m_41619_()) return unsealed;
        // This is the last resort, and its result is returned without any further check.
        return com.brisarel.SeaOfLawsOwnership.ghost(player, item);
    }

    /**
     * The field is declared below its first use, but static initializers finish before any static
     * method runs, so this default is already in place on the first call.
     */
    private static java.util.function.BiFunction<net.minecraft.world.entity.player.Player, net.minecraft.world.item.Item, net.minecraft.world.item.ItemStack>
            FINDER = (p, item) -> net.minecraft.world.item.ItemStack.f_41583_;

    /** Every worn curio stack, any slot, as reported by the installed provider. */
    public static java.util.List<net.minecraft.world.item.ItemStack> wornCurioStacks(
            net.minecraft.world.entity.player.Player player) {
        return ALL_WORN.apply(player);
    }

    /**
     * The default is an immutable List.of(), so callers must not try to modify the returned list
     * unless an installed provider returns a mutable one.
     */
    private static java.util.function.Function<net.minecraft.world.entity.player.Player,
            java.util.List<net.minecraft.world.item.ItemStack>> ALL_WORN = p -> java.util.List.of();

    /** Register the all-worn provider. */
    public static void installAllWorn(java.util.function.Function<net.minecraft.world.entity.player.Player,
            java.util.List<net.minecraft.world.item.ItemStack>> provider) {
        // There is a single provider slot and no chain: installing discards whatever was there
        // before.
        ALL_WORN = provider;
    }

    /**
     * Exposing the live provider lets a caller capture it and reinstall it later, or wrap it
     * inside a new provider.
     */
    public static java.util.function.Function<net.minecraft.world.entity.player.Player,
            java.util.List<net.minecraft.world.item.ItemStack>> allWorn() {
        return ALL_WORN;
    }

    /**
     * Installing replaces the finder that findCurioStack consults first; the inventory and ghost
     * fallbacks still apply after it.
     */
    public static void installFinder(
            java.util.function.BiFunction<net.minecraft.world.entity.player.Player,
                    net.minecraft.world.item.Item, net.minecraft.world.item.ItemStack> finder) {
        FINDER = finder;
    }

    public static java.util.function.BiFunction<net.minecraft.world.entity.player.Player,
            net.minecraft.world.item.Item, net.minecraft.world.item.ItemStack> finder() {
        return FINDER;
    }

    public static void installAnchorFinder(
            java.util.function.Function<net.minecraft.world.entity.player.Player,
                    net.minecraft.world.item.ItemStack> finder) {
        ANCHOR_FINDER = finder;
    }

    /**
     * The default returns ItemStack.f_41583_ for every player, so wornAnchorStack yields that
     * stack until an anchor finder is installed.
     */
    private static java.util.function.Function<net.minecraft.world.entity.player.Player, net.minecraft.world.item.ItemStack>
            ANCHOR_FINDER = p -> net.minecraft.world.item.ItemStack.f_41583_;

    /** Register the worn-anchor test. */
    public static void installAnchorTest(Predicate<Player> wearer) { anchorWearer = wearer; }

    public static Predicate<Player> anchorTest() { return anchorWearer; }

    /** Does this player wear the dimensional anchor? */
    public static boolean isWearingAnchor(Player player) { return anchorWearer.test(player); }

    /**
     * This installs into the bulwarkWearer field declared at the top; its readers bulwarkTest and
     * isWearingBulwark sit further down.
     */
    public static void installBulwarkTest(Predicate<Player> wearer) { bulwarkWearer = wearer; }

    private static Predicate<Player> calmWindPearlWearer = p -> false;
    /**
     * This value also appears as a separate literal in DEDICATED_SLOTS, so changing one does not
     * change the other.
     */
    public static final String ANCHOR_SLOT = "eternity_anchor";

    public static void installCalmWindPearlTest(Predicate<Player> wearer) { calmWindPearlWearer = wearer; }

    public static Predicate<Player> calmWindPearlTest() { return calmWindPearlWearer; }

    public static boolean isWearingCalmWindPearl(Player player) { return calmWindPearlWearer.test(player); }

    // Anchor slot probes: registration, configured size, visibility and lock state.

    private static BooleanSupplier anchorSlotRegistered = () -> false;

    /**
     * A supplier rather than a fixed boolean means registration is re-evaluated on every
     * isAnchorSlotRegistered call.
     */
    public static void installAnchorSlotTest(BooleanSupplier registered) {
        anchorSlotRegistered = registered;
    }

    public static boolean isAnchorSlotRegistered() { return anchorSlotRegistered.getAsBoolean(); }

    /**
     * An installed probe can return any int, so a negative result should not be used as a slot
     * count.
     */
    private static IntSupplier anchorSlotSize = () -> -1;

    public static void installAnchorSlotSize(IntSupplier size) { anchorSlotSize = size; }

    /** The anchor slot's configured size, or -1 when no probe is installed. */
    public static int anchorSlotSize() { return anchorSlotSize.getAsInt(); }

    private static BooleanSupplier anchorSlotVisible = () -> false;
    /**
     * With nothing installed, the anchor slot reads as both hidden and locked.
     */
    private static BooleanSupplier anchorSlotLocked = () -> true;

    /**
     * Visibility and lock have no getters and are set together, so every call must supply both
     * suppliers.
     */
    public static void installAnchorSlotVisibility(BooleanSupplier visible, BooleanSupplier locked) {
        anchorSlotVisible = visible;
        anchorSlotLocked = locked;
    }

    public static boolean isAnchorSlotVisible() { return anchorSlotVisible.getAsBoolean(); }

    public static boolean isAnchorSlotLocked() { return anchorSlotLocked.getAsBoolean(); }

    // Fluctuation slot probes, same shape as the anchor slot's.

    private static BooleanSupplier fluctuationSlotRegistered = () -> false;

    /**
     * Only the registration probe changes here; size, visibility and lock have their own
     * installers.
     */
    public static void installFluctuationSlotTest(BooleanSupplier registered) {
        fluctuationSlotRegistered = registered;
    }

    private static IntSupplier fluctuationSlotSize = () -> -1;

    public static void installFluctuationSlotSize(IntSupplier size) {
        fluctuationSlotSize = size;
    }

    private static BooleanSupplier fluctuationSlotVisible = () -> false;
    /**
     * As with the anchor slot, an uninstalled fluctuation slot reads as hidden and locked.
     */
    private static BooleanSupplier fluctuationSlotLocked = () -> true;

    /**
     * Both suppliers are replaced in one call, with no way to update just one of them.
     */
    public static void installFluctuationSlotVisibility(BooleanSupplier visible, BooleanSupplier locked) {
        fluctuationSlotVisible = visible;
        fluctuationSlotLocked = locked;
    }

    public static boolean isFluctuationSlotRegistered() { return fluctuationSlotRegistered.getAsBoolean(); }
    public static int fluctuationSlotSize() { return fluctuationSlotSize.getAsInt(); }
    public static boolean isFluctuationSlotVisible() { return fluctuationSlotVisible.getAsBoolean(); }
    public static boolean isFluctuationSlotLocked() { return fluctuationSlotLocked.getAsBoolean(); }

    // Validity probes for the fluctuation stack; without an installer they read false / empty.
    private static BooleanSupplier fluctuationSlotValid = () -> false;
    private static BooleanSupplier fluctuationSlotInMap = () -> false;
    private static java.util.function.Supplier<String> fluctuationSlotNames = () -> "";

    /**
     * All three validity probes are swapped together, so a caller must provide each of them even
     * if only one differs.
     */
    public static void installFluctuationValidity(BooleanSupplier valid, BooleanSupplier inMap,
            java.util.function.Supplier<String> slotNames) {
        fluctuationSlotValid = valid;
        fluctuationSlotInMap = inMap;
        fluctuationSlotNames = slotNames;
    }

    public static boolean isFluctuationStackValid() { return fluctuationSlotValid.getAsBoolean(); }
    public static boolean isFluctuationInSlotMap() { return fluctuationSlotInMap.getAsBoolean(); }
    public static String fluctuationSlotNames() { return fluctuationSlotNames.get(); }

    private static Supplier<String> fluctuationTagSlots = () -> "";
    /**
     * These slot ids are also listed in DEDICATED_SLOTS as separate literals.
     */
    public static final String GUN_SOUL_SLOT = "eternity_gun_soul";
    public static final String UNIFORMITY_SLOT = "uniformity";

    public static void installFluctuationTagSlots(Supplier<String> slots) {
        fluctuationTagSlots = slots;
    }

    public static String fluctuationTagSlots() { return fluctuationTagSlots.get(); }

    // Gun soul slot probes.
    private static BooleanSupplier gunSoulSlotRegistered = () -> false;
    private static IntSupplier gunSoulSlotSize = () -> -1;
    private static BooleanSupplier gunSoulSlotVisible = () -> false;

    /**
     * Registration, size and visibility for the gun soul slot are set by this single installer;
     * there is no separate lock probe.
     */
    public static void installGunSoulSlotTest(BooleanSupplier registered, IntSupplier size, BooleanSupplier visible) {
        gunSoulSlotRegistered = registered;
        gunSoulSlotSize = size;
        gunSoulSlotVisible = visible;
    }

    public static boolean isGunSoulSlotRegistered() { return gunSoulSlotRegistered.getAsBoolean(); }
    public static int gunSoulSlotSize() { return gunSoulSlotSize.getAsInt(); }
    public static boolean isGunSoulSlotVisible() { return gunSoulSlotVisible.getAsBoolean(); }

    /**
     * The finder may return null; findWornGunSoul maps that to ItemStack.f_41583_.
     */
    private static Function<Player, ItemStack> gunSoulFinder = p -> ItemStack.f_41583_;

    public static void installGunSoulFinder(Function<Player, ItemStack> finder) {
        gunSoulFinder = finder;
    }

    /** The worn gun soul stack; a null from the finder reads as empty. */
    public static ItemStack findWornGunSoul(Player player) {
        // For example, if the installed finder returns null for a player, the caller receives
        // ItemStack.f_41583_ rather than null.
        ItemStack found = gunSoulFinder.apply(player);
        return found == null ? ItemStack.f_41583_ : found;
    }

    // Diagnostic probes: per-slot counts and a free-form Curios report.
    private static Function<String, Integer> playerSlotProbe = id -> -1;
    /**
     * With nothing installed, no custom slot is reported and every slot count reads -1.
     */
    private static BooleanSupplier playerHasAnySlot = () -> false;
    /**
     * Until a diagnostic is installed, every entity gets the literal "(none)".
     */
    private static Function<LivingEntity, String> curiosDiagnostic = e -> "(none)";

    public static void installCuriosDiagnostic(Function<LivingEntity, String> supplier) {
        curiosDiagnostic = supplier;
    }

    public static String curiosDiagnostic(LivingEntity probe) {
        return curiosDiagnostic.apply(probe);
    }

    /**
     * The per-id probe and the any-slot test are installed together and have no getters.
     */
    public static void installPlayerSlotProbe(Function<String, Integer> probe, BooleanSupplier hasAny) {
        playerSlotProbe = probe;
        playerHasAnySlot = hasAny;
    }

    public static int playerSlotCount(String slotId) {
        // intValue() unboxes the probe's result, so an installed probe must return a non-null
        // Integer or this call throws NullPointerException.
        return playerSlotProbe.apply(slotId).intValue();
    }

    public static boolean playerHasAnyCustomSlot() {
        return playerHasAnySlot.getAsBoolean();
    }

    /**
     * This returns the live bulwark predicate installed by installBulwarkTest, for capture or
     * wrapping.
     */
    public static Predicate<Player> bulwarkTest() { return bulwarkWearer; }

    public static boolean isWearingBulwark(Player player) { return bulwarkWearer.test(player); }

    /**
     * The ring, bracer and belt predicates each follow the same install, getter and test trio.
     */
    private static Predicate<Player> ringWearer = p -> false;
    private static Predicate<Player> bracerWearer = p -> false;
    private static Predicate<Player> beltWearer = p -> false;

    /**
     * The install replaces the predicate that isWearingRing consults on every call.
     */
    public static void installRingTest(Predicate<Player> wearer) { ringWearer = wearer; }
    public static Predicate<Player> ringTest() { return ringWearer; }
    public static boolean isWearingRing(Player p) { return ringWearer.test(p); }

    public static void installBracerTest(Predicate<Player> wearer) { bracerWearer = wearer; }
    public static Predicate<Player> bracerTest() { return bracerWearer; }
    public static boolean isWearingBracer(Player p) { return bracerWearer.test(p); }

    public static void installBeltTest(Predicate<Player> wearer) { beltWearer = wearer; }
    public static Predicate<Player> beltTest() { return beltWearer; }
    public static boolean isWearingBelt(Player p) { return beltWearer.test(p); }

    // The dedicated curio slot ids.
    public static final String[] DEDICATED_SLOTS = {
            "nine_tribulations", "guixu", "eternity_anchor", "eternity_gun_soul",
            "uniformity", "rend_mark", "six_winged_echo"
    };

    /**
     * The private constructor keeps the class static-only.
     */
    private CurioCompat() {}
}

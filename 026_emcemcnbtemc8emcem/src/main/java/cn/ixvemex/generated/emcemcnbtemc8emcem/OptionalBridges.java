/*
 * Connects the player's item network to ProjectE and Beyond Dimensions entirely through
 * reflection, so neither mod has to be on the classpath. Deposited items are turned into ProjectE
 * EMC, and each Beyond storage is made to show every known item as a physical amount plus a
 * virtual amount of EMC divided by that item's value. Two NBT ledgers under the player's
 * "PlayerPersisted" tag record which part is which, so syncs, inserts and extracts can tell how
 * much of an item costs EMC. Beyond insert and extract handlers, built as dynamic proxies, send
 * inserts into ProjectE first and burn EMC when virtual units are extracted. Every reflective call
 * goes through tryInvoke or tryInvokeStatic, which cache the resolved methods and report failure
 * as the NO_RESULT sentinel instead of throwing.
 */
package cn.ixvemex.generated.emcemcnbtemc8emcem;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class OptionalBridges {
    /**
     * Sentinel returned by tryInvoke and tryInvokeStatic when the target is null, no compatible
     * method exists, or the call throws. It differs from a real null return, which lets callers
     * fall back to another method name.
     */
    private static final Object NO_RESULT = new Object();
    /**
     * Negative-cache marker stored in CLASS_CACHE and INVOKE_CACHE, so a class or method that
     * failed to resolve is not searched for again.
     */
    private static final Object MISS = new Object();
    /**
     * NBT list of {stack, amount} records holding how many units of each item were last shown in
     * Beyond as EMC-backed virtual stock.
     */
    private static final String VIRTUAL_ITEMS = "emc_virtual_items";
    /**
     * NBT list of {stack, amount} records holding how many units of each item are really stored in
     * Beyond, apart from the virtual part.
     */
    private static final String PHYSICAL_ITEMS = "emc_virtual_physical_items";
    private static final String PROJECTE_API = "moze_intel.projecte.api.ProjectEAPI";
    private static final String PROJECTE_EMC_PROXY_IMPL = "moze_intel.projecte.impl.EMCProxyImpl";
    private static final String PROJECTE_TRANSMUTATION_PROXY_IMPL = "moze_intel.projecte.impl.TransmutationProxyImpl";
    private static final String PROJECTE_CAPABILITIES = "moze_intel.projecte.api.capabilities.PECapabilities";
    /**
     * Each candidate array lists alternative class names for the same Beyond type. Callers try
     * them in order and use the first that loads.
     */
    private static final String[] BD_NET_CLASSES = {
            "com.wintercogs.beyonddimensions.Api.DataBase.DimensionsNet",
            "com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet"
    };
    private static final String[] BD_ITEM_KEY_CLASSES = {
            "com.wintercogs.beyonddimensions.Api.DataBase.Stack.ItemStackKey",
            "com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey"
    };
    private static final String[] BD_LEGACY_TYPE_CLASSES = {
            "com.wintercogs.beyonddimensions.Api.DataBase.Stack.ItemStackType",
            "com.wintercogs.beyonddimensions.api.storage.type.ItemStackType",
            "com.wintercogs.beyonddimensions.api.storage.key.ItemStackType"
    };
    private static final String[] BD_HANDLER_CLASSES = {
            "com.wintercogs.beyonddimensions.Api.Registry.UnifiedStorageBeforeInsertHandler",
            "com.wintercogs.beyonddimensions.api.dimensionnet.helper.UnifiedStorageBeforeInsertHandler"
    };
    private static final String[] BD_EXTRACT_HANDLER_CLASSES = {
            "com.wintercogs.beyonddimensions.Api.Registry.UnifiedStorageBeforeExtractHandler",
            "com.wintercogs.beyonddimensions.api.dimensionnet.helper.UnifiedStorageBeforeExtractHandler"
    };
    /**
     * Set only after addHandler succeeds, so repeated registerBeyondRoutingHandler calls do not
     * add a second handler. They stay false after a failed attempt, so a later call tries again.
     */
    private static boolean beyondInsertHandlerRegistered;
    private static boolean beyondExtractHandlerRegistered;
    /**
     * Lazily built fallback proxy instances, used only when ProjectEAPI does not hand back a proxy
     * itself.
     */
    private static Object emcProxyInstance;
    private static Object transmutationProxyInstance;
    /**
     * Maps a class name to its Class or to MISS.
     */
    private static final Map<String, Object> CLASS_CACHE = new ConcurrentHashMap<>();
    /**
     * Maps "S" (static) or "I" (instance) plus signature() to the resolved Method or to MISS.
     */
    private static final Map<String, Object> INVOKE_CACHE = new ConcurrentHashMap<>();
    /**
     * Public constructors per class, so the reflective constructor lookups in the factory helpers
     * run once per class.
     */
    private static final Map<Class<?>, Constructor<?>[]> CTOR_CACHE = new ConcurrentHashMap<>();

    private OptionalBridges() {
    }

    /**
     * A cached entry that is not a Class is MISS, so the method returns null without calling
     * Class.forName again. Throwable is caught because a missing or broken optional mod can raise
     * linkage errors as well as ClassNotFoundException.
     */
    private static Class<?> loadClass(String name) {
        Object cached = CLASS_CACHE.get(name);
        if (cached instanceof Class<?> found) {
            return found;
        }
        if (cached != null) {
            return null;
        }
        try {
            Class<?> found = Class.forName(name);
            CLASS_CACHE.put(name, found);
            return found;
        } catch (Throwable ignored) {
            CLASS_CACHE.put(name, MISS);
            return null;
        }
    }

    /**
     * True if either the older or the newer Beyond net class loads.
     */
    public static boolean beyondAvailable() {
        return loadClass(BD_NET_CLASSES[0]) != null || loadClass(BD_NET_CLASSES[1]) != null;
    }

    /**
     * Either the public API class or the EMC proxy implementation is enough, because projectEProxy
     * and projectEProvider fall back to the implementation classes.
     */
    private static boolean projectEAvailable() {
        return loadClass(PROJECTE_API) != null || loadClass(PROJECTE_EMC_PROXY_IMPL) != null;
    }

    /**
     * No size limit and no value filter, so every learned item that can be read is returned.
     */
    public static List<ItemStack> projectEItems(ServerPlayer player) {
        return projectEItems(player, Integer.MAX_VALUE, false);
    }

    /**
     * Items the player has learned in ProjectE, one of each, up to limit. With onlyValued,
     * items without an EMC value are skipped.
     */
    public static List<ItemStack> projectEItems(ServerPlayer player, int limit, boolean onlyValued) {
        // The chain runs provider, then getKnowledge, which must be Iterable. Any missing link
        // yields an empty list, and a throw partway through returns the items gathered so far.
        List<ItemStack> result = new ArrayList<>();
        if (!projectEAvailable()) {
            return result;
        }
        try {
            Object provider = projectEProvider(player);
            Object knowledge = provider == null ? null : tryInvoke(provider, "getKnowledge");
            if (!(knowledge instanceof Iterable<?> entries)) {
                return result;
            }
            // The EMC proxy is only fetched when filtering. If onlyValued is set but no proxy can
            // be found, no items are filtered out.
            Object proxy = onlyValued ? projectEProxy() : null;
            for (Object entry : entries) {
                if (result.size() >= limit) {
                    return result;
                }
                // Knowledge entries may be ItemStacks themselves or objects exposing
                // createStack(). Entries that give neither are skipped.
                ItemStack stack = asStack(entry);
                if (stack.isEmpty()) {
                    stack = asStack(tryInvoke(entry, "createStack"));
                }
                if (stack.isEmpty()) {
                    continue;
                }
                // Each entry is reduced to one unit, so the list holds item types and not
                // quantities.
                ItemStack single = stack.copyWithCount(1);
                // rawEmcValue clamps negative or non-numeric values to zero, so such items count
                // as having no value.
                if (proxy != null && rawEmcValue(proxy, single) <= 0L) {
                    continue;
                }
                result.add(single);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Returns the leftover stack the caller still has to place. If nothing could be converted, the
     * same stack instance comes back.
     */
    public static ItemStack depositProjectE(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) {
            return stack;
        }
        // With the NBT filter on, any stack carrying extra components is refused as a whole and
        // never converted.
        if (NetworkStore.hasExtraComponents(stack) && NetworkStore.isNbtFilter(player)) {
            return stack;
        }
        try {
            Object provider = projectEProvider(player);
            Object proxy = projectEProxy();
            if (provider == null || proxy == null) {
                return stack;
            }
            // A null exchange means the item has no usable EMC value, so it is returned unchanged.
            Exchange exchange = resolveExchange(proxy, stack);
            if (exchange == null) {
                return stack;
            }
            long value = exchange.value();
            // The item is learned before the capacity check, so it becomes known even when no
            // units fit.
            learn(provider, exchange.knowledge());
            long emc = emc(provider);
            // resolveExchange only returns a value above zero, so this division is defined. How
            // many units fit before the balance would pass Long.MAX_VALUE: with emc =
            // Long.MAX_VALUE - 100 and value 32, capacity is 3.
            long capacity = (Long.MAX_VALUE - emc) / value;
            // Continuing that example with a stack of 64: countLimit is 3, the balance rises by
            // 96, and a stack of 61 is returned. The result is clamped to int range before the
            // cast.
            int countLimit = (int) Math.min(stack.getCount(), Math.min(Integer.MAX_VALUE, capacity));
            if (countLimit <= 0) {
                return stack;
            }
            // value * countLimit is at most Long.MAX_VALUE - emc by the capacity bound, so this
            // sum cannot overflow.
            setEmc(provider, emc + value * countLimit);
            syncProjectE(provider, player);
            notifyConverted(player, stack, value, countLimit);
            // When every unit is converted the count is zero, and the returned stack is empty.
            return stack.copyWithCount(stack.getCount() - countLimit);
        } catch (Throwable ignored) {
            return stack;
        }
    }

    /**
     * Per-unit EMC credited for the deposit, and the stack form that gets added to ProjectE
     * knowledge.
     */
    private record Exchange(long value, ItemStack knowledge) {
    }

    /**
     * For plain stacks the full value is used and the stack itself is learned. For stacks with
     * extra components the bare item is also priced. Example: full 200 and base 300 credit 200 and
     * learn the bare item. Full 0 and base 300 credit 300 and learn the bare item. Full 500 and
     * base 300 credit 500 and learn the stack with its components.
     */
    private static Exchange resolveExchange(Object proxy, ItemStack stack) {
        long full = rawEmcValue(proxy, stack);
        if (!NetworkStore.hasExtraComponents(stack)) {
            return full > 0L ? new Exchange(full, stack.copyWithCount(1)) : null;
        }
        ItemStack clean = new ItemStack(stack.getItem());
        long base = rawEmcValue(proxy, clean);
        if (base > 0L && (full <= 0L || full <= base)) {
            return new Exchange(full > 0L ? full : base, clean);
        }
        return full > 0L ? new Exchange(full, stack.copyWithCount(1)) : null;
    }

    /**
     * Shows on the action bar, since the overlay flag is true, the item name, the converted count
     * and the total EMC. The player's hint setting can turn this off.
     */
    private static void notifyConverted(ServerPlayer player, ItemStack stack, long unitEmc, int count) {
        if (!NetworkStore.isConvertHintEnabled(player)) {
            return;
        }
        player.displayClientMessage(Component.translatable(
                "chat.emc_network.converted",
                stack.getHoverName(),
                count,
                unitEmc * count
        ), true);
    }

    /**
     * Two paths are tried. First the newer key API insert(key, amount, false), then a legacy
     * ItemStackType insert with or without a trailing boolean. The result is read as the amount
     * Beyond did not take.
     */
    public static ItemStack depositBeyond(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) return stack;
        try {
            Object storage = beyondStorage(player);
            if (storage == null) return stack;
            Object key = newObject(BD_ITEM_KEY_CLASSES, stack.copyWithCount(1));
            if (key != null) {
                Object result = tryInvoke(storage, "insert", key, (long) stack.getCount(), false);
                // Only a NO_RESULT (insert not resolvable or it threw) falls through to the legacy
                // path. A real result, even zero left over, ends here.
                if (result != NO_RESULT) {
                    // remainingAmount accepts an ItemStack, a number, an object with an amount
                    // accessor, or an object wrapping a stack, and clamps the result into int
                    // range.
                    return stack.copyWithCount(toItemCount(remainingAmount(result)));
                }
            }
            // The legacy types receive a full-count copy, since some of their constructors carry
            // the count.
            Object legacy = newLegacyType(stack.copy());
            if (legacy == null) return stack;
            Object result = tryInvoke(storage, "insert", legacy, false);
            if (result == NO_RESULT) {
                result = tryInvoke(storage, "insert", legacy);
            }
            if (result == NO_RESULT) return stack;
            return stack.copyWithCount(toItemCount(remainingAmount(result)));
        } catch (Throwable ignored) {
            return stack;
        }
    }

    // Mirrors the ProjectE-backed virtual amounts into Beyond storage while keeping the
    // physically stored amounts, tracked in two ledgers in the player's persisted data.
    public static void syncProjectEIntoBeyond(ServerPlayer player) {
        try {
            if (!beyondAvailable()) {
                return;
            }
            // CompoundTag.getCompound and getList return empty tags when the key is missing or has
            // another type, so a first run sees empty ledgers.
            CompoundTag netData = player.getPersistentData().getCompound("PlayerPersisted");
            ListTag oldList = netData.getList(VIRTUAL_ITEMS, Tag.TAG_COMPOUND);
            ListTag oldPhysicalList = netData.getList(PHYSICAL_ITEMS, Tag.TAG_COMPOUND);
            boolean enabled = NetworkStore.isUnlocked(player) && NetworkStore.isEnabled(player);
            // A disabled or locked player with existing ledgers is still processed, so their
            // virtual amounts are taken back down to zero.
            if (!enabled && oldList.isEmpty() && oldPhysicalList.isEmpty()) {
                return;
            }
            Object storage = beyondStorage(player);
            // An empty-stack key probes that this storage answers getStackByKey with the newer key
            // class. Storages that do not are left alone.
            Object probeKey = newObject(BD_ITEM_KEY_CLASSES, ItemStack.EMPTY);
            if (storage == null || probeKey == null || tryInvoke(storage, "getStackByKey", probeKey) == NO_RESULT) {
                return;
            }

            // Old virtual (what we gave Beyond last time)
            Map<String, Long> oldVirtual = new HashMap<>();
            // Keys come from NetworkStore.stackKey. Duplicate ledger records for one key overwrite
            // each other, and negative stored amounts are clamped to zero.
            Map<String, Long> oldPhysical = new HashMap<>();
            Map<String, ItemStack> oldStacks = new HashMap<>();
            for (Tag tag : oldList) {
                CompoundTag record = (CompoundTag) tag;
                ItemStack old = NetworkStore.loadStack(player, record.getCompound("stack"));
                if (old.isEmpty()) {
                    continue;
                }
                String oldKey = NetworkStore.stackKey(player, old);
                oldStacks.put(oldKey, old.copyWithCount(1));
                oldVirtual.put(oldKey, Math.max(0L, record.getLong("amount")));
            }
            for (Tag tag : oldPhysicalList) {
                CompoundTag record = (CompoundTag) tag;
                ItemStack old = NetworkStore.loadStack(player, record.getCompound("stack"));
                if (old.isEmpty()) {
                    continue;
                }
                String oldKey = NetworkStore.stackKey(player, old);
                // putIfAbsent keeps the sample from the virtual ledger when both ledgers hold the
                // item.
                oldStacks.putIfAbsent(oldKey, old.copyWithCount(1));
                oldPhysical.put(oldKey, Math.max(0L, record.getLong("amount")));
            }

            // Only a player who is enabled contributes current knowledge. Otherwise just the
            // ledger keys are reconciled.
            List<ItemStack> newStacks = enabled ? projectEItems(player) : List.of();
            Map<String, ItemStack> newStacksByKey = new HashMap<>();
            for (ItemStack n : newStacks) {
                newStacksByKey.put(NetworkStore.stackKey(player, n), n.copyWithCount(1));
            }

            // EMC state for ProjectE deposits/deductions
            Object provider = enabled && projectEAvailable() ? projectEProvider(player) : null;
            // The proxy and the EMC snapshot exist only when a provider was found. With emc 0,
            // projectEAmount yields no virtual stock.
            Object proxy = provider == null ? null : projectEProxy();
            long emc = provider == null ? 0L : emc(provider);

            ListTag newList = new ListTag();
            ListTag newPhysicalList = new ListTag();
            // The union of the keys means items that dropped out of knowledge or out of either
            // ledger are still brought back to their physical amount.
            Set<String> keys = new HashSet<>();
            keys.addAll(oldVirtual.keySet());
            keys.addAll(oldPhysical.keySet());
            keys.addAll(newStacksByKey.keySet());
            boolean changed = false;

            for (String key : keys) {
                // A sample from current knowledge is preferred. Otherwise the ledger's copy is
                // used.
                ItemStack sample = newStacksByKey.getOrDefault(key, oldStacks.get(key));
                if (sample == null || sample.isEmpty()) {
                    continue;
                }
                Object itemKey = newObject(BD_ITEM_KEY_CLASSES, sample.copyWithCount(1));
                if (itemKey == null) {
                    continue;
                }
                // Can be -1 when the storage result exposes no readable amount.
                long current = storageAmount(storage, itemKey);
                long oldV = oldVirtual.getOrDefault(key, 0L);
                // Without a physical record, whatever exceeds last round's virtual amount counts
                // as physical. Example: current 50 and oldV 30 give physical 20.
                long physical = oldPhysical.containsKey(key) ? oldPhysical.get(key) : Math.max(0L, current - oldV);

                // Account for how much the player *consumed* from Beyond since last
                // sync (current vs what we last pushed). Negative delta -> the loss is taken
                // from the physical amount first, the rest from the virtual amount
                long expectedCurrent = safeAdd(physical, oldV);
                // Example with physical 20 and oldV 30, so 50 is expected. Current 35 gives delta
                // -15: physical drops to 5 and no EMC is burned. Current 10 gives consumed 40:
                // physical drops to 0 and 20 virtual units are charged to ProjectE.
                long userDelta = current >= expectedCurrent ? current - expectedCurrent : -(expectedCurrent - current);
                if (userDelta > 0L) {
                    physical = safeAdd(physical, userDelta);
                } else if (userDelta < 0L) {
                    long consumed = -userDelta;
                    long physicalLoss = Math.min(physical, consumed);
                    long virtualLoss = Math.min(oldV, consumed - physicalLoss);
                    physical -= physicalLoss;
                    if (virtualLoss > 0L) {
                        // The EMC balance is read again after a charge, so items handled later in
                        // this loop see the reduced balance.
                        deductProjectE(player, sample, virtualLoss);
                        if (provider != null) {
                            emc = emc(provider);
                        }
                    }
                }

                // Each item's virtual amount is computed on its own from the whole current
                // balance, as balance divided by that item's value.
                long targetVirtual = enabled ? projectEAmount(sample, provider, proxy, emc) : 0L;
                long target = safeAdd(physical, targetVirtual);
                // Storage is only written when the amount differs. If no setter works, the key
                // gets no ledger records this round.
                if (target != current) {
                    if (!setStorageAmount(storage, itemKey, target)) {
                        continue;
                    }
                    changed = true;
                }

                // Only non-zero amounts are recorded, so both ledgers hold positive entries only.
                if (targetVirtual > 0L) {
                    CompoundTag record = new CompoundTag();
                    record.put("stack", NetworkStore.saveStack(player, sample.copyWithCount(1)));
                    record.putLong("amount", targetVirtual);
                    newList.add(record);
                }
                if (physical > 0L) {
                    CompoundTag physicalRecord = new CompoundTag();
                    physicalRecord.put("stack", NetworkStore.saveStack(player, sample.copyWithCount(1)));
                    physicalRecord.putLong("amount", physical);
                    newPhysicalList.add(physicalRecord);
                }
            }
            // Both ledgers are replaced as a whole with this round's records. The compound is then
            // stored again because getCompound may have returned a detached new tag.
            netData.put(VIRTUAL_ITEMS, newList);
            netData.put(PHYSICAL_ITEMS, newPhysicalList);
            player.getPersistentData().put("PlayerPersisted", netData);
            // onChange is called once per sync and only when at least one storage amount was
            // actually written.
            if (changed) {
                tryInvoke(storage, "onChange");
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Registers both handlers. Each registration is guarded by its own flag, so calling this again
     * is harmless once they succeed.
     */
    public static void registerBeyondRoutingHandler() {
        if (!beyondAvailable()) {
            return;
        }
        registerBeyondInsertHandler();
        registerBeyondExtractHandler();
    }

    private static void registerBeyondInsertHandler() {
        if (beyondInsertHandlerRegistered) {
            return;
        }
        // The handler interface is the nested type $BeforeInsertHandler of the registry class. The
        // first registry whose addHandler works receives the proxy, and the loop stops there.
        for (String className : BD_HANDLER_CLASSES) {
            try {
                Class<?> registry = loadClass(className);
                if (registry == null) {
                    continue;
                }
                Class<?> handlerType = Class.forName(className + "$BeforeInsertHandler");
                // Dynamic proxy implementing the handler interface. Any method other than
                // beforeInsert, and a beforeInsert with fewer than two arguments, returns null.
                Object handler = Proxy.newProxyInstance(
                        handlerType.getClassLoader(),
                        new Class<?>[]{handlerType},
                        (proxy, method, args) -> {
                            if (!method.getName().equals("beforeInsert")) {
                                return null;
                            }
                            if (args == null || args.length < 2) {
                                return null;
                            }
                            return routeNativeInsert(args);
                        }
                );
                // NO_RESULT means addHandler was missing or threw, so the next candidate class is
                // tried.
                Object result = tryInvokeStatic(registry, "addHandler", handler);
                if (result != NO_RESULT) {
                    beyondInsertHandlerRegistered = true;
                    return;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private static void registerBeyondExtractHandler() {
        if (beyondExtractHandlerRegistered) {
            return;
        }
        // Mirrors the insert registration, using the nested $BeforeExtractHandler interface and
        // requiring at least three arguments.
        for (String className : BD_EXTRACT_HANDLER_CLASSES) {
            try {
                Class<?> registry = loadClass(className);
                if (registry == null) {
                    continue;
                }
                Class<?> handlerType = Class.forName(className + "$BeforeExtractHandler");
                Object handler = Proxy.newProxyInstance(
                        handlerType.getClassLoader(),
                        new Class<?>[]{handlerType},
                        (proxy, method, args) -> {
                            if (!method.getName().equals("beforeExtract")) {
                                return null;
                            }
                            if (args == null || args.length < 3) {
                                return null;
                            }
                            return routeNativeExtract(args);
                        }
                );
                Object result = tryInvokeStatic(registry, "addHandler", handler);
                if (result != NO_RESULT) {
                    beyondExtractHandlerRegistered = true;
                    return;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private static Object routeNativeInsert(Object[] args) {
        try {
            // With three or more arguments the key amount is the second and the net the third;
            // otherwise the key amount comes first and the net second.
            Object keyAmount = args.length >= 3 ? args[1] : args[0];
            Object net = args.length >= 3 ? args[2] : args[1];
            ServerPlayer player = playerForNet(net);
            // Network-first or disabled players, and nets without an online player, let Beyond
            // insert the full amount unchanged. The handler never cancels.
            if (player == null || NetworkStore.networkFirst(player) || !NetworkStore.isEnabled(player)) {
                return beforeInsertResult(keyAmount, false);
            }
            ItemStack stack = stackFromKeyAmount(keyAmount);
            if (stack.isEmpty()) {
                return beforeInsertResult(keyAmount, false);
            }
            // Stacks with extra components under the NBT filter are passed through to Beyond as
            // physical storage.
            if (NetworkStore.isNbtFilter(player) && NetworkStore.hasExtraComponents(stack)) {
                return beforeInsertResult(keyAmount, false);
            }
            // Converts as many units as the EMC headroom allows. The leftover is what Beyond is
            // told to store.
            ItemStack leftover = depositProjectE(player, stack);
            // Nothing was converted, so the original key amount goes through untouched.
            if (leftover.getCount() == stack.getCount()) {
                return beforeInsertResult(keyAmount, false);
            }
            // Reported leftover amount is what Beyond will insert as physical storage
            Object modified = newKeyAmount(tryInvoke(keyAmount, "key"), Math.max(0L, leftover.getCount()));
            // If no KeyAmount can be built, the original key amount is returned.
            return modified == null ? beforeInsertResult(keyAmount, false) : beforeInsertResult(modified, false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Extraction is never changed or cancelled, since the original key amount always comes back.
     * Only the ledgers and the EMC balance are updated.
     */
    private static Object routeNativeExtract(Object[] args) {
        try {
            Object keyAmount = args.length >= 3 ? args[1] : args[0];
            // The extract proxy only calls this with three or more arguments. With fewer, net is
            // null and playerForNet returns null, which means pass-through.
            Object net = args.length >= 3 ? args[2] : null;
            ServerPlayer player = playerForNet(net);
            if (player == null || !NetworkStore.isEnabled(player)) {
                return beforeExtractResult(keyAmount, false);
            }
            ItemStack stack = stackFromKeyAmount(keyAmount);
            long requested = amountOf(keyAmount);
            if (stack.isEmpty() || requested <= 0L) {
                return beforeExtractResult(keyAmount, false);
            }
            String key = NetworkStore.stackKey(player, stack);
            CompoundTag root = player.getPersistentData().getCompound("PlayerPersisted");
            // Drain the physical ledger first; only the virtual part burns ProjectE EMC.
            long physicalTaken = takeFromLedger(player, root, PHYSICAL_ITEMS, key, requested);
            long remaining = requested - physicalTaken;
            long virtualTaken = takeFromLedger(player, root, VIRTUAL_ITEMS, key, remaining);
            if (virtualTaken > 0L) {
                deductProjectE(player, stack, virtualTaken);
            }
            return beforeExtractResult(keyAmount, false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Remove up to amount from the first matching ledger entry, mutating the nbt list. */
    private static long takeFromLedger(ServerPlayer player, CompoundTag root, String listKey, String key, long amount) {
        // Zero or negative requests take nothing and leave the list untouched.
        if (amount <= 0L) {
            return 0L;
        }
        ListTag list = root.getList(listKey, Tag.TAG_COMPOUND);
        // Only the first record with a matching key is drawn from. Any later duplicates stay as
        // they are. Example: a record of 4 asked for 10 yields 4 and is removed.
        for (int i = 0; i < list.size(); i++) {
            CompoundTag record = list.getCompound(i);
            ItemStack mirror = NetworkStore.loadStack(player, record.getCompound("stack"));
            if (mirror.isEmpty() || !NetworkStore.stackKey(player, mirror).equals(key)) {
                continue;
            }
            long current = Math.max(0L, record.getLong("amount"));
            long take = Math.min(current, amount);
            long next = current - take;
            if (next <= 0L) {
                list.remove(i);
            } else {
                record.putLong("amount", next);
            }
            // The list is put back because getList can return a fresh empty list that is not
            // attached to root.
            root.put(listKey, list);
            return take;
        }
        return 0L;
    }

    /**
     * Builds the nested $BeforeInsertHandlerReturnInfo through its first public two-argument
     * constructor. Returns null if no registry class or constructor fits.
     */
    private static Object beforeInsertResult(Object keyAmount, boolean cancel) {
        for (String className : BD_HANDLER_CLASSES) {
            try {
                Class<?> registry = loadClass(className);
                if (registry == null) {
                    continue;
                }
                Class<?> resultClass = Class.forName(className + "$BeforeInsertHandlerReturnInfo");
                for (Constructor<?> ctor : constructors(resultClass)) {
                    if (ctor.getParameterCount() == 2) {
                        return ctor.newInstance(keyAmount, cancel);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Same as beforeInsertResult, but for $BeforeExtractHandlerReturnInfo.
     */
    private static Object beforeExtractResult(Object keyAmount, boolean cancel) {
        for (String className : BD_EXTRACT_HANDLER_CLASSES) {
            try {
                Class<?> registry = loadClass(className);
                if (registry == null) {
                    continue;
                }
                Class<?> resultClass = Class.forName(className + "$BeforeExtractHandlerReturnInfo");
                for (Constructor<?> ctor : constructors(resultClass)) {
                    if (ctor.getParameterCount() == 2) {
                        return ctor.newInstance(keyAmount, cancel);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Rebuilds a Beyond KeyAmount from an existing key and a new amount, using the first public
     * two-argument constructor of whichever KeyAmount class loads. A null key gives null.
     */
    private static Object newKeyAmount(Object key, long amount) {
        if (key == null) {
            return null;
        }
        for (String className : new String[]{
                "com.wintercogs.beyonddimensions.Api.DataBase.Stack.KeyAmount",
                "com.wintercogs.beyonddimensions.api.storage.key.KeyAmount"
        }) {
            try {
                Class<?> cls = loadClass(className);
                if (cls == null) {
                    continue;
                }
                for (Constructor<?> ctor : constructors(cls)) {
                    if (ctor.getParameterCount() == 2) {
                        return ctor.newInstance(key, amount);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Returns an instance built by the first public one-argument constructor that accepts an
     * ItemStack, from the first loadable class. Returns null if none fits.
     */
    private static Object newObject(String[] classNames, ItemStack stack) {
        for (String className : classNames) {
            try {
                Class<?> cls = loadClass(className);
                if (cls == null) {
                    continue;
                }
                for (Constructor<?> ctor : constructors(cls)) {
                    if (ctor.getParameterCount() == 1 && compatible(ctor.getParameterTypes()[0], stack)) {
                        return ctor.newInstance(stack);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Legacy stack types may take (stack) or (stack, long count). The count comes from the stack
     * itself.
     */
    private static Object newLegacyType(ItemStack stack) {
        for (String className : BD_LEGACY_TYPE_CLASSES) {
            try {
                Class<?> cls = loadClass(className);
                if (cls == null) continue;
                for (Constructor<?> ctor : constructors(cls)) {
                    Class<?>[] p = ctor.getParameterTypes();
                    if (p.length == 1 && compatible(p[0], stack)) {
                        return ctor.newInstance(stack);
                    }
                    if (p.length == 2 && compatible(p[0], stack) && compatible(p[1], (long) stack.getCount())) {
                        return ctor.newInstance(stack, (long) stack.getCount());
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Tries getNetFromPlayer, then getPrimaryNetFromPlayer. On the net it tries getUnifiedStorage,
     * then getStorage. A null or unresolvable step moves on to the next net class.
     */
    private static Object beyondStorage(ServerPlayer player) {
        for (String className : BD_NET_CLASSES) {
            try {
                Class<?> net = loadClass(className);
                if (net == null) continue;
                Object dimensionNet = tryInvokeStatic(net, "getNetFromPlayer", player);
                if (dimensionNet == NO_RESULT) {
                    dimensionNet = tryInvokeStatic(net, "getPrimaryNetFromPlayer", player);
                }
                if (dimensionNet == NO_RESULT || dimensionNet == null) continue;
                Object storage = tryInvoke(dimensionNet, "getUnifiedStorage");
                if (storage == NO_RESULT) {
                    storage = tryInvoke(dimensionNet, "getStorage");
                }
                if (storage != NO_RESULT && storage != null) {
                    return storage;
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Tries getStackByKey, then getStack, and reads the amount through amountOf. It returns -1
     * when the result has no readable amount.
     */
    private static long storageAmount(Object storage, Object key) {
        Object result = tryInvoke(storage, "getStackByKey", key);
        if (result == NO_RESULT) {
            result = tryInvoke(storage, "getStack", key);
        }
        return amountOf(result);
    }

    /**
     * Negative targets are written as zero. Returns true when either setter resolved and did not
     * throw.
     */
    private static boolean setStorageAmount(Object storage, Object key, long amount) {
        Object result = tryInvoke(storage, "setAmountByKey", key, Math.max(0L, amount));
        if (result != NO_RESULT) {
            return true;
        }
        result = tryInvoke(storage, "setAmount", key, Math.max(0L, amount));
        return result != NO_RESULT;
    }

    /**
     * A non-numeric or negative getValue result is treated as zero, which callers read as "no EMC
     * value".
     */
    private static long rawEmcValue(Object proxy, ItemStack stack) {
        Object result = tryInvoke(proxy, "getValue", stack);
        return result instanceof Number n ? Math.max(0L, n.longValue()) : 0L;
    }

    /**
     * Virtual amount = current ProjectE EMC / value, only for items the player knows.
     * Read-only: no learning, no EMC deposit. Returns 0 when gated/unknown.
     */
    private static long projectEAmount(ItemStack stack, Object provider, Object proxy, long emc) {
        try {
            if (provider == null || proxy == null || emc <= 0L) {
                return 0L;
            }
            long value = rawEmcValue(proxy, stack);
            if (value <= 0L || !hasKnowledge(provider, stack)) {
                return 0L;
            }
            // Integer division rounds down. Example: 1000 EMC and a value of 64 give 15 virtual
            // units.
            return emc / value;
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /** Virtual units extracted -> burn ProjectE EMC so drained items cost their value. */
    private static void deductProjectE(ServerPlayer player, ItemStack stack, long units) {
        try {
            Object provider = projectEProvider(player);
            Object proxy = projectEProxy();
            if (provider == null) {
                return;
            }
            // Without a proxy or a positive value nothing is charged.
            long value = proxy == null ? 0L : rawEmcValue(proxy, stack);
            if (value <= 0L || units <= 0L) {
                return;
            }
            // An overflowing cost is capped at Long.MAX_VALUE, and the balance is floored at zero.
            // Example: value 64 and 6 units cost 384.
            long cost = units > Long.MAX_VALUE / value ? Long.MAX_VALUE : value * units;
            setEmc(provider, Math.max(0L, emc(provider) - cost));
            syncProjectE(provider, player);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Prefers the proxy from ProjectEAPI.getEMCProxy(). Otherwise it builds and keeps one
     * EMCProxyImpl through its public no-argument constructor. Any failure gives null.
     */
    private static Object projectEProxy() {
        try {
            Class<?> api = loadClass(PROJECTE_API);
            if (api != null) {
                Object proxy = tryInvokeStatic(api, "getEMCProxy");
                if (proxy != NO_RESULT && proxy != null) {
                    return proxy;
                }
            }
            if (emcProxyInstance == null) {
                Class<?> impl = loadClass(PROJECTE_EMC_PROXY_IMPL);
                if (impl == null) return null;
                emcProxyInstance = impl.getConstructor().newInstance();
            }
            return emcProxyInstance;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Fallback order: the API's transmutation proxy, then a cached TransmutationProxyImpl, then
     * the knowledge capability on the player. Each lookup is by the player's UUID except the
     * capability one.
     */
    private static Object projectEProvider(ServerPlayer player) {
        try {
            Class<?> api = loadClass(PROJECTE_API);
            if (api != null) {
                Object transmutation = tryInvokeStatic(api, "getTransmutationProxy");
                if (transmutation != NO_RESULT && transmutation != null) {
                    Object provider = tryInvoke(transmutation, "getKnowledgeProviderFor", player.getUUID());
                    if (provider != NO_RESULT && provider != null) {
                        return provider;
                    }
                }
            }
            if (transmutationProxyInstance == null) {
                Class<?> impl = loadClass(PROJECTE_TRANSMUTATION_PROXY_IMPL);
                if (impl == null) {
                    return providerFromKnowledgeCapability(player);
                }
                transmutationProxyInstance = impl.getConstructor().newInstance();
            }
            Object provider = tryInvoke(transmutationProxyInstance, "getKnowledgeProviderFor", player.getUUID());
            if (provider != NO_RESULT && provider != null) {
                return provider;
            }
            return providerFromKnowledgeCapability(player);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads the static KNOWLEDGE_CAPABILITY field and asks the player for that capability by
     * reflection. A null provider is returned as null.
     */
    private static Object providerFromKnowledgeCapability(ServerPlayer player) {
        try {
            Class<?> caps = loadClass(PROJECTE_CAPABILITIES);
            if (caps == null) {
                return null;
            }
            Object capability = caps.getField("KNOWLEDGE_CAPABILITY").get(null);
            Object provider = tryInvoke(player, "getCapability", capability);
            return provider == NO_RESULT ? null : provider;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * BigInteger balances are clamped into 0..Long.MAX_VALUE. For example, a balance above
     * Long.MAX_VALUE reads as Long.MAX_VALUE and a negative one as 0.
     */
    private static long emc(Object provider) {
        Object result = tryInvoke(provider, "getEmc");
        if (result instanceof BigInteger big) {
            return big.signum() <= 0 ? 0L : big.min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
        }
        return result instanceof Number n ? Math.max(0L, n.longValue()) : 0L;
    }

    /**
     * Tries a BigInteger setter first, then a long one, always with a value floored at zero.
     */
    private static void setEmc(Object provider, long value) {
        long clamped = Math.max(0L, value);
        Object result = tryInvoke(provider, "setEmc", BigInteger.valueOf(clamped));
        if (result == NO_RESULT) {
            result = tryInvoke(provider, "setEmc", clamped);
        }
        if (result == NO_RESULT) {
            tryInvoke(provider, "setEmc", clamped);
        }
    }

    /**
     * Tries addKnowledge, then learn. The result is not checked.
     */
    private static void learn(Object provider, ItemStack stack) {
        Object result = tryInvoke(provider, "addKnowledge", stack);
        if (result == NO_RESULT) {
            tryInvoke(provider, "learn", stack);
        }
    }

    /**
     * Only a Boolean true counts. A missing method or a throw reads as not known.
     */
    private static boolean hasKnowledge(Object provider, ItemStack stack) {
        Object result = tryInvoke(provider, "hasKnowledge", stack);
        return result instanceof Boolean b && b;
    }

    /**
     * Tries sync(player), then syncEmc(player), so the client sees the new balance.
     */
    private static void syncProjectE(Object provider, ServerPlayer player) {
        Object result = tryInvoke(provider, "sync", player);
        if (result == NO_RESULT) {
            tryInvoke(provider, "syncEmc", player);
        }
    }

    /**
     * Accepts an ItemStack directly, or an object with toStack, getStack or copyStack, in that
     * order. The result is always a copy, and EMPTY.copy() when nothing fits.
     */
    private static ItemStack extractedStack(Object result) {
        if (result == NO_RESULT || result == null) return ItemStack.EMPTY;
        ItemStack stack = asStack(result);
        if (!stack.isEmpty()) {
            return stack.copy();
        }
        stack = asStack(tryInvoke(result, "toStack"));
        if (stack.isEmpty()) {
            stack = asStack(tryInvoke(result, "getStack"));
        }
        if (stack.isEmpty()) {
            stack = asStack(tryInvoke(result, "copyStack"));
        }
        return stack.copy();
    }

    /**
     * Order: ItemStack count, then a number or amount accessor capped to int range, then a stack
     * unwrapped from the result. Example: Long 5 gives 5, and an object with getAmount() of 7
     * gives 7.
     */
    private static long remainingAmount(Object result) {
        if (result == NO_RESULT || result == null) return 0L;
        if (result instanceof ItemStack stack) return Math.max(0, stack.getCount());
        long amount = amountOf(result);
        if (amount >= 0L) return Math.min(Integer.MAX_VALUE, amount);
        ItemStack stack = extractedStack(result);
        return stack.isEmpty() ? 0L : stack.getCount();
    }

    /**
     * Clamps into 0..Integer.MAX_VALUE before narrowing, so large or negative amounts cannot wrap.
     */
    private static int toItemCount(long amount) {
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, amount));
    }

    /**
     * Returns -1, unlike the clamped 0, to say that no amount could be read. A number or the first
     * numeric amount, getAmount or getStackAmount result is clamped to zero or more.
     */
    private static long amountOf(Object result) {
        if (result == NO_RESULT || result == null) {
            return 0L;
        }
        if (result instanceof Number n) {
            return Math.max(0L, n.longValue());
        }
        for (String name : new String[]{"amount", "getAmount", "getStackAmount"}) {
            Object value = tryInvoke(result, name);
            if (value instanceof Number n) {
                return Math.max(0L, n.longValue());
            }
        }
        return -1L;
    }

    private static ItemStack asStack(Object result) {
        return result instanceof ItemStack stack ? stack : ItemStack.EMPTY;
    }

    /**
     * A key amount may be a stack itself or expose toStack or getStack. It gives EMPTY when none
     * of these work.
     */
    private static ItemStack stackFromKeyAmount(Object keyAmount) {
        ItemStack stack = asStack(keyAmount);
        if (stack.isEmpty()) {
            stack = asStack(tryInvoke(keyAmount, "toStack"));
        }
        if (stack.isEmpty()) {
            stack = asStack(tryInvoke(keyAmount, "getStack"));
        }
        return stack;
    }

    /**
     * Saturates only on positive overflow. Example: Long.MAX_VALUE - 5 plus 10 gives
     * Long.MAX_VALUE. Callers pass non-negative values.
     */
    private static long safeAdd(long a, long b) {
        if (b > 0L && Long.MAX_VALUE - a < b) {
            return Long.MAX_VALUE;
        }
        return a + b;
    }

    /** First online player of this BD net. */
    private static ServerPlayer playerForNet(Object net) {
        // A null net makes tryInvoke return NO_RESULT, which is not Iterable, so the result is
        // null. Entries that are not UUIDs, and offline players, are skipped.
        try {
            Object raw = tryInvoke(net, "getPlayers");
            if (raw instanceof Iterable<?> players) {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server == null) {
                    return null;
                }
                for (Object playerId : players) {
                    if (playerId instanceof UUID uuid) {
                        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                        if (player != null) {
                            return player;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Only public constructors are considered, and each class is looked up once.
     */
    private static Constructor<?>[] constructors(Class<?> cls) {
        Constructor<?>[] cached = CTOR_CACHE.get(cls);
        if (cached != null) {
            return cached;
        }
        Constructor<?>[] declared = cls.getConstructors();
        CTOR_CACHE.put(cls, declared);
        return declared;
    }

    /**
     * The cache key is class, method name, argument count and each argument's runtime class, with
     * "-" for null. Calls with different argument classes are cached separately. Example:
     * tryInvoke(p, "setEmc", BigInteger) and tryInvoke(p, "setEmc", Long) get distinct entries.
     */
    private static String signature(Class<?> type, String method, Object[] args) {
        StringBuilder key = new StringBuilder(96);
        key.append(type.getName()).append('#').append(method).append('#').append(args.length);
        for (Object arg : args) {
            key.append('#').append(arg == null ? "-" : arg.getClass().getName());
        }
        return key.toString();
    }

    /**
     * Searches public methods, inherited ones included, and returns the first whose name, arity
     * and argument compatibility match. Overloads are not ranked.
     */
    private static Method resolveMethod(Class<?> type, String method, Object[] args) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length && compatible(m.getParameterTypes(), args)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Compatible-method result memoised by class+method+argument classes. After
     * the first call this is only a ConcurrentHashMap lookup plus the invoke,
     * no candidate-method array scan.
     */
    private static Object tryInvokeStatic(Class<?> type, String method, Object... args) {
        if (type == null) {
            return NO_RESULT;
        }
        // Failed lookups are cached as MISS. A method that resolved but throws returns NO_RESULT
        // each call while its Method stays cached.
        String key = "S" + signature(type, method, args);
        Object cached = INVOKE_CACHE.get(key);
        Method resolved;
        if (cached == MISS) {
            return NO_RESULT;
        }
        if (cached instanceof Method found) {
            resolved = found;
        } else {
            resolved = resolveMethod(type, method, args);
            INVOKE_CACHE.put(key, resolved == null ? MISS : resolved);
            if (resolved == null) {
                return NO_RESULT;
            }
        }
        try {
            return resolved.invoke(null, args);
        } catch (Throwable ignored) {
            return NO_RESULT;
        }
    }

    /**
     * Resolves against the target's runtime class, so the same method name on another
     * implementation class gets its own cache entry.
     */
    private static Object tryInvoke(Object target, String method, Object... args) {
        if (target == null || target == NO_RESULT) {
            return NO_RESULT;
        }
        Class<?> type = target.getClass();
        // The "I" prefix keeps instance lookups apart from static ones that share a signature.
        String key = "I" + signature(type, method, args);
        Object cached = INVOKE_CACHE.get(key);
        Method resolved;
        if (cached == MISS) {
            return NO_RESULT;
        }
        if (cached instanceof Method found) {
            resolved = found;
        } else {
            resolved = resolveMethod(type, method, args);
            INVOKE_CACHE.put(key, resolved == null ? MISS : resolved);
            if (resolved == null) {
                return NO_RESULT;
            }
        }
        try {
            return resolved.invoke(target, args);
        } catch (Throwable ignored) {
            return NO_RESULT;
        }
    }

    /**
     * Arity must match exactly, and each argument must fit its parameter position.
     */
    private static boolean compatible(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (!compatible(types[i], args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null fits any non-primitive parameter. Primitive parameters are compared through their
     * wrapper. Any Number argument is accepted where the parameter type is a Number type.
     */
    private static boolean compatible(Class<?> type, Object arg) {
        if (arg == null) return !type.isPrimitive();
        Class<?> boxed = type.isPrimitive() ? wrapper(type) : type;
        return boxed.isAssignableFrom(arg.getClass()) || Number.class.isAssignableFrom(boxed) && arg instanceof Number;
    }

    /**
     * Maps each primitive to its wrapper class. Non-primitive types are returned as they are.
     */
    private static Class<?> wrapper(Class<?> type) {
        if (type == long.class) return Long.class;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }
}

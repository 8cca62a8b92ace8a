/*
 * Moves a player's items between two optional libraries reached only through reflection: ProjectE
 * EMC knowledge and a Beyond Dimensions network storage. Method calls into those libraries go
 * through tryInvoke or tryInvokeStatic. These match methods by name, argument count and loose type
 * compatibility, and they return the NO_RESULT sentinel instead of throwing, so the public methods
 * swallow failures and hand back the input, ItemStack.f_41583_ or an empty list.
 * syncProjectEIntoBeyond keeps two per-player NBT ledgers, one for amounts generated from EMC and
 * one for physically stored amounts, and rewrites storage counts to physical plus affordable
 * virtual amounts. Proxy handlers registered with the network divert inserts into EMC and settle
 * the ledgers before extracts.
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

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class OptionalBridges {
    /**
     * Returned by tryInvoke and tryInvokeStatic when no matching method exists or the call throws.
     * It differs from null, which Method.invoke returns for a successful void method, so callers
     * compare against NO_RESULT to decide whether to try the next fallback.
     */
    private static final Object NO_RESULT = new Object();
    /**
     * NBT list key under "PlayerPersisted" that holds, per stack key, the count the last sync
     * added to storage from EMC.
     */
    private static final String VIRTUAL_ITEMS = "emc_virtual_items";
    /**
     * Companion list that holds the count believed to be physically stored. It is kept apart so
     * that removals can be charged to physical items first and only then to EMC.
     */
    private static final String PHYSICAL_ITEMS = "emc_virtual_physical_items";
    /**
     * Candidate class names are tried in order, and the first that loads and answers the needed
     * methods is used, so either package layout works.
     */
    private static final String[] BD_NET_CLASSES = {
            "com.wintercogs.beyonddimensions.Api.DataBase.DimensionsNet",
            "com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet"
    };
    /**
     * Key classes built by newObject from a one-count stack; they are used for insert, extract and
     * amount lookups.
     */
    private static final String[] BD_ITEM_KEY_CLASSES = {
            "com.wintercogs.beyonddimensions.Api.DataBase.Stack.ItemStackKey",
            "com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey"
    };
    /**
     * Fallback stack-type classes used by newLegacyType when the key path cannot be built or its
     * call does not run.
     */
    private static final String[] BD_LEGACY_TYPE_CLASSES = {
            "com.wintercogs.beyonddimensions.Api.DataBase.Stack.ItemStackType",
            "com.wintercogs.beyonddimensions.api.storage.type.ItemStackType",
            "com.wintercogs.beyonddimensions.api.storage.key.ItemStackType"
    };
    /**
     * Outer classes whose nested $BeforeInsertHandler interface and $BeforeInsertHandlerReturnInfo
     * type are looked up by name.
     */
    private static final String[] BD_HANDLER_CLASSES = {
            "com.wintercogs.beyonddimensions.Api.Registry.UnifiedStorageBeforeInsertHandler",
            "com.wintercogs.beyonddimensions.api.dimensionnet.helper.UnifiedStorageBeforeInsertHandler"
    };
    /**
     * Outer classes whose nested $BeforeExtractHandler interface and
     * $BeforeExtractHandlerReturnInfo type are looked up by name.
     */
    private static final String[] BD_EXTRACT_HANDLER_CLASSES = {
            "com.wintercogs.beyonddimensions.Api.Registry.UnifiedStorageBeforeExtractHandler",
            "com.wintercogs.beyonddimensions.api.dimensionnet.helper.UnifiedStorageBeforeExtractHandler"
    };
    /**
     * Set once addHandler succeeds, so repeated registration calls do not add a second proxy. It
     * stays false if every candidate fails, which lets a later call retry.
     */
    private static boolean beyondInsertHandlerRegistered;
    private static boolean beyondExtractHandlerRegistered;

    private OptionalBridges() {
    }

    /**
     * Collects ProjectE knowledge as one-count stacks. Each element of getKnowledge is used as-is
     * when it is an ItemStack; otherwise its createStack result is tried. Elements still giving a
     * stack for which m_41619_ holds are dropped. Because the catch sits outside the loop, a
     * failure mid-scan returns only the stacks gathered so far.
     */
    public static List<ItemStack> projectEItems(ServerPlayer player) {
        List<ItemStack> result = new ArrayList<>();
        try {
            Object provider = projectEProvider(player);
            Object knowledge = provider == null ? null : tryInvoke(provider, "getKnowledge");
            if (!(knowledge instanceof Iterable<?> iterable)) {
                return result;
            }
            for (Object value : iterable) {
                ItemStack stack = asStack(value);
                if (stack.m_41619_()) {
                    Object created = tryInvoke(value, "createStack");
                    stack = asStack(created);
                }
                if (!stack.m_41619_()) {
                    result.add(stack.m_255036_(1));
                }
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Converts as much of input into EMC as fits below Long.MAX_VALUE and returns the rest. Inputs
     * for which m_41619_ or m_41782_ is true are returned untouched. Example: value 64, stored EMC
     * 1000, input count 10. The capacity is far above 10, so amount is 10, EMC becomes 1640, and
     * the returned stack is m_255036_(0).
     */
    public static ItemStack depositProjectE(ServerPlayer player, ItemStack input) {
        if (input.m_41619_() || input.m_41782_()) {
            return input;
        }
        try {
            Object provider = projectEProvider(player);
            Object proxy = projectEProxy();
            if (provider == null || proxy == null) {
                return input;
            }
            Object valueObject = tryInvoke(proxy, "getValue", input);
            if (!(valueObject instanceof Number number)) {
                return input;
            }
            long value = number.longValue();
            if (value <= 0L) {
                return input;
            }
            // Teaches the item before adding EMC, because withdrawProjectE and projectEAmount both
            // require hasKnowledge to give anything back.
            learn(provider, input.m_255036_(1));
            long available = emc(provider);
            // This is the largest count whose EMC still fits in a long, so available + value *
            // amount below cannot overflow. For example, available Long.MAX_VALUE - 100 with value
            // 64 gives capacity 1.
            long capacity = (Long.MAX_VALUE - available) / value;
            // Bounded by both the input count and the int range before the narrowing cast.
            int amount = (int) Math.min(input.m_41613_(), Math.min(Integer.MAX_VALUE, capacity));
            if (amount <= 0) {
                return input;
            }
            setEmc(provider, available + value * amount);
            syncProjectE(provider, player);
            // Every early exit returns the same input object; only this path applies m_255036_
            // with the leftover count.
            return input.m_255036_(input.m_41613_() - amount);
        } catch (Throwable ignored) {
            return input;
        }
    }

    /**
     * Produces up to the request's count of a known item paid for with EMC. It returns
     * ItemStack.f_41583_ when the item is unknown, has no positive value, or cannot be afforded
     * once. Example: value 64, EMC 1000, request count 20. Then 1000 / 64 = 15, EMC drops to 40,
     * and m_255036_(15) is returned.
     */
    public static ItemStack withdrawProjectE(ServerPlayer player, ItemStack request) {
        try {
            Object provider = projectEProvider(player);
            Object proxy = projectEProxy();
            if (provider == null || proxy == null || !hasKnowledge(provider, request)) {
                return ItemStack.f_41583_;
            }
            Object valueObject = tryInvoke(proxy, "getValue", request);
            if (!(valueObject instanceof Number number)) {
                return ItemStack.f_41583_;
            }
            long value = number.longValue();
            if (value <= 0L) {
                return ItemStack.f_41583_;
            }
            long available = emc(provider);
            // Integer division rounds down, so only whole items are paid for; EMC below one item's
            // value gives amount 0 and the early return.
            int amount = (int) Math.min(request.m_41613_(), Math.min(Integer.MAX_VALUE, available / value));
            if (amount <= 0) {
                return ItemStack.f_41583_;
            }
            setEmc(provider, available - value * amount);
            syncProjectE(provider, player);
            return request.m_255036_(amount);
        } catch (Throwable ignored) {
            return ItemStack.f_41583_;
        }
    }

    /**
     * Reads the network storage's entries, taking each as an ItemStack or through toStack or
     * getStack, and returns m_41777_ of each one for which m_41619_ is false. A failure ends the
     * scan but keeps what was gathered.
     */
    public static List<ItemStack> beyondItems(ServerPlayer player) {
        List<ItemStack> result = new ArrayList<>();
        try {
            Object storage = beyondStorage(player);
            Object entries = storage == null ? null : tryInvoke(storage, "getStorage");
            if (!(entries instanceof Iterable<?> iterable)) {
                return result;
            }
            for (Object entry : iterable) {
                ItemStack stack = asStack(entry);
                if (stack.m_41619_()) {
                    stack = asStack(tryInvoke(entry, "toStack"));
                }
                if (stack.m_41619_()) {
                    stack = asStack(tryInvoke(entry, "getStack"));
                }
                if (!stack.m_41619_()) {
                    result.add(stack.m_41777_());
                }
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static ItemStack depositBeyond(ServerPlayer player, ItemStack input) {
        if (input.m_41619_()) {
            return input;
        }
        try {
            Object storage = beyondStorage(player);
            if (storage == null) {
                return input;
            }
            // The newer key API goes first: the key carries a one-count stack, and the count is
            // passed separately as a long with false as the third argument.
            Object key = newObject(BD_ITEM_KEY_CLASSES, input.m_255036_(1));
            if (key != null) {
                Object result = tryInvoke(storage, "insert", key, (long) input.m_41613_(), false);
                // Any result other than NO_RESULT means the call ran, and its leftover becomes the
                // returned count; NO_RESULT drops through to the legacy type.
                if (result != NO_RESULT) {
                    return input.m_255036_(toItemCount(remainingAmount(result)));
                }
            }
            // The legacy type receives the full stack, and two insert shapes are tried before
            // input is returned unchanged.
            Object legacy = newLegacyType(input.m_41777_());
            if (legacy == null) {
                return input;
            }
            Object result = tryInvoke(storage, "insert", legacy, false);
            if (result == NO_RESULT) {
                result = tryInvoke(storage, "insert", legacy);
            }
            if (result == NO_RESULT) {
                return input;
            }
            // remainingAmount counts a null result as nothing left over, so a void insert is taken
            // to have accepted everything.
            return input.m_255036_(toItemCount(remainingAmount(result)));
        } catch (Throwable ignored) {
            return input;
        }
    }

    /**
     * Tries the key API with a four-argument extract, then a three-argument one, then the legacy
     * type with two shapes. It returns the first extractedStack result for which m_41619_ is
     * false. A path yielding nothing falls through to the next, and if all fail the result is
     * ItemStack.f_41583_.
     */
    public static ItemStack withdrawBeyond(ServerPlayer player, ItemStack request) {
        try {
            Object storage = beyondStorage(player);
            if (storage == null) {
                return ItemStack.f_41583_;
            }
            Object key = newObject(BD_ITEM_KEY_CLASSES, request.m_255036_(1));
            if (key != null) {
                Object result = tryInvoke(storage, "extract", key, (long) request.m_41613_(), false, false);
                if (result == NO_RESULT) {
                    result = tryInvoke(storage, "extract", key, (long) request.m_41613_(), false);
                }
                ItemStack stack = extractedStack(result);
                if (!stack.m_41619_()) {
                    return stack;
                }
            }
            Object legacy = newLegacyType(request.m_255036_(request.m_41613_()));
            if (legacy != null) {
                Object result = tryInvoke(storage, "extract", legacy, false);
                if (result == NO_RESULT) {
                    result = tryInvoke(storage, "extract", legacy);
                }
                ItemStack stack = extractedStack(result);
                if (!stack.m_41619_()) {
                    return stack;
                }
            }
        } catch (Throwable ignored) {
        }
        return ItemStack.f_41583_;
    }
    /**
     * Synchronizes ProjectE virtual items into Beyond Dimensions storage. Physical BD
     * changes and virtual ProjectE amounts are tracked in separate ledgers and reconciled
     * separately.
     */
    public static void syncProjectEIntoBeyond(ServerPlayer player) {
        // Runs only when the storage answers getStackByKey for a probe key built from
        // ItemStack.f_41583_. Without a storage or its key-based API, both the ledgers and the
        // storage are left untouched.
        try {
            Object storage = beyondStorage(player);
            Object probeKey = newObject(BD_ITEM_KEY_CLASSES, ItemStack.f_41583_);
            if (storage == null || probeKey == null || tryInvoke(storage, "getStackByKey", probeKey) == NO_RESULT) {
                return;
            }
            // Both ledgers from the previous sync are indexed by stackKey, with negative amounts
            // clamped to zero. oldStacks keeps a one-count stack per key, so items the player no
            // longer knows can still be addressed.
            CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
            ListTag oldList = persisted.m_128437_(VIRTUAL_ITEMS, 10);
            ListTag oldPhysicalList = persisted.m_128437_(PHYSICAL_ITEMS, 10);
            Map<String, Long> oldVirtual = new HashMap<>();
            Map<String, Long> oldPhysical = new HashMap<>();
            Map<String, ItemStack> oldStacks = new HashMap<>();
            for (Tag tag : oldList) {
                CompoundTag entry = (CompoundTag) tag;
                ItemStack stack = ItemStack.m_41712_(entry.m_128469_("stack"));
                if (stack.m_41619_()) {
                    continue;
                }
                String key = stackKey(stack);
                oldStacks.put(key, stack.m_255036_(1));
                oldVirtual.put(key, Math.max(0L, entry.m_128454_("amount")));
            }
            for (Tag tag : oldPhysicalList) {
                CompoundTag entry = (CompoundTag) tag;
                ItemStack stack = ItemStack.m_41712_(entry.m_128469_("stack"));
                if (stack.m_41619_()) {
                    continue;
                }
                String key = stackKey(stack);
                // putIfAbsent keeps the virtual ledger's stack when both lists hold the same key.
                oldStacks.putIfAbsent(key, stack.m_255036_(1));
                oldPhysical.put(key, Math.max(0L, entry.m_128454_("amount")));
            }

            // When the network is locked or disabled, learned stays empty and virtualAmount below
            // is 0, so each remembered key is rewritten to its physical amount only. Example:
            // physical 5, virtual 10, storage 15. Then delta is 0 and storage is set to 5.
            boolean active = NetworkStore.isUnlocked(player) && NetworkStore.isEnabled(player);
            List<ItemStack> learned = active ? projectEItems(player) : List.of();
            Map<String, ItemStack> learnedByKey = new HashMap<>();
            for (ItemStack stack : learned) {
                learnedByKey.put(stackKey(stack), stack.m_255036_(1));
            }

            ListTag newList = new ListTag();
            ListTag newPhysicalList = new ListTag();
            // The union of every tracked key and every currently known item, so a key that leaves
            // the player's knowledge is still reconciled once more.
            Set<String> allKeys = new HashSet<>();
            allKeys.addAll(oldVirtual.keySet());
            allKeys.addAll(oldPhysical.keySet());
            allKeys.addAll(learnedByKey.keySet());
            for (String key : allKeys) {
                // A currently known stack takes precedence; otherwise the one remembered from a
                // ledger is reused.
                ItemStack stack = learnedByKey.getOrDefault(key, oldStacks.get(key));
                if (stack == null || stack.m_41619_()) {
                    continue;
                }
                Object itemKey = newObject(BD_ITEM_KEY_CLASSES, stack.m_255036_(1));
                if (itemKey == null) {
                    continue;
                }

                long actual = storageAmount(storage, itemKey);
                long previousVirtual = oldVirtual.getOrDefault(key, 0L);
                // A key with no physical record treats whatever exceeds the remembered virtual
                // count as physical. For example, storage 30 with no virtual record gives 30
                // physical.
                long previousPhysical = oldPhysical.containsKey(key)
                        ? oldPhysical.get(key)
                        : Math.max(0L, actual - previousVirtual);
                long expected = safeAdd(previousPhysical, previousVirtual);
                // Compares what storage holds now with what the ledgers predict: a positive value
                // means items arrived by other means, and a negative value means some were
                // removed.
                long delta = actual >= expected ? actual - expected : -(expected - actual);

                long physical = previousPhysical;
                long virtualLoss = 0L;
                // Additions are all credited as physical, while removals are charged to physical
                // first and then to virtual. Example: physical 5, virtual 10, actual 4. Then
                // removed is 11, physical falls to 0, and virtualLoss is 6, which deductProjectE
                // charges. With actual 12 instead, removed is 3 and comes only out of physical,
                // leaving 2.
                if (delta > 0L) {
                    physical = safeAdd(physical, delta);
                } else if (delta < 0L) {
                    long removed = -delta;
                    long physicalLoss = Math.min(previousPhysical, removed);
                    physical = previousPhysical - physicalLoss;
                    virtualLoss = Math.min(previousVirtual, removed - physicalLoss);
                }

                // If BD removed part or all of a remembered ProjectE item, consume the
                // corresponding EMC before regenerating the still-affordable amount.
                if (virtualLoss > 0L) {
                    deductProjectE(player, stack, virtualLoss);
                }
                // Recomputed from EMC after any deduction, so the regenerated amount reflects what
                // the player can afford now, not the old ledger value.
                long virtualAmount = active ? projectEAmount(player, stack) : 0L;
                long desired = safeAdd(physical, virtualAmount);
                // If storage accepts neither setter, the key is skipped and appears in neither new
                // ledger.
                if (!setStorageAmount(storage, itemKey, desired)) {
                    continue;
                }
                // Only positive amounts are written, so a key reaching zero drops out and counts
                // as unrecorded on the next sync.
                if (virtualAmount > 0L) {
                    CompoundTag entry = new CompoundTag();
                    // Entries store a one-count stack under "stack", so stackKey produces the same
                    // key when the entry is read back.
                    entry.m_128365_("stack", stack.m_255036_(1).m_41739_(new CompoundTag()));
                    entry.m_128356_("amount", virtualAmount);
                    newList.add(entry);
                }
                if (physical > 0L) {
                    CompoundTag entry = new CompoundTag();
                    entry.m_128365_("stack", stack.m_255036_(1).m_41739_(new CompoundTag()));
                    entry.m_128356_("amount", physical);
                    newPhysicalList.add(entry);
                }
            }
            // Both ledgers are replaced wholesale, the compound is put back on the player, and
            // storage's onChange is invoked.
            persisted.m_128365_(VIRTUAL_ITEMS, newList);
            persisted.m_128365_(PHYSICAL_ITEMS, newPhysicalList);
            player.getPersistentData().m_128365_("PlayerPersisted", persisted);
            tryInvoke(storage, "onChange");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Registers the Beyond Dimensions before-insert and before-extract handlers.
     */
    public static void registerBeyondRoutingHandler() {
        // Each half keeps its own flag, so one succeeding does not stop the other from being
        // retried on later calls.
        registerBeyondInsertHandler();
        registerBeyondExtractHandler();
    }

    /**
     * Builds a dynamic proxy for the nested $BeforeInsertHandler interface and passes it to the
     * owner's static addHandler, trying each candidate class until one accepts it. Calls other
     * than beforeInsert with at least two arguments return null; matching calls go to
     * routeNativeInsert.
     */
    private static void registerBeyondInsertHandler() {
        if (beyondInsertHandlerRegistered) {
            return;
        }
        for (String name : BD_HANDLER_CLASSES) {
            try {
                Class<?> owner = Class.forName(name);
                Class<?> handlerType = Class.forName(name + "$BeforeInsertHandler");
                // The proxy is defined in the handler type's own class loader, so it can implement
                // that interface.
                Object handler = Proxy.newProxyInstance(handlerType.getClassLoader(),
                        new Class<?>[] {handlerType}, (proxy, method, args) -> {
                            if (!method.getName().equals("beforeInsert") || args == null || args.length < 2) {
                                return null;
                            }
                            return routeNativeInsert(args);
                        });
                Object added = tryInvokeStatic(owner, "addHandler", handler);
                // NO_RESULT means addHandler was missing or threw, so the flag stays false and the
                // next candidate is tried.
                if (added == NO_RESULT) {
                    continue;
                }
                beyondInsertHandlerRegistered = true;
                return;
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Same scheme as the insert side, using $BeforeExtractHandler and requiring at least three
     * arguments before routeNativeExtract is called.
     */
    private static void registerBeyondExtractHandler() {
        if (beyondExtractHandlerRegistered) {
            return;
        }
        for (String name : BD_EXTRACT_HANDLER_CLASSES) {
            try {
                Class<?> owner = Class.forName(name);
                Class<?> handlerType = Class.forName(name + "$BeforeExtractHandler");
                Object handler = Proxy.newProxyInstance(handlerType.getClassLoader(),
                        new Class<?>[] {handlerType}, (proxy, method, args) -> {
                            if (!method.getName().equals("beforeExtract") || args == null || args.length < 3) {
                                return null;
                            }
                            return routeNativeExtract(args);
                        });
                Object added = tryInvokeStatic(owner, "addHandler", handler);
                if (added == NO_RESULT) {
                    continue;
                }
                beyondExtractHandlerRegistered = true;
                return;
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Handler arguments come in two layouts. With three or more, the key-amount is at index 1 and
     * the network at index 2; otherwise they are at 0 and 1. The insert passes through with cancel
     * false when no player resolves, when NetworkStore.networkFirst holds, or when the network is
     * disabled. It also passes through when the NBT filter is on and m_41782_ is true. Otherwise
     * depositProjectE absorbs what it can, and a new key-amount with the leftover count continues
     * into the network.
     */
    private static Object routeNativeInsert(Object[] args) {
        try {
            Object current = args.length >= 3 ? args[1] : args[0];
            Object net = args.length >= 3 ? args[2] : args[1];
            ServerPlayer player = playerForNet(net);
            if (player == null || NetworkStore.networkFirst(player) || !NetworkStore.isEnabled(player)) {
                return beforeInsertResult(current, false);
            }
            ItemStack stack = stackFromKeyAmount(current);
            if (stack.m_41619_() || (NetworkStore.isNbtFilter(player) && stack.m_41782_())) {
                return beforeInsertResult(current, false);
            }
            ItemStack remaining = depositProjectE(player, stack);
            Object key = tryInvoke(current, "key");
            Object adjusted = newKeyAmount(key, Math.max(0L, remaining.m_41613_()));
            // Falls back to the original key-amount when no KeyAmount constructor can be used.
            return adjusted == null ? beforeInsertResult(current, false) : beforeInsertResult(adjusted, false);
        } catch (Throwable ignored) {
            // Any exception makes the handler return null to the library.
            return null;
        }
    }

    /**
     * Does not cancel or alter the extract; it returns the original key-amount and only settles
     * the ledgers beforehand. Physical items are taken first, then virtual ones, which are paid
     * for with EMC. Example: ledger physical 3, virtual 10, request 5. Then physicalTaken is 3 and
     * virtualTaken is 2, EMC for 2 items is deducted, virtual becomes 8, and the physical entry is
     * removed at 0.
     */
    private static Object routeNativeExtract(Object[] args) {
        try {
            Object current = args.length >= 3 ? args[1] : args[0];
            // Only the three-argument layout carries the network. With fewer arguments, net is
            // null, playerForNet returns null, and the extract passes straight through.
            Object net = args.length >= 3 ? args[2] : null;
            ServerPlayer player = playerForNet(net);
            if (player == null || !NetworkStore.isEnabled(player)) {
                return beforeExtractResult(current, false);
            }
            ItemStack stack = stackFromKeyAmount(current);
            long requested = amountOf(current);
            if (stack.m_41619_() || requested <= 0) {
                return beforeExtractResult(current, false);
            }
            String key = stackKey(stack);
            CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
            long virtual = ledgerAmount(persisted.m_128437_(VIRTUAL_ITEMS, 10), key);
            long physical = ledgerAmount(persisted.m_128437_(PHYSICAL_ITEMS, 10), key);
            long physicalTaken = Math.min(physical, requested);
            long virtualTaken = Math.min(virtual, requested - physicalTaken);
            if (virtualTaken > 0L) {
                deductProjectE(player, stack, virtualTaken);
                updateLedgerAmount(persisted, VIRTUAL_ITEMS, stack, virtual - virtualTaken);
            }
            if (physicalTaken > 0L) {
                updateLedgerAmount(persisted, PHYSICAL_ITEMS, stack, physical - physicalTaken);
            }
            // Written back under "PlayerPersisted" so the next sync compares storage against the
            // reduced ledger counts.
            player.getPersistentData().m_128365_("PlayerPersisted", persisted);
            return beforeExtractResult(current, false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Builds the handler's return object from the first public two-argument constructor of a
     * nested $BeforeInsertHandlerReturnInfo, moving to the next class name on any failure. It
     * returns null when none works.
     */
    private static Object beforeInsertResult(Object keyAmount, boolean cancel) throws Exception {
        for (String name : BD_HANDLER_CLASSES) {
            try {
                Class<?> type = Class.forName(name + "$BeforeInsertHandlerReturnInfo");
                for (Constructor<?> constructor : type.getConstructors()) {
                    if (constructor.getParameterCount() == 2) {
                        return constructor.newInstance(keyAmount, cancel);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Same lookup for $BeforeExtractHandlerReturnInfo on the extract handler classes.
     */
    private static Object beforeExtractResult(Object keyAmount, boolean cancel) throws Exception {
        for (String name : BD_EXTRACT_HANDLER_CLASSES) {
            try {
                Class<?> type = Class.forName(name + "$BeforeExtractHandlerReturnInfo");
                for (Constructor<?> constructor : type.getConstructors()) {
                    if (constructor.getParameterCount() == 2) {
                        return constructor.newInstance(keyAmount, cancel);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Linear scan that returns the clamped amount of the first entry whose decoded stack has the
     * given key, or 0 when none matches.
     */
    private static long ledgerAmount(ListTag list, String key) {
        for (Tag tag : list) {
            CompoundTag entry = (CompoundTag) tag;
            ItemStack stack = ItemStack.m_41712_(entry.m_128469_("stack"));
            if (!stack.m_41619_() && stackKey(stack).equals(key)) {
                return Math.max(0L, entry.m_128454_("amount"));
            }
        }
        return 0L;
    }

    /**
     * Changes only an existing entry for the stack's key and removes it when amount is 0 or less;
     * a key without an entry stays unrecorded. The list is stored again under listName after the
     * change.
     */
    private static void updateLedgerAmount(CompoundTag persisted, String listName, ItemStack stack, long amount) {
        ListTag list = persisted.m_128437_(listName, 10);
        String key = stackKey(stack);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ItemStack stored = ItemStack.m_41712_(entry.m_128469_("stack"));
            if (stored.m_41619_() || !stackKey(stored).equals(key)) {
                continue;
            }
            // Returning right after remove means the loop never continues over shifted indices.
            if (amount <= 0L) {
                list.remove(i);
            } else {
                entry.m_128356_("amount", amount);
            }
            persisted.m_128365_(listName, list);
            return;
        }
    }

    /**
     * Wraps a key and a count in the first KeyAmount class that has a public two-argument
     * constructor; a null key or no usable class gives null.
     */
    private static Object newKeyAmount(Object key, long amount) {
        if (key == null) {
            return null;
        }
        for (String name : new String[] {
                "com.wintercogs.beyonddimensions.Api.DataBase.Stack.KeyAmount",
                "com.wintercogs.beyonddimensions.api.storage.key.KeyAmount"
        }) {
            try {
                Class<?> type = Class.forName(name);
                for (Constructor<?> constructor : type.getConstructors()) {
                    if (constructor.getParameterCount() == 2) {
                        return constructor.newInstance(key, amount);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
    /**
     * Instantiates the first listed class that has a public one-argument constructor whose
     * parameter accepts the stack. Load or construction failures move on to the next name.
     */
    private static Object newObject(String[] classNames, ItemStack stack) {
        for (String name : classNames) {
            try {
                Class<?> type = Class.forName(name);
                for (Constructor<?> constructor : type.getConstructors()) {
                    if (constructor.getParameterCount() == 1 && compatible(constructor.getParameterTypes()[0], stack)) {
                        return constructor.newInstance(stack);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Accepts either a one-argument constructor taking the stack, or a two-argument one taking the
     * stack and its count as a long. Constructors are checked in the order getConstructors returns
     * them.
     */
    private static Object newLegacyType(ItemStack stack) {
        for (String name : BD_LEGACY_TYPE_CLASSES) {
            try {
                Class<?> type = Class.forName(name);
                for (Constructor<?> constructor : type.getConstructors()) {
                    Class<?>[] parameters = constructor.getParameterTypes();
                    if (parameters.length == 1 && compatible(parameters[0], stack)) {
                        return constructor.newInstance(stack);
                    }
                    if (parameters.length == 2 && compatible(parameters[0], stack)
                            && compatible(parameters[1], (long) stack.m_41613_())) {
                        return constructor.newInstance(stack, (long) stack.m_41613_());
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * For each network class, fetches the player's net through getNetFromPlayer or
     * getPrimaryNetFromPlayer, then its storage through getUnifiedStorage or getStorage. A null or
     * missing result moves on to the next class name.
     */
    private static Object beyondStorage(ServerPlayer player) throws Exception {
        for (String name : BD_NET_CLASSES) {
            try {
                Class<?> dimensionsNet = Class.forName(name);
                Object net = tryInvokeStatic(dimensionsNet, "getNetFromPlayer", player);
                if (net == NO_RESULT) {
                    net = tryInvokeStatic(dimensionsNet, "getPrimaryNetFromPlayer", player);
                }
                if (net == NO_RESULT || net == null) {
                    continue;
                }
                Object storage = tryInvoke(net, "getUnifiedStorage");
                if (storage == NO_RESULT) {
                    storage = tryInvoke(net, "getStorage");
                }
                if (storage == NO_RESULT || storage == null) {
                    continue;
                }
                return storage;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Reads the stored entry through getStackByKey or getStack, and amountOf turns it into a
     * count; the result is 0 when neither method answers.
     */
    private static long storageAmount(Object storage, Object key) {
        Object value = tryInvoke(storage, "getStackByKey", key);
        if (value == NO_RESULT) {
            value = tryInvoke(storage, "getStack", key);
        }
        return amountOf(value);
    }

    /**
     * Negative targets are clamped to 0. The result is true only when one of the two setters was
     * found and ran without throwing.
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
     * Returns the number of whole items the current EMC can buy, for example 15 from EMC 1000 at
     * value 64. It returns 0 if the item is unknown, has no positive value, or ProjectE is
     * unavailable.
     */
    private static long projectEAmount(ServerPlayer player, ItemStack stack) {
        try {
            Object provider = projectEProvider(player);
            Object proxy = projectEProxy();
            Object valueObject = proxy == null ? null : tryInvoke(proxy, "getValue", stack);
            if (provider == null || !(valueObject instanceof Number number)) {
                return 0L;
            }
            long value = number.longValue();
            if (value <= 0L || !hasKnowledge(provider, stack)) {
                return 0L;
            }
            return emc(provider) / value;
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Charges value * amount EMC, saturating the cost at Long.MAX_VALUE and the balance at 0, so
     * an oversized cost empties the balance instead of going negative. Example: value 64, amount
     * 6, EMC 1000 leaves 616.
     */
    private static void deductProjectE(ServerPlayer player, ItemStack stack, long amount) {
        try {
            Object provider = projectEProvider(player);
            Object proxy = projectEProxy();
            Object valueObject = proxy == null ? null : tryInvoke(proxy, "getValue", stack);
            if (provider == null || !(valueObject instanceof Number number)) {
                return;
            }
            long value = number.longValue();
            if (value <= 0L || amount <= 0L) {
                return;
            }
            long cost = amount > Long.MAX_VALUE / value ? Long.MAX_VALUE : value * amount;
            setEmc(provider, Math.max(0L, emc(provider) - cost));
            syncProjectE(provider, player);
        } catch (Throwable ignored) {
        }
    }

    /**
     * A missing getEMCProxy method yields NO_RESULT, which later tryInvoke calls treat the same as
     * null.
     */
    private static Object projectEProxy() {
        try {
            return tryInvokeStatic(Class.forName("moze_intel.projecte.api.ProjectEAPI"), "getEMCProxy");
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Throws ClassNotFoundException when ProjectE is absent, and every caller wraps the call in a
     * catch. The provider is looked up with the player's m_20148_() value.
     */
    private static Object projectEProvider(ServerPlayer player) throws Exception {
        Object proxy = tryInvokeStatic(Class.forName("moze_intel.projecte.api.ProjectEAPI"), "getTransmutationProxy");
        if (proxy == NO_RESULT || proxy == null) {
            return null;
        }
        Object provider = tryInvoke(proxy, "getKnowledgeProviderFor", player.m_20148_());
        return provider == NO_RESULT ? null : provider;
    }

    /**
     * Accepts getEmc as a BigInteger or a plain Number and clamps it to [0, Long.MAX_VALUE]. A
     * BigInteger above Long.MAX_VALUE reads as Long.MAX_VALUE, a negative one reads as 0, and any
     * other type reads as 0.
     */
    private static long emc(Object provider) {
        Object value = tryInvoke(provider, "getEmc");
        if (value instanceof BigInteger integer) {
            return integer.signum() <= 0
                    ? 0L
                    : integer.min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
        }
        return value instanceof Number number ? Math.max(0L, number.longValue()) : 0L;
    }

    /**
     * Tries a BigInteger setter first, then a long one.
     */
    private static void setEmc(Object provider, long value) {
        long safeValue = Math.max(0L, value);
        Object result = tryInvoke(provider, "setEmc", BigInteger.valueOf(safeValue));
        if (result == NO_RESULT) {
            result = tryInvoke(provider, "setEmc", safeValue);
        }
        if (result == NO_RESULT) {
            tryInvoke(provider, "setEmc", safeValue);
        }
    }

    /**
     * Uses addKnowledge, with learn as the fallback when addKnowledge is missing or throws.
     */
    private static void learn(Object provider, ItemStack stack) {
        Object result = tryInvoke(provider, "addKnowledge", stack);
        if (result == NO_RESULT) {
            tryInvoke(provider, "learn", stack);
        }
    }

    /**
     * True only when hasKnowledge returns Boolean true; a missing method or a failure counts as
     * false.
     */
    private static boolean hasKnowledge(Object provider, ItemStack stack) {
        Object result = tryInvoke(provider, "hasKnowledge", stack);
        return result instanceof Boolean value && value;
    }

    /**
     * Uses sync, with syncEmc as the fallback.
     */
    private static void syncProjectE(Object provider, ServerPlayer player) {
        Object result = tryInvoke(provider, "sync", player);
        if (result == NO_RESULT) {
            tryInvoke(provider, "syncEmc", player);
        }
    }
    /**
     * Turns an extract result into a stack: it uses the result directly, or else toStack, getStack
     * or copyStack, and returns m_41777_ of the first one for which m_41619_ is false.
     */
    private static ItemStack extractedStack(Object result) {
        if (result == NO_RESULT || result == null) {
            return ItemStack.f_41583_;
        }
        ItemStack direct = asStack(result);
        if (!direct.m_41619_()) {
            return direct.m_41777_();
        }
        ItemStack stack = asStack(tryInvoke(result, "toStack"));
        if (stack.m_41619_()) {
            stack = asStack(tryInvoke(result, "getStack"));
        }
        if (stack.m_41619_()) {
            stack = asStack(tryInvoke(result, "copyStack"));
        }
        return stack.m_41777_();
    }

    /**
     * Computes the leftover count after an insert. An ItemStack gives its count, an object
     * exposing a count method gives that count capped to int range, and anything else falls back
     * to an extracted stack. NO_RESULT and null give 0.
     */
    private static long remainingAmount(Object result) {
        if (result == NO_RESULT || result == null) {
            return 0L;
        }
        if (result instanceof ItemStack stack) {
            return Math.max(0, stack.m_41613_());
        }
        long amount = amountOf(result);
        if (amount >= 0L) {
            return Math.min(Integer.MAX_VALUE, amount);
        }
        ItemStack extracted = extractedStack(result);
        return extracted.m_41619_() ? 0L : extracted.m_41613_();
    }

    /**
     * Clamps to [0, Integer.MAX_VALUE] before narrowing, so -5 becomes 0 and 3000000000 becomes
     * Integer.MAX_VALUE.
     */
    private static int toItemCount(long amount) {
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, amount));
    }

    /**
     * Gives 0 for NO_RESULT or null, clamps a numeric value at 0, or else uses the first numeric
     * answer of amount, getAmount or getStackAmount. A result of -1 means no count could be read,
     * and remainingAmount then tries stack extraction instead.
     */
    private static long amountOf(Object value) {
        if (value == NO_RESULT || value == null) {
            return 0L;
        }
        if (value instanceof Number number) {
            return Math.max(0L, number.longValue());
        }
        for (String method : new String[] {"amount", "getAmount", "getStackAmount"}) {
            Object result = tryInvoke(value, method);
            if (result instanceof Number boxedNumber) {
                return Math.max(0L, boxedNumber.longValue());
            }
        }
        return -1L;
    }

    /**
     * Any value that is not an ItemStack, including null and NO_RESULT, becomes
     * ItemStack.f_41583_.
     */
    private static ItemStack asStack(Object value) {
        return value instanceof ItemStack stack ? stack : ItemStack.f_41583_;
    }

    /**
     * tryInvoke on a null or NO_RESULT value returns NO_RESULT, so this chain of fallbacks needs
     * no null checks.
     */
    private static ItemStack stackFromKeyAmount(Object value) {
        ItemStack stack = asStack(value);
        if (stack.m_41619_()) {
            stack = asStack(tryInvoke(value, "toStack"));
        }
        if (stack.m_41619_()) {
            stack = asStack(tryInvoke(value, "getStack"));
        }
        return stack;
    }

    /**
     * Identity used by both ledgers: the string from the m_204114_().m_205785_().m_135782_() chain
     * on m_41720_(), joined by "|" to the tag's string form. A fresh CompoundTag stands in when
     * m_41782_ is false, and the count never enters the key.
     */
    private static String stackKey(ItemStack stack) {
        CompoundTag tag = stack.m_41782_() ? stack.m_41783_() : new CompoundTag();
        return stack.m_41720_().m_204114_().m_205785_().m_135782_() + "|" + tag;
    }

    /**
     * Saturates at Long.MAX_VALUE instead of wrapping, for example safeAdd(Long.MAX_VALUE - 1, 5)
     * is Long.MAX_VALUE. Only a positive right is checked, so a negative right simply subtracts.
     */
    private static long safeAdd(long left, long right) {
        if (right > 0L && Long.MAX_VALUE - left < right) {
            return Long.MAX_VALUE;
        }
        return left + right;
    }

    /**
     * Resolves a network to the first UUID in getPlayers for which m_6846_().m_11259_ on the
     * current server gives a non-null ServerPlayer. It returns null when there is no server, no
     * player list or no match.
     */
    private static ServerPlayer playerForNet(Object net) {
        try {
            Object players = tryInvoke(net, "getPlayers");
            if (!(players instanceof Iterable<?> iterable)) {
                return null;
            }
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) {
                return null;
            }
            for (Object uuid : iterable) {
                if (uuid instanceof UUID id) {
                    ServerPlayer player = server.m_6846_().m_11259_(id);
                    if (player != null) {
                        return player;
                    }
                }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }
    /**
     * Scans the public methods for the first one with a matching name, arity and compatible
     * parameters, and invokes it statically. A throwing call returns NO_RESULT without trying
     * other overloads.
     */
    private static Object tryInvokeStatic(Class<?> type, String method, Object... args) {
        for (Method candidate : type.getMethods()) {
            if (!candidate.getName().equals(method) || candidate.getParameterCount() != args.length) {
                continue;
            }
            if (!compatible(candidate.getParameterTypes(), args)) {
                continue;
            }
            try {
                return candidate.invoke(null, args);
            } catch (Throwable ignored) {
                return NO_RESULT;
            }
        }
        return NO_RESULT;
    }

    /**
     * A null or NO_RESULT target returns NO_RESULT at once, which lets lookups be chained. Since
     * getMethods has no fixed order, which of several compatible overloads runs is not fixed.
     */
    private static Object tryInvoke(Object target, String method, Object... args) {
        if (target == null || target == NO_RESULT) {
            return NO_RESULT;
        }
        for (Method candidate : target.getClass().getMethods()) {
            if (!candidate.getName().equals(method) || candidate.getParameterCount() != args.length) {
                continue;
            }
            if (!compatible(candidate.getParameterTypes(), args)) {
                continue;
            }
            try {
                return candidate.invoke(target, args);
            } catch (Throwable ignored) {
                return NO_RESULT;
            }
        }
        return NO_RESULT;
    }

    /**
     * Compares parameters and arguments element by element and rejects any length mismatch.
     */
    private static boolean compatible(Class<?>[] parameters, Object[] args) {
        if (parameters.length != args.length) {
            return false;
        }
        for (int i = 0; i < parameters.length; i++) {
            if (!compatible(parameters[i], args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null argument fits any reference parameter but no primitive one. A primitive is compared
     * through its wrapper, and any Number argument is accepted for any Number parameter type. For
     * example, a Long for an int parameter passes here; if Method.invoke then rejects it, the
     * caller turns the exception into NO_RESULT.
     */
    private static boolean compatible(Class<?> parameter, Object arg) {
        if (arg == null) {
            return !parameter.isPrimitive();
        }
        Class<?> type = parameter.isPrimitive() ? wrapper(parameter) : parameter;
        return type.isAssignableFrom(arg.getClass())
                || (Number.class.isAssignableFrom(type) && arg instanceof Number);
    }

    /**
     * Maps each primitive type to its boxed class; reference types pass through unchanged.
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

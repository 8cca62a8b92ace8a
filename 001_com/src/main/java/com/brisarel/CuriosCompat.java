package com.brisarel;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.event.CurioUnequipEvent;
import top.theillusivec4.curios.api.event.DropRulesEvent;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Wires the Curios API into the mod: installs the curio queries used by
 * {@link CurioCompat}, grants the dedicated slots on login, and locks / keeps
 * bound curios on unequip and drop.
 */
public final class CuriosCompat {
    private CuriosCompat() {}

    /** Registers the event handlers and installs every Curios-backed query into {@link CurioCompat}. */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(CuriosCompat.class);

        // which worn item is the anchor
        CurioCompat.installAnchorTest(CuriosCompat::isWearingAnchor);
        // Returns the shared empty stack both when the player has no curios inventory and when no
        // anchor is worn; callers cannot tell the two apart.
        CurioCompat.installAnchorFinder(player -> CuriosApi.getCuriosInventory(player)
                .map(inv -> inv.findFirstCurio(ModItems.SPACETIME_ANCHOR.get())
                        .map(r -> r.stack()).orElse(ItemStack.f_41583_))
                .orElse(ItemStack.f_41583_));
        CurioCompat.installBulwarkTest(player -> isWearing(player, ModItems.BULWARK.get()));
        CurioCompat.installRingTest(player -> isWearing(player, ModItems.LUMEN_RING.get()));
        CurioCompat.installFinder((player, item) -> CuriosApi.getCuriosInventory(player)
                .map(inv -> inv.findFirstCurio(item).map(r -> r.stack()).orElse(ItemStack.f_41583_))
                .orElse(ItemStack.f_41583_));
        // every worn stack across all curio slots
        CurioCompat.installAllWorn(player -> {
            // Empty stacks in unused slots are added too, so the list length equals the total slot
            // count across all curio types.
            List<ItemStack> out = new ArrayList<>();
            CuriosApi.getCuriosInventory(player).ifPresent(inv -> {
                for (Map.Entry<String, ICurioStacksHandler> e : inv.getCurios().entrySet()) {
                    IDynamicStackHandler stacks = e.getValue().getStacks();
                    for (int i = 0; i < stacks.getSlots(); i++) out.add(stacks.getStackInSlot(i));
                }
            });
            return out;
        });
        CurioCompat.installBracerTest(player -> isWearing(player, ModItems.SWIFT_BRACER.get()));
        CurioCompat.installBeltTest(player -> isWearing(player, ModItems.GATHERING_BELT.get()));
        CurioCompat.installCalmWindPearlTest(player -> isWearing(player, ModItems.CALM_WIND_PEARL.get()));

        // ---- dedicated curio slots ---------------------------------------------
        // Runtime slot queries: registration, size, visibility and lock state.
        CurioCompat.installAnchorSlotTest(() -> CuriosApi.getSlot("eternity_anchor").isPresent());
        // A missing slot reports size -1 rather than 0, so callers can tell "not registered" from
        // "registered with no room".
        CurioCompat.installAnchorSlotSize(() -> CuriosApi.getSlot("eternity_anchor").map(s -> s.getSize()).orElse(-1));
        // With the slot absent this reports not visible and locked, the most restrictive reading.
        CurioCompat.installAnchorSlotVisibility(() ->
                        CuriosApi.getSlot("eternity_anchor").map(s -> s.isVisible()).orElse(false),
                () -> CuriosApi.getSlot("eternity_anchor").map(s -> s.isLocked()).orElse(true));
        CurioCompat.installFluctuationSlotTest(() -> CuriosApi.getSlot("uniformity").isPresent());
        CurioCompat.installFluctuationSlotSize(() ->
                CuriosApi.getSlot("uniformity").map(s -> s.getSize()).orElse(-1));
        CurioCompat.installFluctuationSlotVisibility(() ->
                        CuriosApi.getSlot("uniformity").map(s -> s.isVisible()).orElse(false),
                () -> CuriosApi.getSlot("uniformity").map(s -> s.isLocked()).orElse(true));
        CurioCompat.installGunSoulSlotTest(
                () -> CuriosApi.getSlot("eternity_gun_soul").isPresent(),
                () -> CuriosApi.getSlot("eternity_gun_soul").map(s -> s.getSize()).orElse(-1),
                () -> CuriosApi.getSlot("eternity_gun_soul").map(s -> s.isVisible()).orElse(false));
        // slot-gate probe: is the stack valid in the slot, is the slot registered,
        // and which slot ids are known
        CurioCompat.installFluctuationValidity(
                () -> CuriosApi.isStackValid(new SlotContext("uniformity", null, 0, false, true),
                        new ItemStack(ModItems.LAST_FLUCTUATION.get())),
                () -> CuriosApi.getSlots(false).containsKey("uniformity"),
                () -> CuriosApi.getSlots(false).keySet().stream()
                        .map(Object::toString).sorted().collect(Collectors.joining(",")));
        CurioCompat.installFluctuationTagSlots(() -> CuriosApi.getItemStackSlots(
                        new ItemStack(ModItems.LAST_FLUCTUATION.get()), true).keySet().stream()
                .map(Object::toString).sorted().collect(Collectors.joining(",")));
        // gun soul finder (null-safe when the item is not registered)
        CurioCompat.installGunSoulFinder(player -> ModItems.ETERNAL_GUN_SOUL == null
                ? ItemStack.f_41583_
                : CuriosApi.getCuriosInventory(player)
                        .map(inv -> inv.findFirstCurio(ModItems.ETERNAL_GUN_SOUL.get())
                                .map(r -> r.stack()).orElse(ItemStack.f_41583_))
                        .orElse(ItemStack.f_41583_));

        // ---- slot diagnostics ---------------------------------------------------
        CurioCompat.installCuriosDiagnostic(CuriosCompat::diagnostic);
        // Per-slot probe against the server's player slots: 1 if the id is registered, else 0.
        CurioCompat.installPlayerSlotProbe(id -> serverEntitySlots().containsKey(id) ? 1 : 0,
                () -> !serverEntitySlots().isEmpty());
    }

    /**
     * On login, grants each registered dedicated slot to the player (when enabled
     * in the config) and logs the curio slots before and after.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        EventListenerGuard.run("CuriosCompat.onPlayerLoggedIn", () -> onPlayerLoggedInInner(event));
    }

    private static void onPlayerLoggedInInner(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled; slot changes on a client copy would not persist.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Logger log = LogUtils.getLogger();

        // ---- what the player has BEFORE the fix-up ----------------
        String before = CuriosApi.getCuriosInventory(player)
                .map(inv -> inv.getCurios().keySet().toString())
                .orElse("<no curios capability>");
        log.info("[eternity] {} logged in. Curios slots before the fix-up: {}",
                player.m_36316_().getName(), before);

        // Slots are granted only when the config allows it; the verification loop below still runs
        // either way.
        if (EternityConfig.get(EternityConfig.GRANT_DEDICATED_SLOTS)) {
            for (String slot : CurioCompat.DEDICATED_SLOTS) {
                // Skip any slot that isn't registered before calling setSlotsForType.
                if (CuriosApi.getSlot(slot).isEmpty()) {
                    log.warn("[eternity]   - slot '{}' is not registered at all, skipping", slot);
                    continue;
                }
                try {
                    int had = CuriosApi.getSlotHelper().getSlotsForType(player, slot);
                    // Only raises a count of zero or less to one; a player who already has one or
                    // more slots keeps their count.
                    if (had < 1) {
                        CuriosApi.getSlotHelper().setSlotsForType(slot, player, 1);
                        log.info("[eternity]   - granted dedicated slot '{}' (was {})", slot, had);
                    }
                } catch (Throwable t) {
                    log.warn("[eternity]   - could not grant slot '{}': {}", slot, t.toString());
                }
            }
        }

        // ---- after-the-fact verification of EVERY dedicated slot ----
        for (String wanted : CurioCompat.DEDICATED_SLOTS) {
            // A missing curios capability counts as 0, so every dedicated slot is then logged as
            // MISSING.
            int count = CuriosApi.getCuriosInventory(player)
                    .map(inv -> inv.getCurios().containsKey(wanted) ? 1 : 0).orElse(0);
            log.info("[eternity]   - dedicated slot '{}': {}", wanted, count > 0 ? "PRESENT" : "MISSING");
        }
    }

    /** The player slots registered on the running server — empty before the server is up. */
    private static Map<String, ISlotType> serverEntitySlots() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Map.of() is immutable; callers may only read it.
        if (server == null) return Map.of();
        return CuriosApi.getEntitySlots(EntityType.f_20532_, server.m_129783_());
    }

    /**
     * One-line slot dump: all-slot and player-slot counts through each lookup
     * variant, the probe's own curio keys, and the anchor slot size.
     */
    public static String diagnostic(LivingEntity probe) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Before the server starts, the level-based counts print "n/a" while the other lookups
        // still run.
        ServerLevel level = server == null ? null : server.m_129783_();
        EntityType<Player> player = EntityType.f_20532_;
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("slots(level)=").append(level == null ? "n/a" : CuriosApi.getSlots(level).size());
            sb.append(" slots()=").append(CuriosApi.getSlots().size());
            sb.append(" | playerSlots(level)=")
              .append(level == null ? "n/a" : CuriosApi.getEntitySlots(player, level).size());
            sb.append(" playerSlots()=").append(CuriosApi.getEntitySlots(player).size());
            sb.append(" playerSlots(false)=").append(CuriosApi.getEntitySlots(player, false).size());
            sb.append(" | probe curio keys=")
              .append(CuriosApi.getCuriosInventory(probe)
                      .map(inv -> inv.getCurios().keySet().toString()).orElse("NO-CAPABILITY"));
            sb.append(" | anchor size=")
              .append(CuriosApi.getSlot("eternity_anchor").map(ISlotType::getSize).orElse(-1));
        } catch (Throwable t) {
            sb.append(" diagnostic threw ").append(t);
        }
        return sb.toString();
    }

    /** True if the player is wearing the Spacetime Anchor in a Curios slot. */
    private static boolean isWearingAnchor(Player player) {
        return isWearing(player, ModItems.SPACETIME_ANCHOR.get());
    }

    /** True if the player has {@code item} equipped in any Curios slot. */
    private static boolean isWearing(Player player, Item item) {
        return CuriosApi.getCuriosInventory(player)
                .map(inv -> inv.findFirstCurio(item).isPresent())
                .orElse(false);
    }

    // =========================================================================
    //  binding lock — a BOUND curio (see EternityHelper.isBound) cannot be
    //  unequipped, unless a creative player is allowed to by config.
    // =========================================================================
    @SubscribeEvent
    public static void onCurioUnequip(CurioUnequipEvent event) {
        EventListenerGuard.run("CuriosCompat.onCurioUnequip", () -> onCurioUnequipInner(event));
    }

    private static void onCurioUnequipInner(CurioUnequipEvent event) {
        // With the lock off in config, bound curios unequip like any other.
        if (!EternityConfig.get(EternityConfig.LOCK_CURIOS)) return;
        if (!EternityHelper.isBound(event.getStack())) return;  // unbound curios swap freely
        // Creative players get through only when CREATIVE_UNLOCK_BINDING is also on; survival
        // players are always denied for a bound stack.
        if (event.getEntity() instanceof Player p
                && p.m_7500_()
                && EternityConfig.get(EternityConfig.CREATIVE_UNLOCK_BINDING)) return;
        event.setResult(Event.Result.DENY);
    }

    // =========================================================================
    //  bound curios are never dropped
    // =========================================================================
    @SubscribeEvent
    public static void onDropRules(DropRulesEvent event) {
        EventListenerGuard.run("CuriosCompat.onDropRules", () -> onDropRulesInner(event));
    }

    private static void onDropRulesInner(DropRulesEvent event) {
        if (!EternityConfig.get(EternityConfig.PREVENT_DISARM)) return;

        // any bound curio is always kept
        event.addOverride(EternityHelper::isBound, ICurio.DropRule.ALWAYS_KEEP);
    }
}

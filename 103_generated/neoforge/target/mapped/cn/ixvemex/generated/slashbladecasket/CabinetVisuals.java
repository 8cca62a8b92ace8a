package cn.ixvemex.generated.slashbladecasket;

import cn.ixvemex.generated.slashbladecasket.compat.CuriosCompat;
import cn.ixvemex.generated.slashbladecasket.data.CabinetContents;
import cn.ixvemex.generated.slashbladecasket.net.CabinetVisualPayload;
import cn.ixvemex.generated.slashbladecasket.net.SummonedBladesPayload;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side tracker that decides what cabinet each player shows and which summoned blades are
 * drawn, and resends only when something changed or a refresh timer runs out.
 */
public final class CabinetVisuals {
    private record Selection(ItemStack cabinet, boolean worn, boolean visible) {
    }

    private static final class State {
        ItemStack source = ItemStack.EMPTY;
        ItemStack snapshot = ItemStack.EMPTY;
        CabinetContents contents;
        CabinetVisualPayload visual;
        SummonedBladesPayload blades;
        long combatUntil;
        long nextFull;
        long nextBlades;
    }

    /**
     * Weak keys let a player object that is dropped without a logout event be collected; entries
     * are also removed explicitly on logout, respawn, dimension change and server stop.
     */
    private static final Map<ServerPlayer, State> STATES = new WeakHashMap<>();

    /**
     * Priority: the active cabinet, then the first equipped one, then an awakened cabinet found
     * elsewhere. Dead players and spectators always get an empty selection.
     */
    private static Selection select(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()) {
            return new Selection(ItemStack.EMPTY, false, false);
        }
        List<CuriosCompat.Equipped> equipped = CuriosCompat.cabinets(player);
        ItemStack active = CabinetAccess.active(player);
        if (!active.isEmpty()) {
            // Identity comparison picks the exact equipped stack; an active cabinet not found
            // among the equipped ones counts as visible.
            boolean visible = equipped.stream().filter(item -> item.stack() == active).findFirst()
                    .map(CuriosCompat.Equipped::visible).orElse(true);
            return new Selection(active, false, visible);
        }
        if (!equipped.isEmpty()) {
            CuriosCompat.Equipped first = equipped.get(0);
            // An equipped cabinet is drawn as worn only while it is not awakened.
            return new Selection(first.stack(), !CabinetData.get(first.stack()).awakened(), first.visible());
        }
        var spirit = CabinetAccess.find(player, stack -> CabinetData.get(stack).awakened());
        ItemStack cabinet = CabinetAccess.get(player, spirit);
        return new Selection(cabinet, false, true);
    }

    /**
     * Builds a fresh cabinet stack that carries only the display contents, so the payload sends no
     * more than what clients need to render.
     */
    private static ItemStack snapshot(ItemStack source) {
        if (source.isEmpty()) return ItemStack.EMPTY;
        ItemStack result = new ItemStack(ModItems.SWORD_CABINET.get());
        CabinetData.set(result, CabinetData.get(source).displayContents());
        return result;
    }

    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer) return;
        Selection selection = select(player);
        State state = STATES.get(player);
        // Players who never had a cabinet get no state and no packets.
        if (state == null && selection.cabinet.isEmpty()) return;
        if (state == null) STATES.put(player, state = new State());
        long now = player.level().getGameTime();
        CabinetContents data = CabinetData.get(selection.cabinet);
        // Reference comparison: swapping in an equal but different stack still counts as a change
        // and forces a full resend.
        boolean sourceChanged = state.source != selection.cabinet;
        boolean summoning = CasketConfig.enabled() && !selection.cabinet.isEmpty() && data.awakened()
                && (data.summonMode() > 0 || SwordFlightFormation.isFlying(player));
        boolean open = data.awakened() && (summoning || now < state.combatUntil);
        boolean displayEmpty = selection.cabinet.isEmpty() || !selection.visible;
        // A full refresh is forced every 40 ticks (set below) even if nothing changed, so viewers
        // that missed a packet catch up.
        boolean full = sourceChanged || state.contents != data || now >= state.nextFull;
        // The snapshot is only rebuilt when a cheap check says it might differ, and the packet is
        // only sent when the built snapshot or the flags really differ.
        if (full || state.visual == null || state.visual.open() != open || state.visual.worn() != selection.worn
                || displayEmpty != state.snapshot.isEmpty()) {
            ItemStack current = selection.visible ? snapshot(selection.cabinet) : ItemStack.EMPTY;
            if (full || state.visual == null || !ItemStack.matches(current, state.snapshot)
                    || state.visual.open() != open || state.visual.worn() != selection.worn) {
                state.snapshot = current;
                state.visual = new CabinetVisualPayload(player.getUUID(), current, open, selection.worn);
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, state.visual);
                state.nextFull = now + 40;
            }
        }
        state.source = selection.cabinet;
        state.contents = data;
        boolean show = summoning && selection.visible;
        List<SummonedBladesPayload.BladeView> views = show ? CabinetCombat.views(player) : List.of();
        // Remembers whether the last packet showed blades, so the empty list that clears them is
        // sent once and not repeated every refresh.
        boolean sentBlades = state.blades != null && !state.blades.blades().isEmpty();
        boolean changed = state.blades == null || state.blades.blades().size() != views.size();
        // Only slot and phase count as a change; other blade fields are picked up at the next
        // timed refresh.
        if (!changed) for (int i = 0; i < views.size(); i++) {
            SummonedBladesPayload.BladeView previous = state.blades.blades().get(i);
            SummonedBladesPayload.BladeView current = views.get(i);
            if (previous.slot() != current.slot() || previous.phase() != current.phase()) {
                changed = true;
                break;
            }
        }
        if (full || changed || now >= state.nextBlades) {
            SummonedBladesPayload packet = new SummonedBladesPayload(player.getUUID(), views);
            if (!views.isEmpty() || sentBlades) PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, packet);
            state.blades = packet;
            // Refresh quickly while blades are moving, slower when idle or in phase 3.
            state.nextBlades = now + (views.isEmpty() || views.get(0).phase() == 3 ? 5 : 2);
        }
        // The state stays through this tick so the clearing packets above still go out, then is
        // dropped.
        if (selection.cabinet.isEmpty()) STATES.remove(player);
    }

    /**
     * Marks the player as in combat for 100 ticks, which keeps an awakened cabinet drawn open.
     * Players without a cabinet are skipped so no state is created for them.
     */
    private static void combat(ServerPlayer player) {
        if (player instanceof FakePlayer || select(player).cabinet.isEmpty()) return;
        STATES.computeIfAbsent(player, ignored -> new State()).combatUntil = player.level().getGameTime() + 100;
    }

    public static void attack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) combat(player);
    }

    /**
     * Both the victim and the attacker extend their combat window.
     */
    public static void hurt(LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) combat(player);
        if (event.getSource().getEntity() instanceof ServerPlayer player) combat(player);
    }

    /**
     * A player who starts seeing the target gets the last cached payloads at once rather than
     * waiting for the next timed refresh.
     */
    public static void tracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof ServerPlayer target)
                || !(event.getEntity() instanceof ServerPlayer viewer)) return;
        State state = STATES.get(target);
        if (state == null) return;
        if (state.visual != null) PacketDistributor.sendToPlayer(viewer, state.visual);
        if (state.blades != null) PacketDistributor.sendToPlayer(viewer, state.blades);
    }

    static void clearBlades(ServerPlayer player) {
        State state = STATES.get(player);
        if (state == null || state.blades == null || state.blades.blades().isEmpty()) return;
        state.blades = new SummonedBladesPayload(player.getUUID(), List.of());
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, state.blades);
    }

    /**
     * Sends an empty, closed, unworn visual so viewers drop the old cabinet; fake players are
     * skipped.
     */
    private static void forget(Player player) {
        CabinetCombat.forget(player);
        STATES.remove(player);
        if (player instanceof ServerPlayer sp && !(player instanceof FakePlayer))
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, new CabinetVisualPayload(
                    player.getUUID(), ItemStack.EMPTY, false, false));
    }

    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        forget(event.getEntity());
    }

    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        forget(event.getEntity());
    }

    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        forget(event.getEntity());
    }

    public static void stopped(ServerStoppedEvent event) {
        STATES.clear();
        CabinetCombat.clearTargets();
    }

    private CabinetVisuals() {
    }
}

package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.ModItems;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;
import cn.ixvemex.generated.seobj28seseseses.net.ModNetwork;
import cn.ixvemex.generated.seobj28seseseses.net.SpiritVisualPacket;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** Server-side state machine that decides when the spirit is materialized. */
@Mod.EventBusSubscriber(modid = "slashblade_casket")
public final class SpiritCarryEvents {
    /**
     * Weak keys let a player object that is no longer referenced drop its state. Logout, respawn
     * and server stop also clear it explicitly.
     */
    private static final Map<ServerPlayer, State> STATES = new WeakHashMap<>();

    private static final class State {
        ItemStack source = ItemStack.EMPTY;
        ItemStack visual = ItemStack.EMPTY;
        long combatUntil;
        long nextVisualCheck;
        boolean open;
        boolean worn;
    }

    private record Selection(ItemStack cabinet, boolean spirit, boolean worn) {
        private static final Selection EMPTY = new Selection(ItemStack.EMPTY, false, false);
    }

    /** Summon mode has priority over worn or carried cabinets. */
    private static Selection select(Player player) {
        if (player instanceof ServerPlayer server && SummonedBladeCombat.isSummoning(server)) {
            ItemStack summoned = SummonedBladeCombat.selectedCabinet(server);
            if (!summoned.isEmpty()) {
                return new Selection(summoned, true, false);
            }
        }
        ItemStack curio = CuriosCompat.findCabinet(player);
        if (!curio.isEmpty()) {
            boolean spirit = CabinetData.hasSpirit(curio);
            return new Selection(curio, spirit, !spirit);
        }
        ItemStack spirit = find(player);
        return spirit.isEmpty() ? Selection.EMPTY : new Selection(spirit, true, false);
    }

    /**
     * Searches the main inventory first, then the offhand, then the curio slot. A cabinet counts
     * only when it holds a spirit.
     */
    public static ItemStack find(Player player) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ModItems.SWORD_CABINET.get()) && CabinetData.hasSpirit(stack)) {
                return stack;
            }
        }
        ItemStack offhand = player.getOffhandItem();
        if (offhand.is(ModItems.SWORD_CABINET.get()) && CabinetData.hasSpirit(offhand)) {
            return offhand;
        }
        ItemStack curio = CuriosCompat.findCabinet(player);
        return CabinetData.hasSpirit(curio) ? curio : ItemStack.EMPTY;
    }

    /**
     * Each hit keeps the spirit open for 100 game ticks, which is 5 seconds at 20 ticks per
     * second. Players with no spirit cabinet are ignored.
     */
    private static void combat(ServerPlayer player) {
        if (player instanceof FakePlayer || find(player).isEmpty()) {
            return;
        }
        State state = STATES.computeIfAbsent(player, ignored -> new State());
        state.combatUntil = player.level().getGameTime() + 100L;
        sync(player, state, false);
    }

    @SubscribeEvent
    public static void attack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            combat(player);
        }
    }

    /** Both the hurt player and the player behind the damage source enter combat. */
    @SubscribeEvent
    public static void hurt(LivingHurtEvent event) {
        // Client-side, cancelled, and zero-damage hits do not start combat.
        if (event.getEntity().level().isClientSide
                || event.isCanceled()
                || event.getAmount() <= 0.0F) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            combat(player);
        }
        Entity source = event.getSource().getEntity();
        // Follow the owner chain of projectiles and pets up to a player.
        for (int depth = 0; source != null && depth < 8; depth++) {
            if (source instanceof ServerPlayer player) {
                combat(player);
                break;
            }
            Entity owner = source instanceof TraceableEntity trace
                    ? trace.getOwner()
                    : source instanceof OwnableEntity ownable ? ownable.getOwner() : null;
            if (owner == source) {
                break;
            }
            source = owner;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player instanceof FakePlayer
                || player.tickCount % 5 != 0) {
            return;
        }
        State state = STATES.get(player);
        if (state == null && select(player).cabinet().isEmpty()) {
            return;
        }
        if (state == null) {
            state = new State();
            STATES.put(player, state);
        }
        sync(player, state, false);
    }

    /**
     * Sends a packet only when the visual, open or worn value changes, or when force is set. Dead
     * players and spectators are synced as having no cabinet.
     */
    private static void sync(ServerPlayer player, State state, boolean force) {
        Selection selection = !player.isAlive() || player.isSpectator()
                ? Selection.EMPTY
                : select(player);
        ItemStack current = selection.cabinet();
        long now = player.level().getGameTime();
        boolean changed = false;
        boolean open = selection.spirit()
                && (now < state.combatUntil || SummonedBladeCombat.isSummoning(player));
        boolean worn = selection.worn();

        // The snapshot is rebuilt when the stack instance changes, and otherwise at most every 5
        // game ticks. This catches in-place tag edits on the same stack.
        if (force || current != state.source || now >= state.nextVisualCheck) {
            ItemStack visual = CabinetData.displaySnapshot(current);
            // Tag-aware equality avoids resending a visual whose content has not changed.
            changed = !ItemStack.matches(visual, state.visual);
            state.source = current;
            state.nextVisualCheck = now + 5L;
            if (changed) {
                state.visual = visual;
            }
        }
        if (!force && !changed && open == state.open && worn == state.worn) {
            return;
        }

        state.open = open;
        state.worn = worn;
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SpiritVisualPacket(player.getUUID(), state.visual, state.open, state.worn));
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // A player who starts seeing another player gets that player's current state at once,
        // instead of waiting for the next change.
        if (event.getTarget() instanceof ServerPlayer target
                && event.getEntity() instanceof ServerPlayer viewer) {
            State state = STATES.get(target);
            if (state != null) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                        new SpiritVisualPacket(target.getUUID(), state.visual, state.open, state.worn));
            }
        }
    }

    /** Re-sends the visual state after a dimension change. */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            State state = STATES.get(player);
            if (state != null) {
                sync(player, state, true);
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        STATES.remove(event.getEntity());
    }

    /**
     * Dropping the state on respawn means the next tick rebuilds it and resends from scratch.
     */
    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        STATES.remove(event.getEntity());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        STATES.clear();
    }

    private SpiritCarryEvents() {
    }
}

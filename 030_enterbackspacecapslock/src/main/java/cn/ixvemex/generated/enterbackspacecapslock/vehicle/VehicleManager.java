/*
 * Binds the entity a player is riding into an NBT snapshot that can later be summoned near the
 * player, retracted into storage, and shared among several players. Each binding exists twice: as
 * a per-player copy in VehicleAttachments and as a server-wide record in VehicleWorldData keyed by
 * sharedId. mergeRuntime, updateSharedRuntime and updateSharedMembers copy snapshot, entity ids,
 * presence, owner and members from the record into the copies. Static maps keep cooldowns per
 * sharedId, open share requests and rejection timeouts in memory, apart from the saved world data.
 * Game events drive presence: a login reconciles the player's copies with the registry, removals
 * of an entity mark its bindings LOST, and each server tick flips tracked bindings between ACTIVE
 * and TEMPORARILY_OFFLINE. Leads are never kept in a snapshot; they are counted under
 * PENDING_LEASH_KEY and dropped as items later.
 */
package cn.ixvemex.generated.enterbackspacecapslock.vehicle;

import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleAttachments;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleBinding;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleMember;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehiclePassenger;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehiclePresence;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleStore;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleWorldData;
import cn.ixvemex.generated.enterbackspacecapslock.network.VehicleNetworking;
import cn.ixvemex.generated.enterbackspacecapslock.network.VehiclePayloads;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enter_backspace_capslock")
public final class VehicleManager {
    /** NBT key holding the number of leads held back from a stored snapshot. */
    static final String PENDING_LEASH_KEY = "VehiclePendingLeashes";
    /** Upper bound for the stored lead count. */
    private static final int MAX_KEPT_LEASHES = 64;
    /**
     * Set after each successful summon or retract and keyed by sharedId, so every holder of the
     * same vehicle waits the same 100 ticks, which is 5 seconds at 20 ticks per second.
     */
    private static final long SHARED_COOLDOWN_TICKS = 100L;
    /**
     * 20 * 60 * 5 = 6000 ticks, five minutes at 20 ticks per second, during which a rejected
     * requester cannot ask again for the same shared vehicle.
     */
    private static final long DENIED_REQUEST_TICKS = 20L * 60L * 5L;
    /**
     * Maps a sharedId to the server tick from which summon and retract are allowed again; entries
     * are overwritten but never removed, and an absent key reads as 0, which is always ready.
     */
    private static final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    /**
     * Open share requests keyed by a random request id; decideShare removes an entry before it
     * checks anything, and this class removes entries nowhere else.
     */
    private static final Map<UUID, ShareRequestData> requests = new ConcurrentHashMap<>();
    /**
     * Maps requestKey(sharedId, requester) to the tick until which that requester may not ask
     * again; only a rejection in decideShare writes an entry.
     */
    private static final Map<UUID, Long> deniedRequests = new ConcurrentHashMap<>();
    /**
     * When false, bind refuses new bindings; every other action in this class ignores the flag.
     */
    private static boolean playerBindingEnabled = true;

    /**
     * One pending request: the shared vehicle, the player who asked and the owner who must decide,
     * plus the tick at which it was created.
     */
    private record ShareRequestData(UUID id, UUID sharedId, UUID requester, UUID owner, long createdAt) {}

    private VehicleManager() {}

    // Presence tracking hangs on the game's events: a login merges into the registry, an entity
    // leaving its level may be lost, and each server tick checks the tracked entities.
    @SubscribeEvent
    public static void loggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Other entity types on this event are ignored; only server-side players are reconciled.
        if (event.getEntity() instanceof ServerPlayer player) onPlayerLoggedIn(player);
    }

    @SubscribeEvent
    public static void entityLeave(EntityLeaveLevelEvent event) {
        // Receives every leaving entity; onEntityLeave itself filters by level type and removal
        // reason.
        onEntityLeave(event.getEntity());
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Filtering on the END phase makes the presence refresh run once per tick instead of once
        // per phase.
        if (event.phase == TickEvent.Phase.END) refreshPresence(event.getServer());
    }

    /**
     * Gets or creates the saved registry from m_129783_()'s data storage; returns null when there
     * is no server or that level is null, and every caller then skips registry reads and writes.
     */
    private static VehicleWorldData worldData(MinecraftServer server) {
        if (server == null || server.m_129783_() == null) return null;
        return server.m_129783_().m_8895_().m_164861_(
            VehicleWorldData::load, VehicleWorldData::create, VehicleWorldData.dataName());
    }

    /**
     * For each local binding, looks up the registry record by sharedId and either seeds the
     * registry, drops a revoked copy, or pulls the shared runtime state and members into the copy.
     * remove and replace return new store values, so the loop keeps walking the bindings read at
     * the start and the result is written once at the end.
     */
    public static void onPlayerLoggedIn(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        VehicleWorldData data = worldData(server);
        // Without a registry nothing is reconciled and the stored copies stay unchanged.
        if (data == null) return;
        VehicleStore store = VehicleAttachments.get(player);
        for (VehicleBinding binding : store.bindings()) {
            VehicleBinding shared = data.find(binding.sharedId());
            if (shared == null) {
                data.put(binding, true); // migrate old per-player bindings into the server registry
                continue;
            }
            // Keeps the local id, name and favorite flag while snapshot, entity ids, passengers,
            // presence, owner and members come from the registry.
            VehicleBinding merged = mergeRuntime(binding, shared);
            // A holder missing from a non-empty member list while its own copy still lists it was
            // revoked meanwhile and loses the local copy; any other holder missing from the list
            // is added to both the registry and the local copy.
            if (!shared.hasMember(player.m_20148_())) {
                // E.g. registry members [A, C] and player B whose copy lists B: B was revoked and
                // the copy is dropped. Registry members [] or a copy that never listed B: B is
                // appended instead.
                if (!shared.members().isEmpty() && binding.hasMember(player.m_20148_())) {
                    store = store.remove(binding.id());
                    continue;
                }
                List<VehicleMember> members = new ArrayList<>(shared.members());
                members.add(new VehicleMember(player.m_20148_(), player.m_36316_().getName()));
                merged = merged.withMembers(members);
                // The registry gets the enlarged list before the local copy, so other members
                // reconciled later also see this player.
                data.update(shared.withMembers(members));
            }
            // Only copies that differ are replaced; an already synced binding leaves its entry
            // untouched.
            if (!merged.equals(binding)) store = store.replace(merged);
        }
        // Written back even when no binding changed.
        VehicleAttachments.set(player, store);
    }

    /**
     * Gives the player a local copy of a shared record unless one with that sharedId is already
     * held. The copy gets a new local id and favorite false, and the member list gains the player
     * if absent; updateSharedMembers then writes that list to the registry and every online
     * holder's copy.
     */
    private static void addSharedBinding(ServerPlayer player, VehicleBinding shared) {
        VehicleStore store = VehicleAttachments.get(player);
        if (store.bindings().stream().anyMatch(b -> b.sharedId().equals(shared.sharedId()))) return;
        List<VehicleMember> members = new ArrayList<>(shared.members());
        if (!shared.hasMember(player.m_20148_()))
            members.add(new VehicleMember(player.m_20148_(), player.m_36316_().getName()));
        VehicleBinding copy = new VehicleBinding(UUID.randomUUID(), shared.name(), shared.entityType(), shared.snapshot(),
            shared.rotation(), shared.sourceEntity(), shared.summonedEntity(), false, shared.passengers(),
            shared.presence(), shared.sharedId(), shared.ownerId(), members);
        VehicleAttachments.set(player, store.add(copy));
        updateSharedMembers(player.m_20194_(), shared.sharedId(), members);
    }

    /**
     * Binds the entity the player is currently riding. The checks run in order: server side,
     * binding enabled, entity found, being ridden by this player, not the player, and its type
     * passing m_20584_(); then duplicates among the player's own bindings, then a server-wide
     * lookup that turns the call into a share request when the entity is already held.
     */
    public static void bind(Player player, int entityId) {
        if (!(player instanceof ServerPlayer serverPlayer) || !(player.m_9236_() instanceof ServerLevel level)) return;
        if (!playerBindingEnabled) {
            message(player, "vehicle.message.binding_disabled");
            return;
        }
        Entity vehicle = level.m_6815_(entityId);
        if (vehicle == null || player.m_20202_() != vehicle || vehicle == player || !vehicle.m_6095_().m_20584_()) {
            message(player, "vehicle.message.bind_fail");
            return;
        }
        VehicleStore store = VehicleAttachments.get(player);
        // Matches both the original entity and one summoned from a binding, so riding a summoned
        // copy cannot create a second binding for it.
        for (VehicleBinding old : store.bindings()) {
            if ((old.sourceEntity() != null && old.sourceEntity().equals(vehicle.m_20148_()))
                || (old.summonedEntity() != null && old.summonedEntity().equals(vehicle.m_20148_()))) {
                message(player, "vehicle.message.already_bound");
                return;
            }
        }
        // The snapshot has Passengers, Leash, the pending count and UUID removed; see snapshotOf.
        CompoundTag snapshot = snapshotOf(vehicle);
        String type = EntityType.m_20613_(vehicle.m_6095_()).toString();
        String name = vehicle.m_7755_().getString();
        // A blank display name falls back to the part after the colon of the type id, e.g.
        // "minecraft:boat" gives "boat"; an id without a colon is kept whole because indexOf
        // returns -1 and substring(0) follows.
        if (name.isBlank()) name = type.substring(type.indexOf(':') + 1);
        // Capture the serializable passengers other than the binding player.
        List<VehiclePassenger> passengers = new ArrayList<>();
        for (Entity passenger : vehicle.m_20197_()) {
            // The count reported to the player covers only captured passengers, since entries
            // whose type fails m_20584_() are skipped here.
            if (passenger == player || !passenger.m_6095_().m_20584_()) continue;
            CompoundTag passengerSnapshot = snapshotOf(passenger);
            // Each record gets its own random id and keeps the live passenger's UUID; the trailing
            // null is filled by summonPassengers.
            passengers.add(new VehiclePassenger(
                UUID.randomUUID(),
                EntityType.m_20613_(passenger.m_6095_()).toString(),
                passengerSnapshot,
                passenger.m_20148_(),
                null));
        }
        // Searches the registry first, then every online player's copies, for a record whose
        // source or summoned id is this entity.
        VehicleBinding existing = findSharedBindingByEntity(player.m_20194_(), vehicle.m_20148_());
        if (existing != null) {
            ServerPlayer firstOwner = findSharedOwner(player.m_20194_(), existing.sharedId());
            // The recorded ownerId wins; without one, the first online player holding the sharedId
            // is used; with neither, ownerId stays null. An owner riding their own shared vehicle
            // returns here with no message.
            UUID ownerId = existing.ownerId() != null ? existing.ownerId() : firstOwner == null ? null : firstOwner.m_20148_();
            if (ownerId != null && ownerId.equals(player.m_20148_())) return;
            // Legacy shared bindings have no owner to ask, so the binder joins them immediately.
            VehicleWorldData existingData = worldData(player.m_20194_());
            if (existingData != null && existingData.isLegacy(existing.sharedId())) {
                addSharedBinding(serverPlayer, existing);
                message(player, "vehicle.message.legacy_joined", existing.name());
                return;
            }
            // Another player already shares this entity: prompt this player to ask its owner for access.
            VehicleNetworking.sendToPlayer(serverPlayer, new VehiclePayloads.SharePrompt(
                existing.sharedId(), ownerId == null ? player.m_20148_() : ownerId,
                ownerId == null ? "未知玩家" : ownerName(player.m_20194_(), ownerId), existing.name()));
            return;
        }
        // A new binding starts ACTIVE with the vehicle's UUID as both source and sharedId, the
        // rotation from m_146908_(), no summoned id, favorite false, and the binder as owner and
        // sole member.
        VehicleBinding binding = new VehicleBinding(UUID.randomUUID(), name, type, snapshot, vehicle.m_146908_(),
            vehicle.m_20148_(), null, false, passengers, VehiclePresence.ACTIVE, vehicle.m_20148_(), player.m_20148_(),
            List.of(new VehicleMember(player.m_20148_(), player.m_36316_().getName())));
        VehicleAttachments.set(player, store.add(binding));
        VehicleWorldData data = worldData(player.m_20194_());
        // With no registry the binding lives only in the player's store.
        if (data != null) data.put(binding, false);
        VehicleJadeCompat.refresh(vehicle, binding.members());
        message(player, passengers.isEmpty() ? "vehicle.message.bound" : "vehicle.message.bound_with_passengers", name, passengers.size());
    }

    /**
     * Unbinds the vehicle the player is riding; only the player's own copy counts, found by the
     * entity's UUID as source or summoned id.
     */
    public static void unbind(Player player, int entityId) {
        if (!(player instanceof ServerPlayer serverPlayer) || !(player.m_9236_() instanceof ServerLevel level)) return;
        Entity vehicle = level.m_6815_(entityId);
        if (vehicle == null || player.m_20202_() != vehicle) {
            message(player, "vehicle.message.unbind_fail");
            return;
        }
        VehicleStore store = VehicleAttachments.get(player);
        VehicleBinding match = null;
        for (VehicleBinding binding : store.bindings()) {
            if ((binding.sourceEntity() != null && binding.sourceEntity().equals(vehicle.m_20148_()))
                || (binding.summonedEntity() != null && binding.summonedEntity().equals(vehicle.m_20148_()))) {
                match = binding;
                break;
            }
        }
        if (match == null) {
            message(player, "vehicle.message.not_bound");
            return;
        }
        // The last holder gets the stored contents back first; if that fails, the binding stays unchanged.
        VehicleBinding effective = effectiveBinding(serverPlayer, match);
        if (isLastHolder(serverPlayer, effective) && !releaseSnapshotContents(serverPlayer, effective)) return;
        VehicleAttachments.set(player, store.remove(match.id()));
        // Takes the player out of the member list: the shared record is deleted when nobody is
        // left, and the first remaining member becomes owner when the owner leaves.
        removeSharedMember(serverPlayer, effective);
        message(player, "vehicle.message.unbound", match.name());
    }

    /**
     * Cancels a binding by its local id with no riding requirement; the shared bookkeeping after
     * the release matches removeSharedMember.
     */
    public static void cancelBinding(Player player, UUID id) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        VehicleStore store = VehicleAttachments.get(player);
        VehicleBinding binding = store.find(id);
        if (binding == null) return;
        VehicleBinding effective = effectiveBinding(serverPlayer, binding);
        // Reconstruct from the effective shared snapshot before dropping the local binding, so a failed
        // release or obstructed respawn leaves every record, passenger source, and temporary leash intact.
        if (isLastHolder(serverPlayer, effective) && !releaseSnapshotContents(serverPlayer, effective)) return;
        VehicleAttachments.set(player, store.remove(id));
        if (effective.sharedId() != null) {
            // The player is filtered out of the effective (registry) member list, not the local
            // copy's list.
            List<VehicleMember> members = effective.members().stream().filter(m -> !m.id().equals(player.m_20148_())).toList();
            if (members.isEmpty()) {
                VehicleWorldData data = worldData(serverPlayer.m_20194_());
                if (data != null) data.remove(effective.sharedId());
            } else {
                UUID nextOwner = effective.ownerId();
                // E.g. members [A, B] with owner A and A cancelling gives members [B] and owner B;
                // B cancelling instead gives [A] with owner A kept.
                if (player.m_20148_().equals(nextOwner)) nextOwner = members.get(0).id();
                updateSharedMembers(serverPlayer.m_20194_(), effective.sharedId(), members, nextOwner);
            }
        }
        message(player, "vehicle.message.binding_cancelled", binding.name());
    }

    public static void rename(Player player, UUID id, String requested) {
        if (!(player instanceof ServerPlayer)) return;
        VehicleStore store = VehicleAttachments.get(player);
        VehicleBinding binding = store.find(id);
        if (binding == null) return;
        // Control characters are removed before trimming, e.g. " Car\n " becomes "Car"; an
        // all-blank result keeps the old name.
        String name = requested.replaceAll("[\\p{Cntrl}]", "").trim();
        if (name.isBlank()) name = binding.name();
        // Cut to the first 32 characters; only this player's copy is renamed, and other holders
        // keep their own names because mergeRuntime keeps the local name.
        if (name.length() > 32) name = name.substring(0, 32);
        VehicleAttachments.set(player, store.replace(binding.withName(name)));
        message(player, "vehicle.message.renamed", name);
    }

    public static void favorite(Player player, UUID id) {
        if (!(player instanceof ServerPlayer)) return;
        VehicleStore store = VehicleAttachments.get(player);
        VehicleBinding binding = store.find(id);
        if (binding == null) return;
        // Only the local copy flips; mergeRuntime keeps the local favorite flag, so shared updates
        // never reset it.
        VehicleAttachments.set(player, store.replace(binding.withFavorite(!binding.favorite())));
    }

    /**
     * Spawns the vehicle from its stored snapshot in front of the player. In order: membership
     * check, merge with the registry record, shared cooldown, LOST refusal, refusal while a
     * summoned or source entity is still found, spawn and placement; only after a successful spawn
     * are the records, cooldown and leads updated.
     */
    public static void summon(Player player, UUID id) {
        if (!(player instanceof ServerPlayer serverPlayer) || !(player.m_9236_() instanceof ServerLevel level)) return;
        VehicleStore store = VehicleAttachments.get(player);
        VehicleBinding binding = store.find(id);
        VehicleWorldData data = worldData(serverPlayer.m_20194_());
        VehicleBinding shared = binding == null || data == null ? null : data.find(binding.sharedId());
        // A copy whose non-empty member list no longer lists this player is ignored without a
        // message; an empty list lets anyone holding the copy summon.
        if (binding == null || (!binding.members().isEmpty() && !binding.hasMember(player.m_20148_()))) return;
        // shared != binding compares references, so any registry record found replaces the local
        // runtime fields.
        if (shared != null && shared != binding) binding = mergeRuntime(binding, shared);
        // Checked per sharedId, so a summon or retract by one holder blocks every holder until the
        // stored tick.
        if (!cooldownReady(player.m_20194_(), binding.sharedId())) {
            message(player, "vehicle.message.cooldown");
            return;
        }
        if (binding.presence() == VehiclePresence.LOST) {
            message(player, "vehicle.message.lost");
            return;
        }
        if (binding.summonedEntity() != null) {
            Entity existing = level.m_8791_(binding.summonedEntity());
            if (existing != null && !existing.m_213877_()) {
                message(player, "vehicle.message.already_summoned");
                return;
            }
            // A summoned entity that is gone is only forgotten once the binding is LOST; any other
            // presence means it may just be unloaded.
            if (binding.presence() != VehiclePresence.LOST) {
                message(player, "vehicle.message.temporarily_offline");
                return;
            }
            binding = binding.clearedSummoned();
        }
        if (binding.sourceEntity() != null) {
            Entity source = level.m_8791_(binding.sourceEntity());
            if (source != null && !source.m_213877_()) {
                message(player, "vehicle.message.retract_first");
                return;
            }
            if (binding.presence() != VehiclePresence.LOST) {
                message(player, "vehicle.message.temporarily_offline");
                return;
            }
            binding = clearPassengerSources(binding.clearedSource());
        }
        // Leash data is stripped before spawning; held-back leads are dropped as items once the spawn succeeds.
        Entity summoned = EntityType.m_20642_(spawnSafeSnapshot(binding.snapshot()), level).orElse(null);
        if (summoned == null) {
            message(player, "vehicle.message.spawn_fail");
            return;
        }
        // Searched before the entity is added to the level; on failure the unspawned entity is
        // discarded and nothing else has changed yet.
        Vec3 target = findSafePosition(serverPlayer, summoned);
        if (target == null) {
            summoned.m_146870_();
            message(player, "vehicle.message.no_space");
            return;
        }
        // The snapshot carries no UUID, so each summon gets a fresh one; that UUID is what becomes
        // summonedEntity.
        summoned.m_20084_(UUID.randomUUID());
        summoned.m_146884_(target);
        // Applies the stored rotation and sets the second angle to 0.0.
        summoned.m_146922_(binding.rotation());
        summoned.m_146926_(0.0F);
        level.m_7967_(summoned);
        VehicleJadeCompat.refresh(summoned, binding.members());
        flash(level, target);
        // Read before the snapshot is rewritten with a count of 0, so held-back leads are handed
        // out once and cannot be claimed again on the next summon.
        int keptLeashes = pendingLeashes(binding.snapshot());
        VehicleBinding updated = binding.withSnapshot(withPendingLeashes(binding.snapshot(), 0))
            .withSummoned(summoned.m_20148_());
        VehicleAttachments.set(player, store.replace(updated));
        if (data != null) data.update(updated);
        // The cooldown starts only here, after a successful spawn; every failure above leaves it
        // unchanged.
        cooldowns.put(binding.sharedId(), player.m_20194_().m_129921_() + SHARED_COOLDOWN_TICKS);
        syncCooldown(player.m_20194_(), binding.sharedId());
        // Pushes the new summoned id to the registry and every online holder's copy; the caller's
        // own copy, already replaced above, is merged again with the same values.
        updateSharedRuntime(player.m_20194_(), binding.sharedId(), updated);
        if (keptLeashes > 0) {
            releasePendingLeashes(serverPlayer, keptLeashes);
            message(player, "vehicle.message.summoned_with_leash", binding.name(), keptLeashes);
        } else {
            message(player, "vehicle.message.summoned", binding.name());
        }
    }

    /**
     * Saves the live vehicle into the snapshot and removes it from the world. The target is the
     * summoned entity, or the original source entity when no summoned id is found in this level.
     */
    public static void retract(Player player, UUID id) {
        if (!(player instanceof ServerPlayer serverPlayer) || !(player.m_9236_() instanceof ServerLevel level)) return;
        VehicleStore store = VehicleAttachments.get(player);
        VehicleBinding binding = store.find(id);
        VehicleWorldData data = worldData(serverPlayer.m_20194_());
        VehicleBinding shared = binding == null || data == null ? null : data.find(binding.sharedId());
        if (binding == null || (!binding.members().isEmpty() && !binding.hasMember(player.m_20148_()))) return;
        if (shared != null && shared != binding) binding = mergeRuntime(binding, shared);
        if (!cooldownReady(player.m_20194_(), binding.sharedId())) {
            message(player, "vehicle.message.cooldown");
            return;
        }
        // Summoned passengers have to be retracted before the vehicle.
        if (hasActivePassengers(binding)) {
            message(player, "vehicle.message.retract_passengers_first");
            return;
        }
        Entity target = findBoundVehicle(level, binding);
        if (target == null || target.m_213877_()) {
            message(player, binding.presence() == VehiclePresence.LOST ? "vehicle.message.not_active" : "vehicle.message.temporarily_offline");
            return;
        }
        flash(level, target.m_20182_());
        // Any lead is removed before saving so the fresh snapshot has none; e.g. 2 leads already
        // pending plus 1 detached gives 3, capped at 64 by withPendingLeashes.
        int detachedLeashes = detachLeash(target);
        int keptLeashes = pendingLeashes(binding.snapshot()) + detachedLeashes;
        CompoundTag latestSnapshot = withPendingLeashes(snapshotOf(target), keptLeashes);
        VehicleBinding updatedBinding = binding.withSnapshot(latestSnapshot)
            .clearedSummoned().clearedSource().withPresence(VehiclePresence.RETRACTED);
        if (data != null) {
            data.clearRetractor(binding.sharedId());
            data.update(updatedBinding);
        }
        updateSharedRuntime(player.m_20194_(), binding.sharedId(), updatedBinding);
        // The entity is discarded only after the registry and every copy hold the new snapshot.
        target.m_146870_();
        cooldowns.put(binding.sharedId(), player.m_20194_().m_129921_() + SHARED_COOLDOWN_TICKS);
        syncCooldown(player.m_20194_(), binding.sharedId());
        // Only leads detached now are reported; earlier pending ones stay in the snapshot until
        // the next summon.
        if (detachedLeashes > 0) {
            message(player, "vehicle.message.retracted_with_leash", binding.name(), detachedLeashes);
        } else {
            message(player, "vehicle.message.retracted", binding.name());
        }
    }

    /**
     * Spawns every stored passenger onto the vehicle this binding summoned; an original source
     * entity does not count, only summonedEntity is checked.
     */
    public static void summonPassengers(Player player, UUID id) {
        if (!(player instanceof ServerPlayer serverPlayer) || !(player.m_9236_() instanceof ServerLevel level)) return;
        VehicleStore store = VehicleAttachments.get(player);
        VehicleBinding binding = store.find(id);
        if (binding == null || binding.passengers().isEmpty()) return;
        // Reads the caller's local copy, not the registry record.
        if (binding.summonedEntity() == null) {
            message(player, "vehicle.message.summon_vehicle_first");
            return;
        }
        Entity vehicle = level.m_8791_(binding.summonedEntity());
        if (vehicle == null || vehicle.m_213877_()) {
            message(player, "vehicle.message.summon_vehicle_first");
            return;
        }
        if (hasActivePassengers(binding)) {
            message(player, "vehicle.message.passengers_already_summoned");
            return;
        }

        // Create the whole layer before recording any runtime ID. If a spawn reveals a missing/corrupt
        // passenger type, discard the partial layer and leave the stored passenger snapshots inactive.
        List<VehiclePassenger> updated = new ArrayList<>();
        List<Entity> spawned = new ArrayList<>();
        int keptLeashes = 0;
        for (VehiclePassenger passengerData : binding.passengers()) {
            Entity passenger = EntityType.m_20642_(spawnSafeSnapshot(passengerData.snapshot()), level).orElse(null);
            if (passenger == null) {
                for (Entity entity : spawned) entity.m_146870_();
                message(player, "vehicle.message.passenger_spawn_fail");
                return;
            }
            passenger.m_20084_(UUID.randomUUID());
            // Each passenger is placed at the vehicle's position and facing before the forced
            // mount.
            passenger.m_146884_(vehicle.m_20182_());
            passenger.m_146922_(vehicle.m_146908_());
            passenger.m_146926_(0.0F);
            level.m_7967_(passenger);
            // Forced riding can still fail; then the partial layer is discarded, not committed.
            if (!passenger.m_7998_(vehicle, true)) {
                passenger.m_146870_();
                for (Entity entity : spawned) entity.m_146870_();
                message(player, "vehicle.message.passenger_spawn_fail");
                return;
            }
            spawned.add(passenger);
            // Pending lead counts are summed over all passengers and each stored record is
            // rewritten with 0.
            keptLeashes += pendingLeashes(passengerData.snapshot());
            updated.add(passengerData
                .withSnapshot(withPendingLeashes(passengerData.snapshot(), 0))
                .clearedSource().withSummoned(passenger.m_20148_()));
        }
        // Runtime ids are written only after every passenger spawned and mounted, so a failure
        // leaves the stored records inactive. They go to the shared record, which summon and
        // retract read, and to every member's copy.
        binding = binding.withPassengers(updated);
        updateSharedRuntime(player.m_20194_(), binding.sharedId(), binding);
        flash(level, vehicle.m_20182_());
        if (keptLeashes > 0) {
            releasePendingLeashes(serverPlayer, keptLeashes);
            message(player, "vehicle.message.passengers_summoned_with_leash", spawned.size(), keptLeashes);
        } else {
            message(player, "vehicle.message.passengers_summoned", spawned.size());
        }
    }

    /**
     * Saves and removes each passenger that can still be found and leaves the stored snapshot as
     * is for any that cannot; runtime ids are cleared on every record either way.
     */
    public static void retractPassengers(Player player, UUID id) {
        if (!(player instanceof ServerPlayer) || !(player.m_9236_() instanceof ServerLevel level)) return;
        VehicleStore store = VehicleAttachments.get(player);
        VehicleBinding binding = store.find(id);
        if (binding == null || binding.passengers().isEmpty()) return;
        if (!hasActivePassengers(binding)) {
            message(player, "vehicle.message.passengers_not_active");
            return;
        }
        List<VehiclePassenger> updated = new ArrayList<>();
        // The flash starts at the player's position and moves to the last passenger found.
        Vec3 flashPosition = player.m_20182_();
        int detachedLeashes = 0;
        for (VehiclePassenger passengerData : binding.passengers()) {
            Entity passenger = findPassenger(level, passengerData);
            VehiclePassenger latestPassenger = passengerData;
            if (passenger != null && !passenger.m_213877_()) {
                flashPosition = passenger.m_20182_();
                int detached = detachLeash(passenger);
                detachedLeashes += detached;
                int kept = pendingLeashes(passengerData.snapshot()) + detached;
                latestPassenger = passengerData
                    .withSnapshot(withPendingLeashes(snapshotOf(passenger), kept));
                passenger.m_146870_();
            }
            updated.add(latestPassenger.clearedRuntimeState());
        }
        updateSharedRuntime(player.m_20194_(), binding.sharedId(), binding.withPassengers(updated));
        flash(level, flashPosition);
        if (detachedLeashes > 0) {
            message(player, "vehicle.message.passengers_retracted_with_leash", detachedLeashes);
        } else {
            message(player, "vehicle.message.passengers_retracted");
        }
    }

    /**
     * Saves the entity into a new tag, then removes entries that must not be restored on spawn;
     * the type id is written under "id" so the tag names its own entity type.
     */
    private static CompoundTag snapshotOf(Entity entity) {
        CompoundTag snapshot = new CompoundTag();
        entity.m_20240_(snapshot);
        snapshot.m_128473_("Passengers"); // passengers are stored separately
        snapshot.m_128473_("Leash"); // leads are tracked as a count instead
        snapshot.m_128473_(PENDING_LEASH_KEY);
        snapshot.m_128473_("UUID"); // a fresh UUID is assigned on every spawn
        snapshot.m_128359_("id", EntityType.m_20613_(entity.m_6095_()).toString());
        return snapshot;
    }

    private static int detachLeash(Entity entity) {
        // Checks both the live leash state and the saved Leash tag; the lead is dropped without an item.
        if (entity instanceof Mob mob) {
            // A save probe also catches a lead held only in the Leash tag when m_21523_() is
            // false; returns 1 or 0, so one lead counts per Mob and other entities never count.
            CompoundTag probe = new CompoundTag();
            mob.m_20240_(probe);
            if (mob.m_21523_() || probe.m_128441_("Leash")) {
                mob.m_21455_(true, false);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Clamps the stored count to 0..64, e.g. a stored 70 reads as 64 and -3 reads as 0.
     */
    static int pendingLeashes(CompoundTag snapshot) {
        return Math.max(0, Math.min(MAX_KEPT_LEASHES, snapshot.m_128451_(PENDING_LEASH_KEY)));
    }

    /**
     * Works on a copy and leaves the caller's tag untouched; a count of 0 or less removes the key
     * instead of writing 0, and larger counts are capped at 64.
     */
    static CompoundTag withPendingLeashes(CompoundTag snapshot, int count) {
        CompoundTag copy = snapshot.m_6426_();
        if (count > 0) copy.m_128405_(PENDING_LEASH_KEY, Math.min(MAX_KEPT_LEASHES, count));
        else copy.m_128473_(PENDING_LEASH_KEY);
        return copy;
    }

    /**
     * Both lead entries are removed so a spawned entity never arrives leashed; the count stays in
     * the stored record until it is released.
     */
    public static CompoundTag spawnSafeSnapshot(CompoundTag snapshot) {
        CompoundTag copy = snapshot.m_6426_();
        copy.m_128473_("Leash");
        copy.m_128473_(PENDING_LEASH_KEY);
        return copy;
    }

    /**
     * Drops count leads at the player's position in stacks of at most 64, e.g. 70 gives one stack
     * of 64 and one of 6; a count of 0 or less, or a non-server level, drops nothing.
     */
    private static void releasePendingLeashes(ServerPlayer player, int count) {
        if (count <= 0 || !(player.m_9236_() instanceof ServerLevel level)) return;
        int stackSize = 64;
        for (int left = count; left > 0; left -= stackSize) {
            ItemEntity drop = new ItemEntity(level, player.m_20185_(), player.m_20186_() + 0.1D, player.m_20189_(),
                new ItemStack(Items.f_42655_, Math.min(stackSize, left)));
            drop.m_32061_();
            drop.m_20256_(Vec3.f_82478_);
            level.m_7967_(drop);
        }
    }

    /**
     * Clears the source id on every passenger record while keeping their snapshots and other
     * fields.
     */
    private static VehicleBinding clearPassengerSources(VehicleBinding binding) {
        List<VehiclePassenger> cleared = new ArrayList<>();
        for (VehiclePassenger passenger : binding.passengers()) cleared.add(passenger.clearedSource());
        return binding.withPassengers(cleared);
    }

    /**
     * True when any passenger record reports active(); retract, summonPassengers and
     * retractPassengers all gate on it.
     */
    private static boolean hasActivePassengers(VehicleBinding binding) {
        return binding.passengers().stream().anyMatch(VehiclePassenger::active);
    }

    /**
     * Prefers the summoned entity and falls back to the source only when no summoned id resolves;
     * both lookups use this level only.
     */
    private static Entity findBoundVehicle(ServerLevel level, VehicleBinding binding) {
        Entity target = binding.summonedEntity() == null ? null : level.m_8791_(binding.summonedEntity());
        if (target == null && binding.sourceEntity() != null) target = level.m_8791_(binding.sourceEntity());
        return target;
    }

    /**
     * Same lookup order as findBoundVehicle, applied to one passenger record.
     */
    private static Entity findPassenger(ServerLevel level, VehiclePassenger passenger) {
        Entity target = passenger.summonedEntity() == null ? null : level.m_8791_(passenger.summonedEntity());
        if (target == null && passenger.sourceEntity() != null) target = level.m_8791_(passenger.sourceEntity());
        return target;
    }

    /**
     * Tries spots 2.5 blocks ahead along the horizontal look direction in rings 0..3: ring r tests
     * sideways offsets -r..r at height r*0.5, so 1+3+5+7 = 16 candidates. Returns the first where
     * the moved box passes m_45756_, or null.
     */
    private static Vec3 findSafePosition(ServerPlayer player, Entity entity) {
        Vec3 look = player.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal part; +Z is used then, so the
        // normalisation below never divides by a near-zero length.
        if (horizontal.m_82556_() < 1.0E-3D) horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        horizontal = horizontal.m_82541_();
        // The horizontal perpendicular to the look direction, used for the sideways offsets.
        Vec3 right = new Vec3(-horizontal.f_82481_, 0.0D, horizontal.f_82479_);
        Vec3 base = player.m_20182_().m_82549_(horizontal.m_82490_(2.5D));
        for (int ring = 0; ring <= 3; ring++) {
            for (int side = -ring; side <= ring; side++) {
                Vec3 p = base.m_82549_(right.m_82490_(side)).m_82520_(0.0D, ring * 0.5D, 0.0D);
                // Shifts the entity's current box by the offset from its own position to the
                // candidate, so the test uses the entity's real shape at p.
                AABB box = entity.m_20191_().m_82383_(p.m_82546_(entity.m_20182_()));
                if (player.m_9236_().m_45756_(entity, box)) return p;
            }
        }
        return null;
    }

    /**
     * Checks the rejection timeout, resolves the owner (recorded ownerId if online, otherwise the
     * first online holder) and stores a request; the owner receives accept and reject buttons that
     * run the share command with the request id and true or false.
     */
    public static void requestShare(Player player, UUID sharedId) {
        if (!(player instanceof ServerPlayer requester)) return;
        long now = requester.m_20194_().m_129921_();
        UUID deniedKey = requestKey(sharedId, requester.m_20148_());
        if (now < deniedRequests.getOrDefault(deniedKey, 0L)) {
            message(player, "vehicle.message.share_denied_cooldown");
            return;
        }
        VehicleBinding binding = findSharedBinding(requester.m_20194_(), sharedId);
        if (binding == null) return;
        ServerPlayer owner = binding.ownerId() == null
            ? findSharedOwner(requester.m_20194_(), sharedId)
            : requester.m_20194_().m_6846_().m_11259_(binding.ownerId());
        // Nothing is stored or sent when the owner is offline or the requester is the owner.
        if (owner == null || owner.m_20148_().equals(requester.m_20148_())) return;
        UUID requestId = UUID.randomUUID();
        requests.put(requestId, new ShareRequestData(requestId, sharedId, requester.m_20148_(), owner.m_20148_(), now));
        // 0x55FF55 colours the accept button green and 0xFF5555 colours the reject button red.
        Component accept = Component.m_237113_("[同意]").m_130938_(style -> style.m_178520_(0x55FF55)
            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/vcsummon share " + requestId + " true")));
        Component reject = Component.m_237113_("[拒绝]").m_130938_(style -> style.m_178520_(0xFF5555)
            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/vcsummon share " + requestId + " false")));
        owner.m_213846_(Component.m_237113_(requester.m_36316_().getName() + "向您发送了载具绑定申请，")
            .m_7220_(accept).m_7220_(Component.m_237113_(" ")).m_7220_(reject));
        message(player, "vehicle.message.share_sent", owner.m_36316_().getName());
    }

    /**
     * The request is removed before the owner check, so each id is decided once; another player
     * using the id consumes it too and is told it expired.
     */
    public static void decideShare(Player player, UUID requestId, boolean accepted) {
        if (!(player instanceof ServerPlayer owner)) return;
        ShareRequestData request = requests.remove(requestId);
        if (request == null || !request.owner().equals(owner.m_20148_())) {
            message(player, "vehicle.message.share_expired");
            return;
        }
        ServerPlayer requester = owner.m_20194_().m_6846_().m_11259_(request.requester());
        VehicleBinding source = findSharedBinding(owner.m_20194_(), request.sharedId());
        if (!accepted) {
            // A rejection blocks this requester on this vehicle for 6000 ticks, even when the
            // requester is offline.
            deniedRequests.put(requestKey(request.sharedId(), request.requester()),
                owner.m_20194_().m_129921_() + DENIED_REQUEST_TICKS);
            if (requester != null) {
                message(requester, "vehicle.message.share_rejected", owner.m_36316_().getName());
            }
            return;
        }
        if (source == null || requester == null) {
            if (requester != null) message(requester, "vehicle.message.owner_offline");
            return;
        }
        if (source.hasMember(requester.m_20148_())) return; // an older duplicate acceptance must not mutate the shared registry
        List<VehicleMember> members = new ArrayList<>(source.members());
        // An empty list is seeded with the deciding owner first, so the result always holds the
        // owner and the requester.
        if (members.isEmpty()) members.add(new VehicleMember(owner.m_20148_(), owner.m_36316_().getName()));
        VehicleMember newMember = new VehicleMember(requester.m_20148_(), requester.m_36316_().getName());
        // Drops any stale entry for the requester before appending, so the list never lists them
        // twice.
        members.removeIf(member -> member.id().equals(requester.m_20148_()));
        members.add(newMember);
        updateSharedMembers(owner.m_20194_(), source.sharedId(), members);
        // Re-read after the update so the new copy carries the snapshot and owner now in the
        // registry or copies.
        VehicleBinding shared = findSharedBinding(owner.m_20194_(), source.sharedId());
        if (shared != null) {
            VehicleBinding copy = new VehicleBinding(UUID.randomUUID(), shared.name(), shared.entityType(),
                shared.snapshot(), shared.rotation(), shared.sourceEntity(), shared.summonedEntity(), false,
                shared.passengers(), shared.presence(), shared.sharedId(), shared.ownerId(), members);
            VehicleAttachments.set(requester, VehicleAttachments.get(requester).add(copy));
        }
        message(owner, "vehicle.message.share_accepted_owner", requester.m_36316_().getName());
        // When the record is gone the requester gets no copy and an empty name in the message.
        message(requester, "vehicle.message.share_accepted", shared == null ? "" : shared.name());
    }

    /**
     * Only the owner per the caller's own copy may revoke, and never themselves. The filtered list
     * goes to the registry and every online holder; an online revoked player loses their copy now,
     * an offline one at next login through the revoked-member check in onPlayerLoggedIn.
     */
    public static void revokeMember(Player player, UUID bindingId, UUID memberId) {
        if (!(player instanceof ServerPlayer owner)) return;
        VehicleBinding binding = VehicleAttachments.get(owner).find(bindingId);
        if (binding == null || !binding.isOwner(owner.m_20148_()) || memberId.equals(owner.m_20148_())) return;
        List<VehicleMember> members = binding.members().stream().filter(m -> !m.id().equals(memberId)).toList();
        updateSharedMembers(owner.m_20194_(), binding.sharedId(), members);
        ServerPlayer removed = owner.m_20194_().m_6846_().m_11259_(memberId);
        if (removed != null) {
            VehicleStore removedStore = VehicleAttachments.get(removed);
            VehicleBinding removedBinding = removedStore.bindings().stream().filter(b -> b.sharedId().equals(binding.sharedId())).findFirst().orElse(null);
            if (removedBinding != null) VehicleAttachments.set(removed, removedStore.remove(removedBinding.id()));
            message(removed, "vehicle.message.share_revoked", binding.name(), owner.m_36316_().getName());
        }
    }

    public static boolean playerBindingEnabled() { return playerBindingEnabled; }
    public static void setPlayerBindingEnabled(boolean enabled) { playerBindingEnabled = enabled; }

    /**
     * With a null name tries every binding, keeping any whose release fails, and returns how many
     * were removed; with a name handles only the first case-insensitive match. The snapshot
     * contents are released only when the player is the last holder.
     */
    public static int clearPlayer(ServerPlayer player, String requestedName) {
        VehicleStore store = VehicleAttachments.get(player);
        if (requestedName == null) {
            int count = 0;
            // Iterates a fixed copy because each removal writes a new store.
            for (VehicleBinding binding : List.copyOf(store.bindings())) {
                VehicleBinding effective = effectiveBinding(player, binding);
                if (!isLastHolder(player, effective) || releaseSnapshotContents(player, effective)) {
                    // Reloaded so each removal builds on the store as last written rather than on
                    // the value read before the loop.
                    store = VehicleAttachments.get(player);
                    VehicleAttachments.set(player, store.remove(binding.id()));
                    removeSharedMember(player, effective);
                    count++;
                }
            }
            if (count > 0) message(player, "vehicle.message.all_unbound");
            return count;
        }
        // equalsIgnoreCase, so "Boat" finds a binding named "boat"; only the first match is
        // removed.
        VehicleBinding found = store.bindings().stream().filter(b -> b.name().equalsIgnoreCase(requestedName)).findFirst().orElse(null);
        if (found == null) return 0;
        VehicleBinding effective = effectiveBinding(player, found);
        if (isLastHolder(player, effective) && !releaseSnapshotContents(player, effective)) return 0;
        VehicleAttachments.set(player, store.remove(found.id()));
        removeSharedMember(player, effective);
        message(player, "vehicle.message.named_unbound", found.name());
        return 1;
    }

    /**
     * Joins an existing shared vehicle by name and returns 1, or 0 when no online player holds a
     * binding with that name or the player already holds that sharedId; the lookup skips the
     * registry.
     */
    public static int bindByName(ServerPlayer player, String vehicleName) {
        VehicleBinding binding = findSharedBindingByName(player.m_20194_(), vehicleName);
        if (binding == null) return 0;
        if (VehicleAttachments.get(player).bindings().stream().anyMatch(b -> b.sharedId().equals(binding.sharedId()))) return 0;
        List<VehicleMember> members = new ArrayList<>(binding.members());
        if (!binding.hasMember(player.m_20148_())) members.add(new VehicleMember(player.m_20148_(), player.m_36316_().getName()));
        VehicleBinding copy = new VehicleBinding(UUID.randomUUID(), binding.name(), binding.entityType(), binding.snapshot(),
            binding.rotation(), binding.sourceEntity(), binding.summonedEntity(), false, binding.passengers(), binding.presence(),
            binding.sharedId(), binding.ownerId(), members);
        VehicleAttachments.set(player, VehicleAttachments.get(player).add(copy));
        updateSharedMembers(player.m_20194_(), binding.sharedId(), members);
        return 1;
    }

    /**
     * Sends each held binding's remaining cooldown in ticks, clamped below at 0 and cast to int.
     */
    public static void sendCooldowns(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || serverPlayer.m_20194_() == null) return;
        VehicleStore store = VehicleAttachments.get(serverPlayer);
        long now = serverPlayer.m_20194_().m_129921_();
        for (VehicleBinding binding : store.bindings()) {
            long remaining = cooldowns.getOrDefault(binding.sharedId(), 0L) - now;
            VehicleNetworking.sendToPlayer(serverPlayer, new VehiclePayloads.CooldownStatus(binding.sharedId(), (int) Math.max(0, remaining)));
        }
    }

    /**
     * Sends the same remaining time to every online player holding the sharedId; called right
     * after the cooldown is set, so it normally reports 100.
     */
    private static void syncCooldown(MinecraftServer server, UUID sharedId) {
        if (server == null) return;
        long remaining = cooldowns.getOrDefault(sharedId, 0L) - server.m_129921_();
        VehiclePayloads.CooldownStatus payload = new VehiclePayloads.CooldownStatus(sharedId, (int) Math.max(0, remaining));
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (VehicleAttachments.get(player).bindings().stream().anyMatch(binding -> binding.sharedId().equals(sharedId)))
                VehicleNetworking.sendToPlayer(player, payload);
        }
    }

    /**
     * A null server counts as ready, and so does a sharedId with no entry, since the default tick
     * 0 is never in the future.
     */
    private static boolean cooldownReady(MinecraftServer server, UUID sharedId) {
        return server == null || server.m_129921_() >= cooldowns.getOrDefault(sharedId, 0L);
    }

    /**
     * Writes the updated record to the registry, then merges its runtime fields into every online
     * copy with the same sharedId, keeping each copy's id, name and favorite flag.
     */
    private static void updateSharedRuntime(MinecraftServer server, UUID sharedId, VehicleBinding updated) {
        VehicleWorldData data = worldData(server);
        if (data != null) data.update(updated);
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            VehicleStore old = VehicleAttachments.get(p);
            VehicleStore next = old;
            for (VehicleBinding b : old.bindings()) if (b.sharedId().equals(sharedId)) {
                VehicleBinding runtime = mergeRuntime(b, updated);
                next = next.replace(runtime);
            }
            if (next != old) VehicleAttachments.set(p, next);
        }
    }

    /**
     * A name-based UUID from the sharedId text followed by the requester text, so each vehicle and
     * requester pair always maps to the same rejection key.
     */
    private static UUID requestKey(UUID sharedId, UUID requester) {
        return UUID.nameUUIDFromBytes((sharedId.toString() + requester).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Offline or unknown owners get the fallback name string.
     */
    private static String ownerName(MinecraftServer server, UUID id) {
        ServerPlayer p = id == null ? null : server.m_6846_().m_11259_(id);
        return p == null ? "未知玩家" : p.m_36316_().getName();
    }

    /**
     * The first online player in list order holding the sharedId, who need not be the recorded
     * owner.
     */
    private static ServerPlayer findSharedOwner(MinecraftServer server, UUID sharedId) {
        for (ServerPlayer p : server.m_6846_().m_11314_())
            for (VehicleBinding b : VehicleAttachments.get(p).bindings()) if (b.sharedId().equals(sharedId)) return p;
        return null;
    }

    /**
     * Registry first; the fallback returns any online player's copy, which may hold older runtime
     * fields.
     */
    private static VehicleBinding findSharedBinding(MinecraftServer server, UUID sharedId) {
        VehicleWorldData data = worldData(server);
        VehicleBinding stored = data == null ? null : data.find(sharedId);
        if (stored != null) return stored;
        for (ServerPlayer p : server.m_6846_().m_11314_())
            for (VehicleBinding b : VehicleAttachments.get(p).bindings()) if (b.sharedId().equals(sharedId)) return b;
        return null;
    }

    /**
     * Same order as findSharedBinding: registry, then online copies, matching the entity as either
     * source or summoned id.
     */
    private static VehicleBinding findSharedBindingByEntity(MinecraftServer server, UUID entityId) {
        VehicleWorldData data = worldData(server);
        if (data != null) for (VehicleBinding binding : data.bindings())
            if (entityId.equals(binding.sourceEntity()) || entityId.equals(binding.summonedEntity())) return binding;
        for (ServerPlayer p : server.m_6846_().m_11314_())
            for (VehicleBinding binding : VehicleAttachments.get(p).bindings())
                if (entityId.equals(binding.sourceEntity()) || entityId.equals(binding.summonedEntity())) return binding;
        return null;
    }

    /**
     * Keeps id, name, entity type and favorite from the local copy and takes every other field,
     * sharedId included, from the shared record.
     */
    private static VehicleBinding mergeRuntime(VehicleBinding local, VehicleBinding shared) {
        return new VehicleBinding(local.id(), local.name(), local.entityType(), shared.snapshot(), shared.rotation(),
            shared.sourceEntity(), shared.summonedEntity(), local.favorite(), shared.passengers(), shared.presence(),
            shared.sharedId(), shared.ownerId(), shared.members());
    }

    /**
     * Searches online players' copies only; when names repeat, the first in player-list order
     * wins.
     */
    private static VehicleBinding findSharedBindingByName(MinecraftServer server, String name) {
        for (ServerPlayer p : server.m_6846_().m_11314_())
            for (VehicleBinding b : VehicleAttachments.get(p).bindings()) if (b.name().equalsIgnoreCase(name)) return b;
        return null;
    }

    /**
     * Keeps the current owner from the registry record or an online copy, or null when neither is
     * found.
     */
    private static void updateSharedMembers(MinecraftServer server, UUID sharedId, List<VehicleMember> members) {
        VehicleBinding shared = findSharedBinding(server, sharedId);
        UUID ownerId = shared == null ? null : shared.ownerId();
        updateSharedMembers(server, sharedId, members, ownerId);
    }

    /**
     * The registry record is updated only if it exists, then every online copy; offline holders
     * pick up the change at their next login.
     */
    private static void updateSharedMembers(MinecraftServer server, UUID sharedId, List<VehicleMember> members, UUID ownerId) {
        VehicleWorldData data = worldData(server);
        if (data != null) {
            VehicleBinding shared = data.find(sharedId);
            if (shared != null) data.update(shared.withMembers(members).withOwner(ownerId));
        }
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            VehicleStore old = VehicleAttachments.get(p);
            VehicleStore next = old;
            for (VehicleBinding b : old.bindings()) if (b.sharedId().equals(sharedId)) next = next.replace(b.withMembers(members).withOwner(ownerId));
            if (next != old) VehicleAttachments.set(p, next);
        }
    }

    /**
     * E.g. members [A, B, C] with owner A and A leaving gives [B, C] and owner B; members [A] with
     * A leaving deletes the registry record.
     */
    private static void removeSharedMember(ServerPlayer player, VehicleBinding binding) {
        if (binding.sharedId() == null) return;
        List<VehicleMember> members = binding.members().stream()
            .filter(member -> !member.id().equals(player.m_20148_())).toList();
        if (members.isEmpty()) {
            VehicleWorldData data = worldData(player.m_20194_());
            if (data != null) data.remove(binding.sharedId());
            return;
        }
        UUID nextOwner = binding.ownerId();
        if (player.m_20148_().equals(nextOwner)) nextOwner = members.get(0).id();
        updateSharedMembers(player.m_20194_(), binding.sharedId(), members, nextOwner);
    }

    /**
     * Bindings without a sharedId, or without a server or registry record, come back unchanged.
     */
    private static VehicleBinding effectiveBinding(ServerPlayer player, VehicleBinding binding) {
        if (binding.sharedId() == null || player.m_20194_() == null) return binding;
        VehicleWorldData data = worldData(player.m_20194_());
        VehicleBinding shared = data == null ? null : data.find(binding.sharedId());
        return shared == null ? binding : mergeRuntime(binding, shared);
    }

    /**
     * False when another member is listed, or when another online player still holds a copy with
     * this sharedId; a binding without a sharedId, or a player without a server, counts as sole
     * holder once the member test passes.
     */
    private static boolean isLastHolder(ServerPlayer player, VehicleBinding binding) {
        if (binding.sharedId() == null) return true;
        for (VehicleMember member : binding.members()) if (!member.id().equals(player.m_20148_())) return false;
        if (player.m_20194_() == null) return true;
        for (ServerPlayer other : player.m_20194_().m_6846_().m_11314_()) {
            if (other.m_20148_().equals(player.m_20148_())) continue;
            for (VehicleBinding otherBinding : VehicleAttachments.get(other).bindings())
                if (binding.sharedId().equals(otherBinding.sharedId())) return false;
        }
        return true;
    }

    /**
     * Returns the vehicle and stored passengers to the world before a last holder gives up a
     * binding; true lets the caller delete the records, false means the records stay as they were.
     * Leads from the vehicle and every passenger are returned only on success.
     */
    private static boolean releaseSnapshotContents(ServerPlayer player, VehicleBinding binding) {
        List<VehiclePassenger> storedPassengers = new ArrayList<>();
        for (VehiclePassenger passenger : binding.passengers()) if (!passenger.active()) storedPassengers.add(passenger);
        int keptLeashes = pendingLeashes(binding.snapshot());
        for (VehiclePassenger passenger : binding.passengers()) keptLeashes += pendingLeashes(passenger.snapshot());
        // The vehicle respawns only when it is not LOST and neither a source nor a summoned id is
        // set, such as after a retract.
        boolean restoreVehicle = binding.presence() != VehiclePresence.LOST
            && binding.sourceEntity() == null && binding.summonedEntity() == null;
        // Nothing to spawn, e.g. a LOST binding whose passengers are all active: only the leads
        // come back and the call succeeds.
        if (!restoreVehicle && storedPassengers.isEmpty()) {
            giveBackLeashes(player, keptLeashes);
            return true;
        }
        // Spawning needs a server level; without one the caller keeps the binding.
        if (!(player.m_9236_() instanceof ServerLevel level)) return false;

        List<Entity> released = new ArrayList<>();
        Entity vehicle = null;
        if (restoreVehicle) {
            vehicle = EntityType.m_20642_(spawnSafeSnapshot(binding.snapshot()), level).orElse(null);
            if (vehicle == null) {
                message(player, "vehicle.message.release_fail", binding.name());
                return false;
            }
            Vec3 target = findSafePosition(player, vehicle);
            if (target == null) {
                vehicle.m_146870_();
                message(player, "vehicle.message.release_no_space", binding.name());
                return false;
            }
            vehicle.m_20084_(UUID.randomUUID());
            vehicle.m_146884_(target);
            vehicle.m_146922_(binding.rotation());
            vehicle.m_146926_(0.0F);
            level.m_7967_(vehicle);
            released.add(vehicle);
            flash(level, target);
        } else {
            // When the vehicle is still in the world, passengers are placed on it instead of on a
            // respawned copy.
            UUID liveId = binding.summonedEntity() != null ? binding.summonedEntity() : binding.sourceEntity();
            Entity live = liveId == null ? null : level.m_8791_(liveId);
            if (live != null && !live.m_213877_()) vehicle = live;
        }
        int passengerCount = 0;
        for (VehiclePassenger passengerData : storedPassengers) {
            Entity passenger = EntityType.m_20642_(spawnSafeSnapshot(passengerData.snapshot()), level).orElse(null);
            if (passenger == null) {
                // Any failure discards everything spawned in this call, so the stored snapshots
                // remain the only copy.
                for (Entity entity : released) entity.m_146870_();
                message(player, "vehicle.message.passenger_spawn_fail");
                return false;
            }
            passenger.m_20084_(UUID.randomUUID());
            passenger.m_146884_(vehicle == null ? player.m_20182_() : vehicle.m_20182_());
            passenger.m_146922_(vehicle == null ? player.m_146908_() : vehicle.m_146908_());
            passenger.m_146926_(0.0F);
            level.m_7967_(passenger);
            released.add(passenger);
            // When mounting a live or respawned vehicle fails, the passenger stays standing at the
            // vehicle's position; only with no vehicle is a free spot searched near the player.
            if (vehicle == null || !passenger.m_7998_(vehicle, true)) {
                if (vehicle == null) {
                    Vec3 fallback = findSafePosition(player, passenger);
                    if (fallback == null) {
                        for (Entity entity : released) entity.m_146870_();
                        message(player, "vehicle.message.release_no_space", binding.name());
                        return false;
                    }
                    passenger.m_146884_(fallback);
                }
            }
            passengerCount++;
        }
        if (restoreVehicle) {
            message(player, passengerCount == 0 ? "vehicle.message.released_vehicle" : "vehicle.message.released_vehicle_with_passengers",
                binding.name(), passengerCount);
        } else if (passengerCount > 0) {
            message(player, "vehicle.message.released_passengers", passengerCount);
        }
        // Reached only after every spawn succeeded, so leads are never returned while the binding
        // is kept.
        giveBackLeashes(player, keptLeashes);
        return true;
    }

    /**
     * Drops the leads and reports the count through chat rather than message.
     */
    private static void giveBackLeashes(ServerPlayer player, int count) {
        if (count <= 0) return;
        releasePendingLeashes(player, count);
        chat(player, "vehicle.message.leash_returned", count);
    }

    /**
     * For any other removal reason, every online player's copy pointing at the entity becomes
     * LOST, with entity ids and passenger runtime state cleared, in the store and the registry;
     * offline holders take the LOST record over through mergeRuntime at next login.
     */
    public static void onEntityLeave(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        Entity.RemovalReason reason = entity.m_146911_();
        // Unloading and dimension changes keep the binding; any other removal marks it LOST.
        if (reason == null || reason == Entity.RemovalReason.UNLOADED_TO_CHUNK
            || reason == Entity.RemovalReason.UNLOADED_WITH_PLAYER
            || reason == Entity.RemovalReason.CHANGED_DIMENSION) return;
        MinecraftServer server = level.m_7654_();
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            VehicleStore store = VehicleAttachments.get(player);
            // Only the first matching binding of each player is changed.
            VehicleBinding binding = store.bindings().stream()
                .filter(candidate -> entity.m_20148_().equals(candidate.sourceEntity())
                    || entity.m_20148_().equals(candidate.summonedEntity()))
                .findFirst().orElse(null);
            // Copies that are already LOST are skipped, so repeated events write nothing.
            if (binding == null || binding.presence() == VehiclePresence.LOST) continue;
            VehicleBinding lost = binding.withPresence(VehiclePresence.LOST).clearedSource().clearedSummoned();
            List<VehiclePassenger> clearedPassengers = new ArrayList<>();
            for (VehiclePassenger passenger : lost.passengers()) clearedPassengers.add(passenger.clearedRuntimeState());
            lost = lost.withPassengers(clearedPassengers);
            VehicleAttachments.set(player, store.replace(lost));
            VehicleWorldData data = worldData(server);
            if (data != null) data.update(lost);
        }
    }

    /**
     * Each tick, every non-LOST binding with a source or summoned id is looked up across all
     * levels: found means ACTIVE, not found means TEMPORARILY_OFFLINE. RETRACTED bindings have
     * neither id and are skipped, so they stay RETRACTED.
     */
    public static void refreshPresence(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            VehicleStore store = VehicleAttachments.get(player);
            VehicleStore updatedStore = store;
            for (VehicleBinding binding : store.bindings()) {
                if (binding.presence() == VehiclePresence.LOST || (binding.sourceEntity() == null && binding.summonedEntity() == null)) continue;
                // The source id is tried before the summoned id; finding either one counts as
                // present.
                Entity tracked = findEntity(server, binding.sourceEntity());
                if (tracked == null) tracked = findEntity(server, binding.summonedEntity());
                VehiclePresence next = tracked == null ? VehiclePresence.TEMPORARILY_OFFLINE : VehiclePresence.ACTIVE;
                if (next != binding.presence()) {
                    VehicleBinding updated = binding.withPresence(next);
                    updatedStore = updatedStore.replace(updated);
                    // The registry is written only when presence actually changes.
                    VehicleWorldData data = worldData(server);
                    if (data != null) data.update(updated);
                }
            }
            if (updatedStore != store) VehicleAttachments.set(player, updatedStore);
        }
    }

    /**
     * Searches every level, unlike findBoundVehicle and findPassenger, which look only in the
     * given level.
     */
    private static Entity findEntity(MinecraftServer server, UUID id) {
        if (id == null) return null;
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(id);
            if (entity != null && !entity.m_213877_()) return entity;
        }
        return null;
    }

    /**
     * Sends 16 particles around a point 0.6 above pos, spread by 0.25, 0.35 and 0.25 on the three
     * axes, with speed 0.02.
     */
    private static void flash(ServerLevel level, Vec3 pos) {
        level.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_ + 0.6D, pos.f_82481_, 16, 0.25D, 0.35D, 0.25D, 0.02D);
    }

    /**
     * message passes true and chat passes false to the same call; both use translation keys with
     * the given arguments.
     */
    private static void message(Player player, String key, Object... args) {
        player.m_5661_(Component.m_237110_(key, args), true);
    }

    private static void chat(Player player, String key, Object... args) {
        player.m_5661_(Component.m_237110_(key, args), false);
    }
}

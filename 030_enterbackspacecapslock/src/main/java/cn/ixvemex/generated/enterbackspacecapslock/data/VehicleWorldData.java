/*
 * World-wide saved data that holds shared vehicle bindings keyed by sharedId, plus two side maps
 * keyed the same way: a legacy flag and the player who last retracted the vehicle. load fills all
 * three maps from one Bindings list. m_7176_ writes them back into the same entries as extra
 * Legacy and LastRetractor keys. Mutators call m_77762_ after changing state, and markRetracted,
 * clearRetractor and remove skip the call when nothing applies.
 */
package cn.ixvemex.generated.enterbackspacecapslock.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.saveddata.SavedData;

public final class VehicleWorldData extends SavedData {
    private static final String DATA_NAME = "enter_backspace_capslock_shared_vehicles";

    /**
     * Keyed by sharedId, not by the binding's own id, so two bindings with the same sharedId share
     * one slot and the later one wins.
     */
    private final Map<UUID, VehicleBinding> bindings = new HashMap<>();
    private final Map<UUID, Boolean> legacyRecords = new HashMap<>();
    private final Map<UUID, UUID> lastRetractors = new HashMap<>();

    public static VehicleWorldData create() {
        return new VehicleWorldData();
    }

    public static VehicleWorldData load(CompoundTag tag) {
        VehicleWorldData data = new VehicleWorldData();
        if (!tag.m_128425_("Bindings", 9)) {
            return data;
        }
        ListTag list = tag.m_128437_("Bindings", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            VehicleBinding binding = VehicleBinding.fromTag(entry);
            // If two entries share a sharedId, the later entry replaces the binding and the legacy
            // flag. A LastRetractor from an earlier entry stays unless the later entry has its
            // own.
            data.bindings.put(binding.sharedId(), binding);
            data.legacyRecords.put(binding.sharedId(), entry.m_128471_("Legacy"));
            if (entry.m_128403_("LastRetractor")) {
                data.lastRetractors.put(binding.sharedId(), entry.m_128342_("LastRetractor"));
            }
        }
        return data;
    }

    public static String dataName() {
        return DATA_NAME;
    }

    public VehicleBinding find(UUID sharedId) {
        return bindings.get(sharedId);
    }

    public Iterable<VehicleBinding> bindings() {
        // Returns a copy, so callers can put or remove while iterating without a
        // ConcurrentModificationException. Order follows the HashMap, not insertion.
        return new ArrayList<>(bindings.values());
    }

    /**
     * A shared id with no record counts as not legacy.
     */
    public boolean isLegacy(UUID sharedId) {
        return legacyRecords.getOrDefault(sharedId, false);
    }

    public UUID lastRetractor(UUID sharedId) {
        return lastRetractors.get(sharedId);
    }

    public void markRetracted(UUID sharedId, UUID playerId) {
        if (sharedId != null && playerId != null) {
            lastRetractors.put(sharedId, playerId);
            this.m_77762_();
        }
    }

    public void clearRetractor(UUID sharedId) {
        if (sharedId != null && lastRetractors.remove(sharedId) != null) {
            this.m_77762_();
        }
    }

    public void put(VehicleBinding binding, boolean legacy) {
        if (binding == null || binding.sharedId() == null) {
            return;
        }
        bindings.put(binding.sharedId(), binding);
        // putIfAbsent keeps an existing flag, so a later put with legacy true does not turn a
        // non-legacy record into a legacy one, and the reverse holds too.
        legacyRecords.putIfAbsent(binding.sharedId(), legacy);
        this.m_77762_();
    }

    public void update(VehicleBinding binding) {
        if (binding == null || binding.sharedId() == null) {
            return;
        }
        // Unlike put, update never takes a new flag. It keeps the stored one, or records false for
        // a shared id seen for the first time.
        boolean legacy = legacyRecords.getOrDefault(binding.sharedId(), false);
        bindings.put(binding.sharedId(), binding);
        legacyRecords.put(binding.sharedId(), legacy);
        this.m_77762_();
    }

    public void remove(UUID sharedId) {
        if (sharedId == null) {
            return;
        }
        // The |= operator always evaluates its right side, so all three maps are cleared even
        // after the first removal succeeds.
        boolean changed = bindings.remove(sharedId) != null;
        changed |= legacyRecords.remove(sharedId) != null;
        changed |= lastRetractors.remove(sharedId) != null;
        if (changed) {
            this.m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag list = new ListTag();
        for (VehicleBinding binding : bindings.values()) {
            CompoundTag entry = binding.toTag();
            entry.m_128379_("Legacy", legacyRecords.getOrDefault(binding.sharedId(), false));
            UUID lastRetractor = lastRetractors.get(binding.sharedId());
            if (lastRetractor != null) {
                entry.m_128362_("LastRetractor", lastRetractor);
            }
            list.add(entry);
        }
        root.m_128365_("Bindings", list);
        return root;
    }
}

/*
 * Immutable, ordered list of a player's VehicleBindings. add, replace and remove each build a new
 * list and return a new store, leaving the receiver unchanged. toTag and fromTag convert the store
 * to and from a root tag that holds a "Bindings" list.
 */
package cn.ixvemex.generated.enterbackspacecapslock.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class VehicleStore {
    private final List<VehicleBinding> bindings;

    public VehicleStore() {
        this.bindings = List.of();
    }

    public VehicleStore(List<VehicleBinding> bindings) {
        // List.copyOf detaches the store from the caller's list and rejects null elements.
        this.bindings = List.copyOf(bindings);
    }

    public static VehicleStore empty() {
        return new VehicleStore();
    }

    public List<VehicleBinding> bindings() {
        return Collections.unmodifiableList(bindings);
    }

    /**
     * Returns the first binding with the id, or null when none matches.
     */
    public VehicleBinding find(UUID id) {
        return bindings.stream().filter(b -> b.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * There is no duplicate check: adding a binding whose id already exists leaves two entries,
     * and find then returns the earlier one.
     */
    public VehicleStore add(VehicleBinding binding) {
        List<VehicleBinding> next = new ArrayList<>(bindings);
        next.add(binding);
        return new VehicleStore(next);
    }

    /**
     * Replaces every entry with a matching id in its own position. If no id matches, the new store
     * holds the same bindings as before and nothing is appended.
     */
    public VehicleStore replace(VehicleBinding binding) {
        List<VehicleBinding> next = new ArrayList<>(bindings.size());
        for (VehicleBinding old : bindings) {
            next.add(old.id().equals(binding.id()) ? binding : old);
        }
        return new VehicleStore(next);
    }

    /**
     * Filters out every binding with the id, so duplicate entries are all removed.
     */
    public VehicleStore remove(UUID id) {
        return new VehicleStore(bindings.stream().filter(b -> !b.id().equals(id)).toList());
    }

    public CompoundTag toTag() {
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        for (VehicleBinding binding : bindings) {
            list.add(binding.toTag());
        }
        root.m_128365_("Bindings", list);
        return root;
    }

    public static VehicleStore fromTag(CompoundTag root) {
        // A null root, or one that m_128425_ rejects for Bindings, gives an empty store and not an
        // error.
        if (root == null || !root.m_128425_("Bindings", 9)) {
            return empty();
        }
        List<VehicleBinding> result = new ArrayList<>();
        ListTag list = root.m_128437_("Bindings", 10);
        for (int i = 0; i < list.size(); i++) {
            result.add(VehicleBinding.fromTag(list.m_128728_(i)));
        }
        return new VehicleStore(result);
    }
}

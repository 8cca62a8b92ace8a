// Stand-in for Beyond Dimensions' unified storage of a net: an amount for each key, without limit;
// inserts and extracts pass the before-insert and before-extract handlers first.
package com.wintercogs.beyonddimensions.api.storage;

import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.api.dimensionnet.helper.UnifiedStorageBeforeExtractHandler;
import com.wintercogs.beyonddimensions.api.dimensionnet.helper.UnifiedStorageBeforeInsertHandler;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;
import com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UnifiedStorage {
    private final DimensionsNet net;
    private final Map<ItemStackKey, Long> amounts = new LinkedHashMap<>();

    public UnifiedStorage(DimensionsNet net) {
        this.net = net;
    }

    /** What the net holds, in the order first stored. */
    public List<KeyAmount> getStorage() {
        return amounts.entrySet().stream().map(entry -> new KeyAmount(entry.getKey(), entry.getValue())).toList();
    }

    public KeyAmount getStackByKey(ItemStackKey key) {
        return new KeyAmount(key, amounts.getOrDefault(key, 0L));
    }

    public void setAmountByKey(ItemStackKey key, long amount) {
        if (amount > 0) {
            amounts.put(key, amount);
        } else {
            amounts.remove(key);
        }
    }

    /** Stores what the handlers leave of the offer (all of it is taken); returns what was not taken. */
    public KeyAmount insert(ItemStackKey key, long amount, boolean simulate) {
        KeyAmount offer = UnifiedStorageBeforeInsertHandler.handle(this, new KeyAmount(key, amount), net);
        if (offer == null) {
            return new KeyAmount(key, amount);
        }
        if (!simulate) {
            setAmountByKey(key, getStackByKey(key).amount() + offer.amount());
        }
        return new KeyAmount(key, 0);
    }

    /** Takes up to the amount the handlers leave of the request; returns what was taken. */
    public KeyAmount extract(ItemStackKey key, long amount, boolean simulate) {
        KeyAmount request = UnifiedStorageBeforeExtractHandler.handle(this, new KeyAmount(key, amount), net);
        long taken = request == null ? 0 : Math.min(request.amount(), getStackByKey(key).amount());
        if (!simulate) {
            setAmountByKey(key, getStackByKey(key).amount() - taken);
        }
        return new KeyAmount(key, taken);
    }
}

// Stand-in for Beyond Dimensions' before-insert handlers: other mods' hooks that may change or cancel
// what goes into a net's storage.
package com.wintercogs.beyonddimensions.api.dimensionnet.helper;

import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.api.storage.UnifiedStorage;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;
import java.util.ArrayList;
import java.util.List;

public final class UnifiedStorageBeforeInsertHandler {
    private static final List<BeforeInsertHandler> HANDLERS = new ArrayList<>();

    private UnifiedStorageBeforeInsertHandler() {
    }

    public static void addHandler(BeforeInsertHandler handler) {
        HANDLERS.add(handler);
    }

    /** The offer as the handlers leave it, in the order added; null when one cancels (a null answer changes nothing). */
    public static KeyAmount handle(UnifiedStorage storage, KeyAmount offer, DimensionsNet net) {
        for (BeforeInsertHandler handler : HANDLERS) {
            BeforeInsertHandlerReturnInfo info = handler.beforeInsert(storage, offer, net);
            if (info != null && info.cancel()) {
                return null;
            }
            offer = info == null ? offer : info.keyAmount();
        }
        return offer;
    }

    public interface BeforeInsertHandler {
        BeforeInsertHandlerReturnInfo beforeInsert(UnifiedStorage storage, KeyAmount keyAmount, DimensionsNet net);
    }

    public record BeforeInsertHandlerReturnInfo(KeyAmount keyAmount, boolean cancel) {
    }
}

// Stand-in for Beyond Dimensions' before-extract handlers: other mods' hooks that may change or cancel
// what is taken from a net's storage.
package com.wintercogs.beyonddimensions.api.dimensionnet.helper;

import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.api.storage.UnifiedStorage;
import com.wintercogs.beyonddimensions.api.storage.key.KeyAmount;
import java.util.ArrayList;
import java.util.List;

public final class UnifiedStorageBeforeExtractHandler {
    private static final List<BeforeExtractHandler> HANDLERS = new ArrayList<>();

    private UnifiedStorageBeforeExtractHandler() {
    }

    public static void addHandler(BeforeExtractHandler handler) {
        HANDLERS.add(handler);
    }

    /** The request as the handlers leave it, in the order added; null when one cancels (a null answer changes nothing). */
    public static KeyAmount handle(UnifiedStorage storage, KeyAmount request, DimensionsNet net) {
        for (BeforeExtractHandler handler : HANDLERS) {
            BeforeExtractHandlerReturnInfo info = handler.beforeExtract(storage, request, net);
            if (info != null && info.cancel()) {
                return null;
            }
            request = info == null ? request : info.keyAmount();
        }
        return request;
    }

    public interface BeforeExtractHandler {
        BeforeExtractHandlerReturnInfo beforeExtract(UnifiedStorage storage, KeyAmount keyAmount, DimensionsNet net);
    }

    public record BeforeExtractHandlerReturnInfo(KeyAmount keyAmount, boolean cancel) {
    }
}

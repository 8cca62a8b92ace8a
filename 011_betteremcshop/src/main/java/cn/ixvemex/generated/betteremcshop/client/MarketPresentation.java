/*
 * Picks colours and builds chat text for market price changes. A negative percent uses DOWN and
 * any other value, 0 included, uses UP. Names keep the item's rarity style.
 */
package cn.ixvemex.generated.betteremcshop.client;

import cn.ixvemex.generated.betteremcshop.MarketPricing;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;

final class MarketPresentation {
    static final int DOWN = 0xFF64E391;
    static final int UP = 0xFFFF7777;

    private MarketPresentation() {
    }

    static int color(int percent) {
        return percent < 0 ? DOWN : UP;
    }

    /**
     * A product with a market change is outlined in the market colour even when it is in the cart.
     * A product with no change and not in the cart gets 0.
     */
    static int productOutline(int percent, boolean inCart, int cartColor) {
        if (percent != 0) {
            return color(percent);
        }
        return inCart ? cartColor : 0;
    }

    static MutableComponent name(ItemStack stack) {
        return Component.empty()
                .withStyle(stack.getRarity().getStyleModifier())
                .append(stack.getHoverName().copy());
    }

    static MutableComponent percentage(int percent, boolean signed) {
        // Signed, 15 gives "+15%" and -15 gives "-15%"; unsigned, -15 gives "15%".
        return Component.literal((signed && percent > 0 ? "+" : "")
                        + (signed ? percent : Math.abs(percent)) + "%")
                .withStyle(Style.EMPTY.withColor(color(percent)));
    }

    static Component announcement(ItemStack stack, int percent) {
        // The translation key is built from the direction and MarketPricing.tier, so each
        // direction and tier pair needs its own entry.
        String key = "shop.better_emc_shop.market_"
                + (percent < 0 ? "down_" : "up_") + MarketPricing.tier(percent);
        return Component.translatable(key, name(stack), percentage(percent, false));
    }
}

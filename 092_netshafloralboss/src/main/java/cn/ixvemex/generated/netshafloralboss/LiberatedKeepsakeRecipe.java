/*
 * A shaped recipe wrapper that matches and builds its result only on the server, and only for a
 * player that LiberationCraftingRules permits. The result's tag gets a binding of the player's
 * UUID and FinaleMemory identity. A per-tick handler stores that permission in the player's
 * persistent data and refreshes an open crafting grid when it changes. The serializer hands JSON
 * and network handling to the vanilla shaped serializer and wraps what it parses.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.google.gson.JsonObject;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class LiberatedKeepsakeRecipe extends ShapedRecipe {

    /** Refreshes the open crafting grid when the player's keepsake permission changes. */
    @SubscribeEvent public static void refresh(TickEvent.PlayerTickEvent event) {
        // Runs at the END phase of each tick, for server players only, and only while a crafting
        // menu is open.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)
                || !(p.f_36096_ instanceof CraftingMenu menu)) return;
        // Slot 0 of a crafting menu is the result slot, so slot 1's container is the crafting grid
        // itself.
        Container grid = menu.f_38839_.get(1).f_40218_;
        // The previous value comes from persistent data, so the comparison carries from one tick
        // to the next; it reads false before the first write.
        boolean allowed = permitted(p), previous = p.getPersistentData().m_128471_("KeepsakeCraftAllowedR75");
        p.getPersistentData().m_128379_("KeepsakeCraftAllowedR75", allowed);
        // Refresh when permission flipped, or when it is still denied but a keepsake already sits
        // in the result slot.
        if (previous != allowed || !allowed && menu.f_38839_.get(0).m_7993_().m_150930_(LiberatedLife.KEEPSAKE.get())) {
            menu.m_6199_(grid); menu.m_38946_();
        }
    }

    static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "netsha_floral_boss");

    /**
     * The registry key becomes netsha_floral_boss:liberated_keepsake, the type that recipe JSON
     * refers to.
     */
    static final RegistryObject<RecipeSerializer<LiberatedKeepsakeRecipe>> SERIALIZER =
            SERIALIZERS.register("liberated_keepsake", Serializer::new);

    /**
     * Kept so the serializer can write the recipe back out in plain shaped form.
     */
    private final ShapedRecipe pattern;

    LiberatedKeepsakeRecipe(ShapedRecipe pattern) {
        super(pattern.m_6423_(), pattern.m_6076_(), pattern.m_245232_(), pattern.m_44220_(),
              pattern.m_44221_(), pattern.m_7527_(), pattern.m_8043_(RegistryAccess.f_243945_),
              pattern.m_271738_());
        this.pattern = pattern;
    }

    /** Shared predicate for both selection and server-side result creation. */
    static boolean permitted(ServerPlayer p) {
        return LiberationCraftingRules.permitted(FinalDeparture.done(p), FarewellBloom.finished(p));
    }

    /**
     * Finds the online player whose open menu has a slot backed by this exact grid instance.
     * Returns null off the server thread or when no one has it open.
     */
    private static ServerPlayer owner(CraftingContainer grid) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.m_18695_()) return null;
        for (ServerPlayer p : server.m_6846_().m_11314_())
            for (var slot : p.f_36096_.f_38839_)
                if (slot.f_40218_ == grid) return p;
        return null;
    }

    @Override public boolean m_5818_(CraftingContainer grid, Level level) {
        // Always false on the client; the decision rests on the server-side owner lookup.
        if (!super.m_5818_(grid, level) || level.f_46443_) return false;
        ServerPlayer p = owner(grid);
        return p != null && permitted(p);
    }

    @Override public ItemStack m_5874_(CraftingContainer grid, RegistryAccess access) {
        ServerPlayer p = owner(grid);
        // Checked again here, since permission may change between matching and assembling.
        if (p == null || !permitted(p)) return ItemStack.f_41583_;
        String number = FinaleMemory.identity(p);
        if (number == null) return ItemStack.f_41583_; // refuse an unbound Keepsake
        ItemStack result = super.m_5874_(grid, access);
        // Merges the UUID and identity binding into the result's tag, creating the tag if it is
        // absent.
        result.m_41784_().m_128391_(LiberationCraftingRules.binding(p.m_20148_(), number));
        return result;
    }

    @Override public RecipeSerializer<?> m_7707_() { return SERIALIZER.get(); }

    public static final class Serializer implements RecipeSerializer<LiberatedKeepsakeRecipe> {
        private final ShapedRecipe.Serializer shaped = new ShapedRecipe.Serializer();

        @Override public LiberatedKeepsakeRecipe m_6729_(ResourceLocation id, JsonObject json) {
            return new LiberatedKeepsakeRecipe(shaped.m_6729_(id, json));
        }

        @Override public LiberatedKeepsakeRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            return new LiberatedKeepsakeRecipe(shaped.m_8005_(id, buffer));
        }

        /**
         * Writes the wrapped pattern, so the network form is a plain shaped recipe, and m_8005_
         * wraps it again on read.
         */
        @Override public void m_6178_(FriendlyByteBuf buffer, LiberatedKeepsakeRecipe recipe) {
            shaped.m_6178_(buffer, recipe.pattern);
        }
    }
}

/*
 * Wraps a shaped crafting recipe with a gate so that it only matches once a world condition holds.
 * The Serializer reads a "gate" id from the JSON and lets the stock shaped serializer f_44076_
 * parse the rest. wrap then rebuilds the parsed result as a GatedRecipe that carries the gate. On
 * the network the gate id is sent as a string ahead of the shaped data, so writer and reader must
 * keep that order.
 */
package com.brisarel;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

/**
 * 带“前置门”的有序合成配方（data-driven）。
 *
 * <p>JSON 中用 {@code "gate"} 指定门（如 {@code "dragon_killed"}）。
 * 门未打开时配方匹配（{@code m_5818_}）恒为 false，门打开后照常按有序配方匹配。
 */
public class GatedRecipe extends ShapedRecipe {

    /** 门：决定配方何时允许被合成 */
    public enum Gate {
        /**
         * Both constants return false when level.m_7654_() is null, so such a level keeps every
         * gate closed; otherwise EternityDifficulty decides.
         */
        DRAGON_KILLED("dragon_killed") {
            @Override boolean isOpen(Level level) {
                return level.m_7654_() != null && EternityDifficulty.dragonKilled(level.m_7654_());
            }
        },
        WITHER_KILLED("wither_killed") {
            @Override boolean isOpen(Level level) {
                return level.m_7654_() != null && EternityDifficulty.witherKilled(level.m_7654_());
            }
        };
        final String id;
        Gate(String id) { this.id = id; }
        abstract boolean isOpen(Level level);
        static @Nullable Gate byId(String id) {
            // Linear scan over the constants. An unknown id yields null, and so does the empty
            // string the serializer passes when "gate" is absent.
            for (Gate g : values()) if (g.id.equals(id)) return g;
            return null;
        }
    }

    private final Gate gate;

    private GatedRecipe(ResourceLocation id, String group, CraftingBookCategory category,
                        int w, int h, NonNullList<Ingredient> ing, ItemStack out, Gate gate) {
        super(id, group, category, w, h, ing, out);
        this.gate = gate;
    }

    /** 用原版 ShapedRecipe 的字段重建并套上门（供序列化器使用） */
    static GatedRecipe wrap(ShapedRecipe s, Gate gate) {
        // Copies each field of the parsed recipe into a new instance; the result stack is read
        // through m_8043_ with RegistryAccess.f_243945_.
        return new GatedRecipe(s.m_6423_(), s.m_6076_(), s.m_245232_(),
                s.m_44220_(), s.m_44221_(), s.m_7527_(), s.m_8043_(RegistryAccess.f_243945_), gate);
    }

    @Override
    public boolean m_5818_(CraftingContainer c, Level level) {
        // The gate is checked first, so with it closed the shaped check never runs.
        return gate.isOpen(level) && super.m_5818_(c, level);
    }

    public Gate gate() { return gate; }

    public static class Serializer implements RecipeSerializer<GatedRecipe> {
        @Override
        public GatedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // A missing "gate" key becomes "", which byId maps to null and which is then thrown as
            // a syntax error.
            Gate gate = Gate.byId(json.has("gate") ? json.get("gate").getAsString() : "");
            if (gate == null) throw new JsonSyntaxException("eternity:gated_shaped 需要一个有效的 \"gate\"（dragon_killed / wither_killed）");
            // The deep copy leaves the caller's JSON untouched while its type is rewritten for the
            // delegate parser.
            JsonObject delegate = json.deepCopy();
            delegate.addProperty("type", "minecraft:crafting_shaped");
            ShapedRecipe parsed = RecipeSerializer.f_44076_.m_6729_(id, delegate);
            return wrap(parsed, gate);
        }

        @Override
        public GatedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // The gate string is read before the shaped payload, mirroring the order m_6178_
            // writes them.
            Gate gate = Gate.byId(buf.m_130277_());
            if (gate == null) throw new IllegalArgumentException("unknown gate in network payload");
            ShapedRecipe parsed = RecipeSerializer.f_44076_.m_8005_(id, buf);
            return wrap(parsed, gate);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, GatedRecipe recipe) {
            buf.m_130070_(recipe.gate.id);
            RecipeSerializer.f_44076_.m_6178_(buf, recipe);
        }
    }
}

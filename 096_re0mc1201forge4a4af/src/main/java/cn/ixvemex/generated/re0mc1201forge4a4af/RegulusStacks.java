/*
 * Packs things from the world into marker item stacks whose NBT holds what is needed to recreate
 * them: a block state, a living entity, a carried player, a giant block or fluid volume, or
 * compressed air. It also reads that data back. Each builder creates the stack from a RegulusItems
 * entry, writes data under the shared key constants and sets a display name. The readers handle a
 * stack with no tag by returning an empty string, null, 0 or false.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public final class RegulusStacks {

    private RegulusStacks() {}

    /**
     * Builders and readers both use these keys. Renaming one leaves data already stored on
     * existing stacks unreadable by this code.
     */
    public static final String BLOCK_KEY = "PickedBlock";
    public static final String ENTITY_KEY = "PickedEntity";
    public static final String TYPE_KEY = "EntityType";
    public static final String DATA_KEY = "EntityData";
    public static final String COUNT_KEY = "GiantCount";
    public static final String FLUID_KEY = "GiantFluid";

    /** 把一个方块状态封装成「被拿起的方块」。 */
    public static ItemStack ofBlock(BlockState state) {
        ItemStack s = new ItemStack((ItemLike) RegulusItems.PICKED_BLOCK.get());
        // The block state is serialized through NbtUtils into a compound under BLOCK_KEY.
        // looksLikeLava later reads the Name field from that compound.
        s.m_41784_().m_128365_(BLOCK_KEY, NbtUtils.m_129202_(state));
        s.m_41714_(Component.m_237113_(state.m_60734_().m_49954_().getString()));
        return s;
    }

    /** 把一个生物封装成「被拿起的生物」。 */
    public static ItemStack ofEntity(Entity entity, String typeId) {
        CompoundTag data = new CompoundTag();
        // Whatever m_20240_ writes goes into its own compound nested inside outer. The resulting
        // stack tag is ENTITY_KEY → {TYPE_KEY: typeId, DATA_KEY: {...}}.
        entity.m_20240_(data);
        CompoundTag outer = new CompoundTag();
        outer.m_128359_(TYPE_KEY, typeId);
        outer.m_128365_(DATA_KEY, data);
        ItemStack s = new ItemStack((ItemLike) RegulusItems.PICKED_ENTITY.get());
        s.m_41784_().m_128365_(ENTITY_KEY, outer);
        s.m_41714_(entity.m_7755_().m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE));
        return s;
    }

    /** 被拿起的「玩家」：以 CarriedPlayer = true 作标记。 */
    public static ItemStack ofCarriedPlayer() {
        ItemStack s = new ItemStack((ItemLike) RegulusItems.PICKED_ENTITY.get());
        // Player stacks carry only this flag, with no TYPE_KEY or DATA_KEY. isCarriedPlayer is
        // what tells them apart from ordinary picked entities.
        s.m_41784_().m_128379_("CarriedPlayer", true);
        s.m_41714_(Component.m_237113_("被捡起的人").m_130940_(ChatFormatting.LIGHT_PURPLE));
        return s;
    }

    /** 封装一个带格数 count 的巨大方块。 */
    public static ItemStack ofGiant(int count) {
        ItemStack s = new ItemStack((ItemLike) RegulusItems.GIANT_BLOCK.get());
        s.m_41784_().m_128405_(COUNT_KEY, count);
        s.m_41714_(Component.m_237113_("巨大的方块（" + count + " 格）"));
        return s;
    }

    /** 封装一团巨大的液体（水或岩浆），带格数 count。 */
    public static ItemStack ofGiantFluid(boolean lava, int count) {
        ItemStack s = new ItemStack((ItemLike) RegulusItems.GIANT_BLOCK.get());
        CompoundTag tag = s.m_41784_();
        tag.m_128405_(COUNT_KEY, count);
        // Fluid giants use the same GIANT_BLOCK item as ofGiant. Only the presence of FLUID_KEY
        // separates them, and giantFluid relies on that.
        tag.m_128359_(FLUID_KEY, lava ? "lava" : "water");
        s.m_41714_(Component.m_237113_((lava ? "巨大的岩浆" : "巨大的水") + "（" + count + " 格）"));
        return s;
    }

    /** 压缩空气。 */
    public static ItemStack ofCompressedAir() {
        return new ItemStack((ItemLike) RegulusItems.COMPRESSED_AIR.get());
    }

    /** 物品是「巨大的水」/「巨大的岩浆」时返回流体名（water / lava）；否则空串。 */
    public static String giantFluid(ItemStack stack) {
        if (!stack.m_150930_(RegulusItems.GIANT_BLOCK.get())) return "";
        CompoundTag t = stack.m_41783_();
        return t == null ? "" : t.m_128461_(FLUID_KEY);
    }

    public static boolean isCarriedPlayer(ItemStack stack) {
        return stack.m_150930_(RegulusItems.PICKED_ENTITY.get()) && stack.m_41783_() != null
                && stack.m_41783_().m_128471_("CarriedPlayer");
    }

    /**
     * Returns null only when the stack has no tag at all, so callers must null-check before
     * reading TYPE_KEY or DATA_KEY.
     */
    public static CompoundTag entityTag(ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        return t == null ? null : t.m_128469_(ENTITY_KEY);
    }

    public static int giantCount(ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        // A missing tag gives 0, so a stack without a tag reads as a giant of 0 cells.
        return t == null ? 0 : t.m_128451_(COUNT_KEY);
    }

    public static boolean looksLikeLava(ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        // Only stacks carrying BLOCK_KEY qualify. The test is a substring match on the stored
        // Name, so any block id containing "lava" counts.
        if (t == null || !t.m_128441_(BLOCK_KEY)) return false;
        String name = t.m_128469_(BLOCK_KEY).m_128461_("Name");
        return name.contains("lava");
    }
}

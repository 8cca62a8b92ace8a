/*
 * Offers an anvil upgrade through the anvil update event: when the right slot holds the crystal
 * core and upgradeTarget maps the left item, the output is that amethyst piece. The left stack's
 * tag is copied onto the output and its damage is rescaled to the new durability. Then the output,
 * a level cost of COST and a material cost of one are set. Any other pairing returns without
 * touching the event.
 */
package cn.ixvemex.generated.stasisward;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/*
 * 在铁砧里用紫晶核把指定的原版装备升级为同部位的紫晶装备。
 *   - 左物的 NBT（含附魔）整体拷贝到新装备
 *   - 损伤按旧装备耐久消耗比例换算到新装备
 */
@Mod.EventBusSubscriber(modid = "stasis_ward")
public final class AnvilUpgrades
{
    public static final int COST = 30;

    private AnvilUpgrades() {}

    /**
     * @return 作为铁砧左物时对应的目标装备；返回 null 表示此物不可升级（保持原操作）。
     */
    private static Item upgradeTarget(Item source)
    {
        if (source == Items.f_42393_)  return GearContent.AMETHYST_SWORD.get();
        if (source == Items.f_42395_)  return GearContent.AMETHYST_PICKAXE.get();
        if (source == Items.f_42396_)  return GearContent.AMETHYST_AXE.get();
        if (source == Items.f_42394_)  return GearContent.AMETHYST_SHOVEL.get();
        if (source == Items.f_42480_)  return GearContent.AMETHYST_HELMET.get();
        if (source == Items.f_42481_)  return GearContent.AMETHYST_CHESTPLATE.get();
        if (source == Items.f_42482_)  return GearContent.AMETHYST_LEGGINGS.get();
        if (source == Items.f_42483_)  return GearContent.AMETHYST_BOOTS.get();
        // A null result makes onAnvilUpdate return early and leaves the event unchanged.
        return null;
    }

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event)
    {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        if (left.m_41619_() || right.m_41619_()) return;
        if (!right.m_150930_(GeneratedMod.CRYSTAL_CORE.get())) return;

        Item target = upgradeTarget(left.m_41720_());
        if (target == null) return;

        ItemStack out = new ItemStack(target);
        if (left.m_41782_()) out.m_41751_(left.m_41783_().m_6426_());

        // 损伤按比例保留：旧装备消耗了多少比例的耐久，新装备也消耗相同比例。
        int oldMax = left.m_41776_();
        int newMax = out.m_41776_();
        int damage = left.m_41773_();
        if (damage > 0 && oldMax > 0 && newMax > 0)
        {
            // The cast makes the product a double, so it neither overflows int nor truncates. ceil
            // rounds up and min caps the result at newMax. Example: damage 100 of oldMax 250 with
            // newMax 3600 gives ceil(360000 / 250) = 1440.
            out.m_41721_(Math.min(newMax, (int) Math.ceil((double) damage * newMax / oldMax)));
        }
        else
        {
            // When no proportion can be computed, the Damage entry is removed from the copied tag
            // so the output does not keep the old item's raw damage.
            CompoundTag tag = out.m_41783_();
            if (tag != null) tag.m_128473_("Damage");
        }

        event.setOutput(out);
        event.setCost(COST);
        event.setMaterialCost(1);
    }
}

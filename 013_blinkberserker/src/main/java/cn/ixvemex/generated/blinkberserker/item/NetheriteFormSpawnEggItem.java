/*
 * A spawn egg that raises a flag for the length of each parent use call, on both the block-use and
 * air-use paths. Code run during that call, such as spawn handling, can read isSpawningThirdForm
 * to tell this egg's spawns apart. The flag is a field on the single item object, not on a stack.
 */
package cn.ixvemex.generated.blinkberserker.item;

import java.util.function.Supplier;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;

/** 刷怪蛋：在使用期间置位标记，外部可经 {@link #isSpawningThirdForm()} 判断当前生成是否来自本蛋。 */
public final class NetheriteFormSpawnEggItem extends ForgeSpawnEggItem {
    /**
     * Shared by every stack of this item, because it lives on the item object.
     */
    private boolean spawningThirdForm;

    public NetheriteFormSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type,
            int backgroundColor, int highlightColor, Properties props) {
        super(type, backgroundColor, highlightColor, props);
    }

    @Override
    /** 标记仅在父类本次调用期间有效。 */
    public InteractionResult m_6225_(UseOnContext context) {
        // The finally block clears the flag even if the parent throws, so it cannot stay set after
        // a failed use.
        this.spawningThirdForm = true;
        try {
            return super.m_6225_(context);
        } finally {
            this.spawningThirdForm = false;
        }
    }

    @Override
    /** 标记仅在父类本次调用期间有效。 */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        this.spawningThirdForm = true;
        try {
            return super.m_7203_(level, player, hand);
        } finally {
            this.spawningThirdForm = false;
        }
    }

    /** 当前是否正在通过本蛋生成。 */
    public boolean isSpawningThirdForm() {
        // True only while one of the two overridden parent calls is running. Reads at any other
        // time see false.
        return this.spawningThirdForm;
    }
}

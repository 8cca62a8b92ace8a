/*
 * Gives a fragment item a name built at display time by filling a shared translation pattern with
 * two parts: a grade translation, whose key comes from appending the grade to a fixed prefix, and
 * the subject translation key given at construction.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A graded fragment whose name combines its grade and subject. */
public final class MagicFragmentItem extends Item {
    private final String grade;
    /**
     * Holds a translation key, not display text; it is translated only when the name is built.
     */
    private final String subjectTranslation;

    public MagicFragmentItem(Properties properties, String grade, String subjectTranslation) {
        super(properties);
        this.grade = grade;
        this.subjectTranslation = subjectTranslation;
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable("item.dimensional_mana.magic_fragment.name",
                Component.translatable("item.dimensional_mana.fragment.grade." + grade),
                Component.translatable(subjectTranslation));
    }
}

/*
 * Item model generator for the mod namespace whose registerModels adds nothing, so a data
 * generation run writes no item model files from it.
 */
package cn.lanvovik.portal_gun_mod_1785071291.datagen;

import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class ModItemModelProvider extends ItemModelProvider {
    public ModItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "portal_gun_mod_1785071291", existingFileHelper);
    }

    @Override
    protected void registerModels() {
        // 不生成任何物品模型
    }
}

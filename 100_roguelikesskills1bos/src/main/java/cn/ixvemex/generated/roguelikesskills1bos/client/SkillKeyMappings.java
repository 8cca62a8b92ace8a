/*
 * Declares the open-tree and reroll key mappings in one shared controls category and registers
 * both during RegisterKeyMappingsEvent; SkillClientEvents polls them every tick.
 */
package cn.ixvemex.generated.roguelikesskills1bos.client;

import cn.ixvemex.generated.roguelikesskills1bos.RogueSkillsMod;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Listens on the mod bus, where RegisterKeyMappingsEvent fires, and only on the client.
 */
@Mod.EventBusSubscriber(modid = RogueSkillsMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SkillKeyMappings {
    /**
     * Translation key for the category that groups both mappings in the controls menu.
     */
    public static final String CATEGORY = "key.category.rogue_likes_skills_1_bos";

    private SkillKeyMappings() {
    }

    /** 打开技能树，默认 K 键。 */
    public static final KeyMapping OPEN_TREE = new KeyMapping(
            "key.rogue_likes_skills_1_bos.open_tree",
            InputConstants.Type.KEYSYM,
            75,
            CATEGORY
    );

    /** 卡牌界面重掷，默认 R 键。 */
    public static final KeyMapping REROLL = new KeyMapping(
            "key.rogue_likes_skills_1_bos.reroll",
            InputConstants.Type.KEYSYM,
            82,
            CATEGORY
    );

    /**
     * Registers both mappings with the game's key settings.
     */
    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_TREE);
        event.register(REROLL);
    }
}

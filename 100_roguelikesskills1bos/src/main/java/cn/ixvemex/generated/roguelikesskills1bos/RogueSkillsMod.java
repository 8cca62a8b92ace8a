/*
 * Entry point loaded under the id rogue_likes_skills_1_bos: the constructor attaches
 * ModItems.ITEMS to the mod event bus and calls SkillNetwork.init once at load, and loc builds
 * resource locations in the mod's own namespace.
 */
package cn.ixvemex.generated.roguelikesskills1bos;

import cn.ixvemex.generated.roguelikesskills1bos.network.SkillNetwork;
import cn.ixvemex.generated.roguelikesskills1bos.registry.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("rogue_likes_skills_1_bos")
public class RogueSkillsMod {
    public static final String MODID = "rogue_likes_skills_1_bos";

    public RogueSkillsMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.ITEMS.register(bus);
        SkillNetwork.init();
    }

    public static ResourceLocation loc(String path) {
        return new ResourceLocation(MODID, path);
    }
}

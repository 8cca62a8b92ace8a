// Stand-in for Minecraft's MobEffectTextureManager: each effect's icon, named as the game names it.
package net.minecraft.client.resources;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

/**
 * Builds a new whole-texture sprite on each call, not the game's atlas sprite.
 */
public class MobEffectTextureManager {
    public TextureAtlasSprite get(MobEffect effect) {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(effect);
        return new TextureAtlasSprite(new SpriteContents(new ResourceLocation(id.getNamespace(), "mob_effect/" + id.getPath())));
    }
}

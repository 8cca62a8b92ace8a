// Stand-in for Better Combat's AnimationRegistry: the attack animations by name (namespace:path), read from
// their files ({"emote": {"beginTick": ..., "endTick": ...}}, playerAnimator's format; the keyframes are
// the engine's drawing).
package net.bettercombat.client.animation;

import com.google.gson.JsonObject;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class AnimationRegistry {
    public static Map<String, KeyframeAnimation> animations = new HashMap<>();

    private AnimationRegistry() {
    }

    public static void load(Map<ResourceLocation, JsonObject> files) {
        animations.clear();
        files.forEach((id, file) -> {
            JsonObject emote = file.getAsJsonObject("emote");
            animations.put(id.toString(), new KeyframeAnimation(emote.get("beginTick").getAsInt(), emote.get("endTick").getAsInt()));
        });
    }
}

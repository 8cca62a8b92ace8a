// Stand-in for SlashBlade's WavefrontObject: a loaded .obj model, its named groups of faces. The
// stand-in loads no files (no art ships): a model is empty.
package mods.flammpfeil.slashblade.client.renderer.model.obj;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class WavefrontObject {
    public final ResourceLocation location;
    public List<GroupObject> groupObjects = new ArrayList<>();

    public WavefrontObject(ResourceLocation location) {
        this.location = location;
    }
}

// Stand-in for Forge's ModelData: extra data a block model is drawn with (none kept).
package net.minecraftforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}

// Stand-in for SlashBlade's obj GroupObject: a named group of faces of a Wavefront model.
package mods.flammpfeil.slashblade.client.renderer.model.obj;

import java.util.ArrayList;
import java.util.List;

public class GroupObject {
    public String name = "";
    public List<Face> faces = new ArrayList<>();

    public GroupObject(String name) {
        this.name = name;
    }
}

/*
 * Holds a rig asset that Gson fills from JSON: named bones with a pivot and pose vectors, foot
 * contact sets, lean values, and the two heights whose ratio is the render scale. read parses and
 * validates in one pass and throws IllegalArgumentException on the first broken rule. Before it
 * returns the same object, it fills a missing jump pose from stand.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import com.google.gson.Gson;

import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

/** 骨架和布局资产：缩放由模型高度和目标高度算出，而不写进关节层级。 */
public final class GundamRig {
    public float modelHeight;
    public float targetHeight;
    public Bone[] bones;
    public Contact[] contacts;
    public Lean lean;
    public static final class Bone {
        public String name;
        public String parent;
        public float[] pivot;
        public float[] stand;
        public float[] jump;
        public float[] flight;
        public float[] boost;
        public String phase;
    }
    public static final class Lean {
        public float stand;
        public float flight;
        public float boost;
    }
    /** 脚底支撑：挂在某个关节上的一组支撑点。 */
    public static final class Contact {
        public String bone;
        public float[][] points;
    }

    public static GundamRig read(Reader reader) {
        GundamRig rig = new Gson().fromJson(reader, GundamRig.class);
        // modelHeight must be positive so scale never divides by zero, targetHeight must be
        // exactly 26, and there must be exactly two contact sets.
        if (rig == null || rig.modelHeight <= 0 || rig.targetHeight != 26
                || rig.bones == null || rig.lean == null || rig.contacts == null
                || rig.contacts.length != 2) throw new IllegalArgumentException("机体关节配置无效");
        Set<String> names = new HashSet<>();
        // Names are collected in array order, so a parent must appear before its children; a later
        // parent or a repeated name is rejected.
        for (Bone bone : rig.bones) {
            if (bone.name == null || !names.add(bone.name)
                    || (bone.parent != null && !names.contains(bone.parent)))
                throw new IllegalArgumentException("关节重名或父关节顺序错误：" + bone.name);
            checkVector(bone.pivot); checkVector(bone.stand);
            // A missing jump pose copies stand after stand has passed its check, so the two arrays
            // never share storage.
            if (bone.jump == null) bone.jump = bone.stand.clone();
            checkVector(bone.jump);
            checkVector(bone.flight); checkVector(bone.boost);
        }
        for (Contact contact : rig.contacts) {
            // A contact must name a bone already read and carry at least one point.
            if (!names.contains(contact.bone) || contact.points == null || contact.points.length == 0)
                throw new IllegalArgumentException("脚底支撑点配置无效");
            for (float[] point : contact.points) checkVector(point);
        }
        return rig;
    }
    private static void checkVector(float[] vector) {
        if (vector == null || vector.length != 3)
            throw new IllegalArgumentException("关节向量必须有三个分量");
        for (float value : vector) if (!Float.isFinite(value))
            throw new IllegalArgumentException("关节向量不是有限值");
    }
    /**
     * For example, modelHeight 52 gives 26 / 52 = 0.5.
     */
    public float scale() { return targetHeight / modelHeight; }
}

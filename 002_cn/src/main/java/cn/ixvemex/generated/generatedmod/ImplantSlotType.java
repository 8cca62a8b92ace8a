/*
 * Defines seven implant slot kinds, each paired with a fixed lowercase string id.
 */
package cn.ixvemex.generated.generatedmod;

public enum ImplantSlotType {
    EYE("eye"),
    HEAD("head"),
    CHEST("chest"),
    SPINE("spine"),
    ARM("arm"),
    LEG("leg"),
    POWER("power");

    private final String id;

    ImplantSlotType(String id) {
        this.id = id;
    }

    /**
     * Returns the string given at construction rather than name(), so EYE yields "eye".
     */
    public String id() {
        return id;
    }
}

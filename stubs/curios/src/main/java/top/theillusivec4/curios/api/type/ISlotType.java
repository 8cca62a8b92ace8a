// Stand-in for the Curios API's ISlotType: a kind of curio slot (its identifier, base number of slots, order).
package top.theillusivec4.curios.api.type;

public interface ISlotType {
    String getIdentifier();

    int getSize();

    int getOrder();

    default boolean isVisible() {
        return true;
    }

    default boolean isLocked() {
        return false;
    }
}

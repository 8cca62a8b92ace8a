// Stand-in for the Curios API's ICurio: a curio's capability; here its drop rules on death.
package top.theillusivec4.curios.api.type.capability;

public interface ICurio {
    /** What happens to a worn stack when its wearer dies. */
    enum DropRule {
        DEFAULT, ALWAYS_DROP, ALWAYS_KEEP, DESTROY
    }
}

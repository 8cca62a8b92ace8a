/*
 * Empty marker; RegulusNpcBrain's instanceof checks exclude its implementers from targets and
 * enemy counts.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

public interface RegulusNpc {
}

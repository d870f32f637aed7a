// Stand-in for NeoECO's IECOTier: a machine tier that says which component tiers it takes.
package cn.dancingsnow.neoecoae.api;

public interface IECOTier {
    Boolean supportsComponentTier(IECOTier component);
}

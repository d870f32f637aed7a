// Stand-in for AE2's CondenserOutput: what the condenser makes of its power.
package appeng.api.config;

public enum CondenserOutput {
    TRASH, MATTER_BALLS, SINGULARITY
}

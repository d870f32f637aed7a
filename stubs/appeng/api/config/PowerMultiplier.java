// Stand-in for AE2's PowerMultiplier.
package appeng.api.config;

public enum PowerMultiplier {
    /**
     * CONFIG stays at 1 here, while AE2 sets it from its config.
     */
    ONE(1), CONFIG(1);

    public final double multiplier;

    PowerMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public double multiply(double power) {
        return power * multiplier;
    }

    public double divide(double power) {
        return power / multiplier;
    }
}

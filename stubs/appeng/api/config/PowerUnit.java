// Stand-in for AE2's PowerUnit: AE and FE, two FE to one AE.
package appeng.api.config;

public enum PowerUnit {
    AE(1.0), FE(0.5);

    private final double conversionRatio;

    PowerUnit(double conversionRatio) {
        this.conversionRatio = conversionRatio;
    }

    public double convertTo(PowerUnit target, double value) {
        return value * conversionRatio / target.conversionRatio;
    }
}

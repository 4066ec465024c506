// Stand-in for the fmu4j library's no.ntnu.ais.fmu4j.export.fmi2.RealVariable and its Getter (not served by a
// reachable registry): a named real variable of a slave, read through its getter, with its causality and
// variability (FMI 2 defaults: local, continuous).
package no.ntnu.ais.fmu4j.export.fmi2;

import no.ntnu.ais.fmu4j.modeldescription.fmi2.Fmi2Causality;
import no.ntnu.ais.fmu4j.modeldescription.fmi2.Fmi2Variability;

public class RealVariable {

    @FunctionalInterface
    public interface Getter<E> {
        E get();
    }

    private final String name;
    private final Getter<Double> getter;
    private Fmi2Causality causality = Fmi2Causality.local;
    private Fmi2Variability variability = Fmi2Variability.continuous;

    public RealVariable(String name, Getter<Double> getter) {
        this.name = name;
        this.getter = getter;
    }

    public RealVariable causality(Fmi2Causality causality) {
        this.causality = causality;
        return this;
    }

    public RealVariable variability(Fmi2Variability variability) {
        this.variability = variability;
        return this;
    }

    public String getName() {
        return name;
    }

    public Fmi2Causality getCausality() {
        return causality;
    }

    /** The current value, read through the getter. */
    public double read() {
        return getter.get();
    }
}

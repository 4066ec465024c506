// Stand-in for the fmu4j library's no.ntnu.ais.fmu4j.export.fmi2.Fmi2Slave (not served by a reachable
// registry): the base of an FMI 2 co-simulation slave. Subclasses register their variables by name in
// registerVariables(); a host calls define() once, then setupExperiment, enter/exit initialisation, doStep
// any number of times and terminate, in that order.
package no.ntnu.ais.fmu4j.export.fmi2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class Fmi2Slave {

    private final List<RealVariable> realVariables = new ArrayList<>();

    public Fmi2Slave(Map<String, ?> args) {
    }

    protected void registerVariables() {
    }

    protected void register(RealVariable variable) {
        realVariables.add(variable);
    }

    /** Host side: registers the slave's variables, after the subclass constructor has run. */
    public void define() {
        realVariables.clear();
        registerVariables();
    }

    /** Host side: the registered real variables, in registration order (their value references). */
    public List<RealVariable> getRealVariables() {
        return Collections.unmodifiableList(realVariables);
    }

    public void setupExperiment(double startTime, double stopTime, double tolerance) {
    }

    public void enterInitialisationMode() {
    }

    public void exitInitialisationMode() {
    }

    public abstract void doStep(double currentTime, double stepSize);

    public void terminate() {
    }
}

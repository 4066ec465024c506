package fenvarix;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.model.impl.AtomicModelImpl;
import com.lanmelio.devs.core.simulation.impl.SimulationImpl;
import com.lanmelio.devs.helpers.impl.SimulationOptionsImpl;

import java.util.Map;

import no.ntnu.ais.fmu4j.export.fmi2.Fmi2Slave;
import no.ntnu.ais.fmu4j.export.fmi2.RealVariable;
import no.ntnu.ais.fmu4j.modeldescription.fmi2.Fmi2Causality;

public class FenvaRix extends Fmi2Slave {

    protected AtomicModelImpl model = null;
    protected SimulationOptionsImpl options;
    protected SimulationImpl Sim = null;
    private double elapsedTime = 0;
    /**
     * Set when input is pending for this FMU instance; cleared once the input is injected.
     */
    protected boolean hasInput;
    protected MessageBag Input;

    public FenvaRix(Map<String, ?> arguments) {
        super(arguments);
    }

    @Override
    protected void registerVariables() {
        // Time left until the next internal event. For example, ta 5.0 and elapsedTime 2.0 report
        // 3.0.
        register(new RealVariable("timeRemaining", () -> model.getTimeAdvance() - elapsedTime).causality(Fmi2Causality.output));
    }

    /* experiment */
    @Override
    public void setupExperiment(double startTime, double stopTime, double tolerance) {
        super.setupExperiment(startTime, stopTime, tolerance);
        // Sim must already be set by the subclass constructor. The DEVS clock starts at 0.0
        // whatever startTime is.
        Sim.startSimulation(0.0);
    }

    @Override
    public void enterInitialisationMode() {
        super.enterInitialisationMode();

    }

    @Override
    public void exitInitialisationMode() {
        super.exitInitialisationMode();
    }

    @Override
    public void doStep(double currentTime, double stepSize) {
        // With input pending, the bag is injected once at the current DEVS time instead of
        // advancing, and then emptied. Otherwise one iteration runs. Neither currentTime nor
        // stepSize drives the DEVS clock.
        if (hasInput == true) {
            System.out.println("has_input");
            System.out.println(currentTime);
            System.out.println(Sim.getCurrentSimulationTime());
            Sim.injectInput(Sim.getCurrentSimulationTime(), Input);
            Input.clear();
            hasInput = false;
        } else {
            Sim.simulateIterations(1L);
        }
    }

    @Override
    public void terminate() {
        super.terminate();
    }
}

/*
 * Exposes a Generate_parameters model as an FMU slave. The constructor fills in the parent's
 * model, simulation and input bag, which setup and stepping rely on. Alpha, beta and lambda read
 * the first message on the model's output port. Each step may turn pending stop input into an
 * injection. Once no event remains, the step stops the simulation.
 */
package fenvarix;

import Models.java.Generate_parameters;

import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.simulation.impl.SimulationImpl;
import com.lanmelio.devs.helpers.impl.SimulationOptionsImpl;

import java.util.Map;

import no.ntnu.ais.fmu4j.export.fmi2.RealVariable;
import no.ntnu.ais.fmu4j.modeldescription.fmi2.Fmi2Causality;
import no.ntnu.ais.fmu4j.modeldescription.fmi2.Fmi2Variability;

public class GenrFMU extends FenvaRix {

    private Generate_parameters genr;

    public GenrFMU(Map<String, Object> arguments) {
        super(arguments);

        // One instance serves both fields, so timeRemaining and the parameter outputs read the
        // same model.
        model = genr = new Generate_parameters();
        options = new SimulationOptionsImpl();
        Sim = new SimulationImpl("generator_model", model, options);
        Input = new MessageBagImpl();
    }

    @Override
    protected void registerVariables() {
        super.registerVariables();
        // Reads the first value on the output port.
        register(new RealVariable("alpha", () -> genr.outparameters.getData(genr.getOutput()).get(0).getAlpha())
                .causality(Fmi2Causality.output)
                .variability(Fmi2Variability.discrete));

        register(new RealVariable("beta", () -> genr.outparameters.getData(genr.getOutput()).get(0).getBeta())
                .causality(Fmi2Causality.output)
                .variability(Fmi2Variability.discrete));

        register(new RealVariable("lambda", () -> genr.outparameters.getData(genr.getOutput()).get(0).getLambda())
                .causality(Fmi2Causality.output)
                .variability(Fmi2Variability.discrete));
    }

@Override
public void doStep(double currentTime, double stepSize) {
	System.out.println(genr.inStop.getData(Input).toString());
	// Only port data that prints exactly as [off] sets hasInput, and any other content leaves the
	// flag as it is.
	if(genr.inStop.getData(Input).toString().equals("[off]")){
		hasInput=true; System.out.println("true");
	}
	super.doStep(currentTime, stepSize);
	// An infinite next event time means nothing is scheduled, so the simulation is stopped after
	// this step.
	if(Sim.getNextEventTime()==Double.POSITIVE_INFINITY){Sim.stopSimulation(); System.out.println("terminate");}
}
}

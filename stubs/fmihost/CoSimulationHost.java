// Stand-in for an FMI 2 co-simulation master (the host program that imports and drives an FMU), reduced to
// its part: it creates a slave with its arguments, sets up the experiment, enters and exits initialisation,
// runs a given number of doStep calls, prints every output variable after each step and terminates.
package fmihost;

import java.util.HashMap;
import java.util.Map;

import no.ntnu.ais.fmu4j.export.fmi2.Fmi2Slave;
import no.ntnu.ais.fmu4j.export.fmi2.RealVariable;
import no.ntnu.ais.fmu4j.modeldescription.fmi2.Fmi2Causality;

public class CoSimulationHost {

    /** Arguments: [slave class (fenvarix.GenrFMU)] [steps (3)] [step size (1.0)]. */
    public static void main(String[] args) throws Exception {
        String slaveClass = args.length > 0 ? args[0] : "fenvarix.GenrFMU";
        int steps = args.length > 1 ? Integer.parseInt(args[1]) : 3;
        double stepSize = args.length > 2 ? Double.parseDouble(args[2]) : 1.0;

        Map<String, Object> arguments = new HashMap<>();
        arguments.put("instanceName", slaveClass);
        Fmi2Slave slave = (Fmi2Slave) Class.forName(slaveClass).getConstructor(Map.class).newInstance(arguments);
        slave.define();
        slave.setupExperiment(0.0, steps * stepSize, -1);
        slave.enterInitialisationMode();
        slave.exitInitialisationMode();
        double time = 0.0;
        for (int step = 1; step <= steps; step++) {
            slave.doStep(time, stepSize);
            time += stepSize;
            StringBuilder line = new StringBuilder("step " + step + " t=" + time);
            for (RealVariable variable : slave.getRealVariables()) {
                if (variable.getCausality() == Fmi2Causality.output) {
                    line.append(' ').append(variable.getName()).append('=').append(variable.read());
                }
            }
            System.out.println(line);
        }
        slave.terminate();
    }
}

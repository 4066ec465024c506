/*
 * A discrete-event atomic model that sends a parameters object on outparameters at time 0 and then
 * every 100 time units, until a StopGen message on inStop makes it passive. The fields phase and
 * sigma hold the DEVS state. holdIn sets both of them, getTimeAdvance reports sigma,
 * internalTransition rebuilds par1 with fixed values, and getOutput sends par1 while generating.
 * par1 is exposed by index through the state-variable methods, and its setter fires a
 * property-change event. main runs the model either headless or in a viewer.
 */
package Models.java;

import com.lanmelio.devs.core.message.Message;
import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.model.impl.AtomicModelImpl;
import com.lanmelio.devs.core.simulation.Simulation;
import com.lanmelio.devs.core.simulation.Simulator;
import com.lanmelio.devs.core.simulation.impl.SimulationImpl;
import com.lanmelio.devs.extensions.PhaseBased;
import com.lanmelio.devs.extensions.StateVariableBased;
import com.lanmelio.devs.helpers.impl.SimulationOptionsImpl;
import com.lanmelio.devs.simviewer.standalone.SimViewer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class Generate_parameters extends AtomicModelImpl implements PhaseBased, StateVariableBased {
    private static final long serialVersionUID = 1L;
    // indices, these indicate position in the state vector
    private static final int ID_PAR1  = 0;

    /**
     * Only setPar1 fires events here. internalTransition replaces par1 directly and notifies no
     * listeners.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    // State variables
    protected parameters par1;

    // phase and time advance
    String phase = "generate";
    String previousPhase = null;
    /**
     * Time left until the next internal event. initialize changes it to 0.0, so this value of 100
     * is overwritten before the simulation starts.
     */
    Double sigma = 100.0;
    Double previousSigma = Double.NaN;
    public final Port<StopGen> inStop = addInputPort("inStop", StopGen.class);
    public final Port<parameters> outparameters = addOutputPort("outparameters", parameters.class);

    protected SimulationOptionsImpl options = new SimulationOptionsImpl();
    protected double currentTime;
    private final int unusedIntVariableForWarnings = 0;
    
    // constructors
    public Generate_parameters() {
        this("Generate_parameters");
    }

    public Generate_parameters(String modelName) {
        this(modelName, null);
    }

    public Generate_parameters(String modelName, Simulator parentSimulator) {
        super(modelName, parentSimulator);
    }

    /**
     * Initialize the state of the model
     */
    public void initialize() {
        super.initialize();
        currentTime = 0.0;
        // A hold of 0.0 triggers an internal event at time 0. Because output comes before the
        // internal transition, the first object sent is this default one, with alpha, beta and
        // lambda all at 0.0.
        holdIn("generate", 0.0);
        par1 = new parameters();
    }

    /**
     * Invoked by the simulator when an internal event is triggered
     */
    public void internalTransition() {
        // Adds the length of the phase that just ended. This must run before holdIn resets sigma.
        // The clock goes 0, then 100, then 200.
        currentTime += sigma;

        if (phaseIs("generate")) {
            getSimulator().modelMessage("Internal transition from generate");
            /* generate -> generate */
            holdIn("generate", 100.0);
            par1 = new parameters();
            // Each cycle makes a new object with the same values: alpha 1.0, beta 0.6 and lambda
            // 1.0. This object is sent at time 100 and every 100 units after that.
            par1.setAlpha(1);
            par1.setBeta(0.6);
            par1.setLambda(1);
            return;
        }
    }

    /**
     * Invoked by the simulator when external events are triggered at this model
     */
    public void externalTransition(double elapsed, MessageBag mb) {
        currentTime += elapsed;
        // Keeps the next output at the same absolute time if the model is not stopped. For
        // example, sigma 100 with elapsed 30 leaves 70. In the passive phase, sigma stays
        // infinite.
        sigma -= elapsed;
        previousPhase = phase;
        previousSigma = sigma;

        // Stop messages count only while generating. In the passive phase they change nothing.
        if (phaseIs("generate") && mb.hasMessages(inStop)) {
        ArrayList<Message<StopGen>> messages = inStop.getMessages(mb);
            /* generate -> passive */
            passivateIn("passive");
            StopGen data = messages.get(0).getData();
            return;
        }
    }

    /**
     * Invoked by the simulator when external events hit this model at the same time as an internal event.  The default
     * implementation is to invoke internalTransition immediately, followed by an external transition with a zero
     * elapsed time.
     */
    public void confluentTransition(MessageBag mb) {
        /* DEFAULT IMPLEMENTATION */
        internalTransition();
        // When a stop arrives at an output instant, that instant's parameters are still built, and
        // then the model becomes passive.
        externalTransition(0.0, mb);
    }

    /**
     * Returns the time until the next scheduled internal event.
     */
    public Double getTimeAdvance() {
        return sigma;
    }

    /**
     * Provides the outputs to be sent to the top level model
     */
    public MessageBag getOutput() {
        MessageBag mb = new MessageBagImpl();
        // Output is read before the internal transition, so this sends par1 as it was set at the
        // previous event.
        if (phaseIs("generate")) {
            mb.add(outparameters, par1);
        }
        return mb;
    }

    /**
     * Stand-alone execution of the specified model.
     */
    public static void main(String[] args) {
    	SimulationOptionsImpl options = new SimulationOptionsImpl(args, true);

        Generate_parameters model = new Generate_parameters();
        model.options = options;
        // Without a stop message, a headless run keeps sending parameters for up to Long.MAX_VALUE
        // iterations.
        if (options.isDisableViewer()) {
            Simulation sim = new SimulationImpl("Generate_parameters Simulation", model, options);
            sim.startSimulation(0.0);
            sim.simulateIterations(Long.MAX_VALUE);
        } else {
            new SimViewer().open(model, options);
        }        
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void setPar1(parameters par1) {
        // The old value is read before the assignment because arguments are evaluated from left to
        // right. Passing the same non-null object again fires no event.
        propertyChangeSupport.firePropertyChange("par1", this.par1, this.par1 = par1);
    }

    public parameters getPar1() {
        return par1;
    }

    public String[] getStateVariableNames() {
        return new String[] {
            "par1",
        };
    }

    public Object[] getStateVariableValues() {
        return new Object[] {
            par1,
        };
    }

    public Class<?>[] getStateVariableTypes() {
        return new Class<?>[] {
            parameters.class,
        };
    }

    /**
     * Any index other than ID_PAR1 is ignored. A value that is not a parameters object throws
     * ClassCastException.
     */
    public void setStateVariableValue(int stateVarIndex, Object value) {
        switch (stateVarIndex) {
        case ID_PAR1:
            setPar1((parameters) value);
            break;
        }
    }

    protected void passivate() {
        passivateIn("passive");
    }

    protected void passivateIn(String phaseName) {
        // An infinite sigma leaves no scheduled internal event, and in the passive phase getOutput
        // returns an empty bag.
        holdIn(phaseName, Double.POSITIVE_INFINITY);
    }

    protected void holdIn(String phaseName, Double phaseDuration) {
        phase = phaseName;
        sigma = phaseDuration;
        // Every hold is logged, including the one in initialize, so a simulator must already be
        // attached when this runs.
        getSimulator().modelMessage("Holding in phase " + phaseName + " for time " + phaseDuration);
    }

    /**
     * Walks up from this class's package directory to the first directory named "java", ignoring
     * case, whose parent is named "models", and returns that parent. It throws if it reaches the
     * root without a match.
     */
    protected static File getModelsDirectory() {
        try {
            File modelsDir = null;
            URI u = Generate_parameters.class.getResource(".").toURI();
            File modelDir = new File(u);
            while (modelDir != null && modelDir.getParentFile() != null) {
                if (modelDir.getName().equalsIgnoreCase("java") && modelDir.getParentFile().getName().equalsIgnoreCase("models")) {
                    modelsDir = modelDir.getParentFile();
                    break; // done
                }
                modelDir = modelDir.getParentFile();
            }
            if (modelsDir != null) {
                return modelsDir;
            } else {
                throw new RuntimeException("Could not find Models directory from model path: " + u.toASCIIString());
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new RuntimeException("Could not find Models directory. Invalid model URL: " + Generate_parameters.class.getResource(".").toString());
        }
    }
    
    protected static File getDataFile(String name) {
        return getDataFile(name, "txt");
    }

    /**
     * The subdirectory name and the file name are joined under the models directory without
     * checking that either exists. For example, ("p.txt", "txt") resolves to Models/txt/p.txt.
     */
    protected static File getDataFile(String name, String subdir) {
        File modelsDir = getModelsDirectory();
        File dataDir = new File(modelsDir, subdir);
        if (dataDir != null) {
            File file = new File(dataDir, name);
            if (file != null) {
                return file;
            }
            else {
                throw new RuntimeException("Could not find '" + name + "' file in directory: " + dataDir.getAbsolutePath());
            }
        } else {
            throw new RuntimeException("Could not find '" + subdir + "' directory from model path: " + modelsDir.getAbsolutePath());
        }
    }
    
    protected void msg(String text) {
        getSimulator().modelMessage(text);
    }

    /**
     * An exact string comparison, so "Passive" does not match the phase "passive".
     */
    public boolean phaseIs(String phaseName) {
        return phase.equals(phaseName);
    }

    public String getPhase() {
        return this.phase;
    }

    public String[] getPhaseNames() {
        return new String[] {
            "generate",
            "passive",
        };
    }
}

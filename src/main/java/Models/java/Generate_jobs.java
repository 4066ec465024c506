/*
 * A discrete-event atomic model that sends a new Jobs object on outJob every 20 time units until a
 * StopGen message on inStop moves it to the passive phase, where it stays. The fields phase and
 * sigma hold the DEVS state. holdIn sets both of them, getTimeAdvance reports sigma,
 * internalTransition builds the next job from an incremented count, and getOutput sends the
 * current Jd while the phase is generate. The state-variable methods expose Jd and count by index,
 * and their setters fire property-change events. main runs the model either headless or in a
 * viewer.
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

public class Generate_jobs extends AtomicModelImpl implements PhaseBased, StateVariableBased {
    private static final long serialVersionUID = 1L;
    // indices, these indicate position in the state vector
    private static final int ID_JD    = 0;
    /**
     * The indices must match the order of the arrays returned by getStateVariableNames,
     * getStateVariableValues and getStateVariableTypes, because setStateVariableValue switches on
     * them.
     */
    private static final int ID_COUNT = 1;

    /**
     * Events fire only through setJd and setCount. The transitions assign Jd and count directly,
     * so listeners are not told about changes made during the simulation.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    // State variables
    protected Jobs Jd;
    /**
     * Holds the id of the most recent job and also sets its processing time to 10 plus count.
     */
    protected int count = 0;

    // phase and time advance
    String phase = "generate";
    String previousPhase = null;
    /**
     * Time left until the next internal event. The starting value of 20 matches the hold set in
     * initialize.
     */
    Double sigma = 20.0;
    Double previousSigma = Double.NaN;
    public final Port<StopGen> inStop = addInputPort("inStop", StopGen.class);
    public final Port<Jobs> outJob = addOutputPort("outJob", Jobs.class);

    protected SimulationOptionsImpl options = new SimulationOptionsImpl();
    /**
     * A local clock that grows by sigma on each internal event and by the elapsed time on each
     * external one.
     */
    protected double currentTime;
    private final int unusedIntVariableForWarnings = 0;
    
    // constructors
    public Generate_jobs() {
        this("Generate_jobs");
    }

    public Generate_jobs(String modelName) {
        this(modelName, null);
    }

    public Generate_jobs(String modelName, Simulator parentSimulator) {
        super(modelName, parentSimulator);
    }

    /**
     * Initialize the state of the model
     */
    public void initialize() {
        super.initialize();
        currentTime = 0.0;
        count = 0;
        // The first job has id 0 and keeps its default processing time of 0.0. At time 20 that job
        // is sent, before the first internal transition replaces it.
        holdIn("generate", 20.0);
        Jd = new Jobs();
        Jd.setId(count);
    }

    /**
     * Invoked by the simulator when an internal event is triggered
     */
    public void internalTransition() {
        // sigma still holds the length of the phase that just ended, so this must run before
        // holdIn overwrites it. For example, the second event moves the clock from 20 to 40.
        currentTime += sigma;

        if (phaseIs("generate")) {
            getSimulator().modelMessage("Internal transition from generate");
            /* generate -> generate */
            holdIn("generate", 20.0);
            // Trace: on the first internal event count becomes 1 and the new job has id 1 and
            // processing time 11.0. That job goes out at time 40.
            count++;
            Jd = new Jobs();
            Jd.setId(count);
            Jd.setProcessingTime(10+count);
            return;
        }
    }

    /**
     * Invoked by the simulator when external events are triggered at this model
     */
    public void externalTransition(double elapsed, MessageBag mb) {
        currentTime += elapsed;
        // If no stop arrives, the event stays at the same absolute time. For example, sigma 20
        // with elapsed 5 leaves 15. In the passive phase, infinity minus a finite elapsed time
        // stays infinite.
        sigma -= elapsed;
        previousPhase = phase;
        previousSigma = sigma;

        // A stop takes effect only while generating. Messages that reach a passive model change
        // nothing.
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
        // The internal transition runs first, so the job due at this instant is produced and
        // counted. The external transition then passivates the model with zero elapsed time.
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
        // In DEVS the output is taken just before the internal transition, so the job sent here is
        // the one built at the previous event.
        if (phaseIs("generate")) {
            mb.add(outJob, Jd);
        }
        return mb;
    }

    /**
     * Stand-alone execution of the specified model.
     */
    public static void main(String[] args) {
    	SimulationOptionsImpl options = new SimulationOptionsImpl(args, true);

        Generate_jobs model = new Generate_jobs();
        model.options = options;
        // A headless run allows up to Long.MAX_VALUE iterations. Without a stop message, the model
        // keeps producing jobs.
        if (options.isDisableViewer()) {
            Simulation sim = new SimulationImpl("Generate_jobs Simulation", model, options);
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

    public void setJd(Jobs Jd) {
        // Java evaluates arguments from left to right, so the old value is read before the
        // assignment. PropertyChangeSupport fires nothing when the old and new values are equal
        // and non-null.
        propertyChangeSupport.firePropertyChange("Jd", this.Jd, this.Jd = Jd);
    }

    public Jobs getJd() {
        return Jd;
    }

    public void setCount(int count) {
        // The ints are boxed, so setting the same count again fires no event.
        propertyChangeSupport.firePropertyChange("count", this.count, this.count = count);
    }

    public int getCount() {
        return count;
    }

    public String[] getStateVariableNames() {
        return new String[] {
            "Jd",
            "count",
        };
    }

    public Object[] getStateVariableValues() {
        return new Object[] {
            Jd,
            count,
        };
    }

    public Class<?>[] getStateVariableTypes() {
        return new Class<?>[] {
            Jobs.class,
            Integer.class,
        };
    }

    /**
     * An index with no matching case is ignored. A value of the wrong type throws
     * ClassCastException, and a null count throws NullPointerException when it is unboxed.
     */
    public void setStateVariableValue(int stateVarIndex, Object value) {
        switch (stateVarIndex) {
        case ID_JD:
            setJd((Jobs) value);
            break;
        case ID_COUNT:
            setCount((Integer) value);
            break;
        }
    }

    protected void passivate() {
        passivateIn("passive");
    }

    protected void passivateIn(String phaseName) {
        // An infinite sigma schedules no internal event, so the model waits only for external
        // input.
        holdIn(phaseName, Double.POSITIVE_INFINITY);
    }

    /**
     * Every phase change is logged through the simulator, so getSimulator must return a simulator
     * whenever this runs.
     */
    protected void holdIn(String phaseName, Double phaseDuration) {
        phase = phaseName;
        sigma = phaseDuration;
        getSimulator().modelMessage("Holding in phase " + phaseName + " for time " + phaseDuration);
    }

    /**
     * Starts from the directory of this class's package and walks up through its parents. It stops
     * at the first directory named "java", ignoring case, whose parent is named "models", and
     * returns that parent. For example, .../classes/Models/java gives .../classes/Models.
     */
    protected static File getModelsDirectory() {
        try {
            File modelsDir = null;
            URI u = Generate_jobs.class.getResource(".").toURI();
            File modelDir = new File(u);
            // The loop ends at the filesystem root. If no match is found, modelsDir stays null and
            // the method throws.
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
            // A badly formed resource URL is printed and then rethrown as an unchecked exception,
            // so callers don't need to handle URISyntaxException.
            throw new RuntimeException("Could not find Models directory. Invalid model URL: " + Generate_jobs.class.getResource(".").toString());
        }
    }
    
    protected static File getDataFile(String name) {
        return getDataFile(name, "txt");
    }

    /**
     * For example, getDataFile("a.txt") resolves to Models/txt/a.txt. new File only builds the
     * path, so the file may not exist yet.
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
     * Compares the phase to phaseName exactly, so case matters.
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

package com.lanmelio.devs.examples.efp;

import com.lanmelio.devs.core.message.Message;
import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.model.impl.AtomicModelImpl;
import com.lanmelio.devs.core.simulation.Simulator;
import com.lanmelio.devs.extensions.PhaseBased;
import com.lanmelio.devs.extensions.StateVariableBased;

import java.util.ArrayList;

/**
 * Example model of an oxygen supply. While in "supply" it releases "rate" units of oxygen on
 * outOxygen every "period" time units, taken from "level". When the level is used up it turns
 * "depleted" and stays passive until a refill on inRefill adds oxygen again.
 */
public class Oxygen extends AtomicModelImpl implements PhaseBased, StateVariableBased {
    private static final long serialVersionUID = 1L;
    // indices, these indicate position in the state vector
    private static final int ID_LEVEL  = 0;
    private static final int ID_RATE   = 1;
    private static final int ID_PERIOD = 2;

    // State variables
    protected Double level;
    protected Double rate;
    protected Double period;

    // phase and time advance
    String phase = "supply";
    Double sigma = Double.POSITIVE_INFINITY;
    public final Port<Double> inRefill = addInputPort("inRefill", Double.class);
    public final Port<Double> outOxygen = addOutputPort("outOxygen", Double.class);

    // constructors
    public Oxygen() {
        this("Oxygen");
    }

    public Oxygen(String modelName) {
        this(modelName, null);
    }

    public Oxygen(String modelName, Simulator parentSimulator) {
        super(modelName, parentSimulator);
    }

    /**
     * Initialize the state of the model
     */
    public void initialize() {
        super.initialize();
        level = 100.0;
        rate = 10.0;
        period = 10.0;
        holdIn("supply", period);
    }

    /**
     * Invoked by the simulator when an internal event is triggered
     */
    public void internalTransition() {
        if (phaseIs("supply")) {
            /* supply -> supply, or depleted when the last oxygen has been released */
            level = Math.max(0.0, level - rate);
            if (level > 0.0) {
                holdIn("supply", period);
            } else {
                passivateIn("depleted");
            }
        }
    }

    /**
     * Invoked by the simulator when external events are triggered at this model
     */
    public void externalTransition(double elapsed, MessageBag mb) {
        // The next release stays due at the same time.
        sigma -= elapsed;

        if (mb.hasMessages(inRefill)) {
            ArrayList<Message<Double>> messages = inRefill.getMessages(mb);
            for (Message<Double> message : messages) {
                level += message.getData();
            }
            msg("Refilled to " + level);
            /* depleted -> supply */
            if (phaseIs("depleted") && level > 0.0) {
                holdIn("supply", period);
            }
        }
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
        if (phaseIs("supply")) {
            mb.add(outOxygen, Math.min(rate, level));
        }
        return mb;
    }

    public String[] getStateVariableNames() {
        return new String[] {
            "level",
            "rate",
            "period",
        };
    }

    public Object[] getStateVariableValues() {
        return new Object[] {
            level,
            rate,
            period,
        };
    }

    public Class<?>[] getStateVariableTypes() {
        return new Class<?>[] {
            Double.class,
            Double.class,
            Double.class,
        };
    }

    public void setStateVariableValue(int stateVarIndex, Object value) {
        switch (stateVarIndex) {
        case ID_LEVEL:
            level = (Double) value;
            break;
        case ID_RATE:
            rate = (Double) value;
            break;
        case ID_PERIOD:
            period = (Double) value;
            break;
        }
    }

    protected void passivateIn(String phaseName) {
        holdIn(phaseName, Double.POSITIVE_INFINITY);
    }

    protected void holdIn(String phaseName, Double phaseDuration) {
        phase = phaseName;
        sigma = phaseDuration;
        msg("Holding in phase " + phaseName + " for time " + phaseDuration);
    }

    protected void msg(String text) {
        getSimulator().modelMessage(text);
    }

    public boolean phaseIs(String phaseName) {
        return phase.equals(phaseName);
    }

    public String getPhase() {
        return this.phase;
    }

    public String[] getPhaseNames() {
        return new String[] {
            "supply",
            "depleted",
        };
    }
}

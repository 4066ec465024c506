/*
 * A serializable message whose arrival on a generator's inStop port passivates it. It carries an
 * integer stopflag, but the transitions here change phase on arrival without testing the flag.
 */
package Models.java;

import java.io.Serializable;

public class StopGen implements Serializable {
    private static final long serialVersionUID = 1L;
    
    // bean properties

    // public bean property 'stopflag'
    int stopflag;


    public StopGen() {
        super();
    }

    public StopGen(int stopflag) {
        super();
        this.stopflag = stopflag;
    }

    public void setStopflag(int stopflag) {
        this.stopflag = stopflag;
    }

    public int getStopflag() {
        return stopflag;
    }


    public String toString() {
        String str = StopGen.class.getSimpleName();
        str += "\n\tstopflag: " + stopflag;
        return str;
    }
}

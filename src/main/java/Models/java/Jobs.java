/*
 * A serializable value object that carries a job's integer id and processing time, created by the
 * job generator and sent as a message. The no-argument constructor leaves them at 0 and 0.0, and
 * toString puts each field on its own tab-indented line.
 */
package Models.java;

import java.io.Serializable;

public class Jobs implements Serializable {
    private static final long serialVersionUID = 1L;
    
    // bean properties

    // public bean property 'id'
    int id;

    // public bean property 'processingTime'
    double processingTime;


    public Jobs() {
        super();
    }

    public Jobs(int id, double processingTime) {
        super();
        this.id = id;
        this.processingTime = processingTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setProcessingTime(double processingTime) {
        this.processingTime = processingTime;
    }

    public double getProcessingTime() {
        return processingTime;
    }


    public String toString() {
        String str = Jobs.class.getSimpleName();
        str += "\n\tid: " + id;
        str += "\n\tprocessingTime: " + processingTime;
        return str;
    }
}

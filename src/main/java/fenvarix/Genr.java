/*
 * Counts output calls in jobs, and its time advance is 1 until stopped, then Double.MAX_VALUE.
 */
package fenvarix;

public class Genr extends Atomic{

public int jobs = 0;
public boolean stopped = false; 
	
	public void delta_int() {}
	public void delta_ext(double te) {
	}
	public void delta_conf() {}
	public void output() {jobs++;}
	public double ta() {
		return (stopped ? Double.MAX_VALUE : 1);  
	}
}

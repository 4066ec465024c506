/*
 * Abstract contract: three transition hooks, an output hook and a time advance.
 */
package fenvarix;

public abstract class Atomic {
	
	public abstract void delta_int();
	public abstract void delta_ext(double te );
	public abstract void delta_conf();
	public abstract void output(); 
	public abstract double ta();
	
}

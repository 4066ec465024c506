/*
 * A serializable holder for three doubles, lambda, beta and alpha, sent as a single message by the
 * parameter generator. The no-argument constructor leaves all three at 0.0, and toString lists
 * them in that order.
 */
package Models.java;

import java.io.Serializable;

public class parameters implements Serializable {
    private static final long serialVersionUID = 1L;
    
    // bean properties

    // public bean property 'lambda'
    double lambda;

    // public bean property 'beta'
    double beta;

    // public bean property 'alpha'
    double alpha;


    public parameters() {
        super();
    }

    /**
     * Positional arguments follow the order lambda, beta, alpha, which differs from the order in
     * which the generator calls the setters.
     */
    public parameters(double lambda, double beta, double alpha) {
        super();
        this.lambda = lambda;
        this.beta = beta;
        this.alpha = alpha;
    }

    public void setLambda(double lambda) {
        this.lambda = lambda;
    }

    public double getLambda() {
        return lambda;
    }

    public void setBeta(double beta) {
        this.beta = beta;
    }

    public double getBeta() {
        return beta;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public double getAlpha() {
        return alpha;
    }


    public String toString() {
        String str = parameters.class.getSimpleName();
        str += "\n\tlambda: " + lambda;
        str += "\n\tbeta: " + beta;
        str += "\n\talpha: " + alpha;
        return str;
    }
}

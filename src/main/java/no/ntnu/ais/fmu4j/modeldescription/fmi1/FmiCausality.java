/*
 * Enumerates the causality kinds a model variable may declare.
 */
package no.ntnu.ais.fmu4j.modeldescription.fmi1;

public enum FmiCausality {
    input,
    output,
    internal,
    none
}

/*
 * Enumerates how often a model variable's value may change.
 */
package no.ntnu.ais.fmu4j.modeldescription.fmi1;

public enum FmiVariability {
    constant,
    parameter,
    discrete,
    continuous;
}

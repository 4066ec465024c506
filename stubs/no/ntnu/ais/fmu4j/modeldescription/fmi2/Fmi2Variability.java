// Stand-in for the fmu4j library's no.ntnu.ais.fmu4j.modeldescription.fmi2.Fmi2Variability (not served by a
// reachable registry): the FMI 2 variabilities that the slaves and RealVariable use.
package no.ntnu.ais.fmu4j.modeldescription.fmi2;

public enum Fmi2Variability {
    discrete,
    continuous
}

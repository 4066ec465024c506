// Stand-in for the fmu4j library's no.ntnu.ais.fmu4j.modeldescription.fmi2.Fmi2Causality (not served by a
// reachable registry): the FMI 2 causalities that the slaves and RealVariable use.
package no.ntnu.ais.fmu4j.modeldescription.fmi2;

public enum Fmi2Causality {
    output,
    local
}

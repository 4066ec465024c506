/*
 * Subclass of sesRelationWMessage with an empty body; its implicit constructor calls the
 * superclass's no-argument constructor.
 */
package com.lanmelio.devs.core.util;

public class createSesRelation extends sesRelationWMessage {
}

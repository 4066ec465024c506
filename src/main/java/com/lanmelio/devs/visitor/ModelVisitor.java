/*
 * A serializable visitor with separate visit overloads for atomic and coupled models.
 */
package com.lanmelio.devs.visitor;

import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;

import java.io.Serializable;

public interface ModelVisitor extends Serializable {

	public void visit(AtomicModel model);

	public void visit(CoupledModel model);

}

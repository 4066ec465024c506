package com.lanmelio.devs.core.util;

import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.impl.CoupledModelImpl;
import com.lanmelio.devs.helpers.impl.SimulationOptionsImpl;
import com.lanmelio.devs.simviewer.standalone.SimViewer;

import java.util.HashSet;
import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * The DEVS model of a project's SES (folder ses) pruned by its pruning script (folder pes). Every
 * entity of the pruned structure that has an aspect is a coupled model, with the couplings of the
 * aspect; every other entity is an instance of the class of its name in the package packageNm.
 * The root entity is this model.
 */
public class BasicExecution extends CoupledModelImpl {
	private static final long serialVersionUID = 1L;

	public String packageNm;
	public String folderAnimation;
	public sesRelationExtend rses;
	/**
	 * Set when a coupling names a model or port that the model does not have.
	 */
	public boolean hasError = false;

	/**
	 * Builds the model; unless buildOnly, opens it in the viewer.
	 */
	public BasicExecution(String projectName, String sesFile, String pesFile, boolean buildOnly)
			throws ClassNotFoundException {
		ContentsWork contents = new ContentsWork(projectName);
		packageNm = contents.packageNm;
		folderAnimation = contents.folderAnimation;
		rses = new sesRelationExtend(contents.folderSes, sesFile);
		String root = rses.getRootEntityName();
		setName(root);
		contents.makeGenericPES(rses, contents.folderXml + pesFile.replaceFirst("\\.[^.]*$", "") + ".xml");
		contents.prune(rses, contents.getPruneInfoFromText(fileHandler.readFromFile(contents.folderPes + pesFile), rses));
		Element rootEl = pruneOps.pruneDoc.getDocumentElement();
		if (!addChildren(this, rootEl))
			addChildModel(makeModel(rootEl));
		if (!buildOnly && !hasError)
			openSimViewer(root);
	}

	/**
	 * The model of the entity element el, named as el; a specialized entity takes the aspect or the
	 * class of the entity chosen for it.
	 */
	AtomicModel makeModel(Element el) throws ClassNotFoundException {
		String name = el.getNodeName();
		Element chosen = el;
		while (chosenEntity(chosen) != chosen)
			chosen = chosenEntity(chosen);
		CoupledModelImpl coupled = new CoupledModelImpl(name);
		if (addChildren(coupled, el) || chosen != el && addChildren(coupled, chosen))
			return coupled;
		try {
			return (AtomicModel) Class.forName(packageNm + chosen.getNodeName()).getConstructor(String.class)
					.newInstance(name);
		} catch (ReflectiveOperationException e) {
			if (e instanceof ClassNotFoundException)
				throw (ClassNotFoundException) e;
			throw new IllegalStateException("Cannot make a model of " + packageNm + chosen.getNodeName(), e);
		}
	}

	/**
	 * The entity chosen from the first specialization of el, or el when it has none.
	 */
	Element chosenEntity(Element el) {
		for (Object o : pruneOps.getActualChildren(el)) {
			Element ch = (Element) o;
			if (!ch.getNodeName().startsWith("aspectsOf") && !pruneOps.getActualChildren(ch).isEmpty())
				return (Element) pruneOps.getActualChildren(ch).getFirst();
		}
		return el;
	}

	/**
	 * Adds the models of the entities of el's first aspect and its couplings; false when el has no
	 * aspect.
	 */
	boolean addChildren(CoupledModelImpl coupled, Element el) throws ClassNotFoundException {
		for (Object o : pruneOps.getActualChildren(el)) {
			Element wrapper = (Element) o;
			if (!wrapper.getNodeName().startsWith("aspectsOf") || pruneOps.getActualChildren(wrapper).isEmpty())
				continue;
			Element aspect = (Element) pruneOps.getActualChildren(wrapper).getFirst();
			for (Object e : pruneOps.getActualChildren(aspect))
				coupled.addChildModel(makeModel((Element) e));
			HashSet<Object> couplings = rses.aspectHasCoupling.get(aspect.getNodeName());
			if (couplings != null)
				for (Object c : couplings)
					couple(coupled, el.getNodeName(), aspect.getNodeName(), (Hashtable<?, ?>) c);
			return true;
		}
		return false;
	}

	/**
	 * A coupling names source, outport, destination and inport. An end named as the owner of the
	 * aspect, or as an entity that has the aspect too (the aspect's entity when owner reuses it), is
	 * the coupled model itself, whose port is added when missing.
	 */
	void couple(CoupledModelImpl coupled, String owner, String aspect, Hashtable<?, ?> coupling) {
		String source = (String) coupling.get("source");
		String destination = (String) coupling.get("destination");
		String outport = (String) coupling.get("outport");
		String inport = (String) coupling.get("inport");
		AtomicModel from = owns(source, owner, aspect) ? coupled : findChild(coupled, source);
		AtomicModel to = owns(destination, owner, aspect) ? coupled : findChild(coupled, destination);
		Port<?> fromPort = from == null ? null : from == coupled ? from.getInputPort(outport) : from.getOutputPort(outport);
		Port<?> toPort = to == null ? null : to == coupled ? to.getOutputPort(inport) : to.getInputPort(inport);
		if (fromPort == null && from == coupled && toPort != null)
			fromPort = coupled.addInputPort(outport, toPort.getType());
		if (toPort == null && to == coupled && fromPort != null)
			toPort = coupled.addOutputPort(inport, fromPort.getType());
		if (fromPort == null || toPort == null) {
			System.out.println("No coupling from " + source + "." + outport + " to " + destination + "." + inport
					+ " in " + owner);
			hasError = true;
			return;
		}
		coupled.addCoupling(fromPort, toPort);
	}

	boolean owns(String end, String owner, String aspect) {
		return end.equals(owner) || rses.entityHasAspect().containsKey(end) && rses.entityHasAspect().get(end).contains(aspect);
	}

	static AtomicModel findChild(CoupledModelImpl coupled, String name) {
		for (AtomicModel child : coupled.getChildren())
			if (child.getName().equals(name))
				return child;
		return null;
	}

	/**
	 * Opens the model named rootName, this model or one inside it, in the viewer window.
	 */
	public void openSimViewer(String rootName) {
		new SimViewer().open(findModel(this, rootName), new SimulationOptionsImpl());
	}

	static AtomicModel findModel(AtomicModel model, String name) {
		if (model.getName().equals(name))
			return model;
		if (model instanceof CoupledModelImpl)
			for (AtomicModel child : ((CoupledModelImpl) model).getChildren()) {
				AtomicModel found = findModel(child, name);
				if (found != null)
					return found;
			}
		return null;
	}
}

package com.lanmelio.devs.core.util;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Turns a natural-language SES (sentences ending with "!", in the kinds sesParse knows) into a
 * sesRelation. The entity of the first recognised sentence that names one is the root. An aspect
 * "parts" of Car is named "Car-parts", a specialization "kind" of Engine "Engine-kindSpec" and a
 * multi-aspect "cars" of Fleet "Fleet-carsMultiAsp".
 */
public class natLangToSes {

	/** The SES of the text file. */
	public static sesRelation transform2(String file) {
		return transform(new String[] { fileHandler.readFromFile(file) });
	}

	/** The SES of the sentences; each element may also hold several sentences ended by "!". */
	public static sesRelation transform(String[] sentences) {
		return build(sentences, new StringBuffer());
	}

	/** Each sentence of the text file, followed by the keys it gave or why it was not used. */
	public static String showParseString(String file) {
		StringBuffer trace = new StringBuffer();
		build(new String[] { fileHandler.readFromFile(file) }, trace);
		return trace.toString();
	}

	static sesRelation build(String[] texts, StringBuffer trace) {
		sesRelation ses = new sesRelation();
		sesParse par = new sesParse();
		boolean hasRoot = false;
		for (String text : texts) {
			for (String sentence : text.split("!")) {
				if (sentence.trim().isEmpty())
					continue;
				trace.append(sentence.trim().replaceAll("\\s+", " ") + "!\n");
				Hashtable<Object, Object> f = par.parse(sentence);
				if (f == null) {
					trace.append("    not recognised\n");
					continue;
				}
				trace.append("    " + new TreeMap<Object, Object>(f) + "\n");
				if (!hasRoot && f.get("entity") != null) {
					ses.setRoot((String) f.get("entity"));
					hasRoot = true;
				}
				String problem = add(ses, f);
				if (problem != null) {
					System.out.println("Warning: " + problem + ": " + sentence.trim());
					trace.append("    " + problem + "\n");
				}
			}
		}
		return ses;
	}

	/** Adds the keys of one sentence to ses; returns why they could not be added, or null. */
	static String add(sesRelation ses, Hashtable<Object, Object> f) {
		String entity = (String) f.get("entity");
		LinkedList<Object> entities = (LinkedList<Object>) f.get("entities");
		if (f.get("isLike") != null) {
			ses.addAspectToEntity(f.get("isLike") + "-" + f.get("aspect"), entity);
		} else if (f.get("entity") != null && f.get("aspect") != null) {
			String asp = entity + "-" + f.get("aspect");
			ses.addAspectToEntity(asp, entity);
			for (Object ent : entities)
				ses.addEntityToAspect((String) ent, asp);
		} else if (f.get("spec") != null) {
			String spec = entity + "-" + f.get("spec") + "Spec";
			ses.addSpecToEntity(spec, entity);
			for (Object ent : entities)
				ses.addEntityToSpec((String) ent, spec);
		} else if (f.get("multiAspect") != null) {
			String masp = entity + "-" + f.get("multiAspect") + "MultiAsp";
			ses.addMultiAspectToEntity(masp, entity);
			ses.addEntityToMultiAspect((String) entities.getFirst(), masp);
		} else if (f.get("vars") != null) {
			for (Object var : (LinkedList<Object>) f.get("vars"))
				ses.addVarToEntity((String) var, entity);
		} else if (f.get("rangeSpec") != null) {
			ses.addRangeToVar((String) f.get("rangeSpec"), (String) f.get("entity.var"));
		} else {
			return addCoupling(ses, f);
		}
		return null;
	}

	/**
	 * Adds the coupling to the aspect, among those named "-"+aspect, whose entities or owner are
	 * its source and destination. Without an inport the outport is a port name P shared by both
	 * ends: the source sends on outP and the destination receives on inP, while the entity that
	 * owns the aspect receives on inP when it is the source and sends on outP when it is the
	 * destination.
	 */
	static String addCoupling(sesRelation ses, Hashtable<Object, Object> f) {
		String source = (String) f.get("source");
		String destination = (String) f.get("destination");
		Hashtable<Object, HashSet<Object>> entityHasAspect = ses.entityHasAspect();
		for (Object owner : entityHasAspect.keySet()) {
			for (Object a : entityHasAspect.get(owner)) {
				String asp = (String) a;
				if (!asp.endsWith("-" + f.get("aspect")))
					continue;
				HashSet<Object> ents = ses.aspectHasEntity().get(asp);
				boolean sourceOwns = owns(entityHasAspect, source, asp);
				boolean destinationOwns = owns(entityHasAspect, destination, asp);
				if (!(ents.contains(source) || sourceOwns) || !(ents.contains(destination) || destinationOwns))
					continue;
				Hashtable<Object, Object> c = new Hashtable<Object, Object>();
				c.put("source", source);
				c.put("destination", destination);
				c.put("outport", f.get("outport"));
				if (f.get("inport") != null) {
					c.put("inport", f.get("inport"));
				} else if (sourceOwns) {
					c.put("outport", "in" + f.get("outport"));
					c.put("inport", "in" + f.get("outport"));
				} else if (destinationOwns) {
					c.put("outport", "out" + f.get("outport"));
					c.put("inport", "out" + f.get("outport"));
				} else {
					c.put("outport", "out" + f.get("outport"));
					c.put("inport", "in" + f.get("outport"));
				}
				ses.aspectHasCoupling.get(asp).add(c);
				return null;
			}
		}
		return "no aspect " + f.get("aspect") + " couples " + source + " and " + destination;
	}

	static boolean owns(Hashtable<Object, HashSet<Object>> entityHasAspect, String entity, String asp) {
		return entityHasAspect.get(entity) != null && entityHasAspect.get(entity).contains(asp);
	}
}

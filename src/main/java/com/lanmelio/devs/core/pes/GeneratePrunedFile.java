package com.lanmelio.devs.core.pes;

import com.lanmelio.devs.core.util.fileHandler;
import com.lanmelio.devs.core.util.sesRelation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Builds the text of a PES script from pruning choices and reads entity names with specializations
 * from an SES relation.
 */
public class GeneratePrunedFile {

	/**
	 * This function writes the generated pes script as per the parameters taken
	 * for the modeling purpose
	 * 
	 * @param prunedInfo
	 *            : List of all the pruning selection information
	 * @param folderPrunedPES
	 *            : not used
	 * @param prunedFile
	 *            : file name for the output PES script
	 * @param sesFile
	 *            : selected ses file needs to be passed to write the pruning
	 *            script
	 * @param folderPES
	 *            : location where the PES script will be saved
	 */
	public static void writePrunedScript(List<PESChoice> prunedInfo,
			String folderPrunedPES, String prunedFile, String sesFile,
			String folderPES) {

		/**
		 * 1. Set the name of model as what you want write the line - (set name
		 * of model as <Model_File_Name> !;) 2. Select the base file (base .ses
		 * file) next to that as - (pruned from <Base_Model_File_Eg:Ball.ses>
		 * !;) 3. If you are selecting merged one then you write next line as -
		 * (mergeAll from <Base_Model_File_Eg:Ball.ses> !;) 4. After that
		 * through for loop for each pruned info you have to write one line for
		 * that as - (select Synch for Ball alone !;) you have to write this
		 * line for each of the pruned info. 5. At the end of the pruning file
		 * write this line (write class files !;)
		 */

		String prunedFileContent = "";
		// Lines are written in a fixed order: model name, the source SES file, mergeAll, one
		// select line per choice, then the closing write command. Every line ends with " !".
		prunedFileContent = prunedFileContent + "set name of model as "
				+ prunedFile + " !\n";
		prunedFileContent = prunedFileContent + "pruned from " + sesFile
				+ " !\n";
		prunedFileContent = prunedFileContent + "mergeAll from " + sesFile
				+ " !\n"; // TODO add check for pruning or merge all or both
							// selected
		for (PESChoice pruned : prunedInfo) {
			// Each line is PESChoice.toString(), in list order. An empty list still yields a
			// script with the header and closing lines.
			prunedFileContent = prunedFileContent + pruned + "\n";
		}
		prunedFileContent = prunedFileContent + "write class files !\n";

		// The folder is joined without a separator, so it must end with one. For example,
		// folderPES "out/" and prunedFile "Ball" write "out/Ball.pes".
		fileHandler.writeToFile(folderPES + prunedFile + ".pes",
				prunedFileContent);

	}

	/**
	 * Collects the names of all entities that have specializations.
	 */
	public static List<String> getListForInheritanceEntites(sesRelation ses) {
		List<String> inheritanceEntityList = new ArrayList<String>();
		// The result follows Hashtable key iteration order, not insertion order. Each key is cast
		// to String, so a non-String key throws ClassCastException.
		Hashtable<?, HashSet<Object>> entityHasSpec = ses.entityHasSpec();
		@SuppressWarnings("rawtypes")
		Set set = entityHasSpec.keySet();
		Iterator<?> iter = set.iterator();
		while (iter.hasNext()) {
			String entityName = (String) iter.next();
			if (entityHasSpec.get(entityName).isEmpty())
				continue;
			System.out.println(" ***** entityHasSpec : " + entityName);
			inheritanceEntityList.add(entityName);
		}
		return inheritanceEntityList;
	}

	/**
	 * One selection line of the PES script. The constructor used sets whether it prints as a
	 * specialization or an aspect choice.
	 */
	public static class PESChoice implements Comparable<PESChoice> {

		private ChoiceType type;

		public String getSelectionName() {
			return selectionName;
		}

		public void setSelectionName(String selectionName) {
			this.selectionName = selectionName;
		}

		public String getChoiceElementName() {
			return choiceElementName;
		}

		public void setChoiceElementName(String choiceElementName) {
			this.choiceElementName = choiceElementName;
		}

		public String getParentEntityName() {
			return parentEntityName;
		}

		public void setParentEntityName(String parentEntityName) {
			this.parentEntityName = parentEntityName;
		}

		public List<String> getContext() {
			return context;
		}

		public void setContext(List<String> context) {
			this.context = context;
		}

		private String selectionName;
		private String choiceElementName;
		private String parentEntityName;
		private List<String> context;
		private Integer depth;

		/**
		 * Prints as "select <selection> from <choiceElement> for <parent>", followed by any
		 * context clauses.
		 */
		public PESChoice(String selectedEntityName, String specializationName,
				String parentEntityName, List<String> context, int depth) {
			this.selectionName = selectedEntityName;
			this.choiceElementName = specializationName;
			this.parentEntityName = parentEntityName;
			this.context = context;
			this.depth = depth;

			this.type = ChoiceType.SPECIALIZATION;
		}

		/**
		 * The aspect form never uses parentEntityName. It prints as "select <selection> from
		 * aspects for <choiceElement>".
		 */
		public PESChoice(String selectedAspectName, String entityName,
				List<String> context, int depth) {
			this.selectionName = selectedAspectName;
			this.choiceElementName = entityName;
			this.parentEntityName = null;
			this.context = context;
			this.depth = depth;

			this.type = ChoiceType.ASPECT;
		}

		@Override
		public String toString() {
			String result = "";
			// Each context entry adds " under <ctx>" in list order. For example, Synch, BallSpec,
			// Ball and context [A, B] give "select Synch from BallSpec for Ball under A under B
			// !". A null or empty context adds nothing.
			switch (type) {
			case SPECIALIZATION:
				result = "select " + selectionName + " from "
						+ choiceElementName + " for " + parentEntityName;

				if (context != null && !context.isEmpty()) {
					for (String ctx : context) {
						result += " under " + ctx;
					}
				}
				result += " !";
				break;
			case ASPECT:
				result = "select " + selectionName + " from "
						+ "aspects for " + choiceElementName;

				if (context != null && !context.isEmpty()) {
					for (String ctx : context) {
						result += " under " + ctx;
					}
				}
				result += " !";
				break;
			}

			return result;
		}

		public void setDepth(int depth) {
			this.depth = depth;
		}

		public int getDepth() {
			return this.depth;
		}

		@Override
		public int compareTo(PESChoice o) {

			// Sorts shallower choices first and breaks ties by choiceElementName, ignoring case.
			// selectionName is not compared, so two choices can compare equal while differing.
			int depthCompare = depth.compareTo(o.depth);

			if (depthCompare != 0) {
				return depthCompare;
			} else {
				return this.choiceElementName
						.compareToIgnoreCase(o.choiceElementName);
			}
		}

		public void setType(ChoiceType type) {
			this.type = type;
		}

		public ChoiceType getType() {
			return this.type;
		}

		public enum ChoiceType {
			SPECIALIZATION, ASPECT
		};
	}
}

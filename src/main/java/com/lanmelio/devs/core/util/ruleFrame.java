/*
 * Copies attribute values from one pruned structure to another. transferValueOfAttribute reads the
 * value from fromPes through getValueOfAttributeOfFirst and sets it on the named entity in toPes.
 * Both structures are fixed at construction, and showBothPes prints each of them.
 */
package com.lanmelio.devs.core.util;

public class ruleFrame {

	protected pes fromPes;
	protected pes toPes;

	public ruleFrame(pes fromPes,pes toPes) {
		this.fromPes = fromPes;
		this.toPes = toPes;
	}

	public ruleFrame(String fromPesFile,String toPesFile) {
		this(new pes(fromPesFile),new pes(toPesFile));
	}
	
	protected String getValueOfAttribute(String entNm,String attr) {
		return fromPes.getValueOfAttributeOfFirst(entNm,attr);
	}
	
	protected void setValueOfAttribute(String entNm,String attr,String val) {
		toPes.setValueOfAttribute(entNm,attr,val);
	}
	
	public void transferValueOfAttribute(String fromentNm,String fromattr,String toentNm,String toattr) {
		setValueOfAttribute(toentNm,toattr,getValueOfAttribute(fromentNm,fromattr));
	}
	
	public void showBothPes() {
		System.out.println(fromPes.makePruneString());
		System.out.println(toPes.makePruneString());
	}

	public static void main(String[] argv) {
		System.exit(3);
	}
	
}

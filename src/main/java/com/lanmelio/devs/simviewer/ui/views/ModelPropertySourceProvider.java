/*
 * Adapts any StateVariableBased object into a property source, so its state variables can be shown
 * and edited in a properties view; any other object gets null. Each variable's position in the
 * names and types arrays is its property id, and that same index selects its value and setter
 * slot. For eight boxed types, the descriptor builds a text cell editor that shows the value as a
 * string. Edited text then returns as a String to setPropertyValue, which parses it by the
 * declared type. After each set, the matching graph node from the owning SimViewerView refreshes
 * its tooltip if it is atomic.
 */
package com.lanmelio.devs.simviewer.ui.views;

import com.lanmelio.devs.extensions.StateVariableBased;
import com.lanmelio.devs.simviewer.ui.graph.nodes.AtomicModelGraphNode;
import com.lanmelio.devs.simviewer.ui.graph.nodes.ModelGraphNode;

import java.util.ArrayList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ModelPropertySourceProvider implements IPropertySourceProvider {
	/**
	 * The view is used only to reach the graph's map from models to nodes after a value is edited.
	 */
	private SimViewerView simViewerView;

	public ModelPropertySourceProvider(SimViewerView simViewerView){
		this.simViewerView = simViewerView;
	}//end Constructor
	
	@Override
	public IPropertySource getPropertySource(Object object){
		// Anything that is not StateVariableBased falls through to null, so it shows no
		// properties.
		if(object instanceof StateVariableBased){
			final StateVariableBased sv = (StateVariableBased) object;
			return new IPropertySource(){

				@Override
				public Object getEditableValue() {
					return "";
				}

				@Override
				public IPropertyDescriptor[] getPropertyDescriptors() {
					// The names and types arrays must be parallel: types[i] is read for every
					// index of names.
					String[] names = sv.getStateVariableNames();
					Class<?>[] types = sv.getStateVariableTypes();
					
					ArrayList<IPropertyDescriptor> lst = new ArrayList<IPropertyDescriptor>();
					IPropertyDescriptor desc;
					for (int i = 0; i < names.length; i++) {
						if (String.class.isAssignableFrom(types[i])) {
							// The id is the loop index autoboxed to an Integer, and every other
							// method casts it back to Integer. String variables need no conversion
							// because TextPropertyDescriptor already edits strings.
							desc = new TextPropertyDescriptor(i, names[i]);
						} else if (Byte.class.equals(types[i])) {
							// TextCellEditor accepts only strings, so this editor turns the Byte
							// into text; for example, 7 is shown as "7".
							desc = new PropertyDescriptor(i,names[i]) {
								@Override
								public CellEditor createPropertyEditor(Composite parent) {
									CellEditor editor = new TextCellEditor(parent) {
										@Override
										protected void doSetValue(Object value) {
											// This throws Assert's failure exception unless the
											// value really is a Byte, which includes a null value.
											Assert.isTrue(text != null && (value instanceof Byte));
											super.doSetValue(Byte.toString(((Byte)value).byteValue()));
										}
									};
									// Any validator set on the descriptor is copied onto the
									// editor.
									if (getValidator() != null) {
										editor.setValidator(getValidator());
									}
									return editor;
								}
							};
						} else if (Short.class.equals(types[i])) {
							desc = new PropertyDescriptor(i,names[i]) {
								@Override
								public CellEditor createPropertyEditor(Composite parent) {
									CellEditor editor = new TextCellEditor(parent) {
										@Override
										protected void doSetValue(Object value) {
											Assert.isTrue(text != null && (value instanceof Short));
											super.doSetValue(Short.toString(((Short)value).shortValue()));
										}
									};
									if (getValidator() != null) {
										editor.setValidator(getValidator());
									}
									return editor;
								}
							};
						} else if (Integer.class.equals(types[i])) {
							// The checks use equals on the boxed classes, so a variable whose type
							// is reported as int.class matches none of them and ends in the plain
							// branch.
							desc = new PropertyDescriptor(i,names[i]) {
								@Override
								public CellEditor createPropertyEditor(Composite parent) {
									CellEditor editor = new TextCellEditor(parent) {
										@Override
										protected void doSetValue(Object value) {
											Assert.isTrue(text != null && (value instanceof Integer));
											super.doSetValue(Integer.toString(((Integer)value).intValue()));
										}
									};
									if (getValidator() != null) {
										editor.setValidator(getValidator());
									}
									return editor;
								}
							};
						} else if (Long.class.equals(types[i])) {
							desc = new PropertyDescriptor(i,names[i]) {
								@Override
								public CellEditor createPropertyEditor(Composite parent) {
									CellEditor editor = new TextCellEditor(parent) {
										@Override
										protected void doSetValue(Object value) {
											Assert.isTrue(text != null && (value instanceof Long));
											super.doSetValue(Long.toString(((Long)value).longValue()));
										}
									};
									if (getValidator() != null) {
										editor.setValidator(getValidator());
									}
									return editor;
								}
							};
						} else if (Float.class.equals(types[i])) {
							desc = new PropertyDescriptor(i,names[i]) {
								@Override
								public CellEditor createPropertyEditor(Composite parent) {
									CellEditor editor = new TextCellEditor(parent) {
										@Override
										protected void doSetValue(Object value) {
											Assert.isTrue(text != null && (value instanceof Float));
											super.doSetValue(Float.toString(((Float)value).floatValue()));
										}
									};
									if (getValidator() != null) {
										editor.setValidator(getValidator());
									}
									return editor;
								}
							};
						} else if (Double.class.equals(types[i])) {
							desc = new PropertyDescriptor(i,names[i]) {
								@Override
								public CellEditor createPropertyEditor(Composite parent) {
									CellEditor editor = new TextCellEditor(parent) {
										@Override
										protected void doSetValue(Object value) {
											Assert.isTrue(text != null && (value instanceof Double));
											super.doSetValue(Double.toString(((Double)value).doubleValue()));
										}
									};
									if (getValidator() != null) {
										editor.setValidator(getValidator());
									}
									return editor;
								}
							};
						} else if (Boolean.class.equals(types[i])) {
							desc = new PropertyDescriptor(i,names[i]) {
								@Override
								public CellEditor createPropertyEditor(Composite parent) {
									CellEditor editor = new TextCellEditor(parent) {
										@Override
										protected void doSetValue(Object value) {
											Assert.isTrue(text != null && (value instanceof Boolean));
											super.doSetValue(Boolean.toString(((Boolean)value).booleanValue()));
										}
									};
									if (getValidator() != null) {
										editor.setValidator(getValidator());
									}
									return editor;
								}
							};
						} else if (Character.class.equals(types[i])) {
							desc = new PropertyDescriptor(i,names[i]) {
								@Override
								public CellEditor createPropertyEditor(Composite parent) {
									CellEditor editor = new TextCellEditor(parent) {
										@Override
										protected void doSetValue(Object value) {
											Assert.isTrue(text != null && (value instanceof Character));
											// A Character is shown as a one-character string.
											super.doSetValue(Character.toString(((Character)value).charValue()));
										}
									};
									if (getValidator() != null) {
										editor.setValidator(getValidator());
									}
									return editor;
								}
							};
						} else {
							// A plain PropertyDescriptor supplies no cell editor, so these
							// variables are shown but cannot be edited.
							desc = new PropertyDescriptor(i,names[i]);
						}
						lst.add(desc);
					}
					// Exactly one descriptor is added for each name, so the array sized to
					// names.length is filled completely.
					return lst.toArray(new IPropertyDescriptor[names.length]);
				}
				
				@Override
				public Object getPropertyValue(Object id){
						// The values are fetched fresh on each call, and the id indexes them as it
						// does the names.
						Object[] objs = sv.getStateVariableValues();
						return objs[((Integer) id).intValue()];
				}

				@Override
				public boolean isPropertySet(Object id) {
					// A property counts as set whenever its current value is not null.
					Object[] objs = sv.getStateVariableValues();

					if(objs[((Integer) id).intValue()] != null){
						return true;
					}//end if
					else
						return false;
				}//end isPropertySet()

				@Override
				public void resetPropertyValue(Object id) {
				}//end resetPropertyValue

				@Override
				public void setPropertyValue(Object id, Object value) {
					// String-typed variables store the value as it is, String input for other
					// types is parsed, and any other value is stored unchanged.
					Class<?>[] types = sv.getStateVariableTypes();
					if (String.class.isAssignableFrom(types[((Integer) id).intValue()])) {
						sv.setStateVariableValue((Integer)id, value);
					} else if (value instanceof String) {
						// String input for a type outside these eight matches no branch and is not
						// stored.
						if(Byte.class.equals(types[((Integer)id).intValue()])){
							// Text that is not a number, or is out of range such as "300", throws
							// NumberFormatException to the caller.
							sv.setStateVariableValue((Integer)id, Byte.valueOf((String) value));
						} else if(Short.class.equals(types[((Integer)id).intValue()])){
							sv.setStateVariableValue((Integer)id, Short.valueOf((String) value));
						} else if(Integer.class.equals(types[((Integer)id).intValue()])){
							sv.setStateVariableValue((Integer)id, Integer.valueOf((String) value));
						} else if(Long.class.equals(types[((Integer)id).intValue()])) {
							sv.setStateVariableValue((Integer)id, Long.valueOf((String) value));
						} else if(Float.class.equals(types[((Integer)id).intValue()])) {
							sv.setStateVariableValue((Integer)id, Float.valueOf((String) value));
						} else if(Double.class.equals(types[((Integer)id).intValue()])) {
							sv.setStateVariableValue((Integer)id, Double.valueOf((String) value));
						} else if(Boolean.class.equals(types[((Integer)id).intValue()])) {
							// This gives true only for "true" in any letter case; for example,
							// "yes" becomes false.
							sv.setStateVariableValue((Integer)id, Boolean.valueOf((String) value));
						} else if(Character.class.equals(types[((Integer)id).intValue()])) {
							// Only the first character is kept, so "abc" stores 'a', and an empty
							// string throws ArrayIndexOutOfBoundsException.
							sv.setStateVariableValue((Integer)id, Character.valueOf(((String) value).toCharArray()[0]));
						}
					} else {
						sv.setStateVariableValue((Integer)id, value);
					}
					// The lookup key is the edited model object itself; a missing entry gives
					// null, which fails the instanceof check, so the tooltip update is skipped.
					ModelGraphNode node = simViewerView.getGraph().getModelNodeMap().get(object);
					if (node instanceof AtomicModelGraphNode) {
						((AtomicModelGraphNode)node).updateTooltip();
					}
				}//end setPropertyValue(Object id, Object value)
			};//end inner-class declaration
		}//end if
		
		// Returning null means the object has no property source.
		return null;
	}//end getPropertySource(Object object)
}//end class ModelPropertySourceProvider

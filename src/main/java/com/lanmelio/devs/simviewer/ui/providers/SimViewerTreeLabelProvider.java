package com.lanmelio.devs.simviewer.ui.providers;

import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;
import com.lanmelio.devs.simviewer.ui.Activator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The images are held in static fields. Each is created on first request and shared by every
 * instance.
 */
public final class SimViewerTreeLabelProvider extends LabelProvider{
	public static Image entityImg = null;
	public static Image multiEntityImg = null;
	
	@Override
	public String getText(Object element) {
		// Only AtomicModel elements show their name; every other element gets the default label
		// text.
		if(element instanceof AtomicModel){
			return ((AtomicModel)element).getName();
		}//end if
		return super.getText(element);
	}//end getText(Object element)
	
	@Override
	public Image getImage(Object element) {
		// Checked before AtomicModel, so an element that is both gets the multi-entity icon.
		if (element instanceof CoupledModel){
			return getMultiEntityImg();
		}//end if
		else if (element instanceof AtomicModel){
			return getEntityImg();
		}//end else if
		return super.getImage(element);
	}//end getImage(Object element)

	/**
	 * Returns the Image used for the AtomicModel object
	 * 
	 * @return the Image for the AtomicModel
	 */
	public static Image getEntityImg() {
		if (entityImg == null){
			entityImg = Activator.imageDescriptorFromPlugin("com.lanmelio.devs.simviewer.ui", "icons/Entity.gif").createImage();
		}//end if
		return entityImg;
	}//end getEntityImg()

	/**
	 * Return the image used for the  CoupledModel object
	 * 
	 * @return the Image for the CoupledModel
	 */
	public static Image getMultiEntityImg() {
		if (multiEntityImg == null){
			multiEntityImg = Activator.imageDescriptorFromPlugin("com.lanmelio.devs.simviewer.ui", "icons/MultiEntity.gif").createImage();
		}//end if
		return multiEntityImg;
	}//end getMultiEntityImg()

}//end class SimViewerTreeLabelProvider

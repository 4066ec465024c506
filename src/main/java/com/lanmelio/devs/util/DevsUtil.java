package com.lanmelio.devs.util;

import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * A collection of static utility methods that may be
 * beneficial for DEVS or other projects.
 *
 */
@SuppressWarnings("rawtypes")
public class DevsUtil {
	/**
	 * Finds the ClassLoader to use for the given atomic model. This
	 * attempts to find a valid SimulationClassLoader and will use the first
	 * child model in the branch underneath this model. If no
	 * SimulationClassLoader is found, the classloader of the last model
	 * reached while descending is returned.
	 * 
	 * @param atomicModel
	 * @return
	 */
	public static ClassLoader findContextClassLoader(AtomicModel atomicModel) {
		// Descend only through coupled models that have exactly one child, stopping at the first
		// model loaded by a SimulationClassLoader. A coupled model with no children stops the
		// descent, and its own loader is used.
		AtomicModel loaderModel = atomicModel;
		while (!(loaderModel.getClass().getClassLoader() instanceof SimulationClassLoader) &&
				loaderModel instanceof CoupledModel) {
			ArrayList<AtomicModel> children = ((CoupledModel) loaderModel).getChildren();

			// Children list is empty
			if (children.isEmpty())
				break;
			
			// Multiple children, so just use the top most model
			if (children.size() > 1) {
				// With several children, the first one is taken and not inspected further, even if
				// its loader is not a SimulationClassLoader.
				loaderModel = children.get(0);
				break;
			}
			
			loaderModel = children.get(0);
		}

		// Get a classloader to use
		return loaderModel.getClass().getClassLoader();
	}
	
	/**
	 * Returns a copy of the given model, which is guaranteed to not
	 * be the same object as the original.
	 * This will use the default constructor if available, otherwise 
	 * the copy will use name constructor and append Copy to the name.
	 *  
	 * @param model
	 * @return A copy of the given model if one can be created, otherwise
	 * null.
	 *
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AtomicModel> T getFreshCopy(T model) {
		// A null name means: try the no-argument constructor first, then fall back to a derived
		// name.
		return getFreshCopy(model,null);
	}
	
	/**
	 * Returns a copy of the given model which has the given name. This
	 * requires that a constructor must be available in the model with
	 * a (String) signature. If the newName parameter is null, then the
	 * copy will use default constructor if available, otherwise
	 * it will have name copy of original model with appended "Copy".
	 * 
	 * @param model
	 * @param newName the name for the copy
	 * @return Copy of model if valid constructor exists, otherwise
	 * null is returned
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AtomicModel> T getFreshCopy(T model, String newName) {
		// See if we can instantiate a new model in some way
		Constructor<T>[] allConstructors;
		
		// Try to get all model constructors
		try {
			// getConstructors() returns only public constructors, so a model whose constructors
			// are non-public yields null.
			allConstructors = (Constructor<T>[]) model.getClass().getConstructors();
		} catch (ClassCastException cce) {
			cce.printStackTrace();
			return null;
		}
	
		// Iterator through possible constructors to see if we can find one
		// with default constructor. If a model does not have default
		// constructor then we will need to create a new Copy with appended name
		Constructor<T> defaultConstructor = null;
		Constructor<T> nameConstructor = null;
		// A one-argument constructor qualifies if String can be assigned to its parameter type, so
		// an Object parameter also matches. If several match, the last one in array order wins.
		for (Constructor<T> c : allConstructors) {
			Class[] paramTypes = c.getParameterTypes();
			
			if (paramTypes.length == 0) {
				defaultConstructor = c;
			} else if (paramTypes.length == 1 && paramTypes[0].isAssignableFrom(String.class)){
				nameConstructor= c;
			}
		}

		// A no name constructor was requested
		if (newName == null) {
			// Try to instantiate new model using this constructor if one exists
			try {
				// If there is no public no-argument constructor, or it throws, control falls
				// through to the name constructor. The name becomes the original name plus "
				// (Copy)", e.g. "Proc" becomes "Proc (Copy)".
				if (defaultConstructor != null) {
					return defaultConstructor.newInstance();
				}
			} catch (IllegalArgumentException e) {
				// Fall through to use name constructor
				e.printStackTrace();
			} catch (InstantiationException e) {
				// Fall through to use name constructor
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				// Fall through to use name constructor
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				// Fall through to use name constructor
				e.printStackTrace();
			}

			// Create copy with Copy appended to name
			newName = model.getName() + " (Copy)";
		}

		// Make sure a valid name constructor exists
		if (nameConstructor == null)
			return null;
		
		// Try to instantiate new model using name constructor
		try {
			// A non-null newName never tries the no-argument constructor. A failure here returns
			// null instead of throwing.
			return nameConstructor.newInstance(newName);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// If we get here, this model could not be instantiated
		return null;
	}
}

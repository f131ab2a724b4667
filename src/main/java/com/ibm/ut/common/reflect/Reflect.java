package com.ibm.ut.common.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A reflection utility for instantiating arbitrary classes and invoking
 * methods. It loads classes using a custom class loader that is scoped to a
 * bundle.
 * 
 *
 */
public class Reflect {

	/** A custom {@link BundleClassLoader} */
	private BundleClassLoader loader;

	/**
	 * Create a {@link Reflect} reflection utility.
	 * @param pluginID The ID of the plugin bundle that has access to the classes that will be reflected upon
	 */
	public Reflect(String pluginID) {		
		this.loader = new BundleClassLoader(pluginID);
	}
	
	/**
	 * Get the {@link Class} of an {@link Object}, mapping boxed
	 * {@link Integer}, {@link Long} and {@link Double} values to their
	 * primitive types.
	 * 
	 * @param o {@link Object} whose class is retrieved
	 * @return The {@link Class} of the object
	 */
	public static Class getClass(Object o) {
		// Only these three wrappers become primitives; Boolean, Float and others keep their
		// wrapper class, and a null o throws NullPointerException.
		if      (o instanceof Integer) return int.class;
		else if (o instanceof Long)    return long.class;
		else if (o instanceof Double)  return double.class;
		else return o.getClass();
	}
	
	/**
	 * Create an instance of a class, providing arguments to its constructor, if
	 * necessary.
	 * @param clsName The name of the class to create
	 * @param args The arguments to its constructor
	 * @return The newly created instance
	 * 
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public Object init(String clsName, Object... args)
		throws ClassNotFoundException, SecurityException, NoSuchMethodException,
			   IllegalArgumentException, InstantiationException, IllegalAccessException,
			   InvocationTargetException
	{
		// Resolves through the bundle loader and runs the class's static initializers on first
		// load.
		Class cls = Class.forName(clsName, true, loader);
		
		Class[] argClasses = new Class[args.length];
		for (int a=0; a<args.length; a++) argClasses[a] = getClass(args[a]);
		// Needs a public constructor whose parameter types match exactly; for args (5, "a") it
		// looks up (int, String), so a (long, String) constructor is not found.
		Constructor con = cls.getConstructor(argClasses);
		return con.newInstance(args);
	}
	
	/**
	 * Invoke a method on an existing object.
	 * @param o The object so invoked
	 * @param method The name of the method to invoke
	 * @param args The optional arguments to the method
	 * @return The method's results
	 * 
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static Object call(Object o, String method, Object... args)
		throws SecurityException, NoSuchMethodException,
			   IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		Class cls = o.getClass();
		Class[] argClasses = new Class[args.length];
		for (int a=0; a<args.length; a++){
			argClasses[a] = getClass(args[a]);
		}

		// Only the name is compared; with overloads, whichever public method getMethods lists
		// first is invoked, and mismatched arguments fail in invoke with IllegalArgumentException.
		Method[] methods = cls.getMethods();
		for (int m=0; m<methods.length; m++) {
			if (methods[m].getName().equals(method)) {
				return methods[m].invoke(o, args);
			}
		}

		throw new NoSuchMethodException(method);
	}
	
	/**
	 * Invoke a static method on a class.
	 * @param cls The class declaring the method
	 * @param method The name of the method to invoke
	 * @param args The optional arguments to the method
	 * @return The method's results
	 * 
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static Object staticCall(Class cls, String method, Object... args)
		throws NoSuchMethodException,
			   IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		// Inherited public methods are included; a matching instance method fails in invoke with
		// NullPointerException because the target is null.
		Method[] methods = cls.getMethods();
		for (int m=0; m<methods.length; m++)
			if (methods[m].getName().equals(method))
				return methods[m].invoke(null, args);

		throw new NoSuchMethodException(method);
	}
	
}

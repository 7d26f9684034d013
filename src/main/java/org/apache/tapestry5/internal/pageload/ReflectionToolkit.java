package org.apache.tapestry5.internal.pageload;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A class containing functions which access internal Tapestry classes using reflection
 */
class ReflectionToolkit {
	
	private ReflectionToolkit(){}
	
	
	/**
	 *  Returns a reference to a {@link Method} of an object. The method will be set 
	 * accessible.
	 *  
	 * @param obj to retrieve the method from
	 * @param name of the method
	 * @return Method
	 */
	public static Method getMethod(Object obj, String name){
		// Takes the first declared method with that name. Overloads are not told apart, and
		// inherited methods are not searched.
		Method m = null;
		try{
			for(Method candidate : obj.getClass().getDeclaredMethods()){
				if(candidate.getName().equals(name)){
					m = candidate;
					break;
				}
			}
			if(m == null){
				throw new RuntimeException("Method " + name + " not found in " + obj.getClass().getCanonicalName());
			}
			m.setAccessible(true);
		}catch(SecurityException e){
			throw new RuntimeException(e);
		}
		return m;
	}
	
	/**
	 * Retrieves the value of a field in an object. 
	 * @param obj with the field
	 * @param name of the field
	 * @return value of the field
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getField(Object obj, String name){
		
		try{
			// Searches only the runtime class itself. A field declared in a superclass gives
			// NoSuchFieldException, which is rethrown unchecked.
			Field declaredField = obj.getClass().getDeclaredField(name);
			if(declaredField != null){
				declaredField.setAccessible(true);
			}else{
				throw new RuntimeException("Not found filed " + name + " in " + obj.getClass().getCanonicalName());
			}
			return (T) declaredField.get(obj);
		}catch(SecurityException e){
			throw new RuntimeException(e);
		}catch(NoSuchFieldException e){
			throw new RuntimeException(e);
		}catch(IllegalArgumentException e){
			throw new RuntimeException(e);
		}catch(IllegalAccessException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Invokes the delegate method of a service proxy object. 
	 * @param obj the service proxy
	 * @return delegate instance
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getDelegate(Object obj){
		
		for(Method m : obj.getClass().getDeclaredMethods()){
			// Only methods declared directly on the proxy class are considered.
			if(m.getName().equals("delegate")){
				m.setAccessible(true);
				try{
					return (T)m.invoke(obj);
				}catch(IllegalArgumentException e){
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				}
			}
		}
		
		throw new RuntimeException("No method named delegate in class" + obj.getClass());
	}

	/**
	 * Only fields declared on orig's own class are copied, matched by name. dest's class must
	 * itself declare each of those fields, or a RuntimeException is thrown. Field values are
	 * assigned by reference. The null checks apply only when assertions are enabled.
	 */
	public static void copyAnnotatedFields(Object orig, Object dest, Class<CopyField> copyFieldClass){
		assert dest != null;
		assert orig != null;
		
		for(Field f : orig.getClass().getDeclaredFields()){
			if(f.getAnnotation(copyFieldClass) != null){
				setField(dest, f.getName(), getField(orig, f.getName()));
			}
		}
	}
	
	private static void setField(Object dest, String name, Object value){
		try {
			Field field  = dest.getClass().getDeclaredField(name);
			if(field == null){
				throw new RuntimeException("Field " + name + " not found in " + dest.getClass().getCanonicalName());
			}
	            field.setAccessible(true);
	            field.set(dest, value);
		} catch (Exception e){
			throw new RuntimeException(e);
	 }
	}
}

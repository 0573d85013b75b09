package com.syroZo;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A function registered with Catalog.registerFunction: the public static
 * method of the registered class that has the function's name, ignoring
 * case. A NULL argument gives NULL.
 */
class FunctionCall extends SQLExpression {

	private String name;

	FunctionCall(String name, SQLExpression[] arguments) {
		this.name = name;
		args = arguments;
	}

	public Value exec(SQLTable table, Record record) throws Exception {
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			Value v = ((SQLExpression) args[i]).exec(table, record);
			// A NULL argument returns NULL before any method is looked up, so no method is called.
			if (v.isNull())
				return new Value((Object) null);
			values[i] = v.getObject();
		}
		Method[] methods = Catalog.getFunctionClass(name).getMethods();
		// The first public static method with the name and argument count is called. Parameter
		// types are not checked, and getMethods gives no set order among overloads.
		for (int i = 0; i < methods.length; i++)
			if (methods[i].getName().equalsIgnoreCase(name) && Modifier.isStatic(methods[i].getModifiers())
					&& methods[i].getParameterTypes().length == values.length)
				return new Value(methods[i].invoke(null, values));
		// No matching method is an error.
		throw new SQLEngineException();
	}
}

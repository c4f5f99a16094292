// Stand-in for JNLua's NamedJavaFunction (JNLua is served by no registry): a Java function with the name that register() gives it.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}

// Stand-in for JNLua's JavaFunction (JNLua is served by no registry): a Java function that Lua can call.
package com.naef.jnlua;

public interface JavaFunction {
	/** Called with the arguments at stack indexes 1..n; returns how many values on the top of the stack it returns. */
	int invoke(LuaState L);
}

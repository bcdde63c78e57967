/*
 * Stand-in for the device's OpenGL ES: a GL10 that does nothing, since Robolectric runs no GL
 * thread. Calls that return an int answer 0.
 */
package com.quavino.vrywm;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class NullGL {

	public static GL10 create() {
		return (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
	}
}

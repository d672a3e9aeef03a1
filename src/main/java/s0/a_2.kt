/*
 * Sealed base class that stores a function a producing values of type T.
 */
package s0

sealed class a_2<T>(val a: () -> T)

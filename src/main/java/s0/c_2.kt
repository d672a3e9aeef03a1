/*
 * Top-level factory exposed under JVM class name c_2; it wraps defaultFactory in an f_2.
 */
@file:JvmName("c_2")

package s0

fun <T> a(defaultFactory: () -> T): f_2<T> = f_2(defaultFactory)

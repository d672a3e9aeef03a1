/*
 * Concrete subclass of the sealed a_2 that passes defaultFactory up as its stored function a.
 */
package s0

class f_2<T>(defaultFactory: () -> T) : a_2<T>(defaultFactory)

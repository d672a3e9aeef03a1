package s0

/**
 * Pairs an f_2 key with a value of the key's type T, extending e0.b_2.c_2.
 */
interface d_2<T> : e0.b_2.c_2 {
    val key: f_2<T>
    val value: T
}

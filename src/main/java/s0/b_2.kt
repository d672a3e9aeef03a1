package s0

/**
 * Extends e0.b_2.c_2 and requires m, which takes an e_2 argument.
 */
interface b_2 : e0.b_2.c_2 {
    fun m(scope: e_2)
}

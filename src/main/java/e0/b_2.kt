package e0

/** The element type that s0's consumer and provider interfaces extend. */
interface b_2 {
    interface c_2
}

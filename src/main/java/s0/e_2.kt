package s0

/** The scope that b_2.m receives. */
interface e_2

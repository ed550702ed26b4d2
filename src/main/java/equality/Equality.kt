package equality

/** Structural equality of two values (null equals only null). */
fun areItemsEqual(first: Any?, second: Any?): Boolean = first == second

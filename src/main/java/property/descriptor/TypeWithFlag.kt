/*
 * Pairs an e0_2 type with a flag recording whether it is nullable.
 */
package property.descriptor

import i9.e0_2

class TypeWithFlag constructor(val type: e0_2, val isNullable: Boolean)

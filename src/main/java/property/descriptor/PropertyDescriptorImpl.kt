/*
 * Builds an f_2 from a getter, an optional setter and an overridden property. The name comes from
 * the property and the source from the getter, and it is settable only when a setter is given.
 */
package property.descriptor

import property.descriptor.f_2
import r7.b_2
import r7.e_2
import r7.s0_2
import r7.x0_2
import s7.g_2

class PropertyDescriptorImpl(
    ownerDescriptor: e_2,
    getterMethod: x0_2,
    setFunction: x0_2?,
    overriddenProperty: s0_2
) : f_2(
    ownerDescriptor,
    g_2.j.b(), getterMethod.r(), getterMethod.f(), setFunction != null,
    overriddenProperty.name,
    getterMethod.source,
    null,
    b_2.a_2.DECLARATION,
    false,
    null
) {}

/*
 * Supplies four string attributes for a given view: element id, element path, page id and page
 * path.
 */
package com.bytedance.applog.map.api

import android.view.View

interface ElementInfoProvider {
    fun getElementId(view: View): String

    fun getElementPath(view: View): String

    fun getElementPageId(view: View): String

    fun getElementPagePath(view: View): String
}

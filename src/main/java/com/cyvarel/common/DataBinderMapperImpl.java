/*
 * Maps the three layouts of the common module to their bindings in the same two steps as the cast
 * module's mapper. A layout id first becomes a local number through commonLayoutIds, then an exact
 * tag match on the root view is required before the binding is built. getLayoutId answers the
 * reverse question with a string switch, and the view-array form never builds a binding.
 */
package com.cyvarel.common;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import commonbinding.LayoutSimpleDialogBinding;
import commonbinding.LayoutToastBinding;
import commonbinding.LayoutTripleOptionDialogBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local numbers 1 to 3 match the cases in the single-view getDataBinder, while 0, the
     * SparseIntArray default for a missing key, marks a layout this mapper does not own.
     */
    public static final SparseIntArray commonLayoutIds;

    static {
        commonLayoutIds = new SparseIntArray(3);
        commonLayoutIds.put(R.layout.layout_simple_dialog, 1);
        commonLayoutIds.put(R.layout.layout_toast, 2);
        commonLayoutIds.put(R.layout.layout_triple_option_dialog, 3);
    }

    @Override
    public int getLayoutId(String tag) {
        // The reverse of the tag check below: "layout/<name>_0" gives the layout id, else 0.
        if (tag == null) {
            return 0;
        }
        // A switch on a String compares by hashCode and then equals, so only exact tags match. For
        // example, "layout/layout_toast_0" gives R.layout.layout_toast, while
        // "layout/layout_toast_1" falls through to 0.
        switch (tag) {
            case "layout/layout_simple_dialog_0": return R.layout.layout_simple_dialog;
            case "layout/layout_toast_0": return R.layout.layout_toast;
            case "layout/layout_triple_option_dialog_0": return R.layout.layout_triple_option_dialog;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No layout declares variables, so only the "_all" id (0) has a name.
        return localId == 0 ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Holds only the base adapters mapper; the cast module's mapper lists this class alongside
        // that same dependency.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = commonLayoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // All three bindings are built from the single view, and any non-null tag other than
            // the expected one throws IllegalArgumentException.
            switch(localizedLayoutId) {
                case  1: {
                    if("layout/layout_simple_dialog_0".equals(tag)) {
                        return new LayoutSimpleDialogBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_simple_dialog is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/layout_toast_0".equals(tag)) {
                        return new LayoutToastBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_toast is invalid. Received: " + tag);
                }
                case  3: {
                    if("layout/layout_triple_option_dialog_0".equals(tag)) {
                        return new LayoutTripleOptionDialogBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_triple_option_dialog is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Null or empty input returns null before views[0] is read.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = commonLayoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // For a known layout this only requires that the first view has a tag; with no switch
            // after it, the method returns null for every input that does not throw.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}

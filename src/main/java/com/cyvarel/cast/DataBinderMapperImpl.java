/*
 * Maps layout resource ids to binding objects for eighteen layouts of this module, for use by the
 * data binding runtime. A layout id is first turned into a local number from 1 to 18 through
 * castLayoutIds. The root view's tag is then compared with "layout/<name>_0" before the matching
 * binding is built, from either a single view or a view array. getLayoutId works the other way,
 * from a tag string to a layout id, through a map built on first use. Layouts not listed here give
 * 0 or null, and collectDependencies returns two further mappers, among them the common module's.
 */
package com.cyvarel.cast;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.ActivityCastBindingImpl;
import app.binding.FragmentHomeBindingImpl;
import app.binding.FeedbackDialogBindingImpl;
import app.binding.IconLabelBindingImpl;
import app.binding.LayoutOptionItemTextBinding;
import app.binding.LayoutOtherProblemDialogBinding;
import app.binding.LayoutPlayerBinding;
import app.binding.LayoutSimpleControllerBindingImpl;
import app.binding.LayoutStateViewBindingImpl;
import app.binding.LayoutStatementDialogBindingImpl;
import app.binding.LiveControllerBindingImpl;
import app.binding.LogDialogBindingImpl;
import app.binding.LoadingBinding;
import app.binding.MirrorControllerBindingImpl;
import app.binding.OptionItemImageBindingImpl;
import app.binding.PrivacyDialogBindingImpl;
import app.binding.TtControllerBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keyed by R.layout id and valued by the local case number that both getDataBinder switches
     * use, so these numbers must stay in step with those cases and their tag strings.
     * SparseIntArray.get returns 0 for an absent key, which is why 0 is never used as a local
     * number and callers test for > 0.
     */
    public static final SparseIntArray castLayoutIds;

    static {
        // Capacity 18 matches the eighteen entries below, so the backing arrays need not grow
        // while this block runs.
        castLayoutIds = new SparseIntArray(18);
        castLayoutIds.put(R.layout.activity_cast, 1);
        castLayoutIds.put(R.layout.fragment_cast, 2);
        // Example: R.layout.fragment_home is stored with 3, so getDataBinder takes case 3 and then
        // expects the tag "layout/fragment_home_0".
        castLayoutIds.put(R.layout.fragment_home, 3);
        castLayoutIds.put(R.layout.layout_cover_view, 4);
        castLayoutIds.put(R.layout.layout_feedback_dialog, 5);
        castLayoutIds.put(R.layout.layout_illustrate, 6);
        castLayoutIds.put(R.layout.layout_live_controller, 7);
        castLayoutIds.put(R.layout.layout_log_dialog, 8);
        castLayoutIds.put(R.layout.layout_mirror_controller, 9);
        castLayoutIds.put(R.layout.layout_option_item_image, 10);
        castLayoutIds.put(R.layout.layout_option_item_text, 11);
        castLayoutIds.put(R.layout.layout_other_problem_dialog, 12);
        castLayoutIds.put(R.layout.layout_player, 13);
        castLayoutIds.put(R.layout.layout_privacy_dialog, 14);
        castLayoutIds.put(R.layout.layout_simple_controller, 15);
        castLayoutIds.put(R.layout.layout_state_view, 16);
        castLayoutIds.put(R.layout.layout_statement_dialog, 17);
        castLayoutIds.put(R.layout.layout_tt_controller, 18);
    }

    @Override
    public int getLayoutId(String tag) {
        // The reverse of the tag check below: "layout/<name>_0" gives the layout id, else 0.
        if (tag == null) {
            // Returning 0 means the same as an unknown tag: this mapper has no layout for it.
            return 0;
        }
        // The first access to InnerLayoutIdLookup runs its static initializer, so the map is built
        // only when a non-null tag is looked up.
        Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
        // The null test avoids unboxing a missing entry, which would throw NullPointerException;
        // for example, "layout/unknown_0" yields null and so returns 0.
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No layout declares variables, so only the "_all" id (0) has a name.
        return localId == 0 ? "_all" : null;
    }

    /**
     * Holder class that the JVM initializes on first access, which keeps the 18-entry map out of
     * the outer class's static setup.
     */
    private static class InnerLayoutIdLookup {
        /**
         * Capacity 18 rounds up to a 32-slot table with a 0.75 load-factor threshold of 24, so the
         * 18 puts never force a resize.
         */
        static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(18);

        static {
            // Each key is the exact tag that getDataBinder compares against, so renaming a layout
            // means changing both places.
            sKeys.put("layout/activity_cast_0", R.layout.activity_cast);
            sKeys.put("layout/fragment_cast_0", R.layout.fragment_cast);
            sKeys.put("layout/fragment_home_0", R.layout.fragment_home);
            sKeys.put("layout/layout_cover_view_0", R.layout.layout_cover_view);
            sKeys.put("layout/layout_feedback_dialog_0", R.layout.layout_feedback_dialog);
            sKeys.put("layout/layout_illustrate_0", R.layout.layout_illustrate);
            sKeys.put("layout/layout_live_controller_0", R.layout.layout_live_controller);
            sKeys.put("layout/layout_log_dialog_0", R.layout.layout_log_dialog);
            sKeys.put("layout/layout_mirror_controller_0", R.layout.layout_mirror_controller);
            sKeys.put("layout/layout_option_item_image_0", R.layout.layout_option_item_image);
            sKeys.put("layout/layout_option_item_text_0", R.layout.layout_option_item_text);
            sKeys.put("layout/layout_other_problem_dialog_0", R.layout.layout_other_problem_dialog);
            sKeys.put("layout/layout_player_0", R.layout.layout_player);
            sKeys.put("layout/layout_privacy_dialog_0", R.layout.layout_privacy_dialog);
            sKeys.put("layout/layout_simple_controller_0", R.layout.layout_simple_controller);
            sKeys.put("layout/layout_state_view_0", R.layout.layout_state_view);
            sKeys.put("layout/layout_statement_dialog_0", R.layout.layout_statement_dialog);
            sKeys.put("layout/layout_tt_controller_0", R.layout.layout_tt_controller);
        }
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Sized for the two mappers added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        // The common module's mapper, which in turn lists the same base adapters mapper as its
        // only dependency.
        result.add(new com.cyvarel.common.DataBinderMapperImpl());
        return result;
    }

    /**
     * Builds the binding for one root view. The castLayoutIds lookup comes first, so a layout this
     * mapper does not own returns null without touching the view's tag; the tag is required only
     * for a known layout.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = castLayoutIds.get(layoutId);
        // A value of 0 from the SparseIntArray means layoutId is not one of the 18 keys.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // For a known layout, a missing tag throws RuntimeException, unlike the null returned
            // for an unknown layout.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only the one exact tag for its layout. Any other non-null tag
            // throws IllegalArgumentException naming the layout and the tag received, for example
            // "layout/fragment_cast_0" passed with the activity_cast id.
            switch(localizedLayoutId) {
                case  1: {
                    if("layout/activity_cast_0".equals(tag)) {
                        return new ActivityCastBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_cast is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/fragment_cast_0".equals(tag)) {
                        return new app.binding.FragmentCastBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_cast is invalid. Received: " + tag);
                }
                case  3: {
                    if("layout/fragment_home_0".equals(tag)) {
                        return new FragmentHomeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
                }
                case  4: {
                    if("layout/layout_cover_view_0".equals(tag)) {
                        // Nine bindings are built from a view array: cases 4, 6, 7, 9, 10, 11, 13,
                        // 15 and 16. For these, the single view is wrapped in a one-element array,
                        // and they are the same cases that the View[] overload handles.
                        return new LoadingBinding(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for layout_cover_view is invalid. Received: " + tag);
                }
                case  5: {
                    if("layout/layout_feedback_dialog_0".equals(tag)) {
                        return new FeedbackDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_feedback_dialog is invalid. Received: " + tag);
                }
                case  6: {
                    if("layout/layout_illustrate_0".equals(tag)) {
                        return new IconLabelBindingImpl(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for layout_illustrate is invalid. Received: " + tag);
                }
                case  7: {
                    if("layout/layout_live_controller_0".equals(tag)) {
                        return new LiveControllerBindingImpl(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for layout_live_controller is invalid. Received: " + tag);
                }
                case  8: {
                    if("layout/layout_log_dialog_0".equals(tag)) {
                        return new LogDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_log_dialog is invalid. Received: " + tag);
                }
                case  9: {
                    if("layout/layout_mirror_controller_0".equals(tag)) {
                        return new MirrorControllerBindingImpl(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for layout_mirror_controller is invalid. Received: " + tag);
                }
                case  10: {
                    if("layout/layout_option_item_image_0".equals(tag)) {
                        return new OptionItemImageBindingImpl(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for layout_option_item_image is invalid. Received: " + tag);
                }
                case  11: {
                    if("layout/layout_option_item_text_0".equals(tag)) {
                        return new LayoutOptionItemTextBinding(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for layout_option_item_text is invalid. Received: " + tag);
                }
                case  12: {
                    if("layout/layout_other_problem_dialog_0".equals(tag)) {
                        return new LayoutOtherProblemDialogBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_other_problem_dialog is invalid. Received: " + tag);
                }
                case  13: {
                    if("layout/layout_player_0".equals(tag)) {
                        return new LayoutPlayerBinding(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for layout_player is invalid. Received: " + tag);
                }
                case  14: {
                    if("layout/layout_privacy_dialog_0".equals(tag)) {
                        return new PrivacyDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_privacy_dialog is invalid. Received: " + tag);
                }
                case  15: {
                    if("layout/layout_simple_controller_0".equals(tag)) {
                        return new LayoutSimpleControllerBindingImpl(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for layout_simple_controller is invalid. Received: " + tag);
                }
                case  16: {
                    if("layout/layout_state_view_0".equals(tag)) {
                        return new LayoutStateViewBindingImpl(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for layout_state_view is invalid. Received: " + tag);
                }
                case  17: {
                    if("layout/layout_statement_dialog_0".equals(tag)) {
                        return new LayoutStatementDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_statement_dialog is invalid. Received: " + tag);
                }
                case  18: {
                    if("layout/layout_tt_controller_0".equals(tag)) {
                        // Case 18 passes the view itself, and like the other single-view cases it
                        // has no counterpart in the View[] overload below.
                        return new TtControllerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_tt_controller is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when castLayoutIds has no entry for layoutId, because every local number
        // from 1 to 18 either returns or throws inside the switch.
        return null;
    }

    /**
     * Array form of getDataBinder, for bindings built from several root views. Only the tag of
     * views[0] is checked; the tags of the other views are never read.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before the layout lookup, so views[0] below is always
        // an index within the array.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = castLayoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Only the nine view-array bindings have cases here. A known single-view layout such
            // as activity_cast (local 1) still has its tag checked for null, then falls out of the
            // switch and returns null.
            switch(localizedLayoutId) {
                case  4: {
                    if("layout/layout_cover_view_0".equals(tag)) {
                        return new LoadingBinding(component, views);
                    }
                    throw new IllegalArgumentException("The tag for layout_cover_view is invalid. Received: " + tag);
                }
                case  6: {
                    if("layout/layout_illustrate_0".equals(tag)) {
                        return new IconLabelBindingImpl(component, views);
                    }
                    throw new IllegalArgumentException("The tag for layout_illustrate is invalid. Received: " + tag);
                }
                case  7: {
                    if("layout/layout_live_controller_0".equals(tag)) {
                        return new LiveControllerBindingImpl(component, views);
                    }
                    throw new IllegalArgumentException("The tag for layout_live_controller is invalid. Received: " + tag);
                }
                case  9: {
                    if("layout/layout_mirror_controller_0".equals(tag)) {
                        return new MirrorControllerBindingImpl(component, views);
                    }
                    throw new IllegalArgumentException("The tag for layout_mirror_controller is invalid. Received: " + tag);
                }
                case  10: {
                    if("layout/layout_option_item_image_0".equals(tag)) {
                        return new OptionItemImageBindingImpl(component, views);
                    }
                    throw new IllegalArgumentException("The tag for layout_option_item_image is invalid. Received: " + tag);
                }
                case  11: {
                    if("layout/layout_option_item_text_0".equals(tag)) {
                        return new LayoutOptionItemTextBinding(component, views);
                    }
                    throw new IllegalArgumentException("The tag for layout_option_item_text is invalid. Received: " + tag);
                }
                case  13: {
                    if("layout/layout_player_0".equals(tag)) {
                        return new LayoutPlayerBinding(component, views);
                    }
                    throw new IllegalArgumentException("The tag for layout_player is invalid. Received: " + tag);
                }
                case  15: {
                    if("layout/layout_simple_controller_0".equals(tag)) {
                        return new LayoutSimpleControllerBindingImpl(component, views);
                    }
                    throw new IllegalArgumentException("The tag for layout_simple_controller is invalid. Received: " + tag);
                }
                case  16: {
                    if("layout/layout_state_view_0".equals(tag)) {
                        return new LayoutStateViewBindingImpl(component, views);
                    }
                    throw new IllegalArgumentException("The tag for layout_state_view is invalid. Received: " + tag);
                }
            }
        }
        // Reached for unknown layouts and for known layouts that have no case above.
        return null;
    }
}

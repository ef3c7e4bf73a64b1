/*
 * A view container that, whenever a child is added, schedules a root-view layout pass 100 ms
 * later, restarting that delay on each further addition and cancelling it on detach.
 * forceRequestLayout, run by the stored runnable, logs under the native category and asks the root
 * view to lay out only while this view is attached to a window.
 */
package com.weldedor.android.caldedex.core.internal;

import android.content.Context;
import android.view.View;

import com.drabenex.caldedex.core.utils.logging.Category;
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LayoutRequestingView extends ObstructedObstructionChecker {
        @NotNull
        public final Runnable relayoutRunnable;

        public LayoutRequestingView(@NotNull Context context) {
            super(context);
            // Kept in a field so removeCallbacks matches the very instance posted earlier.
            this.relayoutRunnable = () -> LayoutRequestingView.forceRequestLayout(this);
        }

        public static final void forceRequestLayout(LayoutRequestingView layoutView) {
            if (layoutView.isAttachedToWindow()) {
                CaldeDexLogger.INSTANCE.debug_brL6HTI(Category.Companion.getNative_07kVy60$com_weldedor_android_caldedex_core(), LayoutRequestingView::getLayoutLogTag);
                View rootView = layoutView.getRootView();
                if (rootView != null) {
                    rootView.requestLayout();
                }

            }
        }

        public static final String getLayoutLogTag() {
            return "forceRequestLayout";
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Drops any pending relayout so it cannot run against a detached view.
            this.removeCallbacks(this.relayoutRunnable);
        }

        @Override
        public void onViewAdded(@Nullable View view) {
            super.onViewAdded(view);
            CaldeDexLogger.INSTANCE.debug_brL6HTI(Category.Companion.getNative_07kVy60$com_weldedor_android_caldedex_core(), () -> describeView(view));
            // Removing before posting collapses a burst of additions into one relayout, 100 ms
            // after the last addition.
            this.removeCallbacks(this.relayoutRunnable);
            this.postDelayed(this.relayoutRunnable, 100L);
        }

        public static final String describeView(View view) {
            String viewName = view != null ? view.getClass().getSimpleName() : null;
            return "onViewAdded: " + viewName;
        }
    }

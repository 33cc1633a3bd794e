/*
 * Finds twenty-one views under a ConstraintLayout root and passes them to
 * ActivityKnowledgeChallengBinding. The views are cast in the order the superclass constructor
 * expects, not in slot order. After construction the binding holds no variables and reacts to no
 * field changes. invalidateAll and executeBindings only set and clear one dirty-flag field, and
 * hasPendingBindings reads that field.
 */
package com.lorrarex.home.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import com.github.mikephil.charting.charts.LineChart;
import com.lorrarex.home.R;

public class ActivityKnowledgeChallengBindingLandImpl extends ActivityKnowledgeChallengBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Assigns each id its bindings-array slot, starting at 1 because slot 0 belongs to the
        // root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guideline1, 1);
        sViewsWithIds.put(R.id.guideline2, 2);
        sViewsWithIds.put(R.id.guideline3, 3);
        sViewsWithIds.put(R.id.ivBack, 4);
        sViewsWithIds.put(R.id.tvTit0le, 5);
        sViewsWithIds.put(R.id.imageView1, 6);
        sViewsWithIds.put(R.id.imageView2, 7);
        sViewsWithIds.put(R.id.view1, 8);
        sViewsWithIds.put(R.id.view2, 9);
        sViewsWithIds.put(R.id.tvChallengNumber, 10);
        sViewsWithIds.put(R.id.tvChallengName, 11);
        sViewsWithIds.put(R.id.textView5, 12);
        sViewsWithIds.put(R.id.tvMasteredQuantity, 13);
        sViewsWithIds.put(R.id.tvMasteredQuantityName, 14);
        sViewsWithIds.put(R.id.textView6, 15);
        sViewsWithIds.put(R.id.tvTotalAnswersQuantity, 16);
        sViewsWithIds.put(R.id.tvTotalAnswersQuantityName, 17);
        sViewsWithIds.put(R.id.textView7, 18);
        sViewsWithIds.put(R.id.ivGotoChallenge, 19);
        sViewsWithIds.put(R.id.imageView9, 20);
        // Last of 21 entries, matching the array size of 22 passed to mapBindings.
        sViewsWithIds.put(R.id.chart, 21);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityKnowledgeChallengBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The view tree is scanned here, inside the this(...) argument list, because Java allows
        // no statement before that call.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivityKnowledgeChallengBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index order differs from parameter order: ivBack is at 4 but is the eighth view
        // argument, after the three guidelines and three image views.
        super(bindingComponent, root, 0
            , (LineChart) bindings[21]
            , (Guideline) bindings[1]
            , (Guideline) bindings[2]
            , (Guideline) bindings[3]
            , (ImageView) bindings[6]
            , (ImageView) bindings[7]
            , (ImageView) bindings[20]
            , (ImageView) bindings[4]
            , (ImageView) bindings[19]
            , (TextView) bindings[12]
            , (TextView) bindings[15]
            , (TextView) bindings[18]
            , (TextView) bindings[11]
            , (TextView) bindings[10]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (TextView) bindings[5]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            , (View) bindings[8]
            , (View) bindings[9]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag after its slot has been filled.
        this.mboundView0.setTag(null);
        // Stores this binding on the root so it can be found from that view.
        setRootTag(root);
        // Sets the flags to 0x1L, replacing the all-ones start value, and queues a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flags under the same lock that invalidateAll and executeBindings write
            // under.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variableId and returns true without storing anything.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed field exists, so every change notice is ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the flags to 0 and writes nothing to the views.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

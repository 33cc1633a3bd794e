/*
 * Holds final references to the chart, guidelines, images, text views and plain views of one
 * layout, and offers static entry points that create or attach a binding for it. Each inflate or
 * bind overload without a component argument delegates to the overload that takes one, passing
 * DataBindingUtil's default component. Those overloads call ViewDataBinding's inflateInternal or
 * bind with the same layout reference and cast the result to this type. A subclass supplies every
 * view through the protected constructor, so each field is set exactly once.
 */
package com.lorrarex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrarex.home.R;

/**
 * Being abstract, it is never created directly; a subclass looks the views up and passes them in.
 */
public abstract class ActivityKnowledgeChallengBinding extends ViewDataBinding {
  @NonNull
  public final com.github.mikephil.charting.charts.LineChart chart;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivGotoChallenge;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView tvChallengName;

  @NonNull
  public final TextView tvChallengNumber;

  @NonNull
  public final TextView tvMasteredQuantity;

  @NonNull
  public final TextView tvMasteredQuantityName;

  @NonNull
  public final TextView tvTit0le;

  @NonNull
  public final TextView tvTotalAnswersQuantity;

  @NonNull
  public final TextView tvTotalAnswersQuantityName;

  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  /**
   * Passes _localFieldCount on to ViewDataBinding, and each of the three subclasses here passes 0.
   * The views are stored in the order received, so a caller must keep to this parameter order or
   * fields receive the wrong view of the same type.
   */
  protected ActivityKnowledgeChallengBinding(Object _bindingComponent, View _root,
      int _localFieldCount, com.github.mikephil.charting.charts.LineChart chart,
      Guideline guideline1, Guideline guideline2, Guideline guideline3, ImageView imageView1,
      ImageView imageView2, ImageView imageView9, ImageView ivBack, ImageView ivGotoChallenge,
      TextView textView5, TextView textView6, TextView textView7, TextView tvChallengName,
      TextView tvChallengNumber, TextView tvMasteredQuantity, TextView tvMasteredQuantityName,
      TextView tvTit0le, TextView tvTotalAnswersQuantity, TextView tvTotalAnswersQuantityName,
      View view1, View view2) {
    // Java requires super(...) before any field assignment, so ViewDataBinding is set up before
    // the views are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.chart = chart;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.imageView9 = imageView9;
    this.ivBack = ivBack;
    this.ivGotoChallenge = ivGotoChallenge;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.tvChallengName = tvChallengName;
    this.tvChallengNumber = tvChallengNumber;
    this.tvMasteredQuantity = tvMasteredQuantity;
    this.tvMasteredQuantityName = tvMasteredQuantityName;
    this.tvTit0le = tvTit0le;
    this.tvTotalAnswersQuantity = tvTotalAnswersQuantity;
    this.tvTotalAnswersQuantityName = tvTotalAnswersQuantityName;
    this.view1 = view1;
    this.view2 = view2;
  }

  /**
   * root and attachToRoot mean the same as in LayoutInflater.inflate: with false, root only
   * supplies layout parameters and the new view stays unattached.
   */
  @NonNull
  public static ActivityKnowledgeChallengBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is taken as a plain Object and handed straight to inflateInternal, and the
   * result is cast to this type.
   */
  @Deprecated
  @NonNull
  public static ActivityKnowledgeChallengBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityKnowledgeChallengBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_knowledge_challeng, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the view gets no layout parameters from a container until it is
   * added somewhere.
   */
  @NonNull
  public static ActivityKnowledgeChallengBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityKnowledgeChallengBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false means the returned binding's root is not attached to any parent.
    return (ActivityKnowledgeChallengBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_knowledge_challeng, null, false, component);
  }

  /**
   * Wraps a view that already holds this layout instead of inflating a new one.
   */
  public static ActivityKnowledgeChallengBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityKnowledgeChallengBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The component goes first in ViewDataBinding's static bind, and the layout reference tells it
    // which layout the view must match.
    return (ActivityKnowledgeChallengBinding)bind(component, view, R.layout.activity_knowledge_challeng);
  }
}

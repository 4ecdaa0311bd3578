/*
 * Binds an inflated activity_no_internet_connection layout, rooted in a ConstraintLayout, to nine
 * typed child views: eight text views and one image view. inflate creates the view tree and passes
 * its root to bind, which finds each child by ID in declaration order and builds the object
 * through the private constructor. If any lookup returns null, bind throws a NullPointerException
 * carrying the resource name of the first missing ID, so no instance is ever built with a null
 * field.
 */
package ai.mnemo.whoo.databinding;

import ai.mnemo.whoo.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityNoInternetConnectionBinding implements ViewBinding {
  /**
   * Exposed through getRoot; its type comes from the cast in bind, so the layout root must be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView backToIntercoms2;

  @NonNull
  public final TextView detailProblem;

  @NonNull
  public final ImageView logoabout;

  @NonNull
  public final TextView problem;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView whooAi;

  /**
   * Called only from bind, with references already checked for null; the eight TextView parameters
   * share a type, so a reordered call would compile but mix up the fields.
   */
  private ActivityNoInternetConnectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView backToIntercoms2, @NonNull TextView detailProblem,
      @NonNull ImageView logoabout, @NonNull TextView problem, @NonNull TextView textView5,
      @NonNull TextView textView6, @NonNull TextView textView7, @NonNull TextView textView8,
      @NonNull TextView whooAi) {
    this.rootView = rootView;
    this.backToIntercoms2 = backToIntercoms2;
    this.detailProblem = detailProblem;
    this.logoabout = logoabout;
    this.problem = problem;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.whooAi = whooAi;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNoInternetConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the returned root has no layout parameters
    // generated from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNoInternetConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false as attachToRoot makes inflate return the layout root itself; addView then
    // attaches it only when asked, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_no_internet_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNoInternetConnectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in this order, and the first null result breaks out with id set to that ID,
    // skipping the rest; for example, if textView6 and whoo_ai are both missing, only textView6 is
    // reported.
    missingId: {
      id = R.id.back_to_intercoms2;
      TextView backToIntercoms2 = ViewBindings.findChildViewById(rootView, id);
      if (backToIntercoms2 == null) {
        break missingId;
      }

      id = R.id.detail_problem;
      TextView detailProblem = ViewBindings.findChildViewById(rootView, id);
      if (detailProblem == null) {
        break missingId;
      }

      id = R.id.logoabout;
      ImageView logoabout = ViewBindings.findChildViewById(rootView, id);
      if (logoabout == null) {
        break missingId;
      }

      id = R.id.problem;
      TextView problem = ViewBindings.findChildViewById(rootView, id);
      if (problem == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.whoo_ai;
      TextView whooAi = ViewBindings.findChildViewById(rootView, id);
      if (whooAi == null) {
        break missingId;
      }

      return new ActivityNoInternetConnectionBinding((ConstraintLayout) rootView, backToIntercoms2,
          detailProblem, logoabout, problem, textView5, textView6, textView7, textView8, whooAi);
    }
    // getResourceName converts the numeric ID to a readable name, such as one ending in
    // id/detail_problem, which is appended after the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

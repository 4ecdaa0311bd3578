/*
 * Holds typed references to the root and nine descendant views of the activity_about_whoo layout,
 * so callers read fields instead of searching the tree. Both inflate overloads build the view tree
 * and pass it to bind. bind finds each child by id, checks that it exists, and only then calls the
 * private constructor. So every instance comes from bind, and no field is ever null. If a child is
 * missing, bind throws a NullPointerException that names the id rather than returning a partial
 * binding.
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

@SuppressWarnings("all")
public final class ActivityAboutWhooBinding implements ViewBinding {
  /**
   * Root of the bound tree, the same object that was given to bind; it is private and exposed only
   * through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView backToIntercoms;

  @NonNull
  public final ImageView logoabout;

  @NonNull
  public final TextView referral;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView whereToBuy;

  @NonNull
  public final TextView whooAi;

  /**
   * Arguments are matched by position, and seven of them share the TextView type, so swapping two
   * in a call would compile but wire the wrong views.
   */
  private ActivityAboutWhooBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView backToIntercoms, @NonNull ImageView logoabout, @NonNull TextView referral,
      @NonNull TextView textView5, @NonNull TextView textView6, @NonNull TextView textView7,
      @NonNull TextView textView8, @NonNull TextView whereToBuy, @NonNull TextView whooAi) {
    this.rootView = rootView;
    this.backToIntercoms = backToIntercoms;
    this.logoabout = logoabout;
    this.referral = referral;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.whereToBuy = whereToBuy;
    this.whooAi = whooAi;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutWhooBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and never attaches, so the caller must place getRoot() into a window or
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutWhooBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; parent only supplies layout params, and attaching happens
    // in the step below. If attachToParent is true, parent must be non-null, because addView is
    // called on it.
    View root = inflater.inflate(R.layout.activity_about_whoo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutWhooBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.back_to_intercoms;
      TextView backToIntercoms = ViewBindings.findChildViewById(rootView, id);
      if (backToIntercoms == null) {
        break missingId;
      }

      id = R.id.logoabout;
      ImageView logoabout = ViewBindings.findChildViewById(rootView, id);
      if (logoabout == null) {
        break missingId;
      }

      id = R.id.referral;
      TextView referral = ViewBindings.findChildViewById(rootView, id);
      if (referral == null) {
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

      id = R.id.where_to_buy;
      TextView whereToBuy = ViewBindings.findChildViewById(rootView, id);
      if (whereToBuy == null) {
        break missingId;
      }

      id = R.id.whoo_ai;
      TextView whooAi = ViewBindings.findChildViewById(rootView, id);
      if (whooAi == null) {
        break missingId;
      }

      // The root is cast only at this point, so a root of another class throws ClassCastException,
      // but only after all nine children were found.
      return new ActivityAboutWhooBinding((ConstraintLayout) rootView, backToIntercoms, logoabout,
          referral, textView5, textView6, textView7, textView8, whereToBuy, whooAi);
    }
    // Reached only through a break, so id still holds the id whose lookup returned null.
    // getResourceName turns that id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the activity_easyacess layout: it keeps its ConstraintLayout root and five descendant
 * views as final fields. inflate creates the tree and delegates to bind. bind finds each child by
 * id and builds the binding only when all five are present. Otherwise it throws a
 * NullPointerException naming the first id not found.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

@SuppressWarnings("all")
public final class ActivityEasyacessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView arow;

  @NonNull
  public final TextView des1;

  @NonNull
  public final ImageView img1;

  @NonNull
  public final TextView skip2;

  @NonNull
  public final TextView suntext;

  /**
   * Arguments are positional. des1, skip2 and suntext are all TextView, so reordering them in a
   * call would compile but mix up the views.
   */
  private ActivityEasyacessBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView arow, @NonNull TextView des1, @NonNull ImageView img1,
      @NonNull TextView skip2, @NonNull TextView suntext) {
    this.rootView = rootView;
    this.arow = arow;
    this.des1 = des1;
    this.img1 = img1;
    this.skip2 = skip2;
    this.suntext = suntext;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEasyacessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEasyacessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and the parent only supplies layout params. If attachToParent
    // is true, parent must not be null, since addView is then called on it.
    View root = inflater.inflate(R.layout.activity_easyacess, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEasyacessBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.arow;
      // The lookup result is cast to AppCompatImageView, so a plain ImageView under this id throws
      // ClassCastException instead of being reported as missing.
      AppCompatImageView arow = ViewBindings.findChildViewById(rootView, id);
      if (arow == null) {
        break missingId;
      }

      id = R.id.des1;
      TextView des1 = ViewBindings.findChildViewById(rootView, id);
      if (des1 == null) {
        break missingId;
      }

      id = R.id.img1;
      ImageView img1 = ViewBindings.findChildViewById(rootView, id);
      if (img1 == null) {
        break missingId;
      }

      id = R.id.skip2;
      TextView skip2 = ViewBindings.findChildViewById(rootView, id);
      if (skip2 == null) {
        break missingId;
      }

      id = R.id.suntext;
      TextView suntext = ViewBindings.findChildViewById(rootView, id);
      if (suntext == null) {
        break missingId;
      }

      // The root is cast here after all lookups, so a non-ConstraintLayout root fails only once
      // every child was found.
      return new ActivityEasyacessBinding((ConstraintLayout) rootView, arow, des1, img1, skip2,
          suntext);
    }
    // id still holds the lookup that broke out of the block. Its resource name makes the message
    // point at the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

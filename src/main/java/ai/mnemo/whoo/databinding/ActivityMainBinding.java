/*
 * Binds an inflated activity_main layout, rooted in a ConstraintLayout, to six typed view fields.
 * inflate produces the view tree and forwards its root to bind. bind resolves each field by ID in
 * order and either builds the object through the private constructor or throws a
 * NullPointerException naming the first ID it could not find.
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

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view found under this ID must be an AppCompatImageView or a subclass, or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView arow;

  @NonNull
  public final TextView des1;

  @NonNull
  public final TextView haveCodeButton;

  @NonNull
  public final ImageView img1;

  @NonNull
  public final TextView suntext;

  @NonNull
  public final TextView suntext2;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView arow, @NonNull TextView des1,
      @NonNull TextView haveCodeButton, @NonNull ImageView img1, @NonNull TextView suntext,
      @NonNull TextView suntext2) {
    this.rootView = rootView;
    this.arow = arow;
    this.des1 = des1;
    this.haveCodeButton = haveCodeButton;
    this.img1 = img1;
    this.suntext = suntext;
    this.suntext2 = suntext2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is inflated detached and without layout parameters derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout root so bind sees it; the manual addView
    // requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so on a break it names the failed one; for example, if
    // des1 and img1 were both missing, the search stops at des1 and img1 is never looked up.
    missingId: {
      id = R.id.arow;
      AppCompatImageView arow = ViewBindings.findChildViewById(rootView, id);
      if (arow == null) {
        break missingId;
      }

      id = R.id.des1;
      TextView des1 = ViewBindings.findChildViewById(rootView, id);
      if (des1 == null) {
        break missingId;
      }

      id = R.id.have_code_button;
      TextView haveCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (haveCodeButton == null) {
        break missingId;
      }

      id = R.id.img1;
      ImageView img1 = ViewBindings.findChildViewById(rootView, id);
      if (img1 == null) {
        break missingId;
      }

      id = R.id.suntext;
      TextView suntext = ViewBindings.findChildViewById(rootView, id);
      if (suntext == null) {
        break missingId;
      }

      id = R.id.suntext2;
      TextView suntext2 = ViewBindings.findChildViewById(rootView, id);
      if (suntext2 == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, arow, des1, haveCodeButton, img1,
          suntext, suntext2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

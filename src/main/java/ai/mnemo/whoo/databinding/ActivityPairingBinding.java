/*
 * Binds the activity_pairing layout: the inflate overloads produce the root, and bind finds its
 * five child views, then wraps them with the root in one immutable object. If any of those views
 * is absent, bind throws instead of returning a binding with gaps.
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

public final class ActivityPairingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView des1;

  @NonNull
  public final ImageView img1;

  @NonNull
  public final TextView skip3;

  @NonNull
  public final TextView suntext;

  @NonNull
  public final TextView suntext2;

  private ActivityPairingBinding(@NonNull ConstraintLayout rootView, @NonNull TextView des1,
      @NonNull ImageView img1, @NonNull TextView skip3, @NonNull TextView suntext,
      @NonNull TextView suntext2) {
    this.rootView = rootView;
    this.des1 = des1;
    this.img1 = img1;
    this.skip3 = skip3;
    this.suntext = suntext;
    this.suntext2 = suntext2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPairingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment stays false here; a non-null parent only supplies layout params, and addView
    // below attaches when asked.
    View root = inflater.inflate(R.layout.activity_pairing, parent, false);
    // parent must not be null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPairingBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block is the only route to the exception below; a complete pass through
    // all five lookups returns instead.
    missingId: {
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

      id = R.id.skip3;
      TextView skip3 = ViewBindings.findChildViewById(rootView, id);
      if (skip3 == null) {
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

      return new ActivityPairingBinding((ConstraintLayout) rootView, des1, img1, skip3, suntext,
          suntext2);
    }
    // Example: if skip3 is missing, the checks for des1 and img1 pass, the third breaks, and the
    // message names skip3's resource in package:id/skip3 form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

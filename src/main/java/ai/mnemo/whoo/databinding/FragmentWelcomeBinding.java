/*
 * Holds typed references to the views of the fragment_welcome layout: four TextViews found under
 * the root, and the ConstraintLayout root itself, exposed through both getRoot and mainLayout.
 * Both inflate overloads end in bind, which can also be called on an existing view. bind resolves
 * each child by id and throws on the first one that is absent, so a returned binding never holds a
 * null field.
 */
package ai.mnemo.whoo.databinding;

import ai.mnemo.whoo.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentWelcomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView des1;

  @NonNull
  public final TextView des2;

  @NonNull
  public final TextView des3;

  /**
   * Holds the same object as rootView, because bind assigns the root to it rather than looking it
   * up.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TextView suntext;

  private FragmentWelcomeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView des1,
      @NonNull TextView des2, @NonNull TextView des3,
      @NonNull ConstraintLayout mainLayout, @NonNull TextView suntext) {
    this.rootView = rootView;
    this.des1 = des1;
    this.des2 = des2;
    this.des3 = des3;
    this.mainLayout = mainLayout;
    this.suntext = suntext;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, no parent-derived layout params are applied, and the view is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params here. Attachment happens in the addView call below,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWelcomeBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with id set to the first missing view.
    int id;
    // The ids are checked in the order des1, des2, des3, suntext. If several are missing, only the
    // first one reached is reported.
    missingId: {
      id = R.id.des1;
      TextView des1 = ViewBindings.findChildViewById(rootView, id);
      if (des1 == null) {
        break missingId;
      }

      id = R.id.des2;
      TextView des2 = ViewBindings.findChildViewById(rootView, id);
      if (des2 == null) {
        break missingId;
      }

      id = R.id.des3;
      TextView des3 = ViewBindings.findChildViewById(rootView, id);
      if (des3 == null) {
        break missingId;
      }

      // No id is checked for mainLayout, so the root's own id is irrelevant. This cast throws
      // ClassCastException for a non-ConstraintLayout root, even before suntext is looked up.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.suntext;
      TextView suntext = ViewBindings.findChildViewById(rootView, id);
      if (suntext == null) {
        break missingId;
      }

      return new FragmentWelcomeBinding((ConstraintLayout) rootView, des1, des2, des3, mainLayout,
          suntext);
    }
    // id is left at the lookup that returned null. getResourceName turns it into the entry name in
    // the message, for example one ending in id/suntext.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

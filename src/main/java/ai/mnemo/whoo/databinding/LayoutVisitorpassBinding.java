/*
 * Gives typed access to the layout_visitorpass layout: two ImageViews and two TextViews beneath a
 * ConstraintLayout root. bind looks each one up by id, wraps them in an immutable holder and
 * throws on the first absent id. The inflate overloads only inflate the layout and delegate to
 * bind, so every path yields either a complete binding or an exception.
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

public final class LayoutVisitorpassBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final ImageView imgviditor;

  @NonNull
  public final TextView lblvisitorName;

  @NonNull
  public final TextView subtext;

  private LayoutVisitorpassBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrow,
      @NonNull ImageView imgviditor, @NonNull TextView lblvisitorName,
      @NonNull TextView subtext) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.imgviditor = imgviditor;
    this.lblvisitorName = lblvisitorName;
    this.subtext = subtext;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVisitorpassBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout params are applied and the root stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVisitorpassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent informs only layout params. Attachment is done by addView below, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_visitorpass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVisitorpassBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.arrow;
      // The order is arrow, imgviditor, lblvisitorName, subtext. Each result is cast on
      // assignment, so a view with the right id but the wrong class throws ClassCastException
      // rather than breaking out.
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.imgviditor;
      ImageView imgviditor = ViewBindings.findChildViewById(rootView, id);
      if (imgviditor == null) {
        break missingId;
      }

      id = R.id.lblvisitorName;
      TextView lblvisitorName = ViewBindings.findChildViewById(rootView, id);
      if (lblvisitorName == null) {
        break missingId;
      }

      id = R.id.subtext;
      TextView subtext = ViewBindings.findChildViewById(rootView, id);
      if (subtext == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The root cast throws ClassCastException if the
      // top element is not a ConstraintLayout.
      return new LayoutVisitorpassBinding((ConstraintLayout) rootView, arrow, imgviditor,
          lblvisitorName, subtext);
    }
    // id is left at the first lookup that returned null. getResourceName turns it into the entry
    // name in the message, for example one ending in id/subtext.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

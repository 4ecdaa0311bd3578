/*
 * Binds the activity_onedoor layout, exposing thirteen of its descendant views as public final
 * fields alongside the root. A caller gets an instance only through bind, either directly on an
 * existing view or via an inflate overload that inflates activity_onedoor first. bind checks the
 * views one at a time in declaration order and either builds the binding with all of them or
 * throws naming the first one it could not find.
 */
package ai.mnemo.whoo.databinding;

import ai.mnemo.whoo.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityOnedoorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button aboutWhoo;

  @NonNull
  public final TextView doorCode;

  @NonNull
  public final Button doorLabel;

  @NonNull
  public final TextView doorName;

  @NonNull
  public final ConstraintLayout footer;

  @NonNull
  public final CircleImageView image;

  @NonNull
  public final TextView name;

  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final TextView pinCode;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView topDescription;

  @NonNull
  public final Button visitorPass;

  @NonNull
  public final TextView vpincode;

  /**
   * Private; only bind calls it, after every argument has been found, which is what backs the
   * NonNull annotations.
   */
  private ActivityOnedoorBinding(@NonNull ConstraintLayout rootView, @NonNull Button aboutWhoo,
      @NonNull TextView doorCode, @NonNull Button doorLabel, @NonNull TextView doorName,
      @NonNull ConstraintLayout footer, @NonNull CircleImageView image, @NonNull TextView name,
      @NonNull ConstraintLayout parentLayout, @NonNull TextView pinCode,
      @NonNull TextView textView3, @NonNull TextView topDescription, @NonNull Button visitorPass,
      @NonNull TextView vpincode) {
    this.rootView = rootView;
    this.aboutWhoo = aboutWhoo;
    this.doorCode = doorCode;
    this.doorLabel = doorLabel;
    this.doorName = doorName;
    this.footer = footer;
    this.image = image;
    this.name = name;
    this.parentLayout = parentLayout;
    this.pinCode = pinCode;
    this.textView3 = textView3;
    this.topDescription = topDescription;
    this.visitorPass = visitorPass;
    this.vpincode = vpincode;
  }

  /**
   * Returns the root handed to bind, so callers can display or attach the whole layout through one
   * reference.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; without a parent, the root's layout attributes are
   * not turned into layout params.
   */
  @NonNull
  public static ActivityOnedoorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnedoorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when present, shapes the layout params, while attachment is left to the addView
    // call so it happens only on request.
    View root = inflater.inflate(R.layout.activity_onedoor, parent, false);
    // A null parent with attachToParent true makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnedoorBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order inside this labeled block; the first null result breaks out with id
    // still set to that view's ID.
    missingId: {
      id = R.id.about_whoo;
      // Only the root's descendants are searched, so a matching ID on the root itself would count
      // as missing.
      Button aboutWhoo = ViewBindings.findChildViewById(rootView, id);
      if (aboutWhoo == null) {
        break missingId;
      }

      id = R.id.door_code;
      TextView doorCode = ViewBindings.findChildViewById(rootView, id);
      if (doorCode == null) {
        break missingId;
      }

      id = R.id.door_label;
      Button doorLabel = ViewBindings.findChildViewById(rootView, id);
      if (doorLabel == null) {
        break missingId;
      }

      id = R.id.door_name;
      TextView doorName = ViewBindings.findChildViewById(rootView, id);
      if (doorName == null) {
        break missingId;
      }

      id = R.id.footer;
      ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.image;
      CircleImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.parent_layout;
      ConstraintLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentLayout == null) {
        break missingId;
      }

      id = R.id.pinCode;
      TextView pinCode = ViewBindings.findChildViewById(rootView, id);
      if (pinCode == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.top_description;
      TextView topDescription = ViewBindings.findChildViewById(rootView, id);
      if (topDescription == null) {
        break missingId;
      }

      id = R.id.visitor_pass;
      Button visitorPass = ViewBindings.findChildViewById(rootView, id);
      if (visitorPass == null) {
        break missingId;
      }

      id = R.id.vpincode;
      TextView vpincode = ViewBindings.findChildViewById(rootView, id);
      if (vpincode == null) {
        break missingId;
      }

      // Casting fails with ClassCastException when rootView is not a ConstraintLayout.
      return new ActivityOnedoorBinding((ConstraintLayout) rootView, aboutWhoo, doorCode, doorLabel,
          doorName, footer, image, name, parentLayout, pinCode, textView3, topDescription,
          visitorPass, vpincode);
    }
    // Example: a root containing about_whoo but not door_code stops at the second check, so
    // getResourceName receives R.id.door_code and the message names door_code.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

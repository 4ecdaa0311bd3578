/*
 * Gives typed, non-null access to the fourteen child views of the activity_one layout. Both
 * inflate overloads end in bind, which resolves every view once in a fixed order and hands the
 * results to the private constructor. Because bind throws before construction when any view is
 * missing, a returned binding never holds a null field, and its fields never change afterwards.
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

public final class ActivityOneBinding implements ViewBinding {
  /**
   * Same object bind received, cast to ConstraintLayout; the other fields are views found beneath
   * it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView Qrlbl;

  @NonNull
  public final Button aboutWhoo;

  @NonNull
  public final TextView doorCode2;

  @NonNull
  public final Button doorLabel2;

  @NonNull
  public final TextView doorName2;

  @NonNull
  public final ConstraintLayout footer;

  @NonNull
  public final CircleImageView image2;

  @NonNull
  public final TextView name;

  /**
   * A nested layout found below the root, distinct from rootView because bind searches only
   * descendants.
   */
  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final TextView pinCode;

  @NonNull
  public final TextView textView32;

  @NonNull
  public final TextView topDescription;

  @NonNull
  public final Button visitorPass;

  @NonNull
  public final TextView vpincode;

  private ActivityOneBinding(@NonNull ConstraintLayout rootView, @NonNull TextView Qrlbl,
      @NonNull Button aboutWhoo, @NonNull TextView doorCode2, @NonNull Button doorLabel2,
      @NonNull TextView doorName2, @NonNull ConstraintLayout footer,
      @NonNull CircleImageView image2, @NonNull TextView name,
      @NonNull ConstraintLayout parentLayout, @NonNull TextView pinCode,
      @NonNull TextView textView32, @NonNull TextView topDescription, @NonNull Button visitorPass,
      @NonNull TextView vpincode) {
    this.rootView = rootView;
    this.Qrlbl = Qrlbl;
    this.aboutWhoo = aboutWhoo;
    this.doorCode2 = doorCode2;
    this.doorLabel2 = doorLabel2;
    this.doorName2 = doorName2;
    this.footer = footer;
    this.image2 = image2;
    this.name = name;
    this.parentLayout = parentLayout;
    this.pinCode = pinCode;
    this.textView32 = textView32;
    this.topDescription = topDescription;
    this.visitorPass = visitorPass;
    this.vpincode = vpincode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here even when a parent is given, so the parent only supplies
    // matching layout params; attaching, if asked, happens through addView below.
    View root = inflater.inflate(R.layout.activity_one, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOneBinding bind(@NonNull View rootView) {
    // Records the ID being looked up so that, after a break, the error path knows which view was
    // missing.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the constructor; only when all
    // fourteen lookups succeed is the return reached.
    missingId: {
      id = R.id.Qrlbl;
      TextView Qrlbl = ViewBindings.findChildViewById(rootView, id);
      if (Qrlbl == null) {
        break missingId;
      }

      id = R.id.about_whoo;
      Button aboutWhoo = ViewBindings.findChildViewById(rootView, id);
      if (aboutWhoo == null) {
        break missingId;
      }

      id = R.id.door_code2;
      TextView doorCode2 = ViewBindings.findChildViewById(rootView, id);
      if (doorCode2 == null) {
        break missingId;
      }

      id = R.id.door_label2;
      Button doorLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (doorLabel2 == null) {
        break missingId;
      }

      id = R.id.door_name2;
      TextView doorName2 = ViewBindings.findChildViewById(rootView, id);
      if (doorName2 == null) {
        break missingId;
      }

      id = R.id.footer;
      ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.image2;
      CircleImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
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

      id = R.id.textView32;
      TextView textView32 = ViewBindings.findChildViewById(rootView, id);
      if (textView32 == null) {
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

      // Throws ClassCastException if the supplied root is not a ConstraintLayout, such as a view
      // from another layout.
      return new ActivityOneBinding((ConstraintLayout) rootView, Qrlbl, aboutWhoo, doorCode2,
          doorLabel2, doorName2, footer, image2, name, parentLayout, pinCode, textView32,
          topDescription, visitorPass, vpincode);
    }
    // Converts the failing ID to its resource name; e.g. if door_code2 is absent but Qrlbl and
    // about_whoo exist, the third check breaks with id still equal to R.id.door_code2, so the
    // message ends with a name of the form package:id/door_code2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one inflated activity_multiple layout to twenty-one typed view fields: text views,
 * buttons, nested ConstraintLayout containers and CircleImageView images from the de.hdodenhof
 * library. Callers create it through inflate, which inflates the layout and passes its root to
 * bind, or call bind directly on a view they already hold. bind looks each field up by ID in a
 * fixed order, stops at the first one that is absent and throws a NullPointerException naming it.
 * Only when all twenty-one are found does it call the private constructor, so an instance never
 * holds a null field.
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

public final class ActivityMultipleBinding implements ViewBinding {
  /**
   * Must be the layout's root element: bind casts the given view to ConstraintLayout, throwing
   * ClassCastException for any other type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView Qrlbl;

  @NonNull
  public final Button aboutWhoo;

  /**
   * backdoor, backdoor2, footer, frntdoor and parentLayout are child containers found by ID,
   * distinct from the root view even though they share its ConstraintLayout type.
   */
  @NonNull
  public final ConstraintLayout backdoor;

  @NonNull
  public final ConstraintLayout backdoor2;

  @NonNull
  public final TextView doorCode2;

  @NonNull
  public final Button doorLabel2;

  @NonNull
  public final TextView doorName2;

  @NonNull
  public final TextView doorNameback;

  @NonNull
  public final TextView doorNameback2;

  @NonNull
  public final ConstraintLayout footer;

  @NonNull
  public final ConstraintLayout frntdoor;

  /**
   * The views under image2, imageback and imageback2 must be CircleImageView instances, or their
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CircleImageView image2;

  @NonNull
  public final CircleImageView imageback;

  @NonNull
  public final CircleImageView imageback2;

  @NonNull
  public final TextView name;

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

  /**
   * Private so only bind creates instances; argument order matches field order, and adding a view
   * means changing this signature, the assignments and the call in bind together.
   */
  private ActivityMultipleBinding(@NonNull ConstraintLayout rootView, @NonNull TextView Qrlbl,
      @NonNull Button aboutWhoo, @NonNull ConstraintLayout backdoor,
      @NonNull ConstraintLayout backdoor2, @NonNull TextView doorCode2,
      @NonNull Button doorLabel2, @NonNull TextView doorName2, @NonNull TextView doorNameback,
      @NonNull TextView doorNameback2, @NonNull ConstraintLayout footer,
      @NonNull ConstraintLayout frntdoor, @NonNull CircleImageView image2,
      @NonNull CircleImageView imageback, @NonNull CircleImageView imageback2,
      @NonNull TextView name, @NonNull ConstraintLayout parentLayout, @NonNull TextView pinCode,
      @NonNull TextView textView32, @NonNull TextView topDescription,
      @NonNull Button visitorPass, @NonNull TextView vpincode) {
    this.rootView = rootView;
    this.Qrlbl = Qrlbl;
    this.aboutWhoo = aboutWhoo;
    this.backdoor = backdoor;
    this.backdoor2 = backdoor2;
    this.doorCode2 = doorCode2;
    this.doorLabel2 = doorLabel2;
    this.doorName2 = doorName2;
    this.doorNameback = doorNameback;
    this.doorNameback2 = doorNameback2;
    this.footer = footer;
    this.frntdoor = frntdoor;
    this.image2 = image2;
    this.imageback = imageback;
    this.imageback2 = imageback2;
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
    // Returns the same view bind received, not the inner parentLayout container.
    return rootView;
  }

  @NonNull
  public static ActivityMultipleBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMultipleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root, not parent; the explicit
    // addView below then attaches it, and throws if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.activity_multiple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMultipleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before the lookup, so after a break id holds the first ID that returned
    // null; later lookups are not attempted.
    missingId: {
      id = R.id.Qrlbl;
      // findChildViewById returns null when no view under rootView carries the ID, which sends
      // control to the throw below.
      TextView Qrlbl = ViewBindings.findChildViewById(rootView, id);
      if (Qrlbl == null) {
        break missingId;
      }

      id = R.id.about_whoo;
      Button aboutWhoo = ViewBindings.findChildViewById(rootView, id);
      if (aboutWhoo == null) {
        break missingId;
      }

      id = R.id.backdoor;
      ConstraintLayout backdoor = ViewBindings.findChildViewById(rootView, id);
      if (backdoor == null) {
        break missingId;
      }

      id = R.id.backdoor2;
      ConstraintLayout backdoor2 = ViewBindings.findChildViewById(rootView, id);
      if (backdoor2 == null) {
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

      id = R.id.door_nameback;
      TextView doorNameback = ViewBindings.findChildViewById(rootView, id);
      if (doorNameback == null) {
        break missingId;
      }

      id = R.id.door_nameback2;
      TextView doorNameback2 = ViewBindings.findChildViewById(rootView, id);
      if (doorNameback2 == null) {
        break missingId;
      }

      id = R.id.footer;
      ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.frntdoor;
      ConstraintLayout frntdoor = ViewBindings.findChildViewById(rootView, id);
      if (frntdoor == null) {
        break missingId;
      }

      id = R.id.image2;
      CircleImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.imageback;
      CircleImageView imageback = ViewBindings.findChildViewById(rootView, id);
      if (imageback == null) {
        break missingId;
      }

      id = R.id.imageback2;
      CircleImageView imageback2 = ViewBindings.findChildViewById(rootView, id);
      if (imageback2 == null) {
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

      // Argument order must match the constructor's parameter list exactly; many parameters share
      // a type, so a swap would still compile but put views in the wrong fields.
      return new ActivityMultipleBinding((ConstraintLayout) rootView, Qrlbl, aboutWhoo, backdoor,
          backdoor2, doorCode2, doorLabel2, doorName2, doorNameback, doorNameback2, footer,
          frntdoor, image2, imageback, imageback2, name, parentLayout, pinCode, textView32,
          topDescription, visitorPass, vpincode);
    }
    // With several views missing, only the earliest in lookup order is named; for example, if
    // footer and vpincode are both absent, the message ends in id/footer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps one inflated activity_list_item layout and holds typed references to its eleven child
 * views that carry IDs, so callers read fields instead of calling findViewById. Both inflate
 * overloads inflate the layout and hand its root to bind, which can also be called on a view
 * inflated elsewhere. bind resolves every child by ID in a fixed order and builds the object
 * through the private constructor. A missing child stops construction with a NullPointerException
 * naming that ID, so an instance never has a null field.
 */
package ai.mnemo.whoo.databinding;

import ai.mnemo.whoo.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityListItemBinding implements ViewBinding {
  /**
   * Private and returned only by getRoot; bind casts the given view to ConstraintLayout, so the
   * layout's root element must be one or bind throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addVisitor;

  @NonNull
  public final TextView backToAddVisitor;

  /**
   * A child container found by its own ID, separate from the private root even though both are
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final Button deletePassButton;

  @NonNull
  public final TextView passHours;

  @NonNull
  public final TextView passHoursLabel;

  @NonNull
  public final TextView passNames;

  @NonNull
  public final TextView passRepeatLabel;

  @NonNull
  public final TextView passTypeLabel;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final TextView visitorCode;

  /**
   * Only bind calls this, after checking every reference for null.
   */
  private ActivityListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView addVisitor,
      @NonNull TextView backToAddVisitor, @NonNull ConstraintLayout constraintLayout,
      @NonNull Button deletePassButton, @NonNull TextView passHours,
      @NonNull TextView passHoursLabel, @NonNull TextView passNames,
      @NonNull TextView passRepeatLabel, @NonNull TextView passTypeLabel, @NonNull ImageView qrCode,
      @NonNull TextView visitorCode) {
    this.rootView = rootView;
    this.addVisitor = addVisitor;
    this.backToAddVisitor = backToAddVisitor;
    this.constraintLayout = constraintLayout;
    this.deletePassButton = deletePassButton;
    this.passHours = passHours;
    this.passHoursLabel = passHoursLabel;
    this.passNames = passNames;
    this.passRepeatLabel = passRepeatLabel;
    this.passTypeLabel = passTypeLabel;
    this.qrCode = qrCode;
    this.visitorCode = visitorCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root comes back detached and without layout parameters generated
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root rather than parent; the addView
    // below attaches it only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it holding the first ID not found, and the
    // lookups after that one are skipped.
    missingId: {
      id = R.id.add_visitor;
      // findChildViewById returns null when no view under rootView has the ID; a view of another
      // type under that ID fails this assignment with ClassCastException.
      ImageView addVisitor = ViewBindings.findChildViewById(rootView, id);
      if (addVisitor == null) {
        break missingId;
      }

      id = R.id.back_to_add_visitor;
      TextView backToAddVisitor = ViewBindings.findChildViewById(rootView, id);
      if (backToAddVisitor == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.delete_pass_button;
      Button deletePassButton = ViewBindings.findChildViewById(rootView, id);
      if (deletePassButton == null) {
        break missingId;
      }

      id = R.id.pass_hours;
      TextView passHours = ViewBindings.findChildViewById(rootView, id);
      if (passHours == null) {
        break missingId;
      }

      id = R.id.pass_hours_label;
      TextView passHoursLabel = ViewBindings.findChildViewById(rootView, id);
      if (passHoursLabel == null) {
        break missingId;
      }

      id = R.id.pass_names;
      TextView passNames = ViewBindings.findChildViewById(rootView, id);
      if (passNames == null) {
        break missingId;
      }

      id = R.id.pass_repeat_label;
      TextView passRepeatLabel = ViewBindings.findChildViewById(rootView, id);
      if (passRepeatLabel == null) {
        break missingId;
      }

      id = R.id.pass_type_label;
      TextView passTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (passTypeLabel == null) {
        break missingId;
      }

      id = R.id.qr_code;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.visitor_code;
      TextView visitorCode = ViewBindings.findChildViewById(rootView, id);
      if (visitorCode == null) {
        break missingId;
      }

      return new ActivityListItemBinding((ConstraintLayout) rootView, addVisitor, backToAddVisitor,
          constraintLayout, deletePassButton, passHours, passHoursLabel, passNames,
          passRepeatLabel, passTypeLabel, qrCode, visitorCode);
    }
    // getResourceName gives the ID's resource name, one ending in id/qr_code if the qr_code lookup
    // was the one that failed, and that name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

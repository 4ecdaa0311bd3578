/*
 * Holds references to the root and thirteen descendant views of activity_review_visitor_pass,
 * including a nested ConstraintLayout, three buttons, two image views and several text views.
 * Inflation and binding are separate steps joined by the inflate overloads: inflation builds the
 * view tree, then bind walks it once to find each required view by ID. The private constructor
 * runs only after every lookup has succeeded, so a caller holding an instance can use any field
 * without null checks.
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

public final class ActivityReviewVisitorPassBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; every other field was found somewhere
   * beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addVisitor;

  @NonNull
  public final TextView backToAddVisitor;

  /**
   * A ConstraintLayout inside the root, not the root itself, since lookups skip the root view.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final Button deletePassButton;

  @NonNull
  public final Button editButton;

  @NonNull
  public final TextView passHours;

  @NonNull
  public final TextView passHoursLabel;

  @NonNull
  public final TextView passName;

  @NonNull
  public final TextView passRepeatLabel;

  @NonNull
  public final TextView passTypeLabel;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final Button shareButton;

  @NonNull
  public final TextView visitorCode;

  private ActivityReviewVisitorPassBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addVisitor, @NonNull TextView backToAddVisitor,
      @NonNull ConstraintLayout constraintLayout, @NonNull Button deletePassButton,
      @NonNull Button editButton, @NonNull TextView passHours, @NonNull TextView passHoursLabel,
      @NonNull TextView passName, @NonNull TextView passRepeatLabel,
      @NonNull TextView passTypeLabel, @NonNull ImageView qrCode, @NonNull Button shareButton,
      @NonNull TextView visitorCode) {
    this.rootView = rootView;
    this.addVisitor = addVisitor;
    this.backToAddVisitor = backToAddVisitor;
    this.constraintLayout = constraintLayout;
    this.deletePassButton = deletePassButton;
    this.editButton = editButton;
    this.passHours = passHours;
    this.passHoursLabel = passHoursLabel;
    this.passName = passName;
    this.passRepeatLabel = passRepeatLabel;
    this.passTypeLabel = passTypeLabel;
    this.qrCode = qrCode;
    this.shareButton = shareButton;
    this.visitorCode = visitorCode;
  }

  /**
   * Satisfies ViewBinding by returning the root object bind was given.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): no parent, nothing attached.
   */
  @NonNull
  public static ActivityReviewVisitorPassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReviewVisitorPassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the parent, if any, only provides layout params,
    // and attachment is handled by the branch below.
    View root = inflater.inflate(R.layout.activity_review_visitor_pass, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReviewVisitorPassBinding bind(@NonNull View rootView) {
    // Tracks the current lookup's ID; it is the only state carried from the block to the error
    // path.
    int id;
    // Each null result breaks out of this labeled block, so a later lookup never runs once an
    // earlier one has failed.
    missingId: {
      id = R.id.add_visitor;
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

      id = R.id.edit_button;
      Button editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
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

      id = R.id.pass_name;
      TextView passName = ViewBindings.findChildViewById(rootView, id);
      if (passName == null) {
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

      id = R.id.share_button;
      Button shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.visitor_code;
      TextView visitorCode = ViewBindings.findChildViewById(rootView, id);
      if (visitorCode == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups found their views; the cast throws
      // ClassCastException for a non-ConstraintLayout root.
      return new ActivityReviewVisitorPassBinding((ConstraintLayout) rootView, addVisitor,
          backToAddVisitor, constraintLayout, deletePassButton, editButton, passHours,
          passHoursLabel, passName, passRepeatLabel, passTypeLabel, qrCode, shareButton,
          visitorCode);
    }
    // Example: a tree lacking delete_pass_button passes the first three checks, breaks at the
    // fourth, and the exception names delete_pass_button by its package:id/delete_pass_button
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

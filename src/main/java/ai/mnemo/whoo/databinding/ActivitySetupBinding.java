/*
 * Binds the activity_setup layout, which has an editable text field, a button, an image and two
 * text views beneath its root. Whichever entry point a caller uses, the views are resolved by
 * bind, and the binding exists only if all five were found.
 */
package ai.mnemo.whoo.databinding;

import ai.mnemo.whoo.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivitySetupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText buildingCodeField;

  @NonNull
  public final ImageView img1;

  @NonNull
  public final TextView lbltext;

  @NonNull
  public final Button pairButton;

  @NonNull
  public final TextView textView2;

  private ActivitySetupBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText buildingCodeField, @NonNull ImageView img1, @NonNull TextView lbltext,
      @NonNull Button pairButton, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.buildingCodeField = buildingCodeField;
    this.img1 = img1;
    this.lbltext = lbltext;
    this.pairButton = pairButton;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent for layout params only; attaching is left to the addView call
    // guarded below.
    View root = inflater.inflate(R.layout.activity_setup, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetupBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; the first one that returns null breaks out and skips
    // construction.
    missingId: {
      id = R.id.building_code_field;
      EditText buildingCodeField = ViewBindings.findChildViewById(rootView, id);
      if (buildingCodeField == null) {
        break missingId;
      }

      id = R.id.img1;
      ImageView img1 = ViewBindings.findChildViewById(rootView, id);
      if (img1 == null) {
        break missingId;
      }

      id = R.id.lbltext;
      TextView lbltext = ViewBindings.findChildViewById(rootView, id);
      if (lbltext == null) {
        break missingId;
      }

      id = R.id.pairButton;
      Button pairButton = ViewBindings.findChildViewById(rootView, id);
      if (pairButton == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new ActivitySetupBinding((ConstraintLayout) rootView, buildingCodeField, img1, lbltext,
          pairButton, textView2);
    }
    // Example: a root missing pairButton passes building_code_field, img1 and lbltext, breaks at
    // the fourth check, and the message names pairButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the activity_setup_demo layout, giving typed access to its root, an EditText, a Button and
 * a TextView. Every entry point ends in bind, which looks up the three views and throws rather
 * than return a binding with a missing one.
 */
package ai.mnemo.whoo.databinding;

import ai.mnemo.whoo.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivitySetupDemoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText codeField;

  @NonNull
  public final Button pairButton;

  @NonNull
  public final TextView textView4;

  private ActivitySetupDemoBinding(@NonNull ConstraintLayout rootView, @NonNull EditText codeField,
      @NonNull Button pairButton, @NonNull TextView textView4) {
    this.rootView = rootView;
    this.codeField = codeField;
    this.pairButton = pairButton;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetupDemoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetupDemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false defers attachment to addView below, so the parent here only supplies layout
    // params.
    View root = inflater.inflate(R.layout.activity_setup_demo, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetupDemoBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block, leaving id set to the view that could not be
    // found.
    missingId: {
      id = R.id.codeField;
      EditText codeField = ViewBindings.findChildViewById(rootView, id);
      if (codeField == null) {
        break missingId;
      }

      id = R.id.pairButton;
      Button pairButton = ViewBindings.findChildViewById(rootView, id);
      if (pairButton == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      return new ActivitySetupDemoBinding((ConstraintLayout) rootView, codeField, pairButton,
          textView4);
    }
    // Example: if textView4 is absent, codeField and pairButton are found, the third check breaks,
    // and the message names textView4.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of the fragment_setup layout: an EditText, a Button and a
 * TextView under a ConstraintLayout root. Both inflate overloads inflate the layout and hand it to
 * bind, and bind can also be called on an already inflated view. bind looks up each child and
 * builds an immutable holder, so a returned binding never has a null field.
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

public final class FragmentSetupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText buildingCodeField;

  @NonNull
  public final Button pairButton;

  @NonNull
  public final TextView textView2;

  private FragmentSetupBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText buildingCodeField, @NonNull Button pairButton,
      @NonNull TextView textView2) {
    this.rootView = rootView;
    this.buildingCodeField = buildingCodeField;
    this.pairButton = pairButton;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot derive layout params from a container, and the returned
    // root stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching is
    // always done separately by addView, so passing attachToParent true with a null parent fails
    // at that call.
    View root = inflater.inflate(R.layout.fragment_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetupBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.buildingCodeField;
      // The generic result is cast to EditText on assignment, so a view with this id but another
      // class throws ClassCastException instead of taking the missing-view path.
      EditText buildingCodeField = ViewBindings.findChildViewById(rootView, id);
      if (buildingCodeField == null) {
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

      // Reached only after all three lookups succeed. The cast then throws ClassCastException if
      // the layout's top element is not a ConstraintLayout.
      return new FragmentSetupBinding((ConstraintLayout) rootView, buildingCodeField, pairButton,
          textView2);
    }
    // id still holds the value set just before the failed lookup. getResourceName turns it into a
    // readable entry name for the message, for example one ending in id/pairButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the layout_rename layout: a ConstraintLayout root with ten required children. These are an
 * EditText, a Button, an ImageView, a nested ConstraintLayout, a plain View and five TextViews.
 * Both inflate overloads end in bind, which checks the ids in a fixed order. bind either returns a
 * fully populated binding with final fields or throws, naming the first id it could not find.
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

public final class LayoutRenameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView backBtn;

  /**
   * Declared as plain View, so any widget class under below_labelline satisfies the lookup.
   */
  @NonNull
  public final View belowLabelline;

  @NonNull
  public final Button btnUpdtae;

  @NonNull
  public final TextView description;

  /**
   * A nested ConstraintLayout that is looked up by id. bind checks only its presence and type, not
   * anything inside it.
   */
  @NonNull
  public final ConstraintLayout editCard;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView naemEdit;

  @NonNull
  public final ImageView propertyImg;

  @NonNull
  public final TextView subtextLabel;

  @NonNull
  public final TextView visitorPassLabelEdit;

  /**
   * Private, so bind is the only way to create an instance. The argument order must match the call
   * at the end of bind.
   */
  private LayoutRenameBinding(@NonNull ConstraintLayout rootView, @NonNull TextView backBtn,
      @NonNull View belowLabelline, @NonNull Button btnUpdtae, @NonNull TextView description,
      @NonNull ConstraintLayout editCard, @NonNull EditText editText,
      @NonNull TextView naemEdit, @NonNull ImageView propertyImg,
      @NonNull TextView subtextLabel, @NonNull TextView visitorPassLabelEdit) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.belowLabelline = belowLabelline;
    this.btnUpdtae = btnUpdtae;
    this.description = description;
    this.editCard = editCard;
    this.editText = editText;
    this.naemEdit = naemEdit;
    this.propertyImg = propertyImg;
    this.subtextLabel = subtextLabel;
    this.visitorPassLabelEdit = visitorPassLabelEdit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRenameBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, no container layout params are applied and the view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRenameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation. Attaching is done by addView
    // below, which fails with a null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.layout_rename, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRenameBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.back_btn;
      // The ids are checked from back_btn through visitor_pass_label_edit. When several are
      // absent, only the first one reached is reported.
      TextView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.below_labelline;
      View belowLabelline = ViewBindings.findChildViewById(rootView, id);
      if (belowLabelline == null) {
        break missingId;
      }

      id = R.id.btn_updtae;
      // The generic result is cast to Button on assignment. If btn_updtae names a view of another
      // class, ClassCastException is thrown here instead of the missing-view error.
      Button btnUpdtae = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdtae == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.edit_card;
      ConstraintLayout editCard = ViewBindings.findChildViewById(rootView, id);
      if (editCard == null) {
        break missingId;
      }

      id = R.id.edit_text;
      // edit_text must be an EditText or a subclass of it. Otherwise the cast fails in the same
      // way as for the Button above.
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.naem_edit;
      TextView naemEdit = ViewBindings.findChildViewById(rootView, id);
      if (naemEdit == null) {
        break missingId;
      }

      id = R.id.property_img;
      ImageView propertyImg = ViewBindings.findChildViewById(rootView, id);
      if (propertyImg == null) {
        break missingId;
      }

      id = R.id.subtext_label;
      TextView subtextLabel = ViewBindings.findChildViewById(rootView, id);
      if (subtextLabel == null) {
        break missingId;
      }

      id = R.id.visitor_pass_label_edit;
      TextView visitorPassLabelEdit = ViewBindings.findChildViewById(rootView, id);
      if (visitorPassLabelEdit == null) {
        break missingId;
      }

      // Reached only when all ten lookups are non-null. The root cast throws ClassCastException if
      // the top element is not a ConstraintLayout.
      return new LayoutRenameBinding((ConstraintLayout) rootView, backBtn, belowLabelline, btnUpdtae,
          description, editCard, editText, naemEdit, propertyImg, subtextLabel,
          visitorPassLabelEdit);
    }
    // id still holds the value of the lookup that returned null. For example, if edit_text is
    // absent, the message carries an entry name ending in id/edit_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

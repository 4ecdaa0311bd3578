/*
 * Binds the activity_intercoms layout: it holds the ConstraintLayout root plus nine descendants,
 * including three Buttons and a RecyclerView. Either inflate overload builds the tree and calls
 * bind. bind resolves the children in a fixed order and constructs the binding only after all nine
 * are found. On the first absent id it throws a NullPointerException that names that id. Since the
 * constructor is private, every instance passed through these checks, so all fields are non-null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

@SuppressWarnings("all")
public final class ActivityIntercomsBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot; it is the view bind received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button aboutWhoo;

  @NonNull
  public final TextView customerName;

  @NonNull
  public final ConstraintLayout footer;

  @NonNull
  public final TextView pinCode;

  /**
   * Only the view reference is held here. The binding sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button testButton;

  @NonNull
  public final TextView topDescription;

  @NonNull
  public final Button visitorPassBtn;

  @NonNull
  public final TextView vpincode;

  /**
   * Arguments are positional. The three Button, four TextView and two ConstraintLayout parameters
   * (root and footer) are interchangeable to the compiler, so their order must match the fields.
   */
  private ActivityIntercomsBinding(@NonNull ConstraintLayout rootView, @NonNull Button aboutWhoo,
      @NonNull TextView customerName, @NonNull ConstraintLayout footer, @NonNull TextView pinCode,
      @NonNull RecyclerView recyclerView, @NonNull Button testButton,
      @NonNull TextView topDescription, @NonNull Button visitorPassBtn,
      @NonNull TextView vpincode) {
    this.rootView = rootView;
    this.aboutWhoo = aboutWhoo;
    this.customerName = customerName;
    this.footer = footer;
    this.pinCode = pinCode;
    this.recyclerView = recyclerView;
    this.testButton = testButton;
    this.topDescription = topDescription;
    this.visitorPassBtn = visitorPassBtn;
    this.vpincode = vpincode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIntercomsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the caller is responsible for placing getRoot() in
    // the UI.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIntercomsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches by itself, and parent only provides layout params.
    // attachToParent true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_intercoms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIntercomsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.about_whoo;
      // Each result is cast to its declared type on assignment, so a view of the wrong class
      // throws ClassCastException rather than breaking to the missing-id path.
      Button aboutWhoo = ViewBindings.findChildViewById(rootView, id);
      if (aboutWhoo == null) {
        break missingId;
      }

      id = R.id.customerName;
      TextView customerName = ViewBindings.findChildViewById(rootView, id);
      if (customerName == null) {
        break missingId;
      }

      id = R.id.footer;
      ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.pinCode;
      TextView pinCode = ViewBindings.findChildViewById(rootView, id);
      if (pinCode == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // Requires a RecyclerView or subclass under this id; other list views fail the cast.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.testButton;
      Button testButton = ViewBindings.findChildViewById(rootView, id);
      if (testButton == null) {
        break missingId;
      }

      id = R.id.top_description;
      TextView topDescription = ViewBindings.findChildViewById(rootView, id);
      if (topDescription == null) {
        break missingId;
      }

      id = R.id.visitor_pass_btn;
      Button visitorPassBtn = ViewBindings.findChildViewById(rootView, id);
      if (visitorPassBtn == null) {
        break missingId;
      }

      id = R.id.vpincode;
      TextView vpincode = ViewBindings.findChildViewById(rootView, id);
      if (vpincode == null) {
        break missingId;
      }

      // The root is cast only here. So a root of another class fails with ClassCastException, and
      // only after all nine children were found.
      return new ActivityIntercomsBinding((ConstraintLayout) rootView, aboutWhoo, customerName,
          footer, pinCode, recyclerView, testButton, topDescription, visitorPassBtn, vpincode);
    }
    // id still holds the failing lookup because the break happens right after it. For example, a
    // missing footer leaves id at R.id.footer, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

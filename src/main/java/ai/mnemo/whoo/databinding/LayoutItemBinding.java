/*
 * Wraps the layout_item layout: a ConstraintLayout root holding three TextViews, a Button and a
 * CircleImageView from the hdodenhof circleimageview library, with the root also exposed as
 * parentLayout. An instance comes only from bind, called directly or reached through the inflate
 * overloads. bind checks the five children in field order and throws on the first one absent, so
 * every field of a returned binding is set.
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

public final class LayoutItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView doorCode;

  @NonNull
  public final Button doorLabel;

  @NonNull
  public final TextView doorName;

  /**
   * The view with id image must be a CircleImageView or a subclass of it. A plain ImageView under
   * that id fails with ClassCastException inside bind.
   */
  @NonNull
  public final CircleImageView image;

  /**
   * Holds the same object as rootView, because bind assigns the root to it directly.
   */
  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final TextView textView3;

  private LayoutItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView doorCode,
      @NonNull Button doorLabel, @NonNull TextView doorName,
      @NonNull CircleImageView image, @NonNull ConstraintLayout parentLayout,
      @NonNull TextView textView3) {
    this.rootView = rootView;
    this.doorCode = doorCode;
    this.doorLabel = doorLabel;
    this.doorName = doorName;
    this.image = image;
    this.parentLayout = parentLayout;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no container layout params are applied and the result is unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent informs only layout params. The addView call below does the attaching, and it
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.door_code;
      // Lookups run in the order door_code, door_label, door_name, image, textView3. Each result
      // is cast on assignment, so a wrong widget class throws ClassCastException instead of the
      // missing-view error.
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

      id = R.id.image;
      CircleImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // No id is checked here, because parentLayout is the root itself. This cast throws for a
      // non-ConstraintLayout root before textView3 is even looked up.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      return new LayoutItemBinding((ConstraintLayout) rootView, doorCode, doorLabel, doorName,
          image, parentLayout, textView3);
    }
    // id is left at the first lookup that returned null. getResourceName turns it into the entry
    // name carried by the message, for example one ending in id/door_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

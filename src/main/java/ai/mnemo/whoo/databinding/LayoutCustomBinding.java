/*
 * Binds the views of the layout_custom layout: a ConstraintLayout root with 30 required children.
 * These include TextView and ImageView name pairs such as Friday and Fridaybtn, seven plain View
 * fields belowLine through belowLine7, two nested ConstraintLayouts, labels and two check images.
 * Every instance comes from bind, called directly on an existing view or through an inflate
 * overload. bind resolves the children one at a time and returns only when every lookup succeeds.
 * The public fields are final and set once by the private constructor, so callers can read them
 * but never reassign them.
 */
package ai.mnemo.whoo.databinding;

import ai.mnemo.whoo.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutCustomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView Friday;

  @NonNull
  public final ImageView Fridaybtn;

  @NonNull
  public final TextView Repeatslbl;

  @NonNull
  public final TextView Saturday;

  @NonNull
  public final ImageView Saturdaybtn;

  @NonNull
  public final TextView Sunday;

  @NonNull
  public final ImageView Sundaybtn;

  @NonNull
  public final TextView Thursday;

  @NonNull
  public final ImageView Thursdaybtn;

  @NonNull
  public final TextView Wednesday;

  @NonNull
  public final ImageView Wednesdaybtn;

  @NonNull
  public final TextView all;

  @NonNull
  public final TextView backButtn;

  /**
   * Typed only as View, so the below_line lookups accept whatever widget class the layout uses for
   * those ids. Using any widget-specific method requires a cast by the caller.
   */
  @NonNull
  public final View belowLine;

  @NonNull
  public final View belowLine2;

  @NonNull
  public final View belowLine3;

  @NonNull
  public final View belowLine4;

  @NonNull
  public final View belowLine5;

  @NonNull
  public final View belowLine6;

  @NonNull
  public final View belowLine7;

  @NonNull
  public final ImageView checked;

  @NonNull
  public final ImageView checkedall;

  @NonNull
  public final TextView customLbl;

  /**
   * A nested ConstraintLayout found by id like the leaf views. This differs from rootView, which
   * is the top element itself and is never looked up.
   */
  @NonNull
  public final ConstraintLayout firstCard;

  @NonNull
  public final TextView monday;

  @NonNull
  public final ImageView mondaybtn;

  @NonNull
  public final TextView never;

  @NonNull
  public final ConstraintLayout secondCard;

  @NonNull
  public final TextView tuesday;

  @NonNull
  public final ImageView tuesdaybtn;

  /**
   * Private, so bind is the only way to build an instance. The parameter order must match the call
   * at the end of bind. Many neighbouring parameters share a type, such as the runs of TextView
   * and View, so swapped arguments would still compile.
   */
  private LayoutCustomBinding(@NonNull ConstraintLayout rootView, @NonNull TextView Friday,
      @NonNull ImageView Fridaybtn, @NonNull TextView Repeatslbl,
      @NonNull TextView Saturday, @NonNull ImageView Saturdaybtn,
      @NonNull TextView Sunday, @NonNull ImageView Sundaybtn,
      @NonNull TextView Thursday, @NonNull ImageView Thursdaybtn,
      @NonNull TextView Wednesday, @NonNull ImageView Wednesdaybtn, @NonNull TextView all,
      @NonNull TextView backButtn, @NonNull View belowLine, @NonNull View belowLine2,
      @NonNull View belowLine3, @NonNull View belowLine4, @NonNull View belowLine5,
      @NonNull View belowLine6, @NonNull View belowLine7, @NonNull ImageView checked,
      @NonNull ImageView checkedall, @NonNull TextView customLbl,
      @NonNull ConstraintLayout firstCard, @NonNull TextView monday,
      @NonNull ImageView mondaybtn, @NonNull TextView never,
      @NonNull ConstraintLayout secondCard, @NonNull TextView tuesday,
      @NonNull ImageView tuesdaybtn) {
    this.rootView = rootView;
    this.Friday = Friday;
    this.Fridaybtn = Fridaybtn;
    this.Repeatslbl = Repeatslbl;
    this.Saturday = Saturday;
    this.Saturdaybtn = Saturdaybtn;
    this.Sunday = Sunday;
    this.Sundaybtn = Sundaybtn;
    this.Thursday = Thursday;
    this.Thursdaybtn = Thursdaybtn;
    this.Wednesday = Wednesday;
    this.Wednesdaybtn = Wednesdaybtn;
    this.all = all;
    this.backButtn = backButtn;
    this.belowLine = belowLine;
    this.belowLine2 = belowLine2;
    this.belowLine3 = belowLine3;
    this.belowLine4 = belowLine4;
    this.belowLine5 = belowLine5;
    this.belowLine6 = belowLine6;
    this.belowLine7 = belowLine7;
    this.checked = checked;
    this.checkedall = checkedall;
    this.customLbl = customLbl;
    this.firstCard = firstCard;
    this.monday = monday;
    this.mondaybtn = mondaybtn;
    this.never = never;
    this.secondCard = secondCard;
    this.tuesday = tuesday;
    this.tuesdaybtn = tuesdaybtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout params are applied and the root is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params, with attachment always refused
    // there. The addView call below attaches instead, and it fails if attachToParent is true while
    // parent is null.
    View root = inflater.inflate(R.layout.layout_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Field names follow the ids: an underscore is dropped and the next letter is upper-cased, so
   * below_line2 becomes belowLine2 and first_card becomes firstCard. Ids without underscores, such
   * as Friday, keep their exact spelling, including the capital letter.
   */
  @NonNull
  public static LayoutCustomBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with id set to the first missing view.
    int id;
    missingId: {
      // Lookups run in a fixed order, capitalised ids first and then lower-case ones. When several
      // views are absent, only the first reached is named, for example Friday before monday.
      id = R.id.Friday;
      // Each generic lookup is cast to the declared local type on assignment. A view with the
      // right id but the wrong class throws ClassCastException here rather than breaking out.
      TextView Friday = ViewBindings.findChildViewById(rootView, id);
      if (Friday == null) {
        break missingId;
      }

      id = R.id.Fridaybtn;
      ImageView Fridaybtn = ViewBindings.findChildViewById(rootView, id);
      if (Fridaybtn == null) {
        break missingId;
      }

      id = R.id.Repeatslbl;
      TextView Repeatslbl = ViewBindings.findChildViewById(rootView, id);
      if (Repeatslbl == null) {
        break missingId;
      }

      id = R.id.Saturday;
      TextView Saturday = ViewBindings.findChildViewById(rootView, id);
      if (Saturday == null) {
        break missingId;
      }

      id = R.id.Saturdaybtn;
      ImageView Saturdaybtn = ViewBindings.findChildViewById(rootView, id);
      if (Saturdaybtn == null) {
        break missingId;
      }

      id = R.id.Sunday;
      TextView Sunday = ViewBindings.findChildViewById(rootView, id);
      if (Sunday == null) {
        break missingId;
      }

      id = R.id.Sundaybtn;
      ImageView Sundaybtn = ViewBindings.findChildViewById(rootView, id);
      if (Sundaybtn == null) {
        break missingId;
      }

      id = R.id.Thursday;
      TextView Thursday = ViewBindings.findChildViewById(rootView, id);
      if (Thursday == null) {
        break missingId;
      }

      id = R.id.Thursdaybtn;
      ImageView Thursdaybtn = ViewBindings.findChildViewById(rootView, id);
      if (Thursdaybtn == null) {
        break missingId;
      }

      id = R.id.Wednesday;
      TextView Wednesday = ViewBindings.findChildViewById(rootView, id);
      if (Wednesday == null) {
        break missingId;
      }

      id = R.id.Wednesdaybtn;
      ImageView Wednesdaybtn = ViewBindings.findChildViewById(rootView, id);
      if (Wednesdaybtn == null) {
        break missingId;
      }

      id = R.id.all;
      TextView all = ViewBindings.findChildViewById(rootView, id);
      if (all == null) {
        break missingId;
      }

      id = R.id.backButtn;
      TextView backButtn = ViewBindings.findChildViewById(rootView, id);
      if (backButtn == null) {
        break missingId;
      }

      // below_line through below_line7 are seven distinct ids. Removing any single one from the
      // layout makes bind fail, even if the other six are present.
      id = R.id.below_line;
      View belowLine = ViewBindings.findChildViewById(rootView, id);
      if (belowLine == null) {
        break missingId;
      }

      id = R.id.below_line2;
      View belowLine2 = ViewBindings.findChildViewById(rootView, id);
      if (belowLine2 == null) {
        break missingId;
      }

      id = R.id.below_line3;
      View belowLine3 = ViewBindings.findChildViewById(rootView, id);
      if (belowLine3 == null) {
        break missingId;
      }

      id = R.id.below_line4;
      View belowLine4 = ViewBindings.findChildViewById(rootView, id);
      if (belowLine4 == null) {
        break missingId;
      }

      id = R.id.below_line5;
      View belowLine5 = ViewBindings.findChildViewById(rootView, id);
      if (belowLine5 == null) {
        break missingId;
      }

      id = R.id.below_line6;
      View belowLine6 = ViewBindings.findChildViewById(rootView, id);
      if (belowLine6 == null) {
        break missingId;
      }

      id = R.id.below_line7;
      View belowLine7 = ViewBindings.findChildViewById(rootView, id);
      if (belowLine7 == null) {
        break missingId;
      }

      id = R.id.checked;
      ImageView checked = ViewBindings.findChildViewById(rootView, id);
      if (checked == null) {
        break missingId;
      }

      id = R.id.checkedall;
      ImageView checkedall = ViewBindings.findChildViewById(rootView, id);
      if (checkedall == null) {
        break missingId;
      }

      id = R.id.custom_lbl;
      TextView customLbl = ViewBindings.findChildViewById(rootView, id);
      if (customLbl == null) {
        break missingId;
      }

      id = R.id.first_card;
      // first_card must be present and must be a ConstraintLayout. Any other view class under that
      // id throws ClassCastException at this assignment.
      ConstraintLayout firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = R.id.monday;
      TextView monday = ViewBindings.findChildViewById(rootView, id);
      if (monday == null) {
        break missingId;
      }

      id = R.id.mondaybtn;
      ImageView mondaybtn = ViewBindings.findChildViewById(rootView, id);
      if (mondaybtn == null) {
        break missingId;
      }

      id = R.id.never;
      TextView never = ViewBindings.findChildViewById(rootView, id);
      if (never == null) {
        break missingId;
      }

      id = R.id.second_card;
      // second_card follows the same rule as first_card: it must be present and must be a
      // ConstraintLayout.
      ConstraintLayout secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      id = R.id.tuesday;
      TextView tuesday = ViewBindings.findChildViewById(rootView, id);
      if (tuesday == null) {
        break missingId;
      }

      id = R.id.tuesdaybtn;
      ImageView tuesdaybtn = ViewBindings.findChildViewById(rootView, id);
      if (tuesdaybtn == null) {
        break missingId;
      }

      // Reached only after all 30 lookups returned non-null. The root cast is the final check and
      // throws ClassCastException if the top element is not a ConstraintLayout.
      return new LayoutCustomBinding((ConstraintLayout) rootView, Friday, Fridaybtn, Repeatslbl,
          Saturday, Saturdaybtn, Sunday, Sundaybtn, Thursday, Thursdaybtn, Wednesday, Wednesdaybtn,
          all, backButtn, belowLine, belowLine2, belowLine3, belowLine4, belowLine5, belowLine6,
          belowLine7, checked, checkedall, customLbl, firstCard, monday, mondaybtn, never,
          secondCard, tuesday, tuesdaybtn);
    }
    // id still holds the value assigned just before the lookup that returned null. For example, if
    // below_line4 is missing, the message carries an entry name ending in id/below_line4.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

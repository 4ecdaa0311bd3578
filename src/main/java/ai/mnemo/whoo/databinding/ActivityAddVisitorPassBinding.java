/*
 * Gives typed access to the activity_add_visitor_pass layout: its root, which is also exposed as
 * addActivity, and 37 descendant views found by id. Either inflate overload creates the tree and
 * hands it to bind. bind resolves every child in a fixed order before it calls the private
 * constructor, so a binding exists only when the whole layout matched. A child that is absent
 * stops bind at the first gap, with a NullPointerException naming that id. A child of an
 * unexpected class fails with a ClassCastException instead. The fields are final and set once, so
 * to rebind a new tree you must create a new binding.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

@SuppressWarnings("all")
public final class ActivityAddVisitorPassBinding implements ViewBinding {
  /**
   * Private root; getRoot returns it, and it is the same object that addActivity holds.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up by id: bind fills this with the root view itself, so it can never be reported as
   * missing.
   */
  @NonNull
  public final ConstraintLayout addActivity;

  @NonNull
  public final TextView addVisitorPassLabel;

  @NonNull
  public final TextView backToVisitors;

  @NonNull
  public final ConstraintLayout betweenlayout;

  /**
   * Declared as plain View, so whatever class the layout uses under this id is accepted; only its
   * absence can make bind fail.
   */
  @NonNull
  public final View btnline;

  @NonNull
  public final TextView button4;

  @NonNull
  public final TextView button4bet;

  @NonNull
  public final TextView button5;

  @NonNull
  public final TextView button5bet;

  @NonNull
  public final TextView button5bettrue;

  @NonNull
  public final TextView buttonEndDate;

  @NonNull
  public final TextView buttonEndDatebet;

  @NonNull
  public final TextView buttonEndDatebettrue;

  @NonNull
  public final TextView buttondate;

  @NonNull
  public final TextView buttondatebet;

  /**
   * Declared as Button, unlike the TextView-typed button4, button5 and date fields, so the layout
   * must use a Button or subclass under this id or bind throws ClassCastException.
   */
  @NonNull
  public final Button createPassButton;

  @NonNull
  public final ConstraintLayout dateslayout;

  @NonNull
  public final ConstraintLayout dateslayouttrue;

  @NonNull
  public final EditText editTextTextPersonName;

  @NonNull
  public final ConstraintLayout endlayout;

  @NonNull
  public final TextView ends;

  @NonNull
  public final TextView endsbet;

  @NonNull
  public final TextView endsbettrue;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final View line2;

  @NonNull
  public final View line21;

  @NonNull
  public final View line3;

  @NonNull
  public final View line3bet;

  @NonNull
  public final ConstraintLayout midcard;

  @NonNull
  public final TextView multiUse;

  @NonNull
  public final TextView nevertext;

  @NonNull
  public final TextView onlyone;

  @NonNull
  public final TextView repeats;

  @NonNull
  public final ConstraintLayout startlayout;

  /**
   * SwitchCompat from appcompat; a platform Switch under this id would not satisfy the cast in
   * bind.
   */
  @NonNull
  public final SwitchCompat switch1;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView11bet;

  @NonNull
  public final TextView textView9;

  /**
   * Takes the root and then every field in declaration order. Many parameters share the TextView
   * or ConstraintLayout type, so a misordered argument compiles silently and cross-wires views.
   * Keep this list, the field list and the call in bind aligned.
   */
  private ActivityAddVisitorPassBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout addActivity, @NonNull TextView addVisitorPassLabel,
      @NonNull TextView backToVisitors, @NonNull ConstraintLayout betweenlayout,
      @NonNull View btnline, @NonNull TextView button4, @NonNull TextView button4bet,
      @NonNull TextView button5, @NonNull TextView button5bet, @NonNull TextView button5bettrue,
      @NonNull TextView buttonEndDate, @NonNull TextView buttonEndDatebet,
      @NonNull TextView buttonEndDatebettrue, @NonNull TextView buttondate,
      @NonNull TextView buttondatebet, @NonNull Button createPassButton,
      @NonNull ConstraintLayout dateslayout, @NonNull ConstraintLayout dateslayouttrue,
      @NonNull EditText editTextTextPersonName, @NonNull ConstraintLayout endlayout,
      @NonNull TextView ends, @NonNull TextView endsbet, @NonNull TextView endsbettrue,
      @NonNull ImageView imageView7, @NonNull View line2, @NonNull View line21, @NonNull View line3,
      @NonNull View line3bet, @NonNull ConstraintLayout midcard, @NonNull TextView multiUse,
      @NonNull TextView nevertext, @NonNull TextView onlyone, @NonNull TextView repeats,
      @NonNull ConstraintLayout startlayout, @NonNull SwitchCompat switch1,
      @NonNull TextView textView11, @NonNull TextView textView11bet, @NonNull TextView textView9) {
    this.rootView = rootView;
    // Same reference as rootView, so reading addActivity and calling getRoot() give the identical
    // view.
    this.addActivity = addActivity;
    this.addVisitorPassLabel = addVisitorPassLabel;
    this.backToVisitors = backToVisitors;
    this.betweenlayout = betweenlayout;
    this.btnline = btnline;
    this.button4 = button4;
    this.button4bet = button4bet;
    this.button5 = button5;
    this.button5bet = button5bet;
    this.button5bettrue = button5bettrue;
    this.buttonEndDate = buttonEndDate;
    this.buttonEndDatebet = buttonEndDatebet;
    this.buttonEndDatebettrue = buttonEndDatebettrue;
    this.buttondate = buttondate;
    this.buttondatebet = buttondatebet;
    this.createPassButton = createPassButton;
    this.dateslayout = dateslayout;
    this.dateslayouttrue = dateslayouttrue;
    this.editTextTextPersonName = editTextTextPersonName;
    this.endlayout = endlayout;
    this.ends = ends;
    this.endsbet = endsbet;
    this.endsbettrue = endsbettrue;
    this.imageView7 = imageView7;
    this.line2 = line2;
    this.line21 = line21;
    this.line3 = line3;
    this.line3bet = line3bet;
    this.midcard = midcard;
    this.multiUse = multiUse;
    this.nevertext = nevertext;
    this.onlyone = onlyone;
    this.repeats = repeats;
    this.startlayout = startlayout;
    this.switch1 = switch1;
    this.textView11 = textView11;
    this.textView11bet = textView11bet;
    this.textView9 = textView9;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddVisitorPassBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes null and false, so the tree is inflated standalone; nothing is added to a parent, and
    // the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddVisitorPassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches on its own (attachToRoot is false). parent is passed only so the
    // root gets layout params that fit it.
    View root = inflater.inflate(R.layout.activity_add_visitor_pass, parent, false);
    // Attaching is a separate step after inflation. If attachToParent is true, parent must be
    // non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddVisitorPassBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // Every successful lookup falls through to the return inside this block. Any break skips that
    // return and lands on the throw below, with id left at the lookup that failed.
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout fails here with
      // ClassCastException before any child id is checked.
      ConstraintLayout addActivity = (ConstraintLayout) rootView;

      id = R.id.add_visitor_pass_label;
      // The generic result is cast to the declared type on assignment. A view that exists but has
      // a different class throws ClassCastException here, not the missing-id exception.
      TextView addVisitorPassLabel = ViewBindings.findChildViewById(rootView, id);
      if (addVisitorPassLabel == null) {
        break missingId;
      }

      id = R.id.back_to_visitors;
      TextView backToVisitors = ViewBindings.findChildViewById(rootView, id);
      if (backToVisitors == null) {
        break missingId;
      }

      id = R.id.betweenlayout;
      ConstraintLayout betweenlayout = ViewBindings.findChildViewById(rootView, id);
      if (betweenlayout == null) {
        break missingId;
      }

      id = R.id.btnline;
      // A View-typed variable accepts any class, so this lookup can fail only through the null
      // check.
      View btnline = ViewBindings.findChildViewById(rootView, id);
      if (btnline == null) {
        break missingId;
      }

      id = R.id.button4;
      TextView button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button4bet;
      TextView button4bet = ViewBindings.findChildViewById(rootView, id);
      if (button4bet == null) {
        break missingId;
      }

      id = R.id.button5;
      // Example: if the layout lacks button5, the eight lookups from add_visitor_pass_label to
      // button4bet succeed. This one returns null and breaks with id equal to R.id.button5, so the
      // exception names button5 and the 29 later lookups never run.
      TextView button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button5bet;
      TextView button5bet = ViewBindings.findChildViewById(rootView, id);
      if (button5bet == null) {
        break missingId;
      }

      id = R.id.button5bettrue;
      TextView button5bettrue = ViewBindings.findChildViewById(rootView, id);
      if (button5bettrue == null) {
        break missingId;
      }

      id = R.id.buttonEndDate;
      TextView buttonEndDate = ViewBindings.findChildViewById(rootView, id);
      if (buttonEndDate == null) {
        break missingId;
      }

      id = R.id.buttonEndDatebet;
      TextView buttonEndDatebet = ViewBindings.findChildViewById(rootView, id);
      if (buttonEndDatebet == null) {
        break missingId;
      }

      id = R.id.buttonEndDatebettrue;
      TextView buttonEndDatebettrue = ViewBindings.findChildViewById(rootView, id);
      if (buttonEndDatebettrue == null) {
        break missingId;
      }

      id = R.id.buttondate;
      TextView buttondate = ViewBindings.findChildViewById(rootView, id);
      if (buttondate == null) {
        break missingId;
      }

      id = R.id.buttondatebet;
      TextView buttondatebet = ViewBindings.findChildViewById(rootView, id);
      if (buttondatebet == null) {
        break missingId;
      }

      id = R.id.create_pass_button;
      // Only a Button (or a subclass) found under this id passes the assignment cast.
      Button createPassButton = ViewBindings.findChildViewById(rootView, id);
      if (createPassButton == null) {
        break missingId;
      }

      id = R.id.dateslayout;
      ConstraintLayout dateslayout = ViewBindings.findChildViewById(rootView, id);
      if (dateslayout == null) {
        break missingId;
      }

      id = R.id.dateslayouttrue;
      ConstraintLayout dateslayouttrue = ViewBindings.findChildViewById(rootView, id);
      if (dateslayouttrue == null) {
        break missingId;
      }

      id = R.id.editTextTextPersonName;
      // Must be an EditText or a subclass; a plain TextView with this id would fail the cast.
      EditText editTextTextPersonName = ViewBindings.findChildViewById(rootView, id);
      if (editTextTextPersonName == null) {
        break missingId;
      }

      id = R.id.endlayout;
      ConstraintLayout endlayout = ViewBindings.findChildViewById(rootView, id);
      if (endlayout == null) {
        break missingId;
      }

      id = R.id.ends;
      TextView ends = ViewBindings.findChildViewById(rootView, id);
      if (ends == null) {
        break missingId;
      }

      id = R.id.endsbet;
      TextView endsbet = ViewBindings.findChildViewById(rootView, id);
      if (endsbet == null) {
        break missingId;
      }

      id = R.id.endsbettrue;
      TextView endsbettrue = ViewBindings.findChildViewById(rootView, id);
      if (endsbettrue == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.line2;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.line21;
      View line21 = ViewBindings.findChildViewById(rootView, id);
      if (line21 == null) {
        break missingId;
      }

      id = R.id.line3;
      View line3 = ViewBindings.findChildViewById(rootView, id);
      if (line3 == null) {
        break missingId;
      }

      id = R.id.line3bet;
      View line3bet = ViewBindings.findChildViewById(rootView, id);
      if (line3bet == null) {
        break missingId;
      }

      id = R.id.midcard;
      ConstraintLayout midcard = ViewBindings.findChildViewById(rootView, id);
      if (midcard == null) {
        break missingId;
      }

      id = R.id.multi_use;
      TextView multiUse = ViewBindings.findChildViewById(rootView, id);
      if (multiUse == null) {
        break missingId;
      }

      id = R.id.nevertext;
      TextView nevertext = ViewBindings.findChildViewById(rootView, id);
      if (nevertext == null) {
        break missingId;
      }

      id = R.id.onlyone;
      TextView onlyone = ViewBindings.findChildViewById(rootView, id);
      if (onlyone == null) {
        break missingId;
      }

      id = R.id.repeats;
      TextView repeats = ViewBindings.findChildViewById(rootView, id);
      if (repeats == null) {
        break missingId;
      }

      id = R.id.startlayout;
      ConstraintLayout startlayout = ViewBindings.findChildViewById(rootView, id);
      if (startlayout == null) {
        break missingId;
      }

      id = R.id.switch1;
      // Must be a SwitchCompat instance; the assignment cast rejects other switch classes.
      SwitchCompat switch1 = ViewBindings.findChildViewById(rootView, id);
      if (switch1 == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      id = R.id.textView11bet;
      TextView textView11bet = ViewBindings.findChildViewById(rootView, id);
      if (textView11bet == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as addActivity, which is why
      // those two fields always hold the same view.
      return new ActivityAddVisitorPassBinding((ConstraintLayout) rootView, addActivity,
          addVisitorPassLabel, backToVisitors, betweenlayout, btnline, button4, button4bet, button5,
          button5bet, button5bettrue, buttonEndDate, buttonEndDatebet, buttonEndDatebettrue,
          buttondate, buttondatebet, createPassButton, dateslayout, dateslayouttrue,
          editTextTextPersonName, endlayout, ends, endsbet, endsbettrue, imageView7, line2, line21,
          line3, line3bet, midcard, multiUse, nevertext, onlyone, repeats, startlayout, switch1,
          textView11, textView11bet, textView9);
    }
    // Reached only from a break. getResourceName turns the numeric id that failed into its
    // resource name, so the message shows which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

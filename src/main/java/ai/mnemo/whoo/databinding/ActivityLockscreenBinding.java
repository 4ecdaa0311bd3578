/*
 * Wraps one inflated activity_lockscreen layout, whose root must be a RelativeLayout, with typed
 * references to its two buttons, one text view and two image views. inflate builds the view tree
 * and passes its root to bind. bind looks up each child by ID in a fixed order and calls the
 * private constructor only when all five were found; otherwise it throws a NullPointerException
 * naming the first missing ID.
 */
package ai.mnemo.whoo.databinding;

import ai.mnemo.whoo.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityLockscreenBinding implements ViewBinding {
  /**
   * Cast from the view given to bind, so a root of any other type fails there with
   * ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button answerCallButton;

  @NonNull
  public final Button declineCallButton;

  @NonNull
  public final TextView doorIntercomText;

  @NonNull
  public final ImageView lockscreenCallBackground;

  @NonNull
  public final ImageView lockscreenCameraLogo;

  /**
   * Only bind calls this, after every reference passed in has been null-checked.
   */
  private ActivityLockscreenBinding(@NonNull RelativeLayout rootView,
      @NonNull Button answerCallButton, @NonNull Button declineCallButton,
      @NonNull TextView doorIntercomText, @NonNull ImageView lockscreenCallBackground,
      @NonNull ImageView lockscreenCameraLogo) {
    this.rootView = rootView;
    this.answerCallButton = answerCallButton;
    this.declineCallButton = declineCallButton;
    this.doorIntercomText = doorIntercomText;
    this.lockscreenCallBackground = lockscreenCallBackground;
    this.lockscreenCameraLogo = lockscreenCameraLogo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLockscreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is left detached, and the inflater generates no layout parameters
    // for it from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLockscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout root rather than parent;
    // attaching is done by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_lockscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLockscreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out of this block skips the constructor call; id then still holds the ID whose
    // lookup returned null.
    missingId: {
      id = R.id.answer_call_button;
      Button answerCallButton = ViewBindings.findChildViewById(rootView, id);
      if (answerCallButton == null) {
        break missingId;
      }

      id = R.id.decline_call_button;
      Button declineCallButton = ViewBindings.findChildViewById(rootView, id);
      if (declineCallButton == null) {
        break missingId;
      }

      id = R.id.door_intercom_text;
      TextView doorIntercomText = ViewBindings.findChildViewById(rootView, id);
      if (doorIntercomText == null) {
        break missingId;
      }

      id = R.id.lockscreen_call_background;
      ImageView lockscreenCallBackground = ViewBindings.findChildViewById(rootView, id);
      if (lockscreenCallBackground == null) {
        break missingId;
      }

      id = R.id.lockscreen_camera_logo;
      ImageView lockscreenCameraLogo = ViewBindings.findChildViewById(rootView, id);
      if (lockscreenCameraLogo == null) {
        break missingId;
      }

      return new ActivityLockscreenBinding((RelativeLayout) rootView, answerCallButton,
          declineCallButton, doorIntercomText, lockscreenCallBackground, lockscreenCameraLogo);
    }
    // Only the first missing ID in lookup order is reported: if both buttons are absent, the
    // message ends in id/answer_call_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

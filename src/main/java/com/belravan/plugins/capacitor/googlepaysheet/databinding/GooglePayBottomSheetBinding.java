/*
 * Wraps the inflated google_pay_bottom_sheet layout in an object that holds its root LinearLayout
 * and eight child views as final fields. Callers either use one of the two inflate overloads,
 * which both end in bind, or call bind directly on a view they have already inflated. bind looks
 * up each child by id in a fixed order and builds the binding only when every lookup succeeds.
 * Otherwise it throws an exception that names the first id it could not find.
 */
package com.belravan.plugins.capacitor.googlepaysheet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belravan.plugins.capacitor.googlepaysheet.R;
import com.google.android.gms.wallet.button.PayButton;

public final class GooglePayBottomSheetBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot to satisfy ViewBinding.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final TextView description;

  @NonNull
  public final PayButton googlePayButton;

  @NonNull
  public final ImageView gpayLogo;

  @NonNull
  public final TextView labelCB;

  @NonNull
  public final CheckBox termsCB;

  @NonNull
  public final TextView title;

  /**
   * Private so that instances only come from bind, which has already checked that each view is
   * non-null.
   */
  private GooglePayBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
      @NonNull ImageView closeBtn, @NonNull TextView description,
      @NonNull PayButton googlePayButton, @NonNull ImageView gpayLogo, @NonNull TextView labelCB,
      @NonNull CheckBox termsCB, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.closeBtn = closeBtn;
    this.description = description;
    this.googlePayButton = googlePayButton;
    this.gpayLogo = gpayLogo;
    this.labelCB = labelCB;
    this.termsCB = termsCB;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GooglePayBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not resolve the layout root's params against any
    // container, and the view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GooglePayBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater and attaches by hand afterwards, so the returned view is the
    // layout's own root rather than the parent. bind needs that root for its lookups and for the
    // LinearLayout cast.
    View root = inflater.inflate(R.layout.google_pay_bottom_sheet, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GooglePayBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    // The labelled block lets any failed lookup jump past the constructor call to the shared error
    // path below; getting to the end of the block means every view was found.
    missingId: {
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.googlePayButton;
      PayButton googlePayButton = ViewBindings.findChildViewById(rootView, id);
      if (googlePayButton == null) {
        break missingId;
      }

      id = R.id.gpay_logo;
      ImageView gpayLogo = ViewBindings.findChildViewById(rootView, id);
      if (gpayLogo == null) {
        break missingId;
      }

      id = R.id.labelCB;
      TextView labelCB = ViewBindings.findChildViewById(rootView, id);
      if (labelCB == null) {
        break missingId;
      }

      id = R.id.termsCB;
      CheckBox termsCB = ViewBindings.findChildViewById(rootView, id);
      if (termsCB == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast relies on the layout's root element being a LinearLayout; any other root type
      // throws ClassCastException here.
      return new GooglePayBottomSheetBinding((LinearLayout) rootView, cancelButton, closeBtn,
          description, googlePayButton, gpayLogo, labelCB, termsCB, title);
    }
    // Turns the recorded id into its full resource name, in the form package:id/entry, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

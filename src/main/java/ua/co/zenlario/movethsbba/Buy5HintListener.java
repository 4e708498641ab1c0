/*
 * A click asks the billing service for the 5-hint pack when billing is available, leaving the
 * dialog open; otherwise it closes the dialog and shows the billing-disabled error dialog (-5).
 */
package ua.co.zenlario.movethsbba;

import android.app.Dialog;
import android.view.View;

final class Buy5HintListener
    implements View.OnClickListener {
  final LevelActivity activity;
  private final Dialog dialog;

  Buy5HintListener(LevelActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    if (this.activity.billingAvailable) {
      this.activity.billingService.requestPurchase("hints.5");
      return;
    }
    this.dialog.dismiss();
    this.activity.showDialog(-5);
  }
}

/*
 * Shows a ProgressDialog in the transparent dialog style. It can also fill and reveal a title and
 * a message view that it looks up by id in the dialog's window. The lookup happens only in
 * setTextView, so setMessage updates those views only after that call has found them.
 */
package com.ralmetor.archisnapper5.views.custom.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralmetor.archisnapper5.R;

public class TransparentProgressDialog extends ProgressDialog {

  /**
   * Null until setTextView finds a view with that id in the window.
   */
  TextView textViewTitle = null;
  TextView textView = null;

  public TransparentProgressDialog(Context context) {
    super(context, R.style.TransparentProgressDialog);
  }

  @Override
  public void setMessage(CharSequence message) {
    super.setMessage(message);
    // Before setTextView has run, only the base dialog's message is set.
    if (textView != null) {
      textView.setVisibility(View.VISIBLE);
      textView.setText(message);
    }
  }

  /**
   * Only looks up the views; the text of both is left unchanged.
   */
  public void setTextView() {
    setTextView(null, null);
  }

  public void setTextView(String message) {
    setTextView(message, null);
  }

  public void setTextView(String title, String message) {
    // The lookup is repeated on every call, so a later call picks up views that were not present
    // earlier.
    if (getWindow() != null) {
      textView = (TextView) getWindow().findViewById(R.id.message);
      textViewTitle = (TextView) getWindow().findViewById(R.id.title);
    }

    // A null title or message leaves that view as it was; nothing is hidden.
    if (title != null && textViewTitle != null) {
      textViewTitle.setText(title);
      textViewTitle.setVisibility(View.VISIBLE);
    }

    if (message != null && textView != null) {
      textView.setText(message);
      textView.setVisibility(View.VISIBLE);
    }
  }

}

/*
 * Confirmation dialog with sure and cancel buttons. Cancel only dismisses it. Sure sends message
 * code 82 to the Handler given at construction through Utils.sendMsg and then dismisses.
 */
package app.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.sotv.R;
import com.rendara.utils.Utils;

public final class ConfirmDialog extends Dialog {

  public Button sureButton;
  public View contentView;
  public Handler callbackHandler;


  public ConfirmDialog(Context context,Handler callbackHandler) {
    super(context, R.style.common_dialog);
    LayoutInflater inflater = (LayoutInflater) context
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    contentView = inflater.inflate(R.layout.dialog_next_p, null);
    setContentView(contentView);

    sureButton = contentView.findViewById(R.id.sure);
    Button cancelButton = contentView.findViewById(R.id.cancel);


    this.callbackHandler = callbackHandler;


    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    sureButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Handler handler = ConfirmDialog.this.callbackHandler;
        // With a null handler, the sure button does nothing and the dialog stays open.
        if(handler!=null){

          Utils.sendMsg(handler, 82);
          dismiss();
        }
      }
    });
  }

}

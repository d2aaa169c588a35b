package app.widget.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.sotv.R;
import com.rendara.utils.MLog;

import java.io.File;

/**
 * The "new version" dialog: shows the update notes (info) and, on "install", hands the downloaded
 * APK (apkFile) to the system installer through an ACTION_VIEW intent. "Later" only closes it.
 */
public class UpdateDialog extends Dialog {

    private static final String TAG = "UpdateDialog";
    public static final String APK_MIME = "application/vnd.android.package-archive";

    public String info;
    public File apkFile;

    public UpdateDialog(Context context, String info) {
        this(context, R.style.Dialog, info);
    }

    public UpdateDialog(Context context, int theme, String info) {
        super(context, theme);
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog);
        TextView infoText = findViewById(R.id.update_info_text);
        // A null info shows an empty text.
        infoText.setText(TextUtils.isEmpty(info) ? "" : info);
        Button installBtn = findViewById(R.id.update_install_btn);
        Button laterBtn = findViewById(R.id.update_later_btn);
        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes even when install fails; its result is not used here.
                dismiss();
                install();
            }
        });
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Install takes the focus first, so pressing OK on a remote installs.
        installBtn.requestFocus();
    }

    /** Starts the system installer on apkFile; false when there is no file or no installer. */
    public boolean install() {
        File file = apkFile;
        // apkFile must be set before install; a missing or deleted file returns false.
        if (file == null || !file.exists()) {
            return false;
        }
        Context context = getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the dialog's context is not guaranteed to be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Since Android 7 a file: URI may not leave the app: the file goes through the
            // app's FileProvider.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // The installer gets read access to this one URI only.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, APK_MIME);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            MLog.e(TAG, "no installer: " + e.getMessage());
            return false;
        }
    }
}

/*
 * Shows a full-screen, frameless dialog saying that no faces were found, with a single OK button.
 * It can't be cancelled by back or an outside tap, so OK is the only way out. On any dismissal it
 * tells its target fragment through onActivityResult, with the target request code,
 * RESULT_CANCELED and no data, so the caller can carry on.
 */
package tech.melrolin.app.screen.faceselection;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.OnClick;

import tech.melrolin.app.R;

public class NoFacesFoundDialogFragment extends AppCompatDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, drawn with the transparent dialog style, so the layout alone defines how it
        // looks.
        setStyle(STYLE_NO_FRAME, R.style.TransparentDialog);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain buttonOk, which the binding class requires.
        return inflater.inflate(R.layout.layout_couldnt_find_faces, container, false);
    }

    @OnClick(R.id.buttonOk)
    void onButtonClick(View v) {
        // Dismissing is enough; onDismiss sends the result back.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Without a target fragment the dismissal reports nothing.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }
}

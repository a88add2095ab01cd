/*
 * Shows a frameless dialog asking the user to rate the app. Pressing OK records a flag in the
 * default shared preferences and opens the store page through ContentUtils. Either button then
 * closes the dialog.
 */
package tech.melrolin.app.screen.swapped;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.OnClick;

import tech.melrolin.app.R;
import tech.melrolin.app.ReflectApp;
import tech.melrolin.app.util.ContentUtils;

public class RateAppDialogFragment extends AppCompatDialogFragment {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With STYLE_NO_FRAME and the transparent style, only the inflated layout's own content is
		// drawn.
		setStyle(STYLE_NO_FRAME, R.style.TransparentDialog);
	}

	@Nullable @Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_rate_app, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@OnClick({R.id.buttonOk, R.id.buttonCancel})
	void onButtonClick(View view) {
		// Both buttons route here, and only OK stores KEY_USER_PRESSED_RATE; apply writes the
		// preference asynchronously. Cancel just falls through to dismiss.
		if (view.getId() == R.id.buttonOk) {
			PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
					.putBoolean(ReflectApp.KEY_USER_PRESSED_RATE, true).apply();
			ContentUtils.viewPlayStorePage(requireContext());
		}
		dismiss();
	}
}

/*
 * Starts with only the position and hint. The editor and autosize proxy are assigned later, so
 * both are null until their views exist.
 */
package tech.melrolin.app.data;

import android.widget.EditText;
import android.widget.TextView;

/**
 * One meme caption: where it sits (a fraction of the height), its hint, its editor and the hidden
 * view that sizes its text.
 */
public class MemeTextDescriptor {
    public float offsetPercent;
    public String hintText;
    public EditText editor;
    public TextView autosizeProxy;

    public MemeTextDescriptor(float offsetPercent, String hintText) {
        this.offsetPercent = offsetPercent;
        this.hintText = hintText;
    }
}

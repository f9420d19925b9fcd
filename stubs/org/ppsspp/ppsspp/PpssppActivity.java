// Stand-in for the emulator's activity (a whole emulator program, not rebuilt): it shows the path
// of the game file it was handed, so the hand-off can be seen.
package org.ppsspp.ppsspp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PpssppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getData() == null ? "no game" : getIntent().getData().getPath());
        setContentView(text);
    }
}

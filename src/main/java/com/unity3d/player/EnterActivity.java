/*
 * The layout views are looked up once in onCreate, and the click listener captures the final
 * EditText to build the result intent before closing the screen.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.note7g.mergedesigner.R;

/**
 * Text input for the script: shows the "default" extra; OK returns the text with result
 * s_iActivityResultId, back cancels with result 0.
 */
public class EnterActivity extends Activity {
    /**
     * Not final, so it can be changed at run time; the caller's result handling must compare
     * against this value, which differs from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static int s_iActivityResultId = 1688;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter);
        final EditText text = findViewById(R.id.enter_text);
        // When the "default" extra is absent, getStringExtra gives null and TextView shows an
        // empty field.
        text.setText(getIntent().getStringExtra("default"));
        findViewById(R.id.enter_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("text", text.getText().toString());
                // The custom code, not RESULT_OK, marks a confirmed entry; a back press instead
                // leaves the default RESULT_CANCELED with no data intent.
                setResult(s_iActivityResultId, data);
                finish();
            }
        });
    }
}

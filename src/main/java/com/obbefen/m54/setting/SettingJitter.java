/*
 * Lets the user view and change the audio jitter value. It starts from Utils.getJitterValue. On a
 * button press it parses the typed number, stores it as JITTER_VALUE in PREF_SETTING, applies it
 * to MediaEngineCoreManager and closes the screen.
 */
package com.obbefen.m54.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbefen.ip3052.util.Utils;
import com.obbefen.m54.R;
import com.obbefen.v2ware.MediaEngineCoreManager;

public class SettingJitter extends Activity{
    

    private Button mButton;
    private TextView jitterShow;
    private EditText jitterInput;
    private int mJitter;
  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jitter_set);
        
        // mJitter caches the value at startup; getJitterValue below returns this field, not a
        // fresh read from Utils.
        mJitter = Utils.getJitterValue();
        jitterShow = (TextView) findViewById(R.id.jitter_show);
        jitterInput = (EditText) findViewById(R.id.jitter_text);
        mButton =  (Button) findViewById(R.id.jitter_button);
        jitterShow.setText("Current value:"+getJitterValue());
        
        
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String input = jitterInput.getText().toString();
                Log.i("SettingJitter", "Input jitter:"+input);
                int tmp;
                try {
                    // Integer.valueOf accepts a leading sign, so any int such as "-20" is taken as
                    // is; empty or non-numeric text leaves the screen open and unchanged.
                    tmp = Integer.valueOf(input);
                } catch (NumberFormatException e) {
                    // ignore empty or non-numeric input
                    return;
                }
                Log.i("SettingJitter", "jitter value:"+tmp);
                mJitter = tmp;
                jitterShow.setText("Current value:"+tmp);
                
                // commit writes synchronously, so the value is saved before the engine is updated
                // and the activity finishes.
                SharedPreferences.Editor editor = getSharedPreferences("PREF_SETTING", MODE_PRIVATE).edit();
                editor.putInt("JITTER_VALUE", mJitter);
                editor.commit();
                MediaEngineCoreManager.getInstance().SetJitterAudio(tmp);
                
                finish();
            }
        });
        
    }
    private int getJitterValue(){
        return mJitter;
    }
}

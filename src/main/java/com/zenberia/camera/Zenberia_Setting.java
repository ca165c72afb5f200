/*
 * Settings screen: two switches are tied to the private preferences file ADB_SETTINGS, under the
 * keys save_src and photo_sound, and both default to true when unset. Each switch starts at the
 * stored value, and every change is written back at once through a synchronous commit. The back
 * button closes the screen, one button opens Zenberia_About and the other opens the Umeng feedback
 * screen. onCreate also enables notification-bar alerts for new feedback replies.
 */
package com.zenberia.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

public class Zenberia_Setting extends Activity {

	private String Setting_File = "ADB_SETTINGS";
	private Switch_Bustton mBtSwitch,btnsound;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.NotificationBar);

		// The preferences are read once here only to set the starting switch states; the listeners
		// fetch them again when they write.
		SharedPreferences settings =this.getSharedPreferences(Setting_File, MODE_PRIVATE);
		mBtSwitch = (Switch_Bustton) this.findViewById(R.id.p);
		
		mBtSwitch.setNowState(settings.getBoolean("save_src", true));
		// commit writes before returning, so the saved value is on disk by the time the user
		// leaves the screen.
		mBtSwitch.setOnChanged(new Switch_Bustton.onChanged(){

			@Override
			public void changed(boolean state) {
				SharedPreferences settings =Zenberia_Setting.
						this.getSharedPreferences(Setting_File, MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
				edit.putBoolean("save_src", state);
				edit.commit();
			}
		});
		btnsound = (Switch_Bustton) this.findViewById(R.id.p2);
		btnsound.setNowState(settings.getBoolean("photo_sound", true));
		// Same pattern as the first switch, stored under photo_sound.
		btnsound.setOnChanged(new Switch_Bustton.onChanged(){

			@Override
			public void changed(boolean state) {
				SharedPreferences settings =Zenberia_Setting.
						this.getSharedPreferences(Setting_File, MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
				edit.putBoolean("photo_sound", state);
				edit.commit();
				
			}
		});
		
		
		
        ImageButton ibLeft = (ImageButton)findViewById(R.id.title_back);
        ibLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
            	// Finishing returns to the previous activity; there is nothing to save, because
            	// each switch change is already stored.
            	Zenberia_Setting.this.finish();
            }
        });	
        Button btTwo = (Button)findViewById(R.id.bt_two);
        btTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
            	Intent intent = new Intent(Zenberia_Setting.this,Zenberia_About.class);
            	startActivity(intent);
            }
        });	
        Button btOne = (Button)findViewById(R.id.bt_one);
        btOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
            	 UMFeedbackService.openUmengFeedbackSDK(Zenberia_Setting.this);
            }
        });		
	}

		
	
	
}
